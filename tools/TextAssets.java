import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Build step for text. Arguments: the assets folder, the folder for generated archive inputs, and
 * the classes folder the game's resources go to.
 *
 * Strings: every assets/text/<lang>.txt (id=text lines, ASCII) becomes the one string range
 * /t_<lang> FontUtil.loadRange reads (mode 0: (count + 1) big-endian u16 start offsets, then one
 * byte a char, level 1), and /texts is the table Codec.loadText builds the string tables from.
 * Font: /font.png + /font.rff (Codec.parseHeader), white glyphs with a black outline rasterised
 * from DejaVu Sans Condensed Bold 12, go to the generated archive inputs.
 */
public class TextAssets {
	static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf";

	public static void main(String[] args) throws Exception {
		File gen = new File(args[1]), classes = new File(args[2]);
		gen.mkdirs();
		classes.mkdirs();
		File[] files = new File(args[0], "text").listFiles((d, n) -> n.endsWith(".txt"));
		// Languages take the order of their file names.
		Arrays.sort(files);
		List<String> langs = new ArrayList<>();
		List<TreeMap<Integer, String>> tables = new ArrayList<>();
		int count = 0;
		for (File f : files) {
			TreeMap<Integer, String> t = new TreeMap<>();
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				int eq = line.indexOf('=');
				// This skips comments, and with eq < 1 also lines without '=' or with nothing
				// before it.
				if (line.startsWith("#") || eq < 1) {
					continue;
				}
				int id = Integer.parseInt(line.substring(0, eq).trim());
				String s = line.substring(eq + 1);
				for (char c : s.toCharArray()) {
					// Only printable ASCII is allowed, since level 1 stores one byte a char.
					if (c < 32 || c > 126) {
						throw new IllegalArgumentException(f + ": id " + id + ": not ASCII: " + s);
					}
				}
				if (t.put(id, s) != null) {
					throw new IllegalArgumentException(f + ": id " + id + " twice");
				}
				// count is the highest id + 1; ids that are not given become empty strings.
				count = Math.max(count, id + 1);
			}
			langs.add(f.getName().substring(0, f.getName().length() - 4));
			tables.add(t);
		}
		// One range (1) holds every id; range 0 is empty. Each language's range sits in /t_<lang>.
		int[] sizes = new int[langs.size()];
		for (int l = 0; l < langs.size(); l++) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(classes, "t_" + langs.get(l))));
			// Each id writes its start offset, and one more offset after the loop is the total, so
			// string i spans offsets i to i + 1. For example, "ab", "" and "c" give 0, 2, 2, 3.
			for (int id = 0; id < count; id++) {
				out.writeShort(text.size());
				text.write(tables.get(l).getOrDefault(id, "").getBytes(StandardCharsets.US_ASCII));
			}
			out.writeShort(text.size());
			if (text.size() > 0xFFFF) {
				throw new IllegalStateException("range over 64 KB: split it");
			}
			text.writeTo(out);
			out.close();
			sizes[l] = text.size();
		}
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(classes, "texts")));
		out.write(new byte[] { 0, (byte) langs.size(), 2, 1 }); // mode, languages, ranges, slots
		for (String lang : langs) {
			out.writeUTF(lang);
			out.writeByte(1); // level 1: one byte a char
		}
		out.write(new byte[] { 0, 0, 0, 0 }); // range 0: no strings, flags 0, slot 0
		out.writeShort(count);
		out.write(new byte[] { 0, 0 }); // range 1: flags 0, slot 0
		for (int size : sizes) {
			// For each language, range 1 starts at 0 and has that language's text size.
			out.writeShort(0);
			out.writeShort(size);
		}
		out.writeShort(count + 1);
		out.writeShort(Arrays.stream(sizes).max().orElse(0));
		out.close();
		font(gen);
	}

	/** The font sheet (glyphs packed in rows, u and v below 256) and its .rff glyph table. */
	static void font(File gen) throws Exception {
		// Without the TTF file the JDK sans-serif face is used, so the sheet depends on the
		// machine.
		Font font = new File(TTF).exists() ? Font.createFont(Font.TRUETYPE_FONT, new File(TTF)).deriveFont(12f)
				: new Font(Font.SANS_SERIF, Font.BOLD, 12);
		// A 40-pixel cell with the glyph drawn at (4, 28) leaves room for the outline on every
		// side.
		int cell = 40, base = 28, first = 32, last = 126, n = last - first + 1;
		BufferedImage sheet = new BufferedImage(256, 128, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int[] offsets = new int[n];
		int pieces = 0, ascent = 0, descent = 0, x = 0, y = 0, rowH = 0, advanceOfSpace = 0;
		for (int i = 0; i < n; i++) {
			char ch = (char) (first + i);
			BufferedImage g = new BufferedImage(cell, cell, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = g.createGraphics();
			// With antialiasing off, pixels are either pure white (-1) or clear, which the exact
			// white test below relies on.
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g2.setFont(font);
			g2.setColor(Color.WHITE);
			g2.drawString(String.valueOf(ch), 4, base);
			FontMetrics fm = g2.getFontMetrics();
			int advance = fm.charWidth(ch);
			g2.dispose();
			// A black outline round every white pixel, so the text reads on any background.
			int minX = cell, minY = cell, maxX = -1, maxY = -1;
			for (int py = 0; py < cell; py++) {
				for (int px = 0; px < cell; px++) {
					boolean white = g.getRGB(px, py) == -1, edge = false;
					// Only pixels that are not white check their 3 x 3 neighbourhood for white.
					for (int d = 0; d < 9 && !white; d++) {
						int qx = px + d % 3 - 1, qy = py + d / 3 - 1;
						edge |= qx >= 0 && qy >= 0 && qx < cell && qy < cell && g.getRGB(qx, qy) == -1;
					}
					if (edge) {
						g.setRGB(px, py, 0xFF000000 | 1); // not pure white, so later neighbours skip it
					}
					if (white || edge) {
						minX = Math.min(minX, px);
						minY = Math.min(minY, py);
						maxX = Math.max(maxX, px);
						maxY = Math.max(maxY, py);
					}
				}
			}
			offsets[i] = data.size();
			data.write(advance);
			// A glyph with no pixels, such as space, gets its advance and 0 pieces, and its
			// advance also serves as the advance of a missing glyph.
			if (maxX < 0) {
				data.write(0);
				advanceOfSpace = advance;
				continue;
			}
			int w = maxX - minX + 1, h = maxY - minY + 1;
			// A glyph that would pass x 256 starts a new row.
			if (x + w > 256) {
				x = 0;
				y += rowH;
				rowH = 0;
			}
			for (int py = 0; py < h; py++) {
				for (int px = 0; px < w; px++) {
					int c = g.getRGB(minX + px, minY + py);
					// White stays white, outline pixels become black, and the rest is transparent.
					sheet.setRGB(x + px, y + py, c == -1 ? -1 : (c & 0xFF000000) != 0 ? 0xFF000000 : 0);
				}
			}
			// u and v go into one byte each.
			if (x > 255 || y > 255 || y + h > sheet.getHeight()) {
				throw new IllegalStateException("glyph " + ch + " outside the sheet");
			}
			// One piece: u, v, offset x, offset y (bottom above the baseline), width, height.
			data.write(new byte[] { 1, (byte) x, (byte) y, (byte) (minX - 4), (byte) (base - maxY - 1), (byte) w, (byte) h });
			pieces++;
			ascent = Math.max(ascent, base - minY);
			descent = Math.max(descent, maxY + 1 - base);
			x += w;
			rowH = Math.max(rowH, h);
		}
		// The sheet is cropped to the rows used.
		ImageIO.write(sheet.getSubimage(0, 0, 256, y + rowH), "png", new File(gen, "font.png"));
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(gen, "font.rff")));
		// Flags 0 (glyphs drawn); pen +x (0x11), lines down (0x22); leading 0, ascent, descent,
		// advance of a missing glyph, extra advance.
		out.write(new byte[] { 0, 0x11, 0x22, 0, (byte) ascent, (byte) descent, (byte) advanceOfSpace, 0 });
		out.writeShort(n);
		out.writeShort(pieces);
		for (int i = 0; i < n; i++) {
			// Char codes 32..126, then each one's offset into the glyph data.
			out.writeShort(first + i);
		}
		for (int i = 0; i < n; i++) {
			out.writeShort(offsets[i]);
		}
		data.writeTo(out);
		out.close();
	}
}
