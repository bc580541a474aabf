/*
 * Calls AlarmClock's functions by name, as the JS bundle does, and checks their effects through
 * Robolectric's shadows: the alarms set in AlarmManager, the list and test alarm held in
 * AlarmStore, the activity's lock-screen and window flags, queries to a content provider
 * registered under the MediaStore authority, preview playback, permission reads and the settings
 * intents started. Each test calls launch() first so that the module has a running activity.
 */
package expo.modules.alarmclock

import android.app.AlarmManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.WindowManager
import com.sysato.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class AlarmClockModuleTest : AppTest() {
  private val alarmManager by lazy { shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager) }

  /**
   * Numbers are given as Doubles, as they arrive from JS; a null id gives a map that the module
   * cannot read.
   */
  private fun alarm(id: String?, days: List<Double> = emptyList()) =
    mapOf("id" to id, "hour" to 7.0, "minute" to 30.0, "days" to days, "title" to "Wake")

  @Test
  fun scheduleStoresTheListAndSetsEachNextOccurrence() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    launch()
    js("AlarmClock", "scheduleTest", alarm("t"), 600.0)
    // The map without an id is dropped, so only "a" and "b" are stored; together with the test
    // alarm, three entries are set.
    assertEquals(true, js("AlarmClock", "schedule", listOf(alarm("a"), alarm("b", listOf(1.0)), alarm(null))))

    assertEquals(listOf("a", "b"), AlarmStore.alarms(app).map { it.id })
    val scheduled = alarmManager.scheduledAlarms
    assertEquals(3, scheduled.size)
    // With exact alarms allowed, every entry is set with AlarmClockInfo.
    assertTrue(scheduled.all { it.alarmClockInfo != null })
    val b = AlarmStore.alarms(app)[1]
    assertTrue(scheduled.any { it.triggerAtMs == AlarmScheduler.nextTrigger(b) })

    js("AlarmClock", "schedule", listOf(alarm("b", listOf(1.0))))
    // "a" is cancelled; "b" and the pending test alarm stay.
    assertEquals(2, alarmManager.scheduledAlarms.size)
    // The test alarm is stored apart from the list, so replacing the list leaves it in place.
    assertNotNull(AlarmStore.test(app))
  }

  @Test
  fun withoutExactAlarmsTheAlarmIsInexact() {
    ShadowAlarmManager.setCanScheduleExactAlarms(false)
    launch()
    js("AlarmClock", "schedule", listOf(alarm("a")))
    val scheduled = alarmManager.scheduledAlarms.single()
    // Without exact-alarm permission the entry has no AlarmClockInfo and is set to fire while the
    // device is idle.
    assertNull(scheduled.alarmClockInfo)
    assertTrue(scheduled.isAllowWhileIdle)
  }

  @Test
  fun scheduleTestSetsAOneOffAlarm() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    launch()
    val before = System.currentTimeMillis()
    assertEquals(true, js("AlarmClock", "scheduleTest", alarm("x"), 90.0))
    val at = alarmManager.scheduledAlarms.single().triggerAtMs
    // The second argument counts seconds: 90.0 gives a trigger 90 000 ms after before, with up to
    // one more second allowed for the call itself.
    assertTrue(at - before in 90_000L..91_000L)
    // The stored entry takes the id AlarmScheduler.TEST_ID in place of the "x" it was given, and
    // keeps the same trigger time that was set.
    assertEquals(AlarmScheduler.TEST_ID to at, AlarmStore.test(app)!!.let { it.first.id to it.second })

    // A map with no id and no minute cannot be read, so scheduleTest returns false.
    assertEquals(false, js("AlarmClock", "scheduleTest", mapOf("hour" to 7.0), 90.0))
  }

  @Test
  fun showWhenLockedTurnsOnAndOff() {
    val activity = launch().get()
    js("AlarmClock", "setShowWhenLocked", true)
    assertTrue(shadowOf(activity).showWhenLocked && shadowOf(activity).turnScreenOn)
    // Turning the flag on also sets the window's keep-screen-on flag; turning it off clears all
    // three.
    assertTrue(shadowOf(activity.window).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))

    js("AlarmClock", "setShowWhenLocked", false)
    assertFalse(shadowOf(activity).showWhenLocked || shadowOf(activity).turnScreenOn)
    assertFalse(shadowOf(activity.window).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
  }

  /** The system's media store of alarm sounds: rows of (_id, title). */
  class AlarmSounds : ContentProvider() {
    /**
     * Every cursor handed out is kept so that the test can check that each one was closed.
     */
    val cursors = mutableListOf<Cursor>()

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
      val cursor = MatrixCursor(projection).also { cursors += it }
      // Only the internal audio table has rows; any other URI gets an empty cursor with the
      // columns that were asked for.
      if (uri != MediaStore.Audio.Media.INTERNAL_CONTENT_URI) return cursor
      // Id 3 appears twice with different titles, so a listing made per URI must keep only one of
      // those rows.
      for ((id, title) in listOf(3L to "Chime", 5L to "Bell", 3L to "Chime again")) {
        // Each column is filled by its name, and an unknown column gets the query URI; projection
        // must not be null here.
        cursor.addRow(projection!!.map {
          when (it) {
            MediaStore.Audio.Media._ID -> id
            MediaStore.Audio.Media.TITLE -> title
            MediaStore.Audio.Media.TITLE_KEY -> title
            else -> uri.toString()
          }
        })
      }
      return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
  }

  @Test
  fun listsAlarmSoundsOncePerUri() {
    // Registering under MediaStore.AUTHORITY sends the module's media-store queries to
    // AlarmSounds.
    val store = Robolectric.setupContentProvider(AlarmSounds::class.java, MediaStore.AUTHORITY)
    launch()
    val base = MediaStore.Audio.Media.INTERNAL_CONTENT_URI
    // One entry per URI, base plus "/" plus the id, in row order; id 3 keeps its first title,
    // "Chime", and "Chime again" is dropped.
    assertEquals(
      listOf(mapOf("title" to "Chime", "uri" to "$base/3"), mapOf("title" to "Bell", "uri" to "$base/5")),
      js("AlarmClock", "getAlarmSounds"),
    )
    // The module must close every cursor it opened.
    assertTrue(store.cursors.all { it.isClosed })
  }

  @Test
  fun previewPlaysForFourSecondsAndReplacesTheLastOne() {
    launch()
    assertEquals(true, js("AlarmClock", "previewSound", sound.toString()))
    assertEquals(true, js("AlarmClock", "previewSound", null))
    // The second call replaces the first player, so the first is released and reaches END.
    val (first, second) = players
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
    assertTrue(second.isPlaying)
    // A null URI plays the system's default alarm sound.
    assertEquals(DataSource.toDataSource(app, Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(second).dataSource)
    // After 4 s of idled time the preview is released, although the clip lasts 10 s.
    ShadowLooper.idleMainLooper(4_000, java.util.concurrent.TimeUnit.MILLISECONDS)
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).state)

    js("AlarmClock", "previewSound", sound.toString())
    js("AlarmClock", "stopPreview")
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)

    // The 404 URI has no media info, so prepare fails, the call returns false and the failed
    // player is still released.
    assertEquals(false, js("AlarmClock", "previewSound", "content://media/internal/audio/media/404"))
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
  }

  @Test
  fun permissionsAreReadFromTheSystem() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    // Battery optimisation is ignored and notifications are turned off below; exact alarms are
    // allowed above.
    shadowOf(app.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager)
      .setIgnoringBatteryOptimizations(app.packageName, true)
    shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager)
      .setNotificationsEnabled(false)
    launch()
    // Each map key reads one system setting; fullScreen is never set by this test and reads false.
    assertEquals(
      mapOf("exactAlarms" to true, "fullScreen" to false, "notifications" to false, "batteryUnrestricted" to true),
      js("AlarmClock", "getPermissions"),
    )
  }

  @Test
  fun opensTheMatchingSettingsScreen() {
    val activity = launch().get()
    val appUri = Uri.parse("package:${app.packageName}")
    // Each name opens its own settings screen with a package: URI for this app; a name with no
    // screen of its own, such as "other", opens the app details screen.
    for ((name, action) in listOf(
      "exactAlarms" to Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
      "other" to Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
    )) {
      assertEquals(true, js("AlarmClock", "openPermissionSettings", name))
      val opened: Intent = shadowOf(activity).nextStartedActivity
      assertEquals(name, action to appUri, opened.action to opened.data)
    }
    // The notification screen takes the package as the EXTRA_APP_PACKAGE extra rather than as a
    // data URI.
    js("AlarmClock", "openPermissionSettings", "notifications")
    val opened = shadowOf(activity).nextStartedActivity
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
    assertEquals(app.packageName, opened.getStringExtra(Settings.EXTRA_APP_PACKAGE))
  }
}
