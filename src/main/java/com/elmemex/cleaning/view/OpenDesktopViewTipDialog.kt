/*
 * Shows a dialog with a fixed layout whose open and noOpen views take click listeners from the
 * caller. The layout is set in init, so both views exist before either setter looks them up.
 */
package com.elmemex.cleaning.view

import android.app.Dialog
import android.content.Context
import android.view.View
import com.elmemex.cleaning.R

/** Offers to show the floating ball on the desktop. */
class OpenDesktopViewTipDialog(context: Context) : Dialog(context) {
    init {
        setContentView(R.layout.dialog_open_desktop_clean)
    }

    fun setOpenOnClick(listener: View.OnClickListener) = findViewById<View>(R.id.open).setOnClickListener(listener)

    fun setNoOpenOnClick(listener: View.OnClickListener) = findViewById<View>(R.id.noOpen).setOnClickListener(listener)
}
