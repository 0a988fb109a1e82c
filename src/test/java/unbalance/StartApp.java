package unbalance;

import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the launcher does, or as a file manager does with -Dsgf=FILE: the logo runs,
 * Main starts from the intent the logo started and then finishes. The engine stand-in prints what
 * it is told. Run it with: mvn test -Dtest=StartApp [-Dsgf=game.sgf]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		String sgf = System.getProperty("sgf", "");
		ActivityController<Main> main = Engine.launch(sgf.isEmpty() ? null : Uri.fromFile(new File(sgf).getAbsoluteFile()));
		main.get().finish();
		main.pause().stop().destroy();
	}
}
