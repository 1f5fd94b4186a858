/*
 * Renders and measures bitmap-font text and loads localized string tables, all through state held
 * on the shared Codec instance. setSnapshot installs a font's header, atlas image and glyph
 * tables, and drawTextRange, measureRange and computeLineBreaks then read those tables and the pen
 * position. Strings come from ranges: loadRange reads a range's offset table and text bytes into a
 * slot, and loadString returns a view into that slot, so a range must be loaded before its strings
 * are read. setLanguage changes the current font and reloads affected ranges, and the remaining
 * methods wrap image, URL and locale helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FontUtil {

    /**
     * Expects an Object[] of eight entries: atlas image, header bytes, widths, positions, metrics,
     * glyph data, pixels, and an Integer at index 7. Every field is cleared first, so passing null
     * leaves no font installed and getSnapshot then returns null.
     */
    public static void setSnapshot(Object snapshot) {

        Codec codec = Codec.getInstance();

        codec.fontData.snapshot = null;
        codec.fontData.header = null;
        codec.fontData.image = null;
        codec.fontData.widths = null;
        codec.fontData.positions = null;
        codec.fontData.metrics = null;
        codec.fontData.glyphData = null;
        codec.fontData.pixels = null;

        if (snapshot != null) {
            codec.fontData.image = ((Object[]) snapshot)[0];
            codec.fontData.header = (byte[]) ((Object[]) snapshot)[1];
            codec.fontData.extraInt = ((Integer) ((Object[]) snapshot)[7]).intValue();

            codec.fontData.widths = (short[]) ((Object[]) snapshot)[2];
            codec.fontData.positions = (short[]) ((Object[]) snapshot)[3];
            codec.fontData.metrics = (short[]) ((Object[]) snapshot)[4];
            codec.fontData.glyphData = (byte[]) ((Object[]) snapshot)[5];
            codec.fontData.pixels = (int[]) ((Object[]) snapshot)[6];

            // The character index is rebuilt only when the font's level in header[11] differs from
            // the current language's level and that level is above 1; e.g. header[11] 1 with level
            // 2 rebuilds, with level 1 it does not.
            if (codec.levels != null) {
                if ((codec.fontData.header[11] != codec.levels[codec.currentFont]) && codec.levels[codec.currentFont] > 1) {
                    codec.buildCharIndex();
                }
            }
        }

        codec.fontData.snapshot = snapshot;

    }

    public static Object getSnapshot() {

        Codec codec = Codec.getInstance();

        return codec.fontData.snapshot;

    }

    /**
     * header[2] is read signed, so stored values above 127 come back negative.
     */
    public static int getLineHeight() {

        Codec codec = Codec.getInstance();

        return codec.fontData.header[2];

    }

    /**
     * Sums the unsigned bytes header[3] and header[4] with the signed header[2]; e.g. 10, 3 and 2
     * give 15.
     */
    public static int getFontSpacing() {

        Codec codec = Codec.getInstance();

        return (codec.fontData.header[3] & 0xFF) + (codec.fontData.header[4] & 0xFF) + codec.fontData.header[2];

    }

    public static void drawText(CompactString text, int x, int y, int anchor) {

        drawTextRange(text, 0, text.length, x, y, anchor);

    }

    /**
     * Draws count characters starting at offset, with anchor bits choosing alignment, and leaves
     * the pen after the last glyph in codec.penPos. The colour is saved and restored around the
     * loop because missing-glyph boxes change it.
     */
    public static void drawTextRange(CompactString text, int offset, int count, int x, int y, int anchor) {

        Codec codec = Codec.getInstance();

        int baseline = codec.fontData.header[3] & 255;
        int lineHeight = getFontSpacing();
        byte transform = codec.fontData.header[8];
        byte orientation = codec.fontData.header[9];
        boolean dirRtl = (codec.fontData.header[10] & 2) != 0;

        int offsetX = 0;
        int offsetY = 0;

        // Bit 8 aligns the right edge and bit 1 centres, with bit 8 taking precedence; e.g. a
        // 40-pixel run with bit 1 shifts by -20.
        if ((anchor & 8) != 0) {
            offsetX = 0 - measureRange(text, offset, count);
        } else if ((anchor & 1) != 0) {
            offsetX = 0 - (measureRange(text, offset, count) >> 1);
        }

        // Bit 64 lifts the text by the baseline byte and bit 32 by the full spacing; without
        // either, y is used unchanged.
        if ((anchor & 64) != 0) {
            offsetY = 0 - baseline;
        } else if ((anchor & 32) != 0) {
            offsetY = 0 - lineHeight;
        }

        // The anchor offset is turned into screen space by the header transform: 1 adds it, 4
        // negates it, and 2 and 8 swap the axes. Any other value leaves x and y unshifted.
        if (transform == 1) {
            x += offsetX;
            y += offsetY;
        } else if (transform == 4) {
            x -= offsetX;
            y -= offsetY;
        } else if (transform == 2) {
            x -= offsetY;
            y += offsetX;
        } else if (transform == 8) {
            x -= offsetY;
            y -= offsetX;
        }

        codec.penPos[0] = x;
        codec.penPos[1] = y;

        int encoding = text.encoding & 63;

        // Chooses which cornerOffsets entry places each glyph on each axis: 0 and 2 hold the near
        // and far horizontal insets, 1 and 3 the vertical ones measured against the baseline. With
        // transform 1 cornerIdxX is 0, so dx = pen x + glyphOffX; with 4 it is 2, mirroring the
        // glyph. Transforms 2 and 8 pick 0 or 2 for y, carrying the horizontal insets onto the
        // vertical axis; otherwise the header orientation decides.
        byte cornerIdxX = (byte) ((transform & 5) != 0 ? (transform & 4) >> 1 : ((orientation & 1) << 1) + ((~orientation & 2) >> 1));
        byte cornerIdxY = (byte) ((transform & 10) != 0 ? (transform & 8) >> 2 : (orientation & 2) + (~orientation & 1));

        int savedAlpha = codec.graphics.canvas.graphics.getColor();



        for (int ci = offset; ci < offset + count; ci++) {

            short ch;

            // soft hyphens are only drawn at the end of the range
            if (((ch = text.charAt(ci)) == 173) && (ci != offset + count - 1)) {
                continue;
            }

            // glyphId is both the lookup result and the byte offset of the glyph's record in
            // glyphData.
            short glyphId = codec.mapGlyph(ch, encoding);
            int glyphAdvance = codec.glyphWidth(glyphId);



            // -1 means there is no glyph: any character but a space becomes a filled box of
            // advance width by line spacing crossed by two diagonals, and the pen still advances.
            if (glyphId == -1) {
                if (ch != 32) {
                    codec.graphics.setColor(65280);
                    codec.graphics.fillRect(codec.penPos[0], codec.penPos[1], glyphAdvance, lineHeight);
                    codec.graphics.setColor(16711680);
                    codec.graphics.drawLine(codec.penPos[0], codec.penPos[1], codec.penPos[0] + glyphAdvance, codec.penPos[1] + lineHeight);
                    codec.graphics.drawLine(codec.penPos[0], codec.penPos[1] + lineHeight, codec.penPos[0] + glyphAdvance, codec.penPos[1]);
                }

                codec.advancePen(codec.penPos, glyphAdvance);
            } else {

                // Record layout from glyphId: one skipped byte, a part count, then six bytes per
                // part: atlas u, v, signed x and y offsets, width and height.
                short ptr = glyphId;

                ptr += 1;

                int bufIdx = codec.fontData.glyphData[ptr] & 0xFF;
                ptr += 1;

                for (int ri = 0; ri < bufIdx; ri++) {
                    // With bit 2 of header[10] set, no part is drawn, but the pen still advances.
                    if (!dirRtl) {
                        int u = codec.fontData.glyphData[ptr] & 0xFF;
                        ptr += 1;
                        int v = codec.fontData.glyphData[ptr] & 0xFF;
                        ptr += 1;
                        byte glyphOffX = codec.fontData.glyphData[ptr];
                        ptr += 1;
                        byte glyphOffY = codec.fontData.glyphData[ptr];
                        ptr += 1;
                        int glyphW = codec.fontData.glyphData[ptr] & 0xFF;
                        ptr += 1;
                        int glyphH = codec.fontData.glyphData[ptr] & 0xFF;
                        ptr += 1;

                        codec.cornerOffsets[0] = glyphOffX;
                        codec.cornerOffsets[1] = glyphOffY - baseline;
                        codec.cornerOffsets[2] = -glyphOffX - glyphW;
                        codec.cornerOffsets[3] = baseline - glyphOffY - glyphH;

                        int dx = codec.penPos[0] + codec.cornerOffsets[cornerIdxX];
                        int dy = codec.penPos[1] + codec.cornerOffsets[cornerIdxY];

                        codec.graphics.drawSprite((ImageHolder) codec.fontData.image, u, v, glyphW, glyphH, codec.fontData.header[7], dx, dy, 0);
                    }
                }

                codec.advancePen(codec.penPos, glyphAdvance);
            }
        }

        codec.graphics.setColor(savedAlpha);

    }

    /**
     * Line numbers start at 1 because lines[1] holds the first line's start in the table built by
     * computeLineBreaks.
     */
    public static void drawLines(CompactString str, short[] lines, int startLine, int lineCount, int x, int y, int anchor) {

        Codec codec = Codec.getInstance();

        int lineHeight = getFontSpacing();

        int anchorDx = 0;
        int anchorDy = 0;

        int startPos = 0;

        // Bit 0x02 centres the whole block and 0x20 bottom-aligns it; e.g. 3 lines, spacing 12 and
        // header[2] 2 give a centring startPos of (36 - 2) >> 1 = 17. The bit is then cleared so
        // drawTextRange, which also tests 0x20, does not shift each line again.
        if ((anchor & 0x02) != 0) {
            startPos = ((lines[0] * lineHeight) - codec.fontData.header[2]) >> 1;
            anchor ^= 0x02;
        } else if ((anchor & 0x20) != 0) {
            startPos = (lines[0] * lineHeight) - codec.fontData.header[2];
            anchor ^= 0x20;
        }

        anchor |= 0x10;

        // header[9] sets the direction lines advance: 1 steps +x, 4 steps -x, 2 steps +y and any
        // other value -y, one spacing per line, with the block moved back by startPos.
        if (codec.fontData.header[9] == 1) {
            anchorDx = lineHeight;
            x -= startPos;
        } else if (codec.fontData.header[9] == 4) {
            anchorDx = -lineHeight;
            x += startPos;
        } else if (codec.fontData.header[9] == 2) {
            anchorDy = lineHeight;
            y -= startPos;
        } else {
            anchorDy = -lineHeight;
            y += startPos;
        }

        // The break character sits just after the end offset, at index lines[0] + 2.
        short lineBreakChar = lines[2 + (lines[0] & 0xFFFF)];

        for (int li = startLine; li < startLine + lineCount; li++) {
            int off = lines[li] & 0xFFFF;
            int lineLen = (lines[li + 1] & 0xFFFF) - off;

            short last;

            // A trailing break character or space is not drawn; e.g. in "ab|cd" the first line
            // spans 0..3 but draws 2 characters.
            if (lineLen > 0 && (((last = str.charAt((lines[li + 1] & 0xFFFF) - 1)) == lineBreakChar) || (last == 32))) {
                lineLen--;
            }

            drawTextRange(str, off, lineLen, x, y, anchor);
            x += anchorDx;
            y += anchorDy;
        }

    }

    /**
     * Wraps the whole string to maxWidth with '|' as the forced break and returns a freshly sized
     * table.
     */
    public static short[] getLineBreaks(CompactString str, int maxWidth) {
        return computeLineBreaks(str, 0, str.length, null, maxWidth, (short) '|');
    }

    /**
     * Builds a table where lines[0] is the line count, the following entries are the start of each
     * line, the next is the end of the text and the last is the break character; e.g. "ab|cd" at a
     * wide width gives {2, 0, 3, 5, '|'}. Characters are read from index 0 of str up to count. A
     * caller-supplied array is filled in place and must be large enough; otherwise the shared
     * codec.lineBuf is used and a trimmed copy returned.
     */
    public static short[] computeLineBreaks(CompactString str, int offset, int count, short[] lines, int width, short lineBreakChar) {

        Codec codec = Codec.getInstance();
        boolean isTemp = false;

        if (lines == null) {
            if (codec.lineBuf == null) {
                codec.lineBuf = new short[50];
                codec.lineBufSize = 50;
            }

            lines = codec.lineBuf;
            isTemp = true;
        }

        int encoding = str.encoding & 63;
        int lineWidth = 0;
        int currentWidth = 0;
        int lastBreakPos = -1;

        lines[1] = 0;

        int li = 2;

        for (int ci = 0; ci < count; ci++) {
            short ch = str.charAt(ci);

            // The shared buffer grows by 50 before it can overflow; the +3 leaves room for this
            // break plus the end offset and break character written after the loop.
            if (isTemp && (li + 3 >= codec.lineBufSize)) {
                codec.lineBuf = new short[codec.lineBufSize + 50];
                ShortArrays.copyShorts(lines, codec.lineBuf, codec.lineBufSize);
                lines = codec.lineBuf;
                codec.lineBufSize += 50;
            }

            // A forced break starts the next line just after the break character.
            if (ch == lineBreakChar) {
                lines[li++] = (short) (ci + 1);
                currentWidth = 0;
                lineWidth = 0;
                lastBreakPos = -1;
            } else {
                // lineWidth is the width of the current line, and currentWidth the width since the
                // last space or soft hyphen, which carries over to the next line when wrapping
                // there.
                int glyphWidth = codec.glyphWidth(codec.mapGlyph(ch, encoding));

                lineWidth += glyphWidth;
                currentWidth += glyphWidth;

                if (lineWidth > width) {
                    // Without a break point on the line, the current character starts a new line,
                    // so a word wider than width is split inside the word.
                    if (lastBreakPos == -1) {
                        lines[li++] = (short) ci;
                        lineWidth = glyphWidth;
                        currentWidth = 0;
                    } else {
                        // Otherwise the line breaks just after the last space or soft hyphen; a
                        // space or soft hyphen that itself overflows becomes the next break point.
                        lines[li++] = (short) (lastBreakPos + 1);

                        if ((ch == 32) || (ch == 173)) {
                            lastBreakPos = ci;
                        } else {
                            lastBreakPos = -1;
                        }

                        lineWidth = currentWidth;
                        currentWidth = 0;
                    }
                } else if ((ch == 32) || (ch == 173)) {
                    lastBreakPos = ci;
                    currentWidth = 0;
                }
            }
        }

        // li - 1 counts the line starts written, lines[1] included.
        lines[0] = (short) (li - 1);
        lines[li] = (short) count;
        lines[li + 1] = lineBreakChar;

        // A copy sized exactly to the table is returned so the shared buffer can be reused.
        if (isTemp) {
            short[] resized = new short[li + 2];
            ShortArrays.copyShorts(lines, resized, li + 2);
            lines = resized;
        }

        return lines;

    }

    public static int measureText(CompactString str) {
        return measureRange(str, 0, str.length);
    }

    /**
     * Sums glyph advances with the same mapping as drawing; unlike drawing, every character is
     * counted, soft hyphens included.
     */
    public static int measureRange(CompactString str, int offset, int count) {

        Codec codec = Codec.getInstance();

        int width = 0;
        int encoding = str.encoding & 63;

        for (int ci = offset; ci < offset + count; ci++) {
            width += codec.glyphWidth(codec.mapGlyph(str.charAt(ci), encoding));
        }

        return width;

    }

    /**
     * True only when this range's slot has text and records this range as the one loaded.
     */
    public static boolean isRangeLoaded(int glyphIndex) {

        Codec codec = Codec.getInstance();

        // Ranges share slots through fontIndex, so a slot may hold another range's text.
        byte fontIdxVal = codec.fontIndex[glyphIndex];

        if ((codec.bitmaps[fontIdxVal] != null) && (codec.loadedGlyph[fontIdxVal] == glyphIndex)) {
            return true;
        }

        return false;

    }

    /**
     * Loads a range's offset table and text bytes into its slot and returns its character count.
     * An IOException leaves the slot partly filled.
     */
    public static int loadRange(int charIndex) {

        Codec codec = Codec.getInstance();

        byte[] tmp = new byte[2];

        // A loaded range is returned at once unless setLanguage has set loading, which forces a
        // reread in the new language.
        if (isRangeLoaded(charIndex) && !codec.loading) {
            return codec.charCounts[charIndex];
        }

        InputStream is = null;

        try {
            byte fontIdxVal = 0;

            // Ranges flagged 64 are always read from the font-0 resource, others from the current
            // font's.
            if ((codec.flags[charIndex] & 64) == 0) {
                fontIdxVal = codec.currentFont;
            }

            // Mode 0 keeps every range in one resource per font, so ranges from 1 up to this one
            // are skipped: each takes (charCount + 1) * 2 bytes of offsets plus its text size,
            // e.g. 9 strings and 300 bytes skip 320. Mode 1 has one resource per range, with the
            // range index appended to the name.
            if (codec.mode == 0) {
                is = "".getClass().getResourceAsStream("/t_" + new String(codec.names[fontIdxVal]).trim());

                for (int xi = 1; xi < charIndex; xi++) {
                    if (((codec.flags[xi] & 64) == 0) || (fontIdxVal == 0)) {
                        int charOffset = ((codec.charCounts[xi] + 1) << 1) + (codec.offsetTable[fontIdxVal][xi] & 0xFFFF);
                        new DataInputStream(is).skipBytes(charOffset);
                    }
                }
            } else if (codec.mode == 1) {
                is = "".getClass().getResourceAsStream("/t_" + new String(codec.names[fontIdxVal]).trim() + charIndex);
            }

            byte fontIndex = codec.fontIndex[charIndex];

            if (codec.glyphOffsets[fontIndex] == null) {
                codec.glyphOffsets[fontIndex] = new short[codec.bufSizes[fontIndex]];
            }

            // charCount + 1 offsets are read so the last one marks the end of the final string;
            // loadString reads entries i and i + 1.
            for (int xi = 0; xi < (codec.charCounts[charIndex] + 1); xi++) {
                tmp[0] = (byte) is.read();
                tmp[1] = (byte) is.read();
                codec.glyphOffsets[fontIndex][xi] = Codec.readShort(tmp, 0);
            }

            // Slot arrays are allocated once at their configured sizes and reused by later ranges.
            if (codec.bitmaps[fontIndex] == null) {
                codec.bitmaps[fontIndex] = new byte[codec.dataSizes[fontIndex] & 0xFFFF];
            }

            byte[] bm = codec.bitmaps[fontIndex];
            int bytesToRead = codec.offsetTable[fontIdxVal][charIndex] & 0xFFFF;

            new DataInputStream(is).readFully(bm, 0, bytesToRead);

            // Recorded only after the text bytes have been fully read.
            codec.loadedGlyph[fontIndex] = (byte) charIndex;

            is.close();

        } catch (IOException ex) {
            // silently swallowed
        }

        return codec.charCounts[charIndex];

    }

    /**
     * Frees the slot this range uses; range 0 is never unloaded. Any other range sharing the slot
     * goes with it, and isRangeLoaded then reports false for both.
     */
    public static void unloadRange(int charIndex) {

        Codec codec = Codec.getInstance();

        if (charIndex > 0) {
            codec.bitmaps[codec.fontIndex[charIndex]] = null;
            codec.glyphOffsets[codec.fontIndex[charIndex]] = null;

            codec.bitmaps[codec.fontIndex[charIndex]] = null;
            codec.glyphOffsets[codec.fontIndex[charIndex]] = null;
        }

    }

    /**
     * Finds the range holding global string rawIndex by summing charCounts; e.g. counts {3, 5} and
     * rawIndex 4 give range 1, local index 1. The result points into the slot's bytes instead of
     * copying them, so the range must be loaded, and a later reload into the same array changes
     * the string.
     */
    public static CompactString loadString(int rawIndex, CompactString result) {

        Codec codec = Codec.getInstance();

        int rangeStart = 0;
        int matchingRange = -1;

        for (int ri = 0; ri < codec.rangeCount; ri++) {
            rangeStart += codec.charCounts[ri];

            if (rawIndex < rangeStart) {
                matchingRange = ri;
                break;
            }
        }

        int rangeIndex = rawIndex - (rangeStart - codec.charCounts[matchingRange]);
        byte fontIdxVal = codec.fontIndex[matchingRange];

        if (result == null) {
            result = new CompactString();
        } else if ((result.encoding & 64) != 0) {
            result.chars = null;
            result.chars = null;
        }

        result.chars = codec.bitmaps[fontIdxVal];
        result.offset = codec.glyphOffsets[fontIdxVal][rangeIndex] & 0xFFFF;
        result.length = ((codec.glyphOffsets[fontIdxVal][rangeIndex + 1]) & 0xFFFF) - (codec.glyphOffsets[fontIdxVal][rangeIndex] & 0xFFFF);

        // The current language's level becomes the encoding. Any range flag bit outside 62 forces
        // 0, which is read as two bytes per character, halving the byte length.
        byte encodingFlags = codec.levels[codec.currentFont];



        if ((codec.flags[matchingRange] & (~62)) != 0) {
            encodingFlags = 0;
        }

        if (encodingFlags == 0) {
            result.length = (short) (result.length >> 1);
        }

        result.encoding = encodingFlags;
        result.capacity = result.length;

        return result;

    }

    /**
     * Switching languages reloads every loaded range that is not flagged 64. The loading flag forces
     * loadRange to reread data that is already present.
     */
    public static boolean setLanguage(int index) {

        Codec codec = Codec.getInstance();

        byte lastFontIdx = codec.currentFont;

        // A bad index or missing names leave the font unchanged, and false is then returned unless
        // index already equals it.
        if ((codec.names != null) && (index >= 0) && (index < codec.fontLimit)) {
            codec.currentFont = (byte) index;
        }

        if (codec.currentFont != lastFontIdx) {

            codec.loading = true;

            // Range 0 is skipped here, just as unloadRange leaves it alone.
            for (int ri = 1; ri < codec.rangeCount; ri++) {
                if (isRangeLoaded(ri)) {
                    if ((codec.flags[ri] & 64) == 0) {
                        loadRange(ri);
                    }
                }
            }

            codec.loading = false;

            // The character map is reloaded only when the level changes to one above 1.
            if ((codec.levels[codec.currentFont] != codec.levels[lastFontIdx]) && (codec.levels[codec.currentFont] > 1)) {
                codec.loadCharMap(codec.levels[codec.currentFont]);
            }
        }

        if (codec.currentFont == index) {
            return true;
        }

        return false;

    }

    /**
     * Big-endian: bytes 0x01 and 0x02 give 258.
     */
    public static short readShort(byte[] data, int off) {
        return (short) (((data[off] & 0xFF) << 8) | (data[off + 1] & 0xFF));
    }

    /**
     * Converts the string through TextConverter for BrowserService and returns the service's
     * result.
     */
    public static boolean openUrl(String url) {

        BrowserService service = BrowserService.getInstance();

        return service.openUrl(TextConverter.wrap(TextConverter.getShorts(TextConverter.fromString(new String(url)))));

    }

    public static ImageHolder createImage(byte[] data, int len) {
        return new ImageHolder(data, 0, len);
    }

    /**
     * Throws IOException when the holder has no image, so callers never receive an empty holder.
     */
    public static ImageHolder loadImage(String path) throws IOException {

        ImageHolder sdkImage = new ImageHolder(path);

        if (sdkImage.content.getImage() == null) {
            throw new IOException("Error creating SDKImage from a file path.");
        }

        return sdkImage;

    }

    /**
     * Matches the microedition.locale property, lowercased and trimmed, against locales by prefix
     * and returns the first match. Returns -1 when the property is missing or shorter than two
     * characters, or when a longer locale met before any match begins with it, e.g. property "en"
     * with "en-gb" listed first. Entries are compared as given, so with {"en", "de"} the value
     * "DE-de" gives 1.
     */
    public static byte findLocaleIndex(String[] locales) {

        byte localeIdx = -1;
        String localeProp = System.getProperty("microedition.locale");

        String propVal;

        if (localeProp != null) {

            if ((propVal = localeProp.toLowerCase().trim()).length() < 2) {
                return -1;
            }

            int shortLen = propVal.length();

            for (int li = 0; li < locales.length; li++) {
                if (locales[li].length() > shortLen) {
                    if (locales[li].startsWith(propVal)) {
                        return -1;
                    }
                }

                if (propVal.startsWith(locales[li])) {
                    return (byte) li;
                }
            }

        }

        return localeIdx;

    }

}
