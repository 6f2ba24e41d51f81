/*
 * Restores the floating ball whenever the service starts, provided its stored switch is on.
 * START_STICKY asks the system to restart the service after it is killed, which runs
 * onStartCommand again.
 */
package com.elmemex.cleaning.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.elmemex.cleaning.manager.FloatBallManager

fun ensureServiceIsRunning(context: Context) {
    // If the service is already running, this only triggers another onStartCommand.
    context.startService(Intent(context, GuardService::class.java))
}

/** Keeps the floating ball up while its switch is on. */
class GuardService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Re-saving the switch as on calls show, which returns at once when the ball already
        // exists.
        FloatBallManager.instance.run { if (isFloatBallSwitch()) setFloatBallSwitch(true) }
        return START_STICKY
    }
}
