/*
 * The title of a junk section, null until it is set.
 */
package com.elmemex.cleaning.bean

/** The header of a section of junk. */
class TitleBean_Group {
    var title: String? = null
}
