/*
 * Checks DC's text measuring and its drawing into a 40 by 20 surface opened by begin. fillRect and
 * drawString paint the surface, and getBytes copies it out at 4 bytes per pixel.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCTest {
	// Job 16: text and shapes drawn into a texture bitmap
	@Test
	public void boundsOfTwoLinesAndWidthGrowingWithText() {
		DC.setTextBounds("Go\nWhite stone", 500, 0, DC.Font.STYLE_PLAIN, 20);
		assertEquals(2 * DC.getTextHeight("Go", 20), DC.getBoundsHeight());
		assertEquals(DC.getTextWidth("White stone", 20), DC.getBoundsWidth());
		assertTrue(DC.getTextWidth("White stone", 20) > DC.getTextWidth("White", 20));
	}

	@Test
	public void fillRectAndDrawStringPixelsReadBackThroughGetBytes() {
		DC.init();
		DC.begin(40, 20);
		DC.fillRect(0, 0, 10, 20, Color.WHITE);
		DC.drawString("W", 20, 0, Color.WHITE, DC.Font.STYLE_BOLD, 16);
		ByteBuffer pixels = ByteBuffer.allocate(40 * 20 * 4);
		DC.getBytes(pixels);
		DC.texSubImage2D();
		DC.end();

		// Pixel (x, y) sits at byte (y * 40 + x) * 4, so (5, 5) is at 820, inside the white
		// rectangle, and (15, 5) is at 860, outside it.
		assertEquals(Color.WHITE, pixels.getInt((5 * 40 + 5) * 4));
		assertEquals(0, pixels.getInt((5 * 40 + 15) * 4));
		int inked = 0;
		for (int y = 0; y < 20; y++) {
			for (int x = 20; x < 40; x++) {
				// A pixel counts as inked when its fourth byte is non-zero; the W in the right
				// half must ink more than 10.
				if (pixels.get((y * 40 + x) * 4 + 3) != 0) inked++;
			}
		}
		assertTrue(inked > 10);
	}
}
