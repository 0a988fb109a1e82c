/*
 * Follows LogoActivity into Main. The logo waits before starting Main. Main hands the engine its
 * language, share path and start-up SGF text. A file from a file manager or content provider
 * reaches the engine only when it is named .sgf, at most 1 MiB and of known size. The engine's
 * calls are read from system properties named app.NAME.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unbalance.Engine.GAME;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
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
		// System properties live for the whole JVM, so the ones checked here are cleared first.
		Engine.forget("setDefLang", "setSharePath", "setStartUpSgfText");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// At 500 ms the logo is still showing and nothing has started; after 4 s more it has
		// started Main and is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(logo).getNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());

		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		// With no file given, the start-up text is the empty string rather than unset.
		assertEquals("en", System.getProperty("app.setDefLang"));
		assertTrue(System.getProperty("app.setSharePath").endsWith("/game_sgf"));
		assertEquals("", System.getProperty("app.setStartUpSgfText"));
		assertTrue(main.view().isShown());
	}

	@Test
	public void sgfInUtf8OrShiftJisReachesEngineAtStartAndWhileMainRuns() throws Exception {
		// A UTF-8 file passed through the logo reaches the engine at Main's start, and afterwards
		// CAppData's getSgfText gives null.
		ActivityController<Main> main = Engine.launch(Uri.fromFile(Engine.file("game.sgf", GAME, "UTF-8")));
		assertEquals(GAME, System.getProperty("app.setStartUpSgfText"));
		assertNull(((CAppData) main.get().getApplication()).getSgfText());

		Engine.forget("setStartUpSgfText");
		String next = GAME + "(;B[dd])";
		// A second file, in Shift_JIS, goes to the running Main through newIntent and must decode
		// to the same string.
		main.newIntent(Engine.throughLogo(Uri.fromFile(Engine.file("next.sgf", next, "Shift_JIS"))));
		assertEquals(next, System.getProperty("app.setStartUpSgfText"));
		assertNull(((CAppData) main.get().getApplication()).getSgfText());
	}

	/**
	 * Serves game.sgf through a descriptor whose size can't be read (getStatSize gives -1), as a
	 * pipe's can't: its file is closed under it.
	 */
	public static class SizelessProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets one row naming game.sgf, so the name check passes and only the size
			// can fail.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
			cursor.addRow(new Object[] {"game.sgf"});
			return cursor;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			try {
				ParcelFileDescriptor file = ParcelFileDescriptor.open(Engine.file("game.sgf", GAME, "UTF-8"), ParcelFileDescriptor.MODE_READ_ONLY);
				ParcelFileDescriptor sizeless = new ParcelFileDescriptor(file);
				file.close();
				return sizeless;
			} catch (Exception e) {
				// Any failure is rethrown as FileNotFoundException, the only checked exception
				// openFile may declare.
				throw new FileNotFoundException(e.toString());
			}
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void fileNotNamedSgfOverOneMiBOrOfUnknownSizeShowsReadErrorAndHandsOnNothing() throws Exception {
		File big = Engine.file("big.sgf", GAME, "UTF-8");
		try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
			// 1024 * 1024 + 1 is 1048577 bytes, one byte over 1 MiB.
			raf.setLength(1024 * 1024 + 1);
		}
		Robolectric.setupContentProvider(SizelessProvider.class, "unbalance.sizeless");
		// Each URI fails for its own reason: a .txt name, a size one byte over the limit, and a
		// size of -1.
		for (Uri uri : new Uri[] {Uri.fromFile(Engine.file("game.txt", GAME, "UTF-8")), Uri.fromFile(big), Uri.parse("content://unbalance.sizeless/game.sgf")}) {
			// The toast record is reset on each pass so that the latest toast belongs to this URI.
			ShadowToast.reset();
			Engine.launch(uri);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.STR_FILE_READ_ERR), ShadowToast.getTextOfLatestToast());
			// Even after a read error, the engine is told an empty start-up text.
			assertEquals("", System.getProperty("app.setStartUpSgfText"));
		}
	}
}
