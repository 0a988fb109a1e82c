/*
 * Checks Util's static services against a launched Main: clipboard reads with a busy flag, opening
 * and saving through the system picker, the analytics event, the language tag for Chinese locales,
 * and the tablet and low-memory checks. Picker results come back through getResultSAF, 0 on
 * success and -1 otherwise, and through getDataTextSAF. pick answers whatever activity Main last
 * started for a result, so each start call must come before it.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unbalance.Engine.GAME;
import static unbalance.Engine.idle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import jp.co.daldaro.android.gocsdl.R;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	// Job 7: clipboard
	@Test
	public void clipboardTextComesBackAfterBusyFlagAndEmptyGivesNull() {
		Engine.launch();
		// With nothing copied yet, the read still finishes once the looper runs, but it gives
		// null.
		Util.startGetClipBoardString();
		assertTrue(Util.isGetClipBoardStringBusy());
		idle();
		assertFalse(Util.isGetClipBoardStringBusy());
		assertNull(Util.getClipBoardString());

		// The write is also run through the looper before the next read, so that read sees GAME.
		Util.setClipBoardString(GAME);
		idle();
		Util.startGetClipBoardString();
		idle();
		assertFalse(Util.isGetClipBoardStringBusy());
		assertEquals(GAME, Util.getClipBoardString());
	}

	/** Answers the picker that Main started with a result and, when given, a chosen file. */
	static Intent pick(Main main, int resultCode, File file) {
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// A null file sends no data intent, as a cancelled picker does.
		shadowOf(main).receiveResult(request.intent, resultCode, file == null ? null : new Intent().setData(Uri.fromFile(file)));
		return request.intent;
	}

	// Job 9: open through the system picker
	@Test
	public void pickerOpensSgfRefusesOtherFilesAndCancels() throws Exception {
		Main main = Engine.launch();
		Util.startStorageAccessFrameworkOpen();
		assertTrue(Util.isBusySAF());
		// Opening uses ACTION_GET_CONTENT; for an .sgf file it gives code 0 and the file's text.
		assertEquals(Intent.ACTION_GET_CONTENT, pick(main, Activity.RESULT_OK, Engine.file("open.sgf", GAME, "UTF-8")).getAction());
		assertFalse(Util.isBusySAF());
		assertEquals(0, Util.getResultSAF());
		assertEquals(GAME, Util.getDataTextSAF());

		Util.startStorageAccessFrameworkOpen();
		// The same text in a file named .txt is refused with -1, no text and the read-error toast.
		pick(main, Activity.RESULT_OK, Engine.file("open.txt", GAME, "UTF-8"));
		assertEquals(-1, Util.getResultSAF());
		assertNull(Util.getDataTextSAF());
		assertEquals(main.getString(R.string.STR_FILE_READ_ERR), ShadowToast.getTextOfLatestToast());

		Util.startStorageAccessFrameworkOpen();
		// Cancelling clears the busy flag and also gives -1.
		pick(main, Activity.RESULT_CANCELED, null);
		assertFalse(Util.isBusySAF());
		assertEquals(-1, Util.getResultSAF());
	}

	// Job 10: save through the system picker
	@Test
	public void pickerSavesTextToChosenFileAndGivesItsName() throws Exception {
		Main main = Engine.launch();
		// The chosen file starts empty, so after the save its bytes must be exactly GAME in UTF-8.
		File chosen = Engine.file("saved.sgf", "", "UTF-8");
		Util.startStorageAccessFrameworkSave("saved.sgf", GAME);
		Intent request = pick(main, Activity.RESULT_OK, chosen);
		// Saving uses ACTION_CREATE_DOCUMENT with the suggested name as EXTRA_TITLE; on success
		// getDataTextSAF gives that name, not the text.
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
		assertEquals("saved.sgf", request.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals(GAME, new String(Files.readAllBytes(chosen.toPath()), "UTF-8"));
		assertEquals(0, Util.getResultSAF());
		assertEquals("saved.sgf", Util.getDataTextSAF());
	}

	// Job 18: analytics
	@Test
	public void selectContentEventReachesAnalytics() {
		Engine.launch();
		Util.fbaLogEventSelectContent("kifu", "open");
		// The analytics class logs the event name followed by key=value pairs in the bundle's key
		// order, which isn't fixed, so the prefix and each pair are matched separately.
		String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
		assertTrue(event, event.startsWith("select_content "));
		assertTrue(event, event.contains("content_type=kifu"));
		assertTrue(event, event.contains("item_id=open"));
	}

	// Job 19: device facts
	@Test
	public void appleLanguageNamesChineseScriptsOnlyForChinaAndTaiwan() {
		Locale before = Locale.getDefault();
		// The default locale is shared by the whole JVM, so it is restored in finally for later
		// tests.
		try {
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			assertEquals("zh-Hans", Util.getAppleLanguage());
			Locale.setDefault(Locale.TRADITIONAL_CHINESE);
			assertEquals("zh-Hant", Util.getAppleLanguage());
			// Chinese for Hong Kong gets no script suffix, only zh.
			Locale.setDefault(new Locale("zh", "HK"));
			assertEquals("zh", Util.getAppleLanguage());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void tabletFrom600dpAndLowMemoryUnderTwiceThreshold() {
		Main main = Engine.launch();
		int dpi = main.getResources().getDisplayMetrics().densityDpi;
		// Sizes are in pixels: 600 dp is 600 * dpi / 160, so at 160 dpi a width of 599 is not a
		// tablet and 600 is.
		assertFalse(Util.isTablet(599 * dpi / 160, 2000));
		assertTrue(Util.isTablet(600 * dpi / 160, 2000));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// With a threshold of 64, available memory of 127 is under 2 * 64 = 128 and counts as low,
		// while 128 does not.
		memory.threshold = 64;
		memory.availMem = 127;
		shadowOf(main.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertTrue(Util.checkLowMemory());
		memory.availMem = 128;
		shadowOf(main.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertFalse(Util.checkLowMemory());
	}
}
