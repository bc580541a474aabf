package expo.modules.alarmclock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Handles alarm fire broadcasts. Looks the entry up by id in [AlarmStore]
 * instead of trusting intent extras alone, so an alarm deleted before it
 * fired is ignored.
 */
class AlarmReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    // Ignores broadcasts with any other action.
    if (intent.action != AlarmScheduler.ACTION_FIRE) return
    // Without an id there is no entry to look up.
    val id = intent.getStringExtra(AlarmScheduler.EXTRA_ID) ?: return
    // A missing trigger time falls back to the moment of receipt.
    val triggerAt = intent.getLongExtra(AlarmScheduler.EXTRA_TRIGGER_AT, System.currentTimeMillis())
    val entry = AlarmStore.find(context, id) ?: return // deleted before it fired

    // The test id is checked first, so a test alarm is cleared even if it has repeat days.
    when {
      // Test alarm: clear the stored test.
      id == AlarmScheduler.TEST_ID -> AlarmStore.saveTest(context, null, 0L)
      // One-shot alarm: drop it from the store.
      entry.days.isEmpty() -> AlarmStore.removeAlarm(context, id)
      // Repeat alarm: schedule its next occurrence.
      else -> AlarmScheduler.scheduleOne(context, entry)
    }

    // Record the ringing alarm before starting the service.
    val ringing = RingingAlarm(id, triggerAt, entry.data)
    AlarmStore.setRinging(context, ringing)
    AlarmService.ring(context, entry, ringing)
    // Runs after the ringing state is stored and the service has started.
    AlarmClockModule.emitAlarm(ringing)
  }
}
