package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Text as the game loads it at start (Codec.loadText: /texts, /t_en, /font.png + .rff): strings
 * by id, measured, wrapped and drawn through FontUtil.
 */
@RunWith(InGame.class)
public class TextTest {

	@Test
	public void stringsLoadByIdInTheLanguageOfTheLocale() {
		Codec codec = Codec.getInstance();
		// The current font's name, with its padding trimmed, is the prefix of the locale.
		assertTrue(System.getProperty("microedition.locale").startsWith(new String(codec.names[codec.currentFont]).trim()));
		// Returns the length of the text it copied: 2 for "GK".
		assertEquals(2, Config.getTextLength(Config.messageText, 21, 0));
		assertEquals("GK", Config.messageText.toString());
		assertEquals("HALF TIME", Config.getText(null, 271, 4).toString());
	}

	@Test
	public void textIsMeasuredAndWrappedByBarAndWidth() {
		CompactString one = new CompactString("i");
		CompactString wide = new CompactString("W");
		assertTrue(FontUtil.measureText(wide) > FontUtil.measureText(one));
		// A bar forces a break. lines[0] is the line count, and each line's start follows it.
		// "HALF|TIME" gives 2 lines starting at 0 and 5, just after the bar.
		short[] lines = FontUtil.getLineBreaks(new CompactString("HALF|TIME"), 300);
		assertEquals(2, lines[0]);
		assertEquals(5, lines[2]);
		CompactString text = Config.getText(null, 359, 0);
		lines = FontUtil.getLineBreaks(text, 120);
		assertTrue(lines[0] > 2);
		for (int i = 1; i <= lines[0]; i++) {
			// Each line but its trailing space fits the width.
			int end = lines[i + 1] - (text.charAt(lines[i + 1] - 1) == ' ' ? 1 : 0);
			assertTrue(FontUtil.measureRange(text, lines[i], end - lines[i]) <= 120);
		}
	}

	@Test
	public void textIsDrawnWithTheLoadedFont() {
		Play.paint();
		GraphicsWrapper g = Codec.getInstance().graphics;
		// The clip is reset first, since Play.paint may leave a smaller one.
		g.setClip(0, 0, 360, 480);
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 360, 40);
		CompactString text = Config.getText(null, 271, 0);
		int width = FontUtil.measureText(text);
		int height = Config.getLineHeight(0);
		Config.drawString(g, 180, 10, 0, text, text.length, 17);
		int white = 0;
		int black = 0;
		for (int y = 0; y < 40; y++) {
			for (int x = 0; x < 360; x++) {
				int c = Play.pixel(x, y);
				// One pixel of slack on each side allows for width >> 1 rounding down.
				boolean inside = y >= 10 && y < 10 + height && x >= 180 - (width >> 1) - 1 && x <= 180 + (width >> 1) + 1;
				assertTrue(x + "," + y, inside || c == 0x0000FF);
				white += c == 0xFFFFFF ? 1 : 0;
				black += c == 0 ? 1 : 0;
			}
		}
		// White glyphs in a black outline.
		assertTrue(white > 20 && black > white);
		// An empty text (an id with no string) draws nothing.
		CompactString empty = Config.getText(null, 0, 0);
		// Must return without drawing or throwing.
		FontUtil.drawLines(empty, FontUtil.getLineBreaks(empty, 100), 1, 1, 180, 10, 17);
	}
}
