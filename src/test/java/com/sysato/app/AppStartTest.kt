/*
 * Launches the app through AppTest and checks that startup joins React Native and Expo: the
 * release level, the loaded entry point, the lifecycle dispatcher and splash screen holding this
 * app and activity, the wrapped activity delegate, and the modules the host lists. The other tests
 * check the lock-screen flag on an alarm launch, back handling at two SDK levels, and
 * configuration changes passed on to Expo.
 */
package com.sysato.app

import android.content.res.Configuration
import android.os.Build
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.alarmclock.AlarmClockModule
import expo.modules.alarmclock.RingingAlarm
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class AppStartTest : AppTest() {
  @Test
  fun startsTheAppWithItsModules() {
    // launch() runs the full create, start and resume setup, so every check below sees a fully
    // started activity.
    val activity = launch().get()

    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertTrue(ReactNativeApplicationEntryPoint.isLoaded)
    assertSame(app, ApplicationLifecycleDispatcher.application)
    assertSame(activity, SplashScreenManager.activity)
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertTrue(wrapper.delegate is DefaultReactActivityDelegate)
    assertEquals("main", wrapper.delegate.mainComponentName)
    // The keys are compared as a list, so their order counts as well as their names.
    assertEquals(listOf("AlarmClock", "AlarmVolume"), host.definitions.keys.toList())
    // AlarmClock's OnCreate registered it for alarm events.
    AlarmClockModule.emitAlarm(RingingAlarm("a", 5L, null))
    // The Long 5L given to RingingAlarm reaches JS as the Double 5.0, the form JS numbers take.
    assertEquals(listOf("onAlarm" to mapOf("id" to "a", "triggerAt" to 5.0, "data" to null)), events)
  }

  @Test
  fun alarmClockPackageListensToTheActivity() {
    // This extra marks the launch as coming from an alarm; only create() runs, so showWhenLocked
    // must already be set by the end of creation.
    val alarmLaunch = android.content.Intent(app, MainActivity::class.java).putExtra("expo.modules.alarmclock.ID", "a")
    val activity = Robolectric.buildActivity(MainActivity::class.java, alarmLaunch).create().get()
    assertTrue(shadowOf(activity).showWhenLocked)
  }

  @Test
  fun backOnNewerAndroidTakesTheDefault() {
    val activity = launch().get()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backOnAndroid11MovesTheTaskToTheBack() {
    val activity = launch().get()
    // SDK_INT is a static field, so it is set to R for this single call only.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      activity.onBackPressed()
    } finally {
      // Reset in finally so that a failing call cannot leave later tests running at R.
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
    // At R the activity is not finishing, while the test above finishes it at the default level.
    assertFalse(activity.isFinishing)
  }

  @Test
  fun configurationChangesReachExpo() {
    val config = Configuration(app.resources.configuration)
    app.onConfigurationChanged(config)
    assertSame(config, ApplicationLifecycleDispatcher.configuration)
  }
}
