/*
 * Values are matched to the server's strings by constant name, so spellings such as unkown must
 * stay exactly as they are.
 */
package com.elmemex.base.bean

enum class LinkType {
    APK, BMW, miniprogram, unkown
}
