/*
 * Checks that the AlarmVolume module's boost and maxOut raise the media stream and that restore
 * puts back the level saved before the first raise. Each test sets the music and alarm streams
 * straight on the AudioManager, calls the module, then reads the media level back.
 */
package expo.modules.alarmvolume

import android.content.Context
import android.media.AudioManager
import com.sysato.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test

class AlarmVolumeModuleTest : AppTest() {
  private val audio by lazy { app.getSystemService(Context.AUDIO_SERVICE) as AudioManager }

  private fun volumes(music: Int, alarm: Int) {
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, music, 0)
    audio.setStreamVolume(AudioManager.STREAM_ALARM, alarm, 0)
  }

  private val music get() = audio.getStreamVolume(AudioManager.STREAM_MUSIC)

  @Test
  fun boostMatchesTheAlarmStreamAndRestoreGoesBack() {
    launch()
    val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    val alarmMax = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM)
    volumes(2, alarmMax)
    assertEquals(true, js("AlarmVolume", "boost"))
    assertEquals(max, music)
    assertEquals(true, js("AlarmVolume", "restore"))
    assertEquals(2, music)
    // After the first restore nothing is saved any more, so a second restore reports false.
    assertEquals(false, js("AlarmVolume", "restore"))
  }

  @Test
  fun boostIsAtLeastSixtyPercentAndNeverLowers() {
    launch()
    val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    volumes(0, 0)
    js("AlarmVolume", "boost")
    // With the alarm stream at 0, the sixty percent floor decides the level: a media maximum of 15
    // would give round(9.0) = 9.
    assertEquals(Math.round(max * 0.6f), music)
    // A second boost keeps the level from before the first.
    volumes(max, 0)
    js("AlarmVolume", "boost")
    assertEquals(max, music)
    js("AlarmVolume", "restore")
    assertEquals(0, music)
  }

  @Test
  fun maxOutRaisesMediaToItsMaximum() {
    launch()
    volumes(1, 0)
    assertEquals(true, js("AlarmVolume", "maxOut"))
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), music)
    js("AlarmVolume", "restore")
    assertEquals(1, music)
  }
}
