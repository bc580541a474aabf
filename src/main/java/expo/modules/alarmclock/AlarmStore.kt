package expo.modules.alarmclock

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray
import org.json.JSONObject

/**
 * Persistent store for the alarm pipeline: the list of alarms, the active dev
 * test alarm, the alarm that's currently ringing, and the set of scheduled ids.
 *
 * Backed by SharedPreferences; all writes go through `apply()`.
 */
object AlarmStore {
    /**
     * Every key below lives in this one private preferences file.
     */
    private const val PREFS = "clockwise_alarm_clock"
    private const val KEY_ALARMS = "alarms"
    private const val KEY_TEST = "test"
    private const val KEY_RINGING = "ringing"
    private const val KEY_SCHEDULED_IDS = "scheduled_ids"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Replaces the whole alarm set. */
    fun saveAlarms(context: Context, alarms: List<AlarmEntry>) {
        val array = JSONArray()
        for (alarm in alarms) {
            array.put(alarm.toJson())
        }
        // `apply()` updates the in-memory preferences at once and writes to disk in the
        // background, so a read right after sees the new list.
        prefs(context).edit().putString(KEY_ALARMS, array.toString()).apply()
    }

    /** All registered alarms. Empty if none have been written. */
    fun alarms(context: Context): List<AlarmEntry> {
        val raw = prefs(context).getString(KEY_ALARMS, null) ?: return emptyList()
        // If the stored JSON is unreadable, the result is an empty list; a single malformed entry
        // is only skipped.
        return try {
            val array = JSONArray(raw)
            (0 until array.length()).mapNotNull { index ->
                runCatching { AlarmEntry.fromJson(array.getJSONObject(index)) }.getOrNull()
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    /** Removes a single alarm by id. */
    fun removeAlarm(context: Context, id: String) {
        // An unknown id leaves the list unchanged, but the list is still rewritten.
        val remaining = alarms(context).filterNot { it.id == id }
        saveAlarms(context, remaining)
    }

    /** Persists the active dev test alarm + its trigger time (null clears). */
    fun saveTest(context: Context, entry: AlarmEntry?, triggerAt: Long) {
        val editor = prefs(context).edit()
        if (entry == null) {
            editor.remove(KEY_TEST)
        } else {
            // The trigger time is stored inside the entry's own JSON object under "triggerAt",
            // where `test()` reads it back.
            editor.putString(KEY_TEST, entry.toJson().put("triggerAt", triggerAt).toString())
        }
        editor.apply()
    }

    /** The active dev test alarm and its trigger time, or null. */
    fun test(context: Context): Pair<AlarmEntry, Long>? {
        val raw = prefs(context).getString(KEY_TEST, null) ?: return null
        return try {
            val json = JSONObject(raw)
            // If "triggerAt" or any entry field is missing, this throws and the slot reads as
            // null.
            AlarmEntry.fromJson(json) to json.getLong("triggerAt")
        } catch (_: Exception) {
            null
        }
    }

    /** Looks up an alarm by id across the real set and the dev test slot. */
    fun find(context: Context, id: String): AlarmEntry? =
        alarms(context).find { it.id == id } ?: test(context)?.first?.takeIf { it.id == id }

    /** Persists the currently-ringing alarm. Null clears it. */
    fun setRinging(context: Context, ringing: RingingAlarm?) {
        val editor = prefs(context).edit()
        if (ringing == null) {
            editor.remove(KEY_RINGING)
        } else {
            editor.putString(KEY_RINGING, ringing.toJson().toString())
        }
        editor.apply()
    }

    /** The currently-ringing alarm, or null. */
    fun ringing(context: Context): RingingAlarm? {
        val raw = prefs(context).getString(KEY_RINGING, null) ?: return null
        return try {
            RingingAlarm.fromJson(JSONObject(raw))
        } catch (_: Exception) {
            null
        }
    }

    /** The set of tracked scheduled ids. */
    fun scheduledIds(context: Context): Set<String> =
        prefs(context).getStringSet(KEY_SCHEDULED_IDS, emptySet()) ?: emptySet()

    /** Replaces the tracked scheduled id set. */
    fun setScheduledIds(context: Context, ids: Set<String>) {
        // A new HashSet is stored, not the caller's own set object.
        prefs(context).edit().putStringSet(KEY_SCHEDULED_IDS, HashSet(ids)).apply()
    }
}
