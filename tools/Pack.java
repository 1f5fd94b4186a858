import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Build step: packs the game's archive. Entries are every file under ASSETS/archive/ and under GEN/
 * (named "/" + the path relative to that folder) and the placeholder art made here (a file of the
 * same name wins over the art). Writes CLASSES/index and CLASSES/df0_0 in ArchiveReader's plainest
 * form (one table, 4-byte values, no chunk bits; entries end to end). Entry 0 is the name table
 * ResourceIndex loads: little-endian int pairs of name hash (ResourceIndex.hash) and entry number.
 * Entries with equal bytes are stored once. Arguments: the assets folder, the gen folder, the
 * classes folder.
 */
public class Pack {
	/**
	 * Sorted by name, so the table and the entry numbers come out the same on every build.
	 */
	static final Map<String, byte[]> files = new TreeMap<>();

	public static void main(String[] args) throws Exception {
		// The art goes in first, so a file of the same name read from GEN or archive/ replaces it.
		// archive/ is read last, so it also wins over GEN.
		art();
		add(new File(args[1]), "");
		add(new File(args[0], "archive"), "");
		List<byte[]> entries = new ArrayList<>();
		// Slot 0 is kept for the name table, which can only be written once every entry number is
		// known; it is set after the loop.
		entries.add(null);
		Map<String, Integer> stored = new HashMap<>();
		Map<Integer, String> names = new HashMap<>();
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			// ISO-8859-1 maps each byte to one char, so two files give equal keys only when their
			// bytes are equal, and they then share one entry number.
			String key = new String(f.getValue(), "ISO-8859-1");
			Integer id = stored.get(key);
			if (id == null) {
				stored.put(key, id = entries.size());
				entries.add(f.getValue());
			}
			int h = unnamed.ResourceIndex.hash(f.getKey());
			// Two names with the same hash could not be told apart in the name table, so the build
			// stops instead of writing it.
			String other = names.put(h, f.getKey());
			if (other != null) {
				throw new IllegalStateException("same name hash: " + other + " " + f.getKey());
			}
			le(table, h, 4);
			le(table, id, 4);
		}
		entries.set(0, table.toByteArray());
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int n = entries.size();
		for (byte[] e : entries) {
			data.write(e);
		}
		// The header follows ArchiveReader's layout. n - 1 is the last entry number and
		// data.size() is the length of df0_0.
		index.write(0);
		le(index, 1, 2);
		index.write(4);
		index.write(0);
		le(index, n - 1, 2);
		le(index, data.size(), 4);
		le(index, 0, 4);
		le(index, n, 2);
		int offset = 0;
		// Entries lie end to end, so each offset is the sum of the earlier lengths. For example,
		// lengths 10, 20 and 5 give offsets 0, 10 and 30.
		for (byte[] e : entries) {
			le(index, offset, 4);
			offset += e.length;
		}
		new File(args[2]).mkdirs();
		Files.write(new File(args[2], "index").toPath(), index.toByteArray());
		Files.write(new File(args[2], "df0_0").toPath(), data.toByteArray());
	}

	static void add(File dir, String path) throws Exception {
		File[] list = dir.listFiles();
		// A missing folder adds nothing.
		if (list == null) {
			return;
		}
		Arrays.sort(list);
		for (File f : list) {
			if (f.isDirectory()) {
				add(f, path + "/" + f.getName());
			} else {
				files.put(path + "/" + f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
	}

	static void le(ByteArrayOutputStream out, int v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			// Byte i is v >>> 8i, and write keeps its low 8 bits. For example, 0x01020304 over 4
			// bytes gives 04 03 02 01.
			out.write(v >>> (i << 3));
		}
	}

	// ---- placeholder art: every piece a plain filled shape in one palette colour ----

	static final int RECT = 0, DISC = 1, UP = 2, DOWN = 3, LEFT = 4, RIGHT = 5;

	static void art() throws Exception {
		// Players: a 48x48 box whose feet are at (24, 48); frames 0..7 stand and 8..15 run, facing
		// direction slot frame & 7 (MatchView.currentFrame). Palette indices follow
		// MatchView.buildPalette: 1 colour 0 (shirt), 4 colour 1 (shorts), 7 colour 2 (socks),
		// 16 colour 5, 19 colour 6 (skin), 28 colour 9 (hair).
		int[] kit = palette(0, 0xD02020, 0xA01818, 0x801010, 0xF0F0F0, 0xC8C8C8, 0xA0A0A0, 0xD02020,
				0xA01818, 0x801010, 0, 0, 0, 0, 0, 0, 0xF0C090, 0xD0A070, 0xB08050, 0xF0C090, 0xD8A878,
				0xC09060, 0xA87848, 0x906030, 0x784818, 0, 0x394C43, 0x3A6822, 0x604020, 0x503018, 0x402010);
		int[][][] page = new int[4][][];
		page[0] = new int[][] { { RECT, 1, 18, 29, 12, 9 }, { RECT, 4, 18, 38, 12, 4 } };
		page[1] = new int[][] { { RECT, 16, 15, 30, 3, 7 }, { RECT, 16, 30, 30, 3, 7 } };
		page[2] = new int[][] { { RECT, 19, 20, 22, 8, 7 } };
		page[3] = new int[][] { { RECT, 28, 20, 20, 8, 3 } };
		int[] dx = { 1, 1, 0, -1, -1, -1, 0, 1 };
		int[] dy = { 0, 1, 1, 1, 0, -1, -1, -1 };
		byte[] lookup = new byte[4 + 32];
		lookup[0] = 32;
		for (int f = 0; f < 16; f++) {
			// Frame f gets f >> 3 at byte 4 + 2f: 0 for frames 0..7 and 1 for frames 8..15.
			lookup[4 + 2 * f] = (byte) (f >> 3);
		}
		for (String group : new String[] { "goalkeeper", "outfield", "default_group" }) {
			String s2 = "/fifa09_xlarge_" + group;
			for (int p = 0; p < 4; p++) {
				int[][][] frames = new int[16][][];
				// Every frame of a page uses the same pieces, so the sheet holds them once.
				Arrays.fill(frames, page[p]);
				sprite(s2 + "_pg0" + p, kit, frames);
			}
			files.put(s2 + "_lookup", lookup);
			int[][][] ball = new int[16][][];
			for (int f = 0; f < 16; f++) {
				// Outside the keeper group, the ball shifts with direction slot f & 7. For
				// example, slot 1 puts it at (31, 46).
				ball[f] = group.equals("goalkeeper") ? new int[][] { { DISC, 1, 22, 31, 5, 5 } }
						: new int[][] { { DISC, 1, 22 + 9 * dx[f & 7], 43 + 3 * dy[f & 7], 5, 5 } };
			}
			sprite("/ball_" + (group.equals("default_group") ? "common" : group), palette(0, 0xFFFFFF), ball);
		}
		sprite("/legs", kit, new int[][][] { { { RECT, 7, 19, 42, 4, 6 }, { RECT, 7, 25, 42, 4, 6 } },
				{ { RECT, 7, 17, 42, 4, 6 }, { RECT, 7, 27, 42, 4, 6 } } });
		sprite("/legskin", kit, new int[][][] { { { RECT, 19, 19, 42, 4, 2 }, { RECT, 19, 25, 42, 4, 2 } },
				{ { RECT, 19, 17, 42, 4, 2 }, { RECT, 19, 27, 42, 4, 2 } } });
		// Animations (MatchView.loadAnimations, version 2, options 5: one-byte frames, one length
		// per animation): 32 animations, all 8 directions, sprite group 0, looping, 3 ticks a frame,
		// frames d and 8 + d for direction slot d.
		ByteArrayOutputStream anim = new ByteArrayOutputStream();
		anim.write(new byte[] { 0, 0, 0, 2, 5, 32, 0, 0, 0 });
		anim.write(new byte[2 * 32 + 2]);
		for (int a = 0; a < 32; a++) {
			// Each animation takes 8 + 8 * 3 = 32 bytes.
			anim.write(new byte[] { (byte) 0xFF, 0, 1, 0, 0, 3, 2, 0 });
			for (int d = 0; d < 8; d++) {
				anim.write(new byte[] { (byte) d, (byte) d, (byte) (8 + d) });
			}
		}
		files.put("/fifa09_xlarge.anim", anim.toByteArray());
		// Pointers: frame 0 over the player, 1 left edge, 2 top edge, 3 right edge, 4 marked player,
		// 5 top right; six two-colour palettes (styles 0..5: normal, blink, receiver, offside,
		// defender, blink) after an 8-byte header whose bytes 4..5 give the palette size.
		sprite("/pointers_new", palette(0, 0xFFE000), new int[][][] { { { DOWN, 1, 4, 0, 16, 10 } },
				{ { LEFT, 1, 0, 0, 10, 16 } }, { { UP, 1, 4, 0, 16, 10 } }, { { RIGHT, 1, 0, 0, 10, 16 } },
				{ { DISC, 1, 6, 0, 12, 12 } }, { { RECT, 1, 0, 0, 10, 10 } } });
		ByteArrayOutputStream pal = new ByteArrayOutputStream();
		// Each palette is 6 bytes, black and then the style colour, and 6 is the size the header
		// gives.
		pal.write(new byte[] { 0, 0, 0, 0, 6, 0, 0, 0 });
		for (int c : new int[] { 0xFFE000, 0xFFFFFF, 0x00C0FF, 0xFF2020, 0xFF8000, 0xFFFF80 }) {
			pal.write(new byte[] { 0, 0, 0, (byte) (c >> 16), (byte) (c >> 8), (byte) c });
		}
		files.put("/pointers_newpal.bin", pal.toByteArray());
		// Cards beside the name: 0 blank, 1 yellow, 2 red, 3 injury, 4 and 5 spare, 6 star player.
		int[] cards = palette(0, 0x808080, 0xFFE000, 0xE00000, 0x3060FF, 0x20C040, 0xFFC000);
		int[][][] card = new int[7][][];
		for (int f = 0; f < 7; f++) {
			// Frames 0 and 5 use grey (1), frame 6 is an orange disc 8 wide, and the rest use
			// colour f + 1. For example, frame 2 uses 3, red.
			card[f] = new int[][] { { f == 6 ? DISC : RECT, f == 0 || f == 5 ? 1 : f == 6 ? 6 : f + 1, 0, 0, f == 6 ? 8 : 6, 8 } };
		}
		sprite("/mcards", cards, card);
		// Skill meter: 0 left end, 1 middle, 2 fill, 3 right end, 4 cursor.
		sprite("/skill_bar", palette(0, 0x404040, 0xC0C0C0, 0x30D030, 0xFFFFFF),
				new int[][][] { { { RECT, 1, 0, 0, 4, 12 } }, { { RECT, 2, 0, 0, 4, 12 } }, { { RECT, 3, 0, 0, 4, 12 } },
						{ { RECT, 1, 0, 0, 4, 12 } }, { { RECT, 4, 0, -2, 2, 16 } } });
		files.put("/microgamegreen.png", image(4, 12, palette(0, 0x30D030), new int[][] { { RECT, 1, 0, 0, 4, 12 } }));
		// The bar below the name and stamina (MatchView paints it last, so it stays under the stamina
		// bar's row): 0 left end, 1 middle tile, 2 right end.
		sprite("/panel_underlay", palette(0, 0x304868, 0x203048), new int[][][] { { { RECT, 1, 0, 0, 8, 24 } },
				{ { RECT, 2, 0, 0, 8, 24 } }, { { RECT, 1, 0, 0, 8, 24 } } });
		files.put("/panel_star.png", image(8, 8, palette(0, 0xFFE000), new int[][] { { DISC, 1, 0, 0, 8, 8 } }));
		files.put("/panel_zero.png", image(8, 8, palette(0, 0x808080), new int[][] { { RECT, 1, 0, 0, 8, 8 } }));
		// Touch hints: 0 up, 1 left, 2 right, 3 down.
		sprite("/directions", palette(0, 0xFFFFFF), new int[][][] { { { UP, 1, 0, 0, 24, 16 } },
				{ { LEFT, 1, 0, 0, 16, 24 } }, { { RIGHT, 1, 0, 0, 16, 24 } }, { { DOWN, 1, 0, 0, 24, 16 } } });
		// Goal nets, one frame per post (MatchView posts 49..52): a white post and the grey net
		// behind it, outward of the pitch (left for 0 and 1, right for 2 and 3).
		int[][] left = { { RECT, 2, 0, 4, 16, 40 }, { RECT, 1, 16, 0, 3, 44 } };
		// This mirrors left: the post is at x 0 and the net starts at x 3.
		int[][] right = { { RECT, 2, 3, 4, 16, 40 }, { RECT, 1, 0, 0, 3, 44 } };
		sprite("/net", palette(0, 0xFFFFFF, 0xD0D0D0), new int[][][] { left, left, right, right });
		// The ball: four 7x7 frames down one column, a white disc with its dark spot turning.
		files.put("/ball.png", image(7, 28, palette(0, 0xFFFFFF, 0x303030), new int[][] { { DISC, 1, 0, 0, 7, 7 },
				{ DISC, 1, 0, 7, 7, 7 }, { DISC, 1, 0, 14, 7, 7 }, { DISC, 1, 0, 21, 7, 7 }, { RECT, 2, 1, 1, 2, 2 },
				{ RECT, 2, 4, 8, 2, 2 }, { RECT, 2, 4, 18, 2, 2 }, { RECT, 2, 1, 25, 2, 2 } }));
	}

	// A 32-entry palette from the given colours, the rest black.
	static int[] palette(int... rgb) {
		// Indices past the given colours are padded with 0, which is black.
		return Arrays.copyOf(rgb, 32);
	}

	/**
	 * NAME.spr (Sprite.readChunks: HD, FR, then Sb/Db/Ob, or Ss/Ds/Os when a value passes a byte)
	 * and its one sheet NAME.png. frames[f] lists pieces {shape, colour, x, y, w, h}; each distinct
	 * piece gets a place in the sheet, left to right.
	 */
	static void sprite(String name, int[] palette, int[][][] frames) throws Exception {
		List<int[]> placed = new ArrayList<>();
		List<Integer> sx = new ArrayList<>();
		List<Integer> pieces = new ArrayList<>();
		int width = 0, height = 0, max = 0;
		for (int[][] frame : frames) {
			for (int[] p : frame) {
				int at = -1;
				for (int i = 0; i < placed.size(); i++) {
					int[] q = placed.get(i);
					// Pieces match on shape, colour and size only, not position, so equal pieces
					// in different places share one place in the sheet.
					if (q[0] == p[0] && q[1] == p[1] && q[4] == p[4] && q[5] == p[5]) {
						at = i;
					}
				}
				if (at < 0) {
					at = placed.size();
					placed.add(new int[] { p[0], p[1], width, 0, p[4], p[5] });
					sx.add(width);
					width += p[4];
					height = Math.max(height, p[5]);
				}
				pieces.add(at);
				// Every value written must fit the chosen width: sheet x below width, doubled
				// sizes below 2 * size + 1, and signed offsets within ±127 for one byte. For
				// example, a piece 128 wide gives 257 and switches everything to two bytes.
				max = Math.max(max, Math.max(width, 2 * Math.max(p[4], p[5]) + 1));
				max = Math.max(max, 2 * Math.max(Math.abs(p[2]), Math.abs(p[3])) + 1);
			}
		}
		// One width holds for every value in the file: 'b' chunks when all values fit one byte,
		// 's' chunks otherwise.
		int size = max > 255 ? 2 : 1;
		ByteArrayOutputStream hd = new ByteArrayOutputStream(), fr = new ByteArrayOutputStream(),
				s = new ByteArrayOutputStream(), d = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
		le(hd, frames.length, 2);
		le(hd, 0, 2);
		hd.write(1);
		int k = 0;
		for (int[][] frame : frames) {
			fr.write(frame.length);
			for (int[] p : frame) {
				int at = pieces.get(k++);
				le(s, sx.get(at), size);
				// The sheet is one row, so v is always 0.
				le(s, 0, size);
				le(d, p[4] * 2, size);
				le(d, p[5] * 2, size);
				le(o, p[2], size);
				le(o, p[3], size);
			}
		}
		char w = size == 1 ? 'b' : 's';
		ByteArrayOutputStream spr = new ByteArrayOutputStream();
		// Four zero bytes come before the chunks.
		spr.write(new byte[4]);
		chunk(spr, "HD", hd);
		chunk(spr, "FR", fr);
		chunk(spr, "S" + w, s);
		chunk(spr, "D" + w, d);
		chunk(spr, "O" + w, o);
		files.put(name + ".spr", spr.toByteArray());
		files.put(name + ".png", image(width, height, palette, placed.toArray(new int[0][])));
	}

	static void chunk(ByteArrayOutputStream out, String tag, ByteArrayOutputStream data) throws Exception {
		out.write(tag.getBytes("US-ASCII"));
		le(out, data.size(), 2);
		data.writeTo(out);
	}

	/**
	 * An indexed PNG (8-bit, PLTE of the palette's 32 entries, index 0 transparent) with the given
	 * shapes {shape, colour, x, y, w, h} filled on index 0.
	 */
	static byte[] image(int w, int h, int[] palette, int[][] shapes) throws Exception {
		// Each PNG row is a filter byte (0, none) followed by w palette indices. For example, 4 x
		// 12 gives 60 bytes; the + 1 below skips the filter byte.
		byte[] raw = new byte[(w + 1) * h];
		for (int[] p : shapes) {
			for (int y = 0; y < p[5]; y++) {
				for (int x = 0; x < p[4]; x++) {
					if (inside(p[0], x, y, p[4], p[5])) {
						raw[(p[3] + y) * (w + 1) + 1 + p[2] + x] = (byte) p[1];
					}
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		be(c, w);
		be(c, h);
		// Bit depth 8, colour type 3 (indexed), then compression, filter and interlace 0.
		c.write(new byte[] { 8, 3, 0, 0, 0 });
		pngChunk(png, "IHDR", c);
		// pngChunk emptied c after IHDR, so c now holds only the palette.
		for (int rgb : palette) {
			c.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
		}
		pngChunk(png, "PLTE", c);
		// A one-entry tRNS makes index 0 fully transparent; every other index stays opaque.
		c.write(0);
		pngChunk(png, "tRNS", c);
		Deflater z = new Deflater(9);
		z.setInput(raw);
		z.finish();
		// One deflate call fills buf, and its return value is the compressed length.
		byte[] buf = new byte[raw.length + 64];
		c.write(buf, 0, z.deflate(buf));
		z.end();
		pngChunk(png, "IDAT", c);
		pngChunk(png, "IEND", c);
		return png.toByteArray();
	}

	// Whether pixel (x, y) of a w x h box belongs to the shape; triangles point toward their name.
	static boolean inside(int shape, int x, int y, int w, int h) {
		switch (shape) {
			case DISC:
				// This is the ellipse test ((2x + 1 - w) / w)² + ((2y + 1 - h) / h)² <= 1
				// multiplied through by w²h² to stay in integers. For a 5 x 5 disc, pixel (0, 2)
				// gives 16 * 25 = 400 <= 625, so it is inside.
				return (2 * x + 1 - w) * (2 * x + 1 - w) * h * h + (2 * y + 1 - h) * (2 * y + 1 - h) * w * w <= w * w * h * h;
			case UP:
				// The apex is at the top row and the width grows with y. For 16 x 10, row 0 keeps
				// only x 7 and 8.
				return Math.abs(2 * x + 1 - w) * h <= (y + 1) * w;
			case DOWN:
				return Math.abs(2 * x + 1 - w) * h <= (h - y) * w;
			case LEFT:
				return Math.abs(2 * y + 1 - h) * w <= (x + 1) * h;
			case RIGHT:
				return Math.abs(2 * y + 1 - h) * w <= (w - x) * h;
			default:
				return true;
		}
	}

	static void be(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	// Writes one PNG chunk from data, then empties data.
	static void pngChunk(ByteArrayOutputStream out, String type, ByteArrayOutputStream data) throws Exception {
		byte[] body = data.toByteArray();
		be(out, body.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(body);
		out.write(type.getBytes("US-ASCII"));
		out.write(body);
		// The CRC covers the type and the body, not the length.
		be(out, (int) crc.getValue());
		data.reset();
	}
}
