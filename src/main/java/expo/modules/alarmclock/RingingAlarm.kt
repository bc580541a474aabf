/*
 * Holds the alarm that has fired. It converts to a map with triggerAt as a Double, and to and from
 * JSON for AlarmStore.
 */
package expo.modules.alarmclock

import org.json.JSONObject

/** The alarm currently fired and awaiting a response. */
data class RingingAlarm(val id: String, val triggerAt: Long, val data: String?) {
    fun toMap(): Map<String, Any?> =
        mapOf("id" to id, "triggerAt" to triggerAt.toDouble(), "data" to data)

    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("triggerAt", triggerAt)
        put("data", data ?: JSONObject.NULL)
    }

    companion object {
        /**
         * id and triggerAt are required, so getString or getLong throw if either is absent.
         * Absent, JSON-null and empty data all come back as null.
         */
        fun fromJson(json: JSONObject) = RingingAlarm(
            id = json.getString("id"),
            triggerAt = json.getLong("triggerAt"),
            data = if (json.isNull("data")) null else json.optString("data", "")
                .takeIf { it.isNotEmpty() },
        )
    }
}
