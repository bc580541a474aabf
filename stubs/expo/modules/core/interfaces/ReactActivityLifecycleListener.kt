// Stand-in for Expo's ReactActivityLifecycleListener.
package expo.modules.core.interfaces

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * All three members are abstract here, unlike Expo's interface, which gives defaults, with
 * onNewIntent returning false.
 */
interface ReactActivityLifecycleListener {
  fun onCreate(activity: Activity, savedInstanceState: Bundle?)

  fun onResume(activity: Activity)

  fun onNewIntent(intent: Intent): Boolean
}
