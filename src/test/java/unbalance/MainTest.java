/*
 * Tests Main's links to the engine: touch and back keys, pause, resume, finishing, low memory, the
 * GL renderer's callbacks and the screenshot overlay. GL is a proxy GL10 that answers only
 * glReadPixels, so renderer callbacks can be driven directly without a device. renderer() reaches
 * GLView's private mRenderer by reflection. Engine calls are cleared with forget and read back
 * from app.NAME properties, with await polling for up to 5 s.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unbalance.Engine.await;
import static unbalance.Engine.forget;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/** A GL device whose frame buffer has a white bottom row and a black top row. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				// Only glReadPixels does anything: args[2] is the width and args[6] the buffer,
				// filled bottom-up, so the first row, all 0xFFFFFFFF, is the bottom one.
				if (method.getName().equals("glReadPixels")) {
					ByteBuffer pixels = (ByteBuffer) args[6];
					int w = (Integer) args[2];
					for (int i = 0; i < w; i++) pixels.putInt(0xFFFFFFFF);
					for (int i = 0; i < w; i++) pixels.putInt(0x000000FF);
					// Rewinding returns the buffer to position 0 so the caller reads from its
					// start.
					pixels.rewind();
				}
				return null;
			});

	static GLRenderer renderer(Main main) throws Exception {
		// The field is private to GLView and is read by name, so renaming mRenderer breaks these
		// tests.
		Field field = GLView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLRenderer) field.get(main.view());
	}

	// Job 3: input
	@Test
	public void touchAndBackReachEngineOtherKeysGoToDefaultDispatch() throws Exception {
		Main main = Engine.launch();
		forget("setInputEvent");
		// A down event at (10, 20) with event time 1500 ms is reported as "0, 0, 10, 20, 1.5": the
		// coordinates pass unchanged and the milliseconds become seconds.
		assertTrue(main.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		assertEquals("0, 0, 10, 20, 1.5", await("setInputEvent"));

		forget("setInputEvent");
		// Releasing back is reported with -1 for both coordinates and time 0, and dispatch returns
		// true.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("2, 1, -1, -1, 0", await("setInputEvent"));

		// Any other key goes to default dispatch, which returns false here.
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	// Job 4: life cycle
	@Test
	public void pauseSuspendsAndFinishingStopsEngineAndEmptiesCacheFolders() throws Exception {
		ActivityController<Main> controller = Engine.launch(null);
		Main main = controller.get();
		// One file goes into each of the internal and external cache folders so that finishing can
		// be seen to empty both.
		File internal = new File(main.getFilesDir(), "cache/a.sgf");
		File external = new File(Util.getPathForSD("cache/b.sgf"));
		for (File file : new File[] {internal, external}) {
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		}
		forget("suspend", "gc", "resume");
		controller.pause();
		// The test awaits gc and then expects suspend to be recorded already.
		assertNotNull(await("gc"));
		assertNotNull(System.getProperty("app.suspend"));
		controller.resume();
		assertNotNull(await("resume"));

		forget("stop");
		// Only a pause after finish() stops the engine and clears the cache folders; the earlier
		// plain pause only suspended it.
		main.finish();
		controller.pause();
		assertNotNull(await("stop"));
		assertFalse(internal.exists());
		assertFalse(external.exists());
	}

	@Test
	public void resumeBehindKeyguardWaitsForUserPresent() throws Exception {
		ActivityController<Main> controller = Engine.launch(null);
		controller.pause();
		// Restricted input mode makes the device look locked, so resume must not reach the engine;
		// 200 ms pass with app.resume still unset.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		forget("resume");
		controller.resume();
		Thread.sleep(200);
		assertNull(System.getProperty("app.resume"));

		// The user-present broadcast is what lets the held-back resume through.
		controller.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertNotNull(await("resume"));
	}

	@Test
	public void lowMemoryWarnsEngineAndLandscapeHidesStatusBar() throws Exception {
		ActivityController<Main> controller = Engine.launch(null);
		forget("onMemoryWarning");
		// onLowMemory is passed to the engine as onMemoryWarning.
		controller.get().onLowMemory();
		assertNotNull(await("onMemoryWarning"));

		Configuration config = new Configuration(controller.get().getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Landscape sets FLAG_FULLSCREEN to hide the status bar, and going back to portrait clears
		// it.
		controller.configurationChange(config);
		assertTrue(fullscreen(controller.get()));
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		assertFalse(fullscreen(controller.get()));
	}

	static boolean fullscreen(Main main) {
		return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	// Job 5: frame loop
	@Test
	public void rendererStartsEngineSetsDirectionAndRunsEachFrame() throws Exception {
		GLRenderer renderer = renderer(Engine.launch());
		forget("start", "run");
		// onSurfaceCreated starts the engine; onSurfaceChanged reports direction and view size.
		renderer.onSurfaceCreated(GL, null);
		assertNotNull(System.getProperty("app.start"));
		// 800 by 480 is wider than tall and gives direction 1, while a square 480 by 480 gives 0,
		// so equal sides don't count as landscape.
		renderer.onSurfaceChanged(GL, 800, 480);
		assertEquals("1, false", System.getProperty("app.setDirectionType"));
		assertEquals("800, 480", System.getProperty("app.setViewSize"));
		renderer.onSurfaceChanged(GL, 480, 480);
		assertEquals("0, false", System.getProperty("app.setDirectionType"));
		renderer.onDrawFrame(GL);
		assertNotNull(System.getProperty("app.run"));
	}

	// Job 6: screenshot overlay
	@Test
	public void screenshotShowsFlippedCaptureUntilStoppedAndFaded() throws Exception {
		Main main = Engine.launch();
		GLRenderer renderer = renderer(main);
		// A 2 by 2 surface makes the capture two rows, matching the two rows GL writes.
		renderer.onSurfaceChanged(GL, 2, 2);
		// Frames are drawn on another thread while start() runs on this one, since the bitmap
		// appears only as frames are drawn; the loop stops at the bitmap or after 500 tries.
		Thread frames = new Thread(() -> {
			for (int i = 0; i < 500 && main.m_screenshot.m_bitmap == null; i++) {
				renderer.onDrawFrame(GL);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		frames.start();
		main.m_screenshot.start();
		frames.join();

		// While the capture is shown, orientation is locked to sensor portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, main.getRequestedOrientation());
		Bitmap shown = ((BitmapDrawable) main.m_screenshot.m_view.getDrawable()).getBitmap();
		// The capture is flipped: the top row GL wrote last shows black at row 0, and the white
		// bottom row shows at row 1.
		assertEquals(Color.BLACK, shown.getPixel(0, 0));
		assertEquals(Color.WHITE, shown.getPixel(0, 1));
		assertTrue(main.m_screenshot.m_view.isShown());

		// stop() fades the overlay, which needs both frames and main-looper time in 20 ms steps;
		// once the view leaves its parent, orientation is unlocked.
		main.m_screenshot.stop();
		for (int i = 0; i < 500 && main.m_screenshot.m_view.getParent() != null; i++) {
			renderer.onDrawFrame(GL);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertNull(main.m_screenshot.m_view.getParent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
	}
}
