package com.sysato.app

import android.app.Activity
import com.facebook.react.ReactApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start (mvn -q test -Dtest=Start): Android, hosted by Robolectric, starts
 * MainApplication and launches the activity that the manifest names as launcher; this then does
 * the JS bundle's part: it lists the modules and calls one function of each.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup()
    val host = (app as ReactApplication).reactHost
    println("Started ${app.javaClass.simpleName} and ${host.currentActivity?.javaClass?.simpleName}")
    for ((name, definition) in host.definitions) {
      println("$name: functions ${definition.functions.keys}, events ${definition.events}")
    }
    println("AlarmClock.getPermissions() -> ${host.callFunction("AlarmClock", "getPermissions")}")
    println("AlarmVolume.boost() -> ${host.callFunction("AlarmVolume", "boost")}")
  }
}
