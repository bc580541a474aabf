// Stand-in for React Native's ReactActivityDelegate: starts the app's React host with the activity
// and hands it the activity's resume and new intents.
package com.facebook.react

import android.content.Intent
import android.os.Bundle

open class ReactActivityDelegate(private val activity: ReactActivity?, val mainComponentName: String?) {
  val reactHost: ReactHost
    get() = (activity!!.application as ReactApplication).reactHost

  open fun onCreate(savedInstanceState: Bundle?) {
    reactHost.start(activity!!)
  }

  open fun onResume() {
    reactHost.onHostResume(activity!!)
  }

  open fun onNewIntent(intent: Intent): Boolean {
    reactHost.onNewIntent(intent)
    return false
  }

  /** No JS back handler runs here, so back always takes the activity's default. */
  open fun onBackPressed(): Boolean {
    activity!!.invokeDefaultOnBackPressed()
    return true
  }
}
