/*
 * Contributes a new AlarmActivityListener on each call as this package's only React activity
 * lifecycle listener; the context argument is not used.
 */
package expo.modules.alarmclock

import android.content.Context
import expo.modules.core.interfaces.Package
import expo.modules.core.interfaces.ReactActivityLifecycleListener

/**
 * Contributes [AlarmActivityListener] to the React activity lifecycle.
 */
class AlarmClockPackage : Package {
  override fun createReactActivityLifecycleListeners(activityContext: Context): List<ReactActivityLifecycleListener> =
    listOf(AlarmActivityListener())
}
