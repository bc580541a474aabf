/*
 * Follows an alarm from firing to the end of ringing: AlarmManager's FIRE broadcast leads to a
 * started AlarmService, a stored ringing alarm and an onAlarm event for JS, and the fired alarm is
 * removed, set again or ignored according to its kind. JS then drives the sound, the launch alarm,
 * the lock-screen flags and endRinging. fire() is the step each test needs between scheduling an
 * alarm and running the service.
 */
package expo.modules.alarmclock

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import com.sysato.app.AppTest
import com.sysato.app.MainActivity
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
import java.util.concurrent.TimeUnit

class RingingTest : AppTest() {
  private val alarmManager by lazy { shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager) }
  private val notifications by lazy { shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) }

  /**
   * Pairs in extra are added after the defaults, so they replace any key of the same name.
   */
  private fun alarm(id: String, vararg extra: Pair<String, Any?>) =
    mapOf("id" to id, "hour" to 6.0, "minute" to 0.0, "title" to "Wake up", "body" to "Now", "sound" to sound.toString()) + extra

  /** Lets AlarmManager send the FIRE broadcast of the alarm [id] and runs the service it starts. */
  private fun fire(id: String): AlarmService? {
    // Several alarms may be set at once, so the one to fire is found by the EXTRA_ID in its
    // PendingIntent.
    val scheduled = alarmManager.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra(AlarmScheduler.EXTRA_ID) == id }
    alarmManager.fireAlarm(scheduled)
    // Idling runs the broadcast receiver on the main looper.
    ShadowLooper.idleMainLooper()
    // Null when the broadcast started no service.
    val started = shadowOf(app).nextStartedService ?: return null
    // Robolectric only records a started service, so the service is built and given its start
    // command here to reach startForeground.
    return Robolectric.buildService(AlarmService::class.java, started).create().startCommand(0, 1).get()
  }

  @Test
  fun aFiredAlarmRingsAndReachesJs() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    launch()
    js("AlarmClock", "schedule", listOf(alarm("a", "data" to "{\"x\":1}")))
    val service = fire("a")!!

    assertTrue(AlarmService.isActive())
    assertTrue(AlarmService.isSoundPlaying())
    // An alarm that is not quiet plays its sound at once, and the sound loops.
    assertTrue(players.single().isLooping)
    val ringing = AlarmStore.ringing(app)!!
    // JS got exactly one event, and its body equals the stored ringing alarm as a map.
    assertEquals(listOf("onAlarm" to ringing.toMap()), events)
    assertEquals(RingingAlarm("a", ringing.triggerAt, "{\"x\":1}"), ringing)
    val shown = shadowOf(service).lastForegroundNotification
    assertEquals("Wake up", shown.extras.getString(android.app.Notification.EXTRA_TITLE))
    // The full-screen intent opens the app with the alarm's id and data as extras.
    val open = shadowOf(shown.fullScreenIntent).savedIntent
    assertEquals("a", open.getStringExtra("expo.modules.alarmclock.ID"))
    assertEquals("{\"x\":1}", open.getStringExtra("expo.modules.alarmclock.DATA"))
    // A one-shot alarm is removed once it fired.
    assertEquals(emptyList<AlarmEntry>(), AlarmStore.alarms(app))
  }

  @Test
  fun firedAlarmsAreIgnoredClearedOrSetAgainByKind() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true)
    launch()
    // Days 0 to 6 cover every weekday, so the alarm repeats.
    js("AlarmClock", "schedule", listOf(alarm("daily", "days" to (0..6).map { it.toDouble() })))
    assertNotNull(fire("daily"))
    // The repeating alarm stays and is set for its next day.
    val daily = AlarmStore.alarms(app).single()
    // Only the daily alarm is set, and it is set for its next trigger.
    assertEquals(AlarmScheduler.nextTrigger(daily), alarmManager.scheduledAlarms.single().triggerAtMs)
    js("AlarmClock", "endRinging")

    // An alarm deleted before it fired is ignored.
    app.sendBroadcast(Intent(app, AlarmReceiver::class.java).setAction(AlarmScheduler.ACTION_FIRE).putExtra(AlarmScheduler.EXTRA_ID, "gone"))
    // Idling delivers the broadcast; with no stored alarm for "gone", nothing rings and no ringing
    // alarm is stored.
    ShadowLooper.idleMainLooper()
    assertFalse(AlarmService.isActive())
    assertNull(AlarmStore.ringing(app))

    // A test alarm is cleared, even with repeat days.
    js("AlarmClock", "scheduleTest", alarm("t", "days" to listOf(1.0)), 5.0)
    // Firing the test alarm empties the test slot and leaves the stored list as it was.
    assertNotNull(fire(AlarmScheduler.TEST_ID))
    assertNull(AlarmStore.test(app))
    assertEquals(listOf(daily), AlarmStore.alarms(app))
  }

  @Test
  fun launchAlarmIsTheRingingOneWhileActive() {
    launch()
    // Nothing has rung yet, so there is no launch alarm.
    assertNull(js("AlarmClock", "getLaunchAlarm"))
    js("AlarmClock", "scheduleTest", alarm("a"), 1.0)
    fire(AlarmScheduler.TEST_ID)
    assertEquals(AlarmStore.ringing(app)!!.toMap(), js("AlarmClock", "getLaunchAlarm"))
    js("AlarmClock", "endRinging")
    // Once ringing has ended the launch alarm is null again, while the app keeps running.
    assertNull(js("AlarmClock", "getLaunchAlarm"))
  }

  @Test
  fun soundPlaysAsAnAlarmUntilStopped() {
    launch()
    // startSound takes a URI and a loop flag; false plays the sound once.
    assertEquals(true, js("AlarmClock", "startSound", sound.toString(), false))
    assertEquals(true, js("AlarmClock", "isSoundPlaying"))
    val once = players.single()
    assertFalse(once.isLooping)
    assertEquals(AlarmService.ALARM_ATTRIBUTES, shadowOf(once).audioAttributes)
    // The clip lasts 10 s and does not loop, so after 10 s of idled time nothing plays.
    ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS)
    assertEquals(false, js("AlarmClock", "isSoundPlaying"))

    js("AlarmClock", "startSound", null, true)
    assertTrue(players.last().isLooping)
    assertEquals(true, js("AlarmClock", "isSoundPlaying"))
    js("AlarmClock", "stopSound")
    assertEquals(false, js("AlarmClock", "isSoundPlaying"))

    js("AlarmClock", "startSound", "content://media/internal/audio/media/404", false)
    // The 404 URI cannot be prepared, so its player is released at once.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
  }

  @Test
  fun endingRingingStopsEverything() {
    val activity = launch().get()
    js("AlarmClock", "scheduleTest", alarm("a"), 1.0)
    fire(AlarmScheduler.TEST_ID)
    js("AlarmClock", "setShowWhenLocked", true)

    js("AlarmClock", "endRinging")
    assertFalse(AlarmService.isActive() || AlarmService.isSoundPlaying())
    // endRinging cancels the notification, stops the service and clears the ringing alarm, but
    // leaves the lock-screen flag set; stopAlarm clears the flags as well.
    assertEquals(emptyList<Any>(), notifications.allNotifications)
    assertEquals(AlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    assertNull(AlarmStore.ringing(app))
    assertTrue(shadowOf(activity).showWhenLocked)

    js("AlarmClock", "stopAlarm")
    assertFalse(shadowOf(activity).showWhenLocked || shadowOf(activity).turnScreenOn)
    assertFalse(shadowOf(activity.window).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON))
  }

  @Test
  fun anAlarmLaunchShowsTheAppOverTheLockScreen() {
    val first = launch()
    js("AlarmClock", "scheduleTest", alarm("a"), 1.0)
    val shown = shadowOf(fire(AlarmScheduler.TEST_ID)!!).lastForegroundNotification
    // The activity and the host are torn down while the service still rings, as if the app had
    // been closed.
    first.pause().stop().destroy()
    host.destroy()

    // The notification opens the app; the new activity starts the host again.
    val alarmLaunch = shadowOf(shown.contentIntent).savedIntent
    // The notification's content intent carries the alarm extras, so this launch counts as an
    // alarm launch.
    val controller = launch(alarmLaunch)
    val activity = controller.get()
    assertTrue(shadowOf(activity).showWhenLocked && shadowOf(activity).turnScreenOn)

    // A new intent with the alarm extras emits onAlarm again for the ringing alarm.
    controller.newIntent(alarmLaunch)
    assertEquals("onAlarm" to AlarmStore.ringing(app)!!.toMap(), events.last())

    // Back in the foreground while ringing the flags are applied again; with nothing ringing they go.
    js("AlarmClock", "setShowWhenLocked", false)
    // Resuming while an alarm rings sets the flags again, even after JS turned them off.
    controller.pause().resume()
    assertTrue(shadowOf(activity).showWhenLocked)
    js("AlarmClock", "endRinging")
    controller.pause().resume()
    assertFalse(shadowOf(activity).showWhenLocked || shadowOf(activity).turnScreenOn)
  }

  @Test
  fun aQuietAlarmWaitsForJsAndTheBackupRingsOnlyInSilence() {
    launch()
    js("AlarmClock", "scheduleTest", alarm("q", "quiet" to true, "backupDelayMs" to 30_000.0), 1.0)
    fire(AlarmScheduler.TEST_ID)
    // A quiet alarm plays nothing when it fires.
    assertFalse(AlarmService.isSoundPlaying())
    // After the 30 s backupDelayMs, with nothing playing, the backup starts the alarm's sound,
    // looping.
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
    assertTrue(AlarmService.isSoundPlaying())
    assertTrue(players.single().isLooping)

    js("AlarmClock", "endRinging")
    js("AlarmClock", "scheduleTest", alarm("q", "quiet" to true, "backupDelayMs" to 30_000.0), 1.0)
    fire(AlarmScheduler.TEST_ID)
    // JS starts its own sound before the delay ends; the backup checks that a sound is playing and
    // adds none, so there are two players in all: the first ring's backup and JS's sound.
    js("AlarmClock", "startSound", sound.toString(), true)
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
    // JS's own sound plays on; the backup started none.
    assertEquals(2, players.size)
    assertTrue(players.last().isPlaying)
  }
}
