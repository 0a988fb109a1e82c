package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unbalance.Engine.GAME;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jp.co.daldaro.android.gocsdl.R;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
	@Test
	public void launcherShowsLogoThenMainInitialisesEngine() {
		Engine.forget("setDefLang", "setSharePath", "setStartUpSgfText");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(logo).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());

		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		assertEquals("en", System.getProperty("app.setDefLang"));
		assertTrue(System.getProperty("app.setSharePath").endsWith("/game_sgf"));
		assertEquals("", System.getProperty("app.setStartUpSgfText"));
		assertTrue(main.view().isShown());
	}

	@Test
	public void sgfInUtf8OrShiftJisReachesEngineAtStartAndWhileMainRuns() throws Exception {
		ActivityController<Main> main = Engine.launch(Uri.fromFile(Engine.file("game.sgf", GAME, "UTF-8")));
		assertEquals(GAME, System.getProperty("app.setStartUpSgfText"));
		assertNull(((CAppData) main.get().getApplication()).getSgfText());

		Engine.forget("setStartUpSgfText");
		String next = GAME + "(;B[dd])";
		main.newIntent(Engine.throughLogo(Uri.fromFile(Engine.file("next.sgf", next, "Shift_JIS"))));
		assertEquals(next, System.getProperty("app.setStartUpSgfText"));
		assertNull(((CAppData) main.get().getApplication()).getSgfText());
	}

	@Test
	public void fileNotNamedSgfOrOverOneMiBShowsReadErrorAndHandsOnNothing() throws Exception {
		File big = Engine.file("big.sgf", GAME, "UTF-8");
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			raf.setLength(1024 * 1024 + 1);
		}
		for (File file : new File[] {Engine.file("game.txt", GAME, "UTF-8"), big}) {
			ShadowToast.reset();
			Engine.launch(Uri.fromFile(file));
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.STR_FILE_READ_ERR), ShadowToast.getTextOfLatestToast());
			assertEquals("", System.getProperty("app.setStartUpSgfText"));
		}
	}
}
