/*
 * Base class for the app's Robolectric tests: it gives each test the real Application and its
 * ReactHost, records every event sent to JS and every MediaPlayer created, and registers media for
 * the test sound and the default alarm sound so that players can prepare them. After each test it
 * stops any ringing alarm and destroys the host, because AlarmService keeps its ringing state in
 * static fields.
 */
package com.sysato.app

import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import expo.modules.alarmclock.AlarmService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Starts the app as Android does and calls its modules by name as the JS bundle does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
  protected val app: Application = RuntimeEnvironment.getApplication()
  protected val host: ReactHost
    get() = (app as ReactApplication).reactHost

  /** The events JS received, as (event, body). */
  protected val events = mutableListOf<Pair<String, Map<String, Any?>?>>()

  /** Every MediaPlayer the app created, oldest first. */
  protected val players = mutableListOf<MediaPlayer>()

  /**
   * Media info is registered for this URI in listen(); a content URI without it, such as one
   * ending in 404, fails to prepare.
   */
  protected val sound: Uri = Uri.parse("content://media/internal/audio/media/7")

  @Before
  fun listen() {
    host.addListener { _, event, body -> events += event to body }
    ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    for (uri in listOf(sound, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))) {
      // Each clip lasts 10 000 ms and has no prepare delay, so a sound that does not loop ends
      // after ten seconds of idled main-looper time.
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(10_000, 0))
    }
  }

  @After
  fun stop() {
    // Runs before the host is destroyed, so sound, notification, service and the stored ringing
    // alarm are cleared first.
    AlarmService.stop(app)
    host.destroy()
  }

  protected fun launch(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()

  protected fun js(module: String, function: String, vararg args: Any?): Any? =
    host.callFunction(module, function, *args)
}
