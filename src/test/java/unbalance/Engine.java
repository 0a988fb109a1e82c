package unbalance;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: what the engine stand-in was told (it keeps each call's arguments in the system
 * property "app.NAME"), and Main started as the logo starts it.
 */
final class Engine {
	static final String GAME = "(;GM[1]FF[4]SZ[19]PB[黒番]PW[白番];B[pd];W[dp])";

	static void forget(String... names) {
		for (String name : names) System.clearProperty("app." + name);
	}

	/** The arguments of the engine's last call NAME, waited for up to 5 s; null when none came. */
	static String await(String name) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			String args = System.getProperty("app." + name);
			if (args != null) return args;
			idle();
			Thread.sleep(10);
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs LogoActivity as the launcher does (data null) or as a file manager does, and gives the
	 * intent it starts Main with.
	 */
	static Intent throughLogo(Uri data) {
		Intent intent = data == null
				? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, data);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(logo).getNextStartedActivity();
	}

	static ActivityController<Main> launch(Uri data) {
		return Robolectric.buildActivity(Main.class, throughLogo(data)).setup();
	}

	static Main launch() {
		return launch(null).get();
	}

	static File file(String name, String text, String charset) throws Exception {
		File file = new File(Files.createTempDirectory("sgf").toFile(), name);
		Files.write(file.toPath(), text.getBytes(charset));
		return file;
	}
}
