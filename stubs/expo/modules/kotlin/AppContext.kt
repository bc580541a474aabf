// Stand-in for Expo's AppContext: what a module sees of the app and its React host.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import com.facebook.react.ReactHost
import expo.modules.kotlin.modules.Module

class AppContext(val reactContext: Context?, private val host: ReactHost) {
  val currentActivity: Activity?
    get() = host.currentActivity

  internal fun sendEvent(module: Module, event: String, body: Map<String, Any?>?) = host.emit(module, event, body)
}
