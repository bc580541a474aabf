package expo.modules.alarmclock

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

import androidx.core.net.toUri

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/**
 * Alarm saati için Expo modülü.
 */
class AlarmClockModule : Module() {
	companion object {
		private const val TAG = "ClockwiseAlarm"
		private const val EVENT_ALARM = "onAlarm"
		/** Önizleme otomatik durdurma süresi (ms). */
		private const val PREVIEW_MS = 4_000L

		/** Çalan alarmı JS'e duyurmak için son oluşturulan modül örneği. */
		@Volatile private var current: AlarmClockModule? = null

		/**
		 * Bir alarm çaldığında JS köprüsüne duyurur; modül yoksa sessizce geçer.
		 */
		fun emitAlarm(ringing: RingingAlarm) {
			// With no module the alarm event is dropped; a failed send is logged rather than
			// thrown so the caller keeps going.
			val module = current ?: return
			try {
				module.sendEvent(EVENT_ALARM, ringing.toMap())
			} catch (e: Exception) {
				Log.w(TAG, "Could not notify JS", e)
			}
		}
	}

	/** Ana iş parçacığına bağlı; önizlemeyi süre sonunda durdurur. */
	private val mainHandler = Handler(Looper.getMainLooper())

	/** Çalan önizleme oynatıcısı; yoksa null. */
	private var preview: MediaPlayer? = null

	override fun definition() =
		ModuleDefinition {
			Name("AlarmClock")

			Events(EVENT_ALARM)

			// Modül örneği emitAlarm için kaydedilir.
			OnCreate { current = this@AlarmClockModule }
			OnDestroy {
				stopPreviewPlayer()
				// Clears the static only if it still points here, so a newer instance registered
				// before this one is destroyed stays reachable.
				if (current === this@AlarmClockModule) current = null
			}

			/**
			 * Intent ile gelen alarmı kilit ekranı bayraklarını uygulayarak JS'e iletir.
			 */
			OnNewIntent { intent ->
				val id = intent.getStringExtra(AlarmScheduler.EXTRA_ID) ?: return@OnNewIntent
				val alarm =
					RingingAlarm(
						id = id,
						triggerAt = intent.getLongExtra(AlarmScheduler.EXTRA_TRIGGER_AT, System.currentTimeMillis()),
						data = intent.getStringExtra("expo.modules.alarmclock.DATA"),
					)
				// Flags are applied before the event so the activity can show over the lock screen
				// while JS handles it.
				applyLockScreenFlags(true)
				sendEvent(EVENT_ALARM, alarm.toMap())
			}

			// Her dönüşte çalan alarm varsa kilit ekranı bayraklarını yeniden uygula.
			OnActivityEntersForeground {
				if (AlarmService.isActive() && AlarmStore.ringing(getContext()) != null) {
					applyLockScreenFlags(true)
				}
			}

			Function("schedule") { array: List<Map<String, Any?>> ->
				AlarmStore.saveAlarms(getContext(), array.mapNotNull { AlarmEntry.fromMap(it) })
				AlarmScheduler.rescheduleAll(getContext())
				true
			}

			/**
			 * Bir alarmı test için verilen süre sonra planlar.
			 *
			 * Döner: alarm okunup planlandı mı.
			 */
			Function("scheduleTest") { map: Map<String, Any?>, seconds: Int ->
				val entry = AlarmEntry.fromMap(map) ?: return@Function false
				AlarmScheduler.scheduleTest(getContext(), entry, seconds)
				true
			}

			/**
			 * Servis etkinse çalan alarmı, yoksa null döndürür.
			 */
			Function("getLaunchAlarm") {
				// A ringing alarm still in the store is not reported once the service is inactive.
				if (!AlarmService.isActive()) return@Function null
				AlarmStore.ringing(getContext())?.toMap()
			}

			Function("startSound") { uri: String?, loop: Boolean ->
				AlarmService.play(getContext(), uri, loop)
				true
			}

			Function("stopSound") {
				AlarmService.stopSound(getContext())
				true
			}

			Function("isSoundPlaying") {
				AlarmService.isSoundPlaying()
			}

			/**
			 * Çalmayı bitirir; kilit ekranı bayraklarına dokunmaz.
			 */
			Function("endRinging") {
				AlarmService.stop(getContext())
				true
			}

			// Çalmayı bitirir ve kilit ekranı bayraklarını kaldırır.
			Function("stopAlarm") {
				AlarmService.stop(getContext())
				applyLockScreenFlags(false)
				true
			}

			/**
			 * Etkinliğin kilit ekranında gösterilmesini açar veya kapatır.
			 */
			Function("setShowWhenLocked") { active: Boolean ->
				applyLockScreenFlags(active)
				true
			}

			AsyncFunction("getAlarmSounds") {
				val manager = RingtoneManager(getContext())
				manager.setType(RingtoneManager.TYPE_ALARM)

				val found = mutableListOf<Map<String, String>>()
				try {
					manager.cursor.use { cursor ->
						while (cursor.moveToNext()) {
							val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX) ?: continue
							val uri = manager.getRingtoneUri(cursor.position)?.toString() ?: continue
							found.add(mapOf("title" to title, "uri" to uri))
						}
					}
				} catch (e: Exception) {
					// A failure partway through still returns the rows collected so far.
					Log.w(TAG, "Could not list alarm sounds", e)
				}
				// Aynı URI'ye sahip sesleri ayıkla.
				val seen = mutableSetOf<String?>()
				// Set.add returns false for a URI already seen, so the first title for each URI is
				// kept and the cursor order is preserved.
				found.filter { seen.add(it["uri"]) }
			}

			/**
			 * Önceki önizlemeyi durdurup sesi PREVIEW_MS boyunca çalar; URI verilmezse
			 * varsayılan alarm sesi kullanılır.
			 */
			Function("previewSound") { uri: String? ->
				stopPreviewPlayer()

				// An explicit URI wins; otherwise the default alarm sound is used, and if there is
				// none the call returns false with the old preview already stopped.
				val target = uri?.toUri()
					?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
					?: return@Function false
				val player = MediaPlayer()
				try {
					// The field is set only after prepare() and start() succeed; on an exception
					// it stays null from the earlier stop and the new player is released.
					this@AlarmClockModule.preview = player.apply {
						setAudioAttributes(AlarmService.ALARM_ATTRIBUTES)
						setDataSource(getContext(), target)
						prepare()
						start()
					}
					// Stopping the previous preview already cleared the old timer; this 4,000 ms
					// stop, run on the main thread, stops only the player just started.
					mainHandler.postDelayed({
						synchronized(this@AlarmClockModule) { if (preview === player) stopPreviewPlayer() }
					}, PREVIEW_MS)
					true
				} catch (e: Exception) {
					player.release()
					Log.w(TAG, "Cannot preview $target", e)
					false
				}
			}

			Function("stopPreview") {
				stopPreviewPlayer()
				true
			}

			/**
			 * Alarm için gereken izinlerin durumunu döndürür.
			 */
			Function("getPermissions") {
				val manager = getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
				val battery = getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
				mapOf(
					"exactAlarms" to AlarmScheduler.canScheduleExact(getContext()),
					// 34 altında tam ekran izni ayrıca gerekmez.
					"fullScreen" to (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || manager.canUseFullScreenIntent()),
					"notifications" to manager.areNotificationsEnabled(),
					"batteryUnrestricted" to battery.isIgnoringBatteryOptimizations(getContext().packageName),
				)
			}

			/**
			 * İlgili ayar ekranını açar; açılamazsa uygulama ayrıntıları ekranına düşer.
			 */
			Function("openPermissionSettings") { permission: String ->
				val uri = "package:${getContext().packageName}".toUri()
				val intent =
					when {
						// Without the required API level, these cases fall through to the app
						// details screen.
						permission == "exactAlarms" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
							Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri)
						permission == "fullScreen" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
							Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, uri)
						permission == "batteryUnrestricted" ->
							Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, uri)
						permission == "notifications" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
							Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
								.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().packageName)
						else -> Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
					}
				val activity = appContext.currentActivity
				try {
					if (activity != null) {
						activity.startActivity(intent)
					} else {
						// Starting an activity from a non-activity context needs
						// FLAG_ACTIVITY_NEW_TASK.
						getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
					}
					true
				} catch (e: Exception) {
					val fallback = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					// Returns whether the fallback screen could be opened.
					runCatching { getContext().startActivity(fallback) }.isSuccess
				}
			}
		}

	/**
	 * Throws when no React context exists, so every function using it fails instead of returning a
	 * value.
	 */
	private fun getContext(): Context =
		appContext.reactContext ?: throw IllegalArgumentException("React context unavailable")

	/** Önizleme zamanlayıcısını ve oynatıcıyı birlikte bırakır. */
	@Synchronized
	internal fun stopPreviewPlayer() {
		// Clears every pending callback on this handler, which only ever holds the preview
		// auto-stop, so an older timer cannot cut a newer preview short.
		mainHandler.removeCallbacksAndMessages(null)
		preview?.let { player ->
			try {
				player.stop()
			} catch (_: IllegalStateException) {
				// Hazırlanıp hiç çalmamış olabilir; asıl toplama release'ta.
			}
			player.release()
		}
		preview = null
	}

	/**
	 * Etkinlik varsa kilit ekranı bayraklarını uygular; yoksa sessizce geçer.
	 */
	private fun applyLockScreenFlags(active: Boolean) {
		val activity = appContext.currentActivity ?: return
		LockScreen.apply(activity, active)
	}
}
