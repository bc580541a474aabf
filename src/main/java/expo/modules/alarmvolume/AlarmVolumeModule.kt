package expo.modules.alarmvolume

import android.content.Context
import android.media.AudioManager

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import kotlin.math.roundToInt

class AlarmVolumeModule : Module() {
  /**
   * This is held only in memory on this module instance and is not persisted.
   */
  private var savedMusicVolume: Int? = null

  private val audioManager: AudioManager?
    get() = appContext.reactContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

  override fun definition() = ModuleDefinition {
    Name("AlarmVolume")

    // Raise the media stream to at least MIN_FRACTION of its max. Only ever
    // raises, never lowers (if it is already louder, it is left alone).
    // Returns true if the volume is already high enough or was raised.
    Function("boost") {
      val am = audioManager ?: return@Function false
      val musicMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

      // Mirror the current alarm-stream level into the media stream, but
      // never below MIN_FRACTION.
      val alarmMax = am.getStreamMaxVolume(AudioManager.STREAM_ALARM).coerceAtLeast(1)
      val alarmFraction =
        am.getStreamVolume(AudioManager.STREAM_ALARM).toFloat() / alarmMax
      val fraction = maxOf(alarmFraction, MIN_FRACTION)
      // With musicMax 15 and alarm 3 of 7 (about 0.43), the fraction becomes 0.60 and the target
      // is 9. It is never below 1.
      val target = (musicMax * fraction).roundToInt().coerceIn(1, musicMax)

      val current = am.getStreamVolume(AudioManager.STREAM_MUSIC)
      // Only the first boost or maxOut saves, so repeated calls keep the level from before any
      // raise. The level is saved even when no raise follows.
      if (savedMusicVolume == null) savedMusicVolume = current  // remember for restore
      if (current >= target) return@Function true  // already audible
      try {
        // Flags 0 means no volume UI or sound is shown for the change.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0)
        true
      } catch (_: SecurityException) {
        false  // volume change not permitted
      }
    }

    // Force the media stream fully up. Like boost, remembers the prior level
    // for restore. Returns true if already maxed or raised.
    Function("maxOut") {
      val am = audioManager ?: return@Function false
      val musicMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
      val current = am.getStreamVolume(AudioManager.STREAM_MUSIC)
      if (savedMusicVolume == null) savedMusicVolume = current  // remember for restore
      if (current >= musicMax) return@Function true  // already maxed
      try {
        am.setStreamVolume(AudioManager.STREAM_MUSIC, musicMax, 0)
        true
      } catch (_: SecurityException) {
        false  // volume change not permitted
      }
    }

    // Put the media stream back to the level saved before boosting.
    // No-op if nothing was saved.
    Function("restore") {
      val am = audioManager ?: return@Function false
      val saved = savedMusicVolume ?: return@Function false
      // The saved level is cleared before the write, so a failed restore still forgets it and the
      // next boost saves afresh.
      savedMusicVolume = null
      try {
        am.setStreamVolume(AudioManager.STREAM_MUSIC, saved, 0)
        true
      } catch (_: SecurityException) {
        false
      }
    }
  }

  companion object {
    // The floor the media stream is raised to when boosting. The actual
    // level is the higher of this or the current STREAM_ALARM fraction.
    private const val MIN_FRACTION = 0.60f
  }
}
