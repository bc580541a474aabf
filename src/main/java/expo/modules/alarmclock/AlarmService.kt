package expo.modules.alarmclock

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.net.toUri

/**
 * Foreground service that rings an alarm: it holds the alarm notification while the alarm is
 * active. The sound and the backup alarm are kept on the companion so JS can drive them too.
 */
class AlarmService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started for an alarm that has since been stopped: nothing to show.
        val shown = notification ?: run {
            stopSelf()
            return START_NOT_STICKY
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, shown, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        } else {
            startForeground(NOTIFICATION_ID, shown)
        }
        return START_NOT_STICKY
    }

    companion object {
        private const val TAG = "ClockwiseAlarm"
        private const val CHANNEL_ID = "alarms"
        private const val NOTIFICATION_ID = 1

        val ALARM_ATTRIBUTES: AudioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        /** Runs the backup alarm; holds nothing else. */
        private val handler = Handler(Looper.getMainLooper())
        @Volatile private var active = false
        private var player: MediaPlayer? = null
        private var notification: Notification? = null

        fun isActive(): Boolean = active

        fun isSoundPlaying(): Boolean = player?.isPlaying == true

        /** Makes the alarm active, shows it in the foreground and plays its sound unless quiet. */
        fun ring(context: Context, entry: AlarmEntry, ringing: RingingAlarm) {
            val app = context.applicationContext
            handler.removeCallbacksAndMessages(null)
            active = true
            notification = buildNotification(app, entry, ringing)
            val intent = Intent(app, AlarmService::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) app.startForegroundService(intent)
            else app.startService(intent)
            if (!entry.quiet) play(app, entry.sound, true)
            // Backup alarm: plays the sound itself if nothing plays once the delay has passed.
            entry.backupDelayMs?.let { delay ->
                handler.postDelayed({ if (active && !isSoundPlaying()) play(app, entry.sound, true) }, delay)
            }
        }

        /** Replaces any playing sound with [uri], or the default alarm sound when null. */
        @Synchronized
        fun play(context: Context, uri: String?, loop: Boolean) {
            stopSound(context)
            val target = uri?.toUri() ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            val sound = MediaPlayer()
            try {
                player = sound.apply {
                    setAudioAttributes(ALARM_ATTRIBUTES)
                    setDataSource(context, target)
                    isLooping = loop
                    prepare()
                    start()
                }
            } catch (e: Exception) {
                sound.release()
                Log.w(TAG, "Cannot play $target", e)
            }
        }

        /** Stops and releases the sound only; the alarm stays active. */
        @Synchronized
        fun stopSound(context: Context) {
            player?.let { sound ->
                try {
                    sound.stop()
                } catch (_: IllegalStateException) {
                    // Never started; release below still frees it.
                }
                sound.release()
            }
            player = null
        }

        /** Ends ringing: sound, backup, notification, service and the stored ringing alarm. */
        fun stop(context: Context) {
            handler.removeCallbacksAndMessages(null)
            stopSound(context)
            active = false
            notification = null
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
            context.stopService(Intent(context, AlarmService::class.java))
            AlarmStore.setRinging(context, null)
        }

        private fun buildNotification(context: Context, entry: AlarmEntry, ringing: RingingAlarm): Notification {
            val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                putExtra(AlarmScheduler.EXTRA_ID, ringing.id)
                putExtra(AlarmScheduler.EXTRA_TRIGGER_AT, ringing.triggerAt)
                putExtra("expo.modules.alarmclock.DATA", ringing.data)
            }
            // Its own request code, so AlarmScheduler's launch intent (request code 0) keeps no
            // alarm extras.
            val open = launch?.let {
                PendingIntent.getActivity(
                    context,
                    NOTIFICATION_ID,
                    it,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Alarms", NotificationManager.IMPORTANCE_HIGH)
                )
                Notification.Builder(context, CHANNEL_ID)
            } else {
                @Suppress("DEPRECATION")
                Notification.Builder(context).setPriority(Notification.PRIORITY_MAX)
            }
            return builder
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(entry.title)
                .setContentText(entry.body)
                .setCategory(Notification.CATEGORY_ALARM)
                .setOngoing(true)
                .setContentIntent(open)
                .setFullScreenIntent(open, true)
                .build()
        }
    }
}
