// Stand-in for Expo's ReactActivityDelegateWrapper: wraps the app's delegate and hands the
// activity's create, resume and new intent to the registered packages' lifecycle listeners.
package expo.modules

import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

class ReactActivityDelegateWrapper(
  private val activity: ReactActivity,
  isNewArchitectureEnabled: Boolean,
  val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  private val listeners by lazy {
    reactHost.packages.flatMap { it.createReactActivityLifecycleListeners(activity) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    delegate.onCreate(savedInstanceState)
    listeners.forEach { it.onCreate(activity, savedInstanceState) }
  }

  override fun onResume() {
    delegate.onResume()
    listeners.forEach { it.onResume(activity) }
  }

  override fun onNewIntent(intent: Intent): Boolean =
    listeners.map { it.onNewIntent(intent) }.any { it } || delegate.onNewIntent(intent)

  override fun onBackPressed(): Boolean = delegate.onBackPressed()
}
