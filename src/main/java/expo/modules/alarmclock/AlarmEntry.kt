/*
 * Converts stored alarms between Kotlin objects, JSON for persistence and loosely typed maps,
 * filling defaults for optional fields. Null optionals are written as JSON null so that fromJson
 * reads them back as null.
 */
package expo.modules.alarmclock

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A stored alarm definition. An empty [days] list marks a one-shot alarm.
 */
data class AlarmEntry(
  val id: String,
  val hour: Int,
  val minute: Int,
  val days: List<Int>,
  val label: String,
  val title: String,
  val body: String,
  val sound: String?,
  /** Opaque payload handed back with the ringing alarm. */
  val data: String? = null,
  val quiet: Boolean = false,
  /** Delay for the backup alarm in ms; values ≤ 0 are treated as unset. */
  val backupDelayMs: Long? = null,
) {
  fun toJson(): JSONObject = JSONObject().apply {
    put("id", id)
    put("hour", hour)
    put("minute", minute)
    put("days", JSONArray(days))
    put("label", label)
    put("title", title)
    put("body", body)
    put("sound", sound ?: JSONObject.NULL)
    put("data", data ?: JSONObject.NULL)
    put("quiet", quiet)
    put("backupDelayMs", backupDelayMs ?: JSONObject.NULL)
  }

  companion object {
    @Throws(JSONException::class)
    fun fromJson(json: JSONObject): AlarmEntry {
      // A missing or non-array days value yields an empty list, which makes the alarm one-shot.
      val daysArray = json.optJSONArray("days") ?: JSONArray()
      return AlarmEntry(
        id = json.getString("id"),
        hour = json.getInt("hour"),
        minute = json.getInt("minute"),
        days = (0 until daysArray.length()).map { daysArray.getInt(it) },
        label = json.optString("label", ""),
        title = json.optString("title", "SysaTo"),
        body = json.optString("body", ""),
        sound = if (json.isNull("sound")) null else json.optString("sound", "").ifEmpty { null },
        data = if (json.isNull("data")) null else json.optString("data", "").ifEmpty { null },
        quiet = json.optBoolean("quiet", false),
        backupDelayMs = if (json.isNull("backupDelayMs")) null else json.optLong("backupDelayMs", 0L).takeIf { it > 0L },
      )
    }

    fun fromMap(map: Map<String, Any?>): AlarmEntry? {
      // Returns null instead of throwing when id, hour or minute is missing or of the wrong type.
      // A fractional hour such as 7.9 is truncated to 7.
      val id = map["id"] as? String ?: return null
      val hour = (map["hour"] as? Number)?.toInt() ?: return null
      val minute = (map["minute"] as? Number)?.toInt() ?: return null
      // Non-numeric days are dropped, so [1, "x", 3] becomes [1, 3].
      val days = (map["days"] as? List<*>)?.mapNotNull { (it as? Number)?.toInt() } ?: emptyList()
      return AlarmEntry(
        id = id,
        hour = hour,
        minute = minute,
        days = days,
        label = map["label"] as? String ?: "",
        title = map["title"] as? String ?: "SysaTo",
        body = map["body"] as? String ?: "",
        sound = (map["sound"] as? String)?.ifEmpty { null },
        data = (map["data"] as? String)?.ifEmpty { null },
        quiet = map["quiet"] as? Boolean ?: false,
        backupDelayMs = (map["backupDelayMs"] as? Number)?.toLong()?.takeIf { it > 0L },
      )
    }
  }
}
