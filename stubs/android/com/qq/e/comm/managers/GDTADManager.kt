// Stand-in for the GDT ad network's SDK (not served by any registry): initialising does nothing.
package com.qq.e.comm.managers

import android.content.Context

class GDTADManager private constructor() {
    fun initWith(context: Context, appId: String): Boolean = true

    companion object {
        private val instance = GDTADManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
