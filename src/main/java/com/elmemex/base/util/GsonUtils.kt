/*
 * Wraps one shared Gson. parseObject turns any parse exception into null, and toJson(null) yields
 * the text "null".
 */
package com.elmemex.base.util

import com.google.gson.Gson

object GsonUtils {
    private val gson = Gson()

    /** The object that json describes, or null when json is not valid. */
    fun <T> parseObject(json: String, cls: Class<T>): T? = try {
        gson.fromJson(json, cls)
    } catch (e: Exception) {
        null
    }

    fun toJson(any: Any?): String = gson.toJson(any)
}
