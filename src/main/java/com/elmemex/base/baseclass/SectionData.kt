/*
 * itemData is created once and never replaced, and addItem appends in call order.
 */
package com.elmemex.base.baseclass

/**
 * One section of a list: its group header and its items.
 */
class SectionData<G, T> {
    var groupData: G? = null
    val itemData = ArrayList<T>()

    fun addItem(item: T) {
        itemData.add(item)
    }
}
