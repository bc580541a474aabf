// Stand-in for Expo's SplashScreenManager: no splash view is drawn, the activity is only noted.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  var activity: Activity? = null
    private set

  fun registerOnActivity(activity: Activity) {
    this.activity = activity
  }
}
