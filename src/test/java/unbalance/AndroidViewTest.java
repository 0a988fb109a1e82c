/*
 * Drives the static AndroidView calls for the wait spinner, web page, message box, mail,
 * keep-screen-on and quit against a Main started through the logo. Each test then checks the
 * resulting view, started intent or window state. After each call the tests drain the main looper
 * with idle() and only then assert.
 */
package unbalance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unbalance.Engine.GAME;
import static unbalance.Engine.idle;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidViewTest {
	// Job 11: wait spinner
	@Test
	public void spinnerShowsHidesAndIsCentredInRectOrOnScreen() {
		// Launch comes first so that AndroidView has a running Main to act on; the spinner is then
		// read through the class's m_waitView.
		Engine.launch();
		View spinner = AndroidView.m_waitView;
		AndroidView.showWait(true);
		idle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		AndroidView.showWait(false);
		idle();
		assertEquals(View.INVISIBLE, spinner.getVisibility());

		// A rect at x 100 and y 200, 300 wide and 400 high, centres the spinner inside it by
		// margins. With a 48-pixel spinner the left margin is 100 + (300 - 48) / 2 = 226, and the
		// centre-in-parent rule must be left at 0.
		AndroidView.setWaitRect(100, 200, 300, 400);
		idle();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
		assertEquals(100 + (300 - spinner.getWidth()) / 2, params.leftMargin);
		assertEquals(200 + (400 - spinner.getHeight()) / 2, params.topMargin);
		assertEquals(0, params.getRule(RelativeLayout.CENTER_IN_PARENT));

		// A y of -1 switches to centring on the screen, which shows up as a non-zero
		// CENTER_IN_PARENT rule instead of margins.
		AndroidView.setWaitRect(100, -1, 300, 400);
		idle();
		params = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
		assertNotEquals(0, params.getRule(RelativeLayout.CENTER_IN_PARENT));
	}

	// Jobs 12 and 14: web page and message box
	@Test
	public void lineupOpensWebPageAndMsgBoxShowsDialog() {
		// Both the page and the message box are requested before a single idle(), so the started
		// intent and the dialog come from the same pass.
		Main main = Engine.launch();
		AndroidView.showLineup("https://example.com/go");
		AndroidView.msgBox("Title", "Message");
		idle();
		// getNextStartedActivity takes the intent Main started for the page off the shadow's
		// queue; it must be a VIEW of exactly the given address.
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/go", view.getDataString());
		// The dialog is found as the latest AlertDialog; only its message and the text of its
		// positive button are checked, not the title.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Message", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	// Job 13: mail with an attachment
	@Test
	public void mailCarriesRecipientSubjectBodyAndAttachment() throws Exception {
		Main main = Engine.launch();
		// The mail goes out as a chooser wrapping a send intent. The attachment text is written to
		// cache/game.sgf under the path Util.getPathForSD gives, and it must decode from UTF-8
		// back to GAME.
		AndroidView.showMailTo("player@example.com", "Game", "Our game", GAME, "text/plain", "game.sgf");
		idle();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual mail intent sits inside the chooser as its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] {"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Our game", mail.getStringExtra(Intent.EXTRA_TEXT));
		// Attachments arrive as a list of URIs even for one file, so only the first is checked.
		List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Util.getPathForSD("cache/game.sgf"), files.get(0).getPath());
		assertEquals(GAME, new String(Files.readAllBytes(Paths.get(files.get(0).getPath())), "UTF-8"));
	}

	// Job 15: quit and keep the screen on
	@Test
	public void keepScreenOnSetsAndClearsFlagAndQuitFinishes() {
		Main main = Engine.launch();
		AndroidView.setKeepScreenOn(true);
		idle();
		// The flag is tested by masking the window attributes, so other window flags don't sway
		// the result.
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		AndroidView.setKeepScreenOn(false);
		idle();
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// quit is seen through isFinishing, which turns true once finish has been called on Main.
		AndroidView.quit();
		idle();
		assertTrue(main.isFinishing());
	}
}
