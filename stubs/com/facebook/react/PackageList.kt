// Stand-in for React Native's autolinked PackageList: the packages of the app's own Expo
// registration list.
package com.facebook.react

import android.app.Application
import expo.modules.ExpoModulesPackageList
import expo.modules.core.interfaces.Package

class PackageList(application: Application) {
  val packages: List<Package> = ExpoModulesPackageList.packageList
}
