package com.elmemex.base.bean

/** The config server's answer: what was asked for is in data. */
class BaseResponse<T>(val data: T? = null)
