package com.elmemex.cleaning.bean

import java.io.File

/** One file that the storage scan found. */
class FileBean(val file: File)
