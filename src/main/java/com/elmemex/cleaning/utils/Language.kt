/*
 * Switches the application-wide resources to one of two locales. Strings loaded after setLanguage
 * use the new locale; text already on screen keeps the old one until it is reloaded.
 */
package com.elmemex.cleaning.utils

import com.elmemex.base.BaseConstant
import java.util.Locale

enum class Language(val locale: Locale) {
    zh_CN(Locale.SIMPLIFIED_CHINESE), en_US(Locale.US)
}

/** Shows the app's texts in language. */
fun setLanguage(language: Language) {
    val resources = BaseConstant.application.resources
    val configuration = resources.configuration
    configuration.setLocale(language.locale)
    // Changes the shared application Resources in place, not a per-activity copy.
    resources.updateConfiguration(configuration, resources.displayMetrics)
}
