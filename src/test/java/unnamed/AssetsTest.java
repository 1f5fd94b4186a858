/*
 * Checks inside the running game that the resource archive holds what loading needs. Match stages
 * load without raising the error flag and fill every sprite field. Palette variants recolour the
 * pointer. Each archive entry reads back whole in any order. The name table loads on first lookup,
 * and GeometryUtil.angleOf measures a 256-step circle from +y.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The archive and the assets the code names, loaded through the game's own readers.
 */
@RunWith(InGame.class)
public class AssetsTest {

	@Test
	public void matchStagesLoadEveryAsset() throws Exception {
		// Cleared first, so the final check sees only errors raised by these loads.
		GameState.errorFlag = 0;
		int[] stages = { 0, 2, 3, 4, 6 };
		for (int i = 0; i < stages.length; i++) {
			MatchView.loadStage(stages[i]);
		}
		assertEquals(0, GameState.errorFlag);
		String[] fields = { "pointerSprite", "cardSprite", "skillBarSprite", "skillFillSprite", "panelSprite",
				"arrowSprite", "playerSprites", "legSprites", "legLookup", "netSprite", "ballImage",
				"ballOverlaySprites" };
		for (int i = 0; i < fields.length; i++) {
			present(fields[i], field(MatchView.class, fields[i]));
		}
		assertNotNull(ResourceIndex.loadObject("/panel_star.png"));
		assertNotNull(ResourceIndex.loadObject("/panel_zero.png"));
		for (int a = 0; a < MatchView.animInfo.length; a++) {
			// Each animation needs a nonzero entry 0 and positive entries 5 and 6.
			assertTrue("animation " + a, MatchView.animInfo[a][0] != 0 && MatchView.animInfo[a][5] > 0 && MatchView.animInfo[a][6] > 0);
		}
	}

	// A palette-swapped sheet takes each variant's colours: the pointer in style 0 and style 3.
	@Test
	public void paletteSwapColoursEachVariant() throws Exception {
		MatchView.loadStage(0);
		Sprite pointer = (Sprite) field(MatchView.class, "pointerSprite");
		byte[] pal = ResourceIndex.loadBytes("/pointers_newpal.bin");
		// Byte 4 is one variant's block size. The expected colour is the last three bytes of a
		// style's block, read as RGB: style 3 with size 48 reads bytes 197..199.
		int size = pal[4] & 0xFF;
		int[] styles = { 0, 3 };
		for (int i = 0; i < styles.length; i++) {
			ImageHolder image = new ImageHolder(40, 40);
			pointer.draw(new GraphicsWrapper(image), 10, 10, 0, styles[i], 0);
			// Samples one pixel at the frame's horizontal centre, one row below the draw point.
			int[] rgb = new int[1];
			((SpriteImage) image.content).getImage().getRGB(rgb, 0, 1, 10 + pointer.getFrameWidth(0) / 2, 11, 1, 1);
			int at = 8 + styles[i] * size + size - 3;
			assertEquals((pal[at] & 0xFF) << 16 | (pal[at + 1] & 0xFF) << 8 | pal[at + 2] & 0xFF, rgb[0] & 0xFFFFFF);
		}
	}

	// Every entry reads back whole (a PNG ends with its IEND chunk), the last one too, and reads the
	// same again in reverse order, when the cached stream has to be reopened.
	@Test
	public void entriesReadWholeInAnyOrder() throws Exception {
		// Any lookup makes sure the name table is loaded before hashes and count are read.
		ResourceIndex.indexOf("/ball.png");
		int last = 0;
		for (int i = 0; i < ResourceIndex.count; i++) {
			// Odd slots of hashes hold entry ids; the largest one bounds both loops below.
			last = Math.max(last, ResourceIndex.hashes[2 * i + 1]);
		}
		byte[][] read = new byte[last + 1][];
		for (int id = 0; id <= last; id++) {
			read[id] = ArchiveReader.readEntry(id);
			assertTrue("entry " + id, read[id].length > 0 && read[id].length == new ArchiveReader(id).length());
			int n = read[id].length;
			// Bytes 1 to 3 spell PNG in a PNG signature, and a PNG's last 8 bytes are the IEND
			// type and its CRC.
			if (read[id][1] == 'P' && read[id][2] == 'N' && read[id][3] == 'G') {
				assertEquals("IEND", new String(read[id], n - 8, 4, "US-ASCII"));
			}
		}
		for (int id = last; id >= 0; id--) {
			assertArrayEquals(read[id], ArchiveReader.readEntry(id));
		}
	}

	@Test
	public void nameTableLoadsOnFirstLookup() {
		// Dropping the table forces indexOf to load it again.
		ResourceIndex.hashes = null;
		ResourceIndex.count = 0;
		assertTrue(ResourceIndex.indexOf("/ball.png") > 0);
		assertEquals(-1, ResourceIndex.indexOf("/ball.gif"));
	}

	@Test
	public void angleOfTurnsFromPlusY() {
		// Angles run clockwise in 256 steps: +x is 64, -y 128, -x 192; (1,2) is about 26.6
		// degrees, which rounds to 19.
		assertEquals(0, GeometryUtil.angleOf(0, 5));
		assertEquals(64, GeometryUtil.angleOf(5, 0));
		assertEquals(128, GeometryUtil.angleOf(0, -5));
		assertEquals(192, GeometryUtil.angleOf(-5, 0));
		assertEquals(160, GeometryUtil.angleOf(-3, -3));
		assertEquals(19, GeometryUtil.angleOf(1, 2));
	}

	/**
	 * Reads a static field, private ones included, through reflection.
	 */
	private static Object field(Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	// Non-null all the way down: array elements, a sprite's sheets, an image's picture.
	private static void present(String what, Object o) throws Exception {
		assertNotNull(what, o);
		if (o instanceof Object[]) {
			Object[] a = (Object[]) o;
			for (int i = 0; i < a.length; i++) {
				present(what + "[" + i + "]", a[i]);
			}
		} else if (o instanceof Sprite) {
			Field f = Sprite.class.getDeclaredField("sheets");
			f.setAccessible(true);
			present(what + ".sheets", f.get(o));
		} else if (o instanceof ImageHolder) {
			assertNotNull(what, ((ImageHolder) o).content.getImage());
		}
	}
}
