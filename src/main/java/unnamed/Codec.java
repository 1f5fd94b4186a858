package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the 128-entry table that maps codes 128..255 to 16-bit values, plus the header searched
 * for glyph lookup. Nothing here is synchronized.
 */
public final class Codec {
	private short[] charMap = new short[128];

	public short[] charCounts;

	public byte[] loadedGlyph;

	public byte[] charData;

	public short[] dataSizes;

	public byte[] flags;

	public short[][] offsetTable;

	public byte[][] names, bitmaps;
	public short[][] glyphOffsets;
	public GraphicsWrapper graphics;

	public FontData fontData = new FontData();

	public int lineBufSize;

	public byte version, rangeCount, mode, currentFont, fontLimit;
	public int[] penPos, cornerOffsets;
	public short[] bufSizes;
	public byte[] fontIndex;
	public short[] lineBuf;
	public int pageFlags;
	public boolean loading, ready;
	public SoundChannel music;
	public byte[] levels;

	static {
		byte[] marker = { 80, 76, 84, 69 };
	}

	public static Codec getInstance() {
		return GameLoop.getInstance().codec;
	}

	/**
	 * Copies text data from one encoding (model) to another.
	 */
	public final int convert(byte[] src, int srcStart, byte[] dst, int dstStart, short iLength, int model, int id_charset) {

		// Byte count that is returned: id_charset 0 means two bytes per character, so iLength 5
		// gives 10.
		int tmp;
		if (id_charset == 0) {
			tmp = iLength << 1;
		} else {
			tmp = iLength;
		}

		// A raw copy is used when model matches the charset, or when model is 1 and the charset is
		// not 0. Otherwise each byte is widened to a big-endian 16-bit value.
		if (model == id_charset || (model == 1 && id_charset != 0)) {
			ArrayUtil.copy(dst, dstStart, src, srcStart, tmp);
		} else {
			// Writes two bytes per source byte, so dst needs 2 * iLength bytes free from dstStart.
			for (int i = srcStart; i < (srcStart + iLength); i++) {
				short c = (short) (src[i] & 0xff);
				// Bytes above 127 go through the loaded table; lower bytes keep their own value.
				if (c > 127) {
					c = decodeChar(c);
				}

				dst[dstStart++] = (byte) (c >> 8);
				dst[dstStart++] = (byte) (c);
			}
		}

		return tmp;
	}

	/**
	 * Valid only for s in 128..255; other values index outside the 128-entry table.
	 */
	public final short decodeChar(short s) {
		return charMap[s - 128];
	}

	public final void advancePen(int[] cursor, int amount) {
		// Flag 1 moves +x, 4 moves -x, 2 moves +y, 8 moves -y. Any other value leaves the cursor
		// unchanged.
		byte alignment = fontData.header[8];

		if (alignment == 1) {
			cursor[0] += amount;
		} else if (alignment == 4) {
			cursor[0] -= amount;
		} else if (alignment == 2) {
			cursor[1] += amount;
		} else if (alignment == 8) {
			cursor[1] -= amount;
		}
	}

	/**
	 * Loads the char map.
	 */
	public final void loadCharMap(byte id) {
		// Counts the set bits 1..id-1 of pageFlags. Each page before this one is 256 bytes (128
		// two-byte entries), so bits 1 and 3 set with id 4 skips 512 bytes.
		int chunkIndex = 0;
		for (short i = 1; i < id; i++) {
			if ((pageFlags & (1 << i)) != 0) {
				chunkIndex++;
			}
		}
		byte[] tmp = new byte[2];
		try {
			InputStream cmap = "".getClass().getResourceAsStream("/charmap");
			long episodeLength = chunkIndex << 8;
			cmap.skip(episodeLength);
			// Reads the char map (two bytes an entry).
			for (int i = 0; i < 128; i++) {
				tmp[0] = (byte) cmap.read();
				tmp[1] = (byte) cmap.read();
				charMap[i] = Codec.readShort(tmp, 0);
			}
			cmap.close();
		} catch (IOException ex) {
		}
		// The index is rebuilt only with a snapshot set and bit value 4 of header[10] clear.
		if (fontData.snapshot != null && (fontData.header[10] & 4) == 0) {
			buildCharIndex();
		}
	}

	/**
	 * Layout: byte 0 holds flags 0x80 and 0x40, then bytes 1..7, a count at 8, a second count at
	 * 10, that many glyph codes, that many indexes, then frames_len*2 + flags_len*6 frame bytes.
	 */
	public final Object[] parseHeader(byte[] pData) {
		boolean hasCdkv2 = (pData[0] & 0x80) != 0;
		boolean romanize = (pData[0] & 0x40) != 0;

		byte[] extra = new byte[12];
		System.arraycopy(pData, 1, extra, 0, 7);
		int i2 = 8;
		extra[7] = 0;
		extra[8] = extra[0];
		extra[9] = extra[1];

		if (hasCdkv2) {
			extra[10] = 2;
		} else {
			extra[10] = 1;
		}

		if (romanize) {
			extra[10] |= 0x80;
		}
		short frames_len = Codec.readShort(pData, i2);
		i2 = i2 + 2;
		short flags_len = Codec.readShort(pData, i2);
		i2 = i2 + 2;
		short[] glyphs = new short[frames_len];
		for (int i = 0; i < frames_len; i++) {
			glyphs[i] = Codec.readShort(pData, i2);
			i2 = i2 + 2;
		}
		short[] indexes = new short[frames_len + 1];
		for (int i = 0; i < frames_len; i++) {
			indexes[i] = Codec.readShort(pData, i2);
			i2 = i2 + 2;
		}
		// The -1 after the last index marks the end.
		indexes[frames_len] = -1;
		byte[] frames = new byte[(frames_len << 1) + (flags_len * 6)];
		System.arraycopy(pData, i2, frames, 0, frames.length);
		short[] ys = new short[256];
		// Binary search needs glyphs sorted ascending as unsigned values. Codes 0..127 that are
		// absent map to glyphs.length; slots 128..255 stay 0.
		for (short i = 0; i < 128; i++) {
			ys[i] = (short) binarySearch(glyphs, i, 0, frames_len - 1, glyphs.length);
		}
		extra[11] = 1;
		Object[] result = new Object[] { extra, glyphs, ys, indexes, frames, null };

		return result;
	}

	/**
	 * Build characterIndex
	 */
	public final void buildCharIndex() {
		// For codes 128..255, the table value is located in fontData.widths. A miss stores its length.
		int l = fontData.widths.length;

		short c;
		for (c = 128; c < 256; c++) {
			short score = decodeChar(c);

			fontData.positions[c] = (short) binarySearch(fontData.widths, score & 0xFFFF, 0, l - 1, l);
		}
		fontData.header[11] = levels[currentFont];
	}

	public Codec() {
		penPos = new int[2];
		cornerOffsets = new int[4];
		currentFont = 0;
	}

	/**
	 * Builds the string tables FontUtil reads from /texts (big-endian): u8 mode, language count,
	 * range count and slot count; per language its name (UTF: the /t_ suffix and the locale
	 * prefix) and level; per range its string count, flags and slot; per language and range the
	 * byte size of its text; per slot its offset and text buffer sizes. Then picks the language
	 * from microedition.locale, loads every range and sets the font. Needs GameLoop.codec set.
	 */
	public final void loadText() {
		try {
			DataInputStream in = new DataInputStream("".getClass().getResourceAsStream("/texts"));
			mode = in.readByte();
			fontLimit = in.readByte();
			rangeCount = in.readByte();
			int slots = in.readByte();
			names = new byte[fontLimit][];
			levels = new byte[fontLimit];
			String[] locales = new String[fontLimit];
			for (int f = 0; f < fontLimit; f++) {
				locales[f] = in.readUTF();
				names[f] = locales[f].getBytes();
				levels[f] = in.readByte();
			}
			charCounts = new short[rangeCount];
			flags = new byte[rangeCount];
			fontIndex = new byte[rangeCount];
			for (int r = 0; r < rangeCount; r++) {
				charCounts[r] = in.readShort();
				flags[r] = in.readByte();
				fontIndex[r] = in.readByte();
			}
			offsetTable = new short[fontLimit][rangeCount];
			for (int f = 0; f < fontLimit; f++) {
				for (int r = 0; r < rangeCount; r++) {
					offsetTable[f][r] = in.readShort();
				}
			}
			bufSizes = new short[slots];
			dataSizes = new short[slots];
			for (int i = 0; i < slots; i++) {
				bufSizes[i] = in.readShort();
				dataSizes[i] = in.readShort();
			}
			in.close();
			bitmaps = new byte[slots][];
			glyphOffsets = new short[slots][];
			loadedGlyph = new byte[slots];
			FontUtil.setLanguage(FontUtil.findLocaleIndex(locales));
			for (int r = 1; r < rangeCount; r++) {
				FontUtil.loadRange(r);
			}
			Sprite.loadFromPath("/font.png").getFrameData(0);
		} catch (Exception ex) {
		}
	}

	// Reads two bytes, big-endian.
	public static short readShort(byte[] buf, int pos) {
		// Big-endian, signed result: bytes 0x01 0x02 give 258, and 0x80 0x00 gives -32768.
		return (short) ((buf[pos] & 0xff) << 8 | buf[pos + 1] & 0xff);
	}

	/**
	 * Compares unsigned 16-bit values, so arr must be sorted ascending that way within the range.
	 * Returns notFound on a miss.
	 */
	private int binarySearch(short[] arr, int key, int fromIndex, int toIndex, int notFound) {
		while (fromIndex <= toIndex) {
			int mid = (fromIndex + toIndex) >> 1;
			int midVal = arr[mid] & 0x0000FFFF;
			if (key == midVal) {
				return mid;
			} else if (key < midVal) {
				toIndex = mid - 1;
			} else {
				fromIndex = mid + 1;
			}
		}
		return notFound;
	}

	public final int glyphWidth(short c) {
		int base = fontData.header[6] & 0xFF;
		// A code of -1 takes the offset from header[5] instead of the per-character table.
		if (c == -1) {
			base += fontData.header[5] & 0xFF;
		} else {
			base += fontData.glyphData[c & 0xFFFF] & 0xFF;
		}
		return base;
	}

	public final short mapGlyph(short c, int forced) {
		int l = fontData.widths.length;

		// Mode 0 searches on every call; other modes use the index built by buildCharIndex.
		if (forced == 0) {
			return fontData.metrics[binarySearch(fontData.widths, c & 0xFFFF, 0, l - 1, l)];
		}
		// Codes from 128 up are only indexed for the page stored at build time; any other mode
		// returns -1.
		if (c >= 128 && forced != levels[currentFont]) {
			return -1;
		}
		return fontData.metrics[fontData.positions[c] & 0xFFFF];
	}

	public final short encodeChar(short c) {
		// Reverse of decodeChar: returns the code 128..255 whose table entry is c. A miss yields
		// 256.
		return (short) (binarySearch(charMap, c & 0xFFFF, 0, 127, 128) + 128);
	}
}
