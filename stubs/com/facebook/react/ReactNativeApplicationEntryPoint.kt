// Stand-in for React Native's ReactNativeApplicationEntryPoint: no native library is loaded, the
// load is only noted.
package com.facebook.react

import android.content.Context
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

object ReactNativeApplicationEntryPoint {
  var isLoaded = false
    private set

  fun loadReactNative(context: Context) {
    // React Native reads the release level as it loads, so it must be set by then.
    DefaultNewArchitectureEntryPoint.releaseLevel
    isLoaded = true
  }
}
