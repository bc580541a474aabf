/*
 * Controls whether an activity can appear over the lock screen, turn the display on and keep it
 * on. All three are switched together by one flag, and all changes run on the UI thread. API 27
 * and later use the activity setters, and older releases use window flags.
 */
package expo.modules.alarmclock

import android.app.Activity
import android.os.Build
import android.view.WindowManager

/** Shows/hides the activity above the keyguard so it covers the lock screen. */
object LockScreen {
    fun apply(activity: Activity, show: Boolean) {
        // Window and activity state must be changed on the UI thread, so the whole toggle runs
        // there from whatever thread calls it.
        activity.runOnUiThread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.setShowWhenLocked(show)
                activity.setTurnScreenOn(show)
            } else {
                @Suppress("DEPRECATION")
                activity.window.apply {
                    if (show) {
                        addFlags(
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                        )
                    } else {
                        clearFlags(
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                        )
                    }
                }
            }
            // Keep-screen-on has no activity setter, so it stays a window flag on every API level,
            // outside the version branch.
            if (show) activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
