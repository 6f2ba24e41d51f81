package com.elmemex.base.baseclass

/**
 * One section of a list: its group header and its items.
 */
class SectionData<G, T> {
    var groupData: G? = null
    val itemData_2 = ArrayList<T>()

    fun addItem(item: T) {
        itemData_2.add(item)
    }
}
