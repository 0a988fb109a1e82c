/*
 * Checks AudioPlayer under a media info provider that makes every source 50 ms long. A finished
 * sound calls the engine's onStopSound with the player's id 100 ms after it ends, and release
 * drops that call. vibrate asks the system vibrator for 500 ms.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unbalance.Engine.await;
import static unbalance.Engine.forget;

import android.os.Looper;
import android.os.Vibrator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	// Job 17: sound
	@Test
	public void finishedSoundCallsEngineBack100msLaterUnlessReleased() throws Exception {
		Engine.launch();
		// With 50 ms duration and no preparation delay, the callback for a sound started now is
		// due at 50 + 100 = 150 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
		// A file that setData can't load gives false.
		assertFalse(new AudioPlayer(5).setData("missing.ogg"));

		AudioPlayer played = new AudioPlayer(7);
		assertTrue(played.setData("stone.ogg"));
		forget("onStopSound");
		played.start();
		// At 149 ms nothing has come; 2 ms more passes the 150 ms mark and id 7 arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(149));
		assertNull(System.getProperty("app.onStopSound"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2));
		assertEquals("7", await("onStopSound"));

		AudioPlayer released = new AudioPlayer(6);
		released.setData("stone.ogg");
		forget("onStopSound");
		released.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		// Releasing at 60 ms, after the sound ended but before its 150 ms callback, must cancel
		// it; the extra real sleep gives any late thread time to write the property.
		released.release();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Thread.sleep(100);
		assertNull(System.getProperty("app.onStopSound"));
	}

	@Test
	public void vibrateShakesFor500ms() {
		Main main = Engine.launch();
		assertTrue(AudioPlayer.hasVibrator());
		AudioPlayer.vibrate();
		assertEquals(500, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
	}
}
