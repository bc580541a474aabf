package expo.modules.alarmclock

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import java.util.Calendar

object AlarmScheduler {

    const val ACTION_FIRE = "expo.modules.alarmclock.FIRE"
    const val EXTRA_ID = "expo.modules.alarmclock.ID"
    const val EXTRA_TRIGGER_AT = "expo.modules.alarmclock.TRIGGER_AT"
    const val TEST_ID = "test_alarm"
    private const val TAG = "ClockwiseAlarm"

    /**
     * The next trigger time (epoch millis) for a repeating alarm, or null if it
     * has no future instance within a week. Scans forward day by day so it is
     * always a later calendar occurrence, matching the scheduling model.
     */
    fun nextTrigger(entry: AlarmEntry, from: Long = System.currentTimeMillis()): Long? {
        // Offsets run 0..7 (eight days) so a time already past today still finds the same weekday
        // next week. Example: from Monday 09:00, a Monday-only 08:00 alarm skips offset 0 and
        // returns offset 7.
        for (offset in 0..7) {
            val cal = Calendar.getInstance().apply {
                timeInMillis = from
                add(Calendar.DAY_OF_YEAR, offset)
                set(Calendar.HOUR_OF_DAY, entry.hour)
                set(Calendar.MINUTE, entry.minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Uses <=, so an instance exactly at `from` is pushed to the next occurrence.
            if (cal.timeInMillis <= from) continue
            // Calendar.DAY_OF_WEEK (Sunday=1..Saturday=7) -> JS getDay (Sunday=0..Saturday=6).
            val day = cal.get(Calendar.DAY_OF_WEEK) - 1
            // Empty days = every day of the week.
            if (entry.days.isEmpty() || day in entry.days) return cal.timeInMillis
        }
        return null
    }

    private fun fireIntent(context: Context, id: String, triggerAt: Long?): PendingIntent {
        val intent = Intent(context, AlarmReceiver::class.java).apply {
            action = ACTION_FIRE
            putExtra(EXTRA_ID, id)
            if (triggerAt != null) putExtra(EXTRA_TRIGGER_AT, triggerAt)
        }
        // The request code comes from the id, so each alarm id has its own PendingIntent, and
        // rescheduling an id replaces its extras.
        return PendingIntent.getBroadcast(
            context,
            id.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /** Launch intent shown on the system alarm UI (tapping the clock opens the app). */
    private fun showIntent(context: Context): PendingIntent? {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: return null
        return PendingIntent.getActivity(
            context,
            0,
            launch,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /** Whether exact alarms can be scheduled (always true pre-Android 12). */
    fun canScheduleExact(context: Context): Boolean {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // canScheduleExactAlarms exists only from API 31 (S).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am.canScheduleExactAlarms()
    }

    private fun setAt(context: Context, id: String, triggerAt: Long) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pi = fireIntent(context, id, triggerAt)
        try {
            when {
                canScheduleExact(context) -> am.setAlarmClock(
                    AlarmManager.AlarmClockInfo(triggerAt, showIntent(context)),
                    pi
                )
                // No exact-alarm grant (Android 12+ policy): still fires, just not
                // to the millisecond, and we never throw.
                else -> am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pi)
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "Could not schedule alarm $id", e)
        }
    }

    private fun cancel(context: Context, id: String) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Extras are not part of PendingIntent matching, so this null-trigger intent still matches
        // the one set with a trigger time.
        am.cancel(fireIntent(context, id, null))
    }

    /** Schedule the next instance of a single repeating alarm. */
    fun scheduleOne(context: Context, entry: AlarmEntry) {
        val at = nextTrigger(entry) ?: return
        setAt(context, entry.id, at)
        AlarmStore.setScheduledIds(context, AlarmStore.scheduledIds(context) + entry.id)
    }

    /**
     * Make the system's scheduled set match the stored set: cancel any alarm no
     * longer in storage, then schedule every stored alarm's next instance.
     */
    fun rescheduleAll(context: Context) {
        val alarms = AlarmStore.alarms(context)
        val wanted = alarms.map { it.id }.toSet()

        // Cancel obsolete alarms (ones we scheduled before but that were removed).
        AlarmStore.scheduledIds(context)
            .filterNot { it in wanted || it == TEST_ID }
            .forEach { cancel(context, it) }
        // Cleared here because scheduleOne adds back only the ids it actually schedules.
        AlarmStore.setScheduledIds(context, emptySet())

        alarms.forEach { scheduleOne(context, it) }

        // Restore a pending test alarm if it has not fired yet.
        AlarmStore.test(context)?.let { (entry, at) ->
            if (at > System.currentTimeMillis()) setAt(context, entry.id, at)
            else AlarmStore.saveTest(context, null, 0L)
        }
    }

    /** Schedule (or replace) the one-off test alarm. */
    fun scheduleTest(context: Context, entry: AlarmEntry, seconds: Int) {
        // The `1000L` makes this Long arithmetic. With Int, seconds = 3,000,000 would overflow.
        val at = System.currentTimeMillis() + seconds * 1000L
        val test = entry.copy(id = TEST_ID)
        // Saved before scheduling so that rescheduleAll can restore it from storage.
        AlarmStore.saveTest(context, test, at)
        setAt(context, TEST_ID, at)
    }
}
