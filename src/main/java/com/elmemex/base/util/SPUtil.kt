/*
 * Wraps the private "sp_config" preferences file with typed getters and setters.
 */
package com.elmemex.base.util

import android.content.Context
import com.elmemex.base.BaseConstant

/**
 * The app's key-value settings, kept in SharedPreferences.
 */
class SPUtil private constructor(context: Context) {
    private val sp = context.getSharedPreferences("sp_config", Context.MODE_PRIVATE)

    /**
     * Returns null when the key is absent.
     */
    fun getString(key: String): String? = sp.getString(key, null)

    fun getLong(key: String, def: Long = 0): Long = sp.getLong(key, def)

    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    /**
     * apply updates memory at once and writes to disk in the background. A read right after a put
     * therefore already sees the new value.
     */
    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    companion object {
        // The preferences object is cached by the application, so a wrapper per call costs nothing.
        @JvmStatic
        fun getInstance() = SPUtil(BaseConstant.application)
    }
}
