/*
 * Checks the alarm clock's rules directly: how AlarmScheduler.nextTrigger finds the next time from
 * an hour, a minute and a list of weekdays, how AlarmEntry reads maps from JS and its own JSON,
 * and how AlarmStore reads entries in SharedPreferences that may be broken. Times are counted from
 * a fixed Monday on a cleared Calendar.
 */
package expo.modules.alarmclock

import android.content.Context
import com.sysato.app.AppTest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar

class AlarmRulesTest : AppTest() {
  /**
   * Sets id "a" and the same defaults that fromMap fills in for a title and a body that are
   * missing.
   */
  private fun entry(hour: Int, minute: Int, days: List<Int>) = AlarmEntry("a", hour, minute, days, "", "SysaTo", "", null)

  /** 2026-03-02 (a Monday, getDay 1) plus [days], at [hour]:[minute]. */
  private fun at(days: Int, hour: Int, minute: Int = 0): Long =
    Calendar.getInstance().apply {
      // Clearing first leaves seconds and milliseconds at zero, so results compare exactly with
      // nextTrigger.
      clear()
      set(2026, Calendar.MARCH, 2 + days, hour, minute)
    }.timeInMillis

  @Test
  fun nextTriggerIsTheNextMatchingDayAndTime() {
    val monday9 = at(0, 9)
    // With no days the alarm takes the next time of day: 10:00 is still ahead of 9:00 on Monday,
    // but 8:00 has passed, so it moves to Tuesday.
    assertEquals(at(0, 10), AlarmScheduler.nextTrigger(entry(10, 0, emptyList()), monday9))
    assertEquals(at(1, 8), AlarmScheduler.nextTrigger(entry(8, 0, emptyList()), monday9))
    // Day 1 is Monday; 8:00 on Monday has already passed, so the trigger is the next Monday, 7
    // days on.
    assertEquals(at(7, 8), AlarmScheduler.nextTrigger(entry(8, 0, listOf(1)), monday9))
    // An instance exactly at `from` is pushed a week on.
    assertEquals(at(7, 9), AlarmScheduler.nextTrigger(entry(9, 0, listOf(1)), monday9))
    // Sunday is day 0, Saturday day 6.
    assertEquals(at(6, 7, 30), AlarmScheduler.nextTrigger(entry(7, 30, listOf(0)), monday9))
    assertEquals(at(5, 7, 30), AlarmScheduler.nextTrigger(entry(7, 30, listOf(6)), monday9))
    // Day 7 matches no weekday, so there is no trigger.
    assertNull(AlarmScheduler.nextTrigger(entry(8, 0, listOf(7)), monday9))
  }

  @Test
  fun alarmsFromJsDropWhatCannotBeRead() {
    // hour 7.9 is cut to 7, the "x" in days is dropped, backupDelayMs 0.0 reads as null and the
    // missing title and body take their defaults.
    val read = AlarmEntry.fromMap(
      mapOf("id" to "a", "hour" to 7.9, "minute" to 5.0, "days" to listOf(1.0, "x", 3.0), "sound" to "", "backupDelayMs" to 0.0)
    )
    assertEquals(AlarmEntry("a", 7, 5, listOf(1, 3), "", "SysaTo", "", null), read)
    assertEquals(30_000L, AlarmEntry.fromMap(mapOf("id" to "a", "hour" to 1.0, "minute" to 2.0, "backupDelayMs" to 30_000.0))!!.backupDelayMs)
    // Each map fails one way: no id, an hour given as a String, or no minute; each reads as null.
    for (broken in listOf(mapOf("hour" to 7.0, "minute" to 0.0), mapOf("id" to "a", "hour" to "7", "minute" to 0.0), mapOf("id" to "a", "hour" to 7.0))) {
      assertNull(broken.toString(), AlarmEntry.fromMap(broken))
    }
  }

  @Test
  fun storedAlarmsSkipUnreadableEntries() {
    val full = AlarmEntry("a", 7, 5, listOf(1), "L", "T", "B", "content://s", "{}", true, 9_000L)
    assertEquals(full, AlarmEntry.fromJson(full.toJson()))
    val prefs = app.getSharedPreferences("clockwise_alarm_clock", Context.MODE_PRIVATE)

    // Of the three items only the first can be read: the second has no id and the third is not an
    // object.
    prefs.edit().putString("alarms", """[{"id":"b","hour":6,"minute":0,"sound":null},{"hour":1,"minute":1},"x"]""").commit()
    assertEquals(listOf(AlarmEntry("b", 6, 0, emptyList(), "", "SysaTo", "", null)), AlarmStore.alarms(app))
    // Text that is not JSON reads as an empty list, and nothing is thrown.
    prefs.edit().putString("alarms", "not json").commit()
    assertEquals(emptyList<AlarmEntry>(), AlarmStore.alarms(app))

    // A test alarm without its trigger time reads as none.
    prefs.edit().putString("test", full.toJson().toString()).commit()
    // The stored entry has no trigger time beside it, so no test alarm is read.
    assertNull(AlarmStore.test(app))
    AlarmStore.saveTest(app, full, 42L)
    assertEquals(full to 42L, AlarmStore.test(app))
    // An empty data string reads as null.
    assertEquals(RingingAlarm("a", 1L, null), RingingAlarm.fromJson(JSONObject("""{"id":"a","triggerAt":1,"data":""}""")))
  }
}
