/*
 * Fills the area below a sine curve with a translucent colour. A repeating ValueAnimator runs
 * phase from 0 to 1 every 2000 ms and invalidates on each step, shifting the wave by one full
 * width per cycle. Nothing starts it by itself; callers use startAnimation and stopAnimation.
 */
package com.elmemex.cleaning.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.PI
import kotlin.math.sin

/** A wave across the lower half of the view, moving sideways while animated. */
class WaveView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x55FFFFFF }
    /**
     * Reused and reset on every draw so that no Path is allocated per frame.
     */
    private val path = Path()
    private var phase = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    fun startAnimation() {
        // The isStarted guard keeps a repeated call from restarting the wave at phase 0.
        if (!animator.isStarted) animator.start()
    }

    /**
     * cancel leaves phase where it stopped, so the wave stays frozen at that spot.
     */
    fun stopAnimation() = animator.cancel()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        path.reset()
        // The path starts at the bottom-left corner so that closing it fills everything under the
        // curve.
        path.moveTo(0f, h)
        var x = 0f
        while (x <= w) {
            // The curve sits at 0.6 of the height with an amplitude of 0.08, so y stays between
            // 0.52h and 0.68h, and it spans one period across the width; at x = w/4 with phase 0,
            // sin gives 1 and y is 0.68h.
            path.lineTo(x, h * (0.6f + 0.08f * sin(2 * PI * (x / w + phase)).toFloat()))
            // Samples every 8 px; the last one may fall short of w, and the lineTo below reaches
            // the right edge.
            x += 8
        }
        path.lineTo(w, h)
        path.close()
        canvas.drawPath(path, paint)
    }
}
