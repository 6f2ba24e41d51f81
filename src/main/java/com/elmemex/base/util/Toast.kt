/*
 * Shows a short toast; it must be called from a thread with a Looper, normally the main thread.
 */
package com.elmemex.base.util

import android.content.Context
import android.widget.Toast

fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
