package expo.modules

import expo.modules.alarmclock.AlarmClockModule
import expo.modules.alarmclock.AlarmClockPackage
import expo.modules.alarmvolume.AlarmVolumeModule
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.modules.Module

/**
 * The app's Expo packages and modules, as Expo's autolinking lists them.
 */
object ExpoModulesPackageList {
  val packageList: List<Package> = listOf(AlarmClockPackage())

  val modulesList: List<Class<out Module>> = listOf(AlarmClockModule::class.java, AlarmVolumeModule::class.java)
}
