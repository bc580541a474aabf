// Stand-in for Expo's ExpoReactHostFactory: a React host for the packages and the modules of the
// app's own Expo registration list.
package expo.modules

import android.content.Context
import com.facebook.react.ReactHost
import expo.modules.core.interfaces.Package

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<Package>): ReactHost =
    ReactHost(context, packageList, ExpoModulesPackageList.modulesList)
}
