package expo.modules.alarmclock

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import expo.modules.core.interfaces.ReactActivityLifecycleListener
import java.lang.ref.WeakReference

/**
 * Runs [LockScreen.apply] on the React activity when it was launched by an
 * alarm or an alarm is ringing, so the alarm can show over the lock screen.
 *
 * The activity is held weakly so a destroyed or recreated instance isn't kept alive.
 */
internal class AlarmActivityListener : ReactActivityLifecycleListener {
  private var activity: WeakReference<Activity>? = null

  // An alarm launch carries the alarm id extra.
  private fun launchedByAlarm(intent: Intent?): Boolean =
    intent != null && intent.hasExtra(AlarmScheduler.EXTRA_ID)

  override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    // Refreshed on each create and resume so onNewIntent reaches the current instance.
    this.activity = WeakReference(activity)
    // Turns the screen on when this launch came from an alarm or an alarm is already ringing.
    if (launchedByAlarm(activity.intent) || AlarmService.isActive()) {
      LockScreen.apply(activity, show = true)
    }
  }

  override fun onResume(activity: Activity) {
    this.activity = WeakReference(activity)
    // With no alarm ringing, apply the lock screen state without turning the screen on.
    if (!AlarmService.isActive()) LockScreen.apply(activity, show = false)
  }

  override fun onNewIntent(intent: Intent): Boolean {
    if (launchedByAlarm(intent)) {
      // Does nothing if the held activity has been collected.
      activity?.get()?.let { LockScreen.apply(it, show = true) }
    }
    return false // never consume the intent
  }
}
