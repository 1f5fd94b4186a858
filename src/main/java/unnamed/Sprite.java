/*
 * Loads sprite graphics in one of three forms and draws them: a chunked .spr index with one PNG
 * sheet per palette, font data read from a .rff file through Codec, or a single plain image. For
 * .spr files, load calls readChunks to locate the tagged chunks in data, then parseIndex to map
 * each frame to its first piece, then loadSheets to fill sheets[variant][palette]. loadSheets can
 * also rewrite each PNG's PLTE chunk to make palette variants. draw and the size getters read
 * piece crops, sizes and offsets straight from data, and pathBuffer is a static scratch buffer
 * rebuilt on every loader call.
 */
package unnamed;

final class Sprite {
    // Two-letter chunk tags, in the order of chunkOffsets and entrySizes.
    private static final char[][] chunkTags = {{'H', 'D'},
            {'F', 'R'},
            {'F', 'M'},
            {'F', 'b'},
            {'S', 'b'},
            {'D', 'b'},
            {'O', 'b'},
            {'f', 'H'},
            {'f', 'A'},
            {'f', 'U'}};

    /**
     * This buffer is shared by all loads; each use first clears it with setLength(0).
     */
    private static StringBuffer pathBuffer = new StringBuffer(32);

    /**
     * Indexed as [variant][palette]; in .spr drawing, each piece chooses its palette column from
     * the low bits of its stored size.
     */
    private ImageHolder[][] sheets = null;
    private byte[] data = null;
    /**
     * First piece number of each frame; an aliased frame holds the same value as its source frame.
     */
    private short[] pieceIndex = null;
    /**
     * Start of each tagged chunk's data, or -1 when it was not found; draw and the getters test >
     * 0 to detect a missing offset chunk.
     */
    private int[] chunkOffsets = null;
    /**
     * Bytes per entry for each chunk: 2, or 4 when the 's' fallback tag was used.
     */
    private byte[] entrySizes = null;
    /**
     * Filled only by parseIndex, and only when chunk 7 exists.
     */
    private short[] cachedWidths = null;
    /**
     * Number of sheets per variant, read from chunk 0 for .spr files and 1 otherwise.
     */
    private int paletteCount = 0;
    /**
     * Number of frames in a .spr file, and 1 for fonts and plain images.
     */
    private int bankCount = 0;
    /**
     * Number of sheet sets; palette-swapped loads build count of them.
     */
    private int variantCount = 0;
    /**
     * Header parts from Codec for font sprites; a non-null value makes draw and the size getters
     * use only the first sheet.
     */
    private Object nativeData = null;

    public Sprite() {
    }

    /**
     * Drops every reference so the arrays and images can be collected, then asks for a collection;
     * the sprite holds nothing to draw until it is loaded again.
     */
    public final void release() {
        if (this.sheets != null) {
            for (int i = 0; i < this.variantCount; i++) {
                for (int j = 0; j < this.paletteCount; j++) {
                    this.sheets[i][j] = null;
                }
                this.sheets[i] = null;
            }
        }
        this.sheets = null;
        this.data = null;
        this.pieceIndex = null;
        this.chunkOffsets = null;
        this.entrySizes = null;
        this.cachedWidths = null;
        this.nativeData = null;
        System.gc();
    }

    /**
     * Returns null when load fails, so callers must check the result.
     */
    public static Sprite loadFromPath(String sPath) {
        Sprite sprite = new Sprite();
        if (!load(sPath, sprite, null, 0, 0, 0, false)) {
            sprite = null;
            System.gc();
        }
        return sprite;
    }

    /**
     * pem reaches load as its palette bytes; count sets the number of variants, and isFromMemory
     * chooses how far apart consecutive palettes lie.
     */
    public static Sprite loadFromBytes(String sPath, byte[] pem, int inFrom, int aiBatchTotal, int count, boolean isFromMemory) {
        Sprite s = new Sprite();
        if (!load(sPath, s, pem, inFrom, aiBatchTotal, count, isFromMemory)) {
            s = null;
            System.gc();
        }
        return s;
    }

    /**
     * Builds a one-frame, one-palette sprite whose sheet is decoded from ba as PNG bytes, with the
     * byte count read by ResourceIndex.readIntResource(sPath).
     */
    public static Sprite loadFromBuffer(String sPath, byte[] ba, int colorCount) {
        Sprite sprite = new Sprite();
        sprite.paletteCount = 1;
        sprite.bankCount = 1;
        sprite.variantCount = 1;
        if (!loadSheets(sPath, sprite, ba, null, 1, colorCount, 1, false)) {
            sprite = null;
            System.gc();
        }
        return sprite;
    }

    // Width of frame i: the extent of its pieces' offsets plus sizes.
    public final int getFrameWidth(int i) {
        // Returns -1 for a negative index or a sprite without palette sheets.
        if (i >= 0 && i <= this.bankCount && this.paletteCount > 0) {
            // Font and plain-image sprites report the size of their first sheet image.
            if (this.data == null || this.nativeData != null) {
                return this.sheets[0][0].content.getWidth();
            }
            if (this.cachedWidths != null) {
                return this.cachedWidths[i];
            }
            // The low five bits of the frame's count byte give its piece count, 0 to 31; bit 7 is
            // the mirror flag that draw reads.
            int band = this.data[this.chunkOffsets[1] + i] & 0x1F;
            // Entries are stored per piece, so the frame's first piece number times the entry size
            // locates its first size entry and first offset entry.
            int sizeOff = this.chunkOffsets[5] + (this.pieceIndex[i] * this.entrySizes[5]);
            int offsetOff = this.chunkOffsets[6] + (this.pieceIndex[i] * this.entrySizes[6]);
            int min = 0;
            int max = 0;
            int b = 0;
            while (b < band) {
                int cursor = 0;
                int offset = 0;
                // 4-byte entries hold little-endian 16-bit fields; stored sizes are doubled, and
                // the shift drops the low bit that draw uses to pick a sheet, e.g. stored 21 gives
                // a width of 10.
                if (this.entrySizes[5] == 4) {
                    cursor = ((this.data[sizeOff] & 0xFF) | (this.data[sizeOff + 1] & 0xFF) << 8) >> 1;
                    if (this.chunkOffsets[6] > 0) {
                        // Offsets are signed: the high byte is not masked and so sign-extends, and
                        // in the 2-byte form the byte itself is signed.
                        offset = (this.data[offsetOff] & 0xFF) | this.data[offsetOff + 1] << 8;
                    }
                } else {
                    cursor = (this.data[sizeOff] & 0xFF) >> 1;
                    if (this.chunkOffsets[6] > 0) {
                        offset = this.data[offsetOff];
                    }
                }
                // The first piece sets min and max; later pieces only widen them.
                if (b == 0 || offset < min) {
                    min = offset;
                }
                if (b == 0 || offset + cursor > max) {
                    max = offset + cursor;
                }
                sizeOff += this.entrySizes[5];
                offsetOff += this.entrySizes[6];
                b++;
            }
            // Example: pieces at offsets -3 and 5 with widths 10 and 4 give min -3 and max 9, so
            // the width is 12.
            return max - min;
        }
        return -1;
    }

    // Height of frame i: the extent of its pieces' offsets plus sizes.
    public final int getFrameHeight(int i) {
        // Same walk as getFrameWidth over the second field of each entry (bytes 2 and 3, or byte
        // 1); heights are not cached.
        if (i >= 0 && i <= this.bankCount && this.paletteCount > 0) {
            if (this.data == null || this.nativeData != null) {
                return this.sheets[0][0].content.getHeight();
            }
            int band = this.data[this.chunkOffsets[1] + i] & 0x1F;
            int sizeOff = this.chunkOffsets[5] + (this.pieceIndex[i] * this.entrySizes[5]);
            int offsetOff = this.chunkOffsets[6] + (this.pieceIndex[i] * this.entrySizes[6]);
            int min = 0;
            int max = 0;
            int b = 0;
            while (b < band) {
                int cursor = 0;
                int offset = 0;
                if (this.entrySizes[5] == 4) {
                    cursor = ((this.data[sizeOff + 2] & 0xFF) | (this.data[sizeOff + 3] & 0xFF) << 8) >> 1;
                    if (this.chunkOffsets[6] > 0) {
                        offset = (this.data[offsetOff + 2] & 0xFF) | this.data[offsetOff + 3] << 8;
                    }
                } else {
                    cursor = (this.data[sizeOff + 1] & 0xFF) >> 1;
                    if (this.chunkOffsets[6] > 0) {
                        offset = this.data[offsetOff + 1];
                    }
                }
                if (b == 0 || offset < min) {
                    min = offset;
                }
                if (b == 0 || offset + cursor > max) {
                    max = offset + cursor;
                }
                sizeOff += this.entrySizes[5];
                offsetOff += this.entrySizes[6];
                b++;
            }
            return max - min;
        }
        return -1;
    }

    // Draws frame fi from sheet set frame at (x, y); el holds the anchor bits.
    public final void draw(GraphicsWrapper fb, int x, int y, int fi, int frame, int el) {
        // Resets the canvas state so transforms, clips, colour or alpha left by earlier drawing
        // don't affect this sprite.
        fb.canvas.resetTransform();
        fb.canvas.resetClip();
        fb.canvas.resetColor();
        fb.canvas.resetAlpha();
        // Font and plain-image sprites are drawn whole from their first sheet, ignoring fi, frame
        // and el.
        if (this.data == null || this.nativeData != null) {
            if (this.sheets != null && this.sheets[0] != null) {
                fb.drawSpriteAt(this.sheets[0][0], x, y, 20);
            }
            return;
        }
        // An out-of-range frame or variant draws nothing.
        if (fi < 0 || fi >= this.bankCount) {
            return;
        }
        if (frame < 0 || frame >= this.variantCount) {
            return;
        }
        // The anchor bits follow the MIDP Graphics values: 1 centres horizontally and 8
        // right-aligns, 2 centres vertically and 32 bottom-aligns; otherwise (x, y) is the
        // top-left corner.
        if ((el & 1) != 0) {
            x -= this.getFrameWidth(fi) >> 1;
        } else if ((el & 8) != 0) {
            x -= this.getFrameWidth(fi);
        }
        if ((el & 2) != 0) {
            y -= this.getFrameHeight(fi) >> 1;
        } else if ((el & 32) != 0) {
            y -= this.getFrameHeight(fi);
        }
        byte band = this.data[this.chunkOffsets[1] + fi];
        int bc = band & 0x1F;
        // When mirrored, tf is passed to drawSprite as 2; otherwise it is 0.
        boolean flip = (band >> 7 & 1) == 1;
        int tf = flip ? 2 : 0;
        int anchorX = 0;
        int anchorY = 0;
        // The frame anchor comes from chunk 3, indexed by frame rather than by piece; it is
        // unsigned and stays 0 when the chunk is absent.
        if (this.chunkOffsets[3] > 0) {
            int ai = this.chunkOffsets[3] + (fi * this.entrySizes[3]);
            if (this.entrySizes[3] == 4) {
                anchorX = (this.data[ai] & 0xFF) | (this.data[ai + 1] & 0xFF) << 8;
                anchorY = (this.data[ai + 2] & 0xFF) | (this.data[ai + 3] & 0xFF) << 8;
            } else {
                anchorX = this.data[ai] & 0xFF;
                anchorY = this.data[ai + 1] & 0xFF;
            }
        }
        short pi = this.pieceIndex[fi];
        int cropOff = this.chunkOffsets[4] + (pi * this.entrySizes[4]);
        int ti = this.chunkOffsets[5] + (pi * this.entrySizes[5]);
        int oi = this.chunkOffsets[6] + (pi * this.entrySizes[6]);
        int offX = 0;
        int offY = 0;
        // The entry size of chunk 4 selects the branch, and that branch reads crops, sizes and
        // offsets all with the same field width.
        if (this.entrySizes[4] == 4) {
            for (int b = 0; b < bc; b++) {
                int sx = (this.data[cropOff] & 0xFF) | (this.data[cropOff + 1] & 0xFF) << 8;
                int sy = (this.data[cropOff + 2] & 0xFF) | (this.data[cropOff + 3] & 0xFF) << 8;
                int sw = (this.data[ti] & 0xFF) | (this.data[ti + 1] & 0xFF) << 8;
                int sh = (this.data[ti + 2] & 0xFF) | (this.data[ti + 3] & 0xFF) << 8;
                // Without an offset chunk, every piece sits at offset 0.
                if (this.chunkOffsets[6] > 0) {
                    offX = (this.data[oi] & 0xFF) | this.data[oi + 1] << 8;
                    offY = (this.data[oi + 2] & 0xFF) | this.data[oi + 3] << 8;
                }
                // The low bits of the size pick one of four sheet images.
                int quad = ((sw & 1) << 1) | (sh & 1);
                // Example: stored sizes 21 and 30 give quad (1 << 1) | 0 = 2 and a 10 by 15 piece.
                sw >>= 1;
                sh >>= 1;
                int dx;
                int dy = y + offY - anchorY;
                // When mirrored, the piece is placed from the right, so its width and offset are
                // subtracted.
                if (flip) {
                    // With x 100, sw 10, offX 3 and anchorX 5 this gives 92; unmirrored, the same
                    // piece lands at 100 + 3 - 5 = 98.
                    dx = x - sw - offX + anchorX;
                } else {
                    dx = x + offX - anchorX;
                }
                // Each piece is cut at (sx, sy) from sheets[frame][quad], so the sprite needs a
                // palette sheet for every quad value its pieces use.
                fb.drawSprite(this.sheets[frame][quad], sx, sy, sw, sh, tf, dx, dy, 20);
                cropOff += this.entrySizes[4];
                ti += this.entrySizes[5];
                oi += this.entrySizes[6];
            }
        } else {
            // Same layout with one byte per field; offsets are signed bytes, so a piece can sit
            // from 128 pixels before to 127 pixels after the anchor.
            for (int b = 0; b < bc; b++) {
                int sx = this.data[cropOff] & 0xFF;
                int sy = this.data[cropOff + 1] & 0xFF;
                int sw = this.data[ti] & 0xFF;
                int sh = this.data[ti + 1] & 0xFF;
                if (this.chunkOffsets[6] > 0) {
                    offX = this.data[oi];
                    offY = this.data[oi + 1];
                }
                int quad = ((sw & 1) << 1) | (sh & 1);
                sw >>= 1;
                sh >>= 1;
                int dx;
                int dy = y + offY - anchorY;
                if (flip) {
                    dx = x - sw - offX + anchorX;
                } else {
                    dx = x + offX - anchorX;
                }
                fb.drawSprite(this.sheets[frame][quad], sx, sy, sw, sh, tf, dx, dy, 20);
                cropOff += this.entrySizes[4];
                ti += this.entrySizes[5];
                oi += this.entrySizes[6];
            }
        }
    }

    public static void clipTo(GraphicsWrapper g, int w, int h) {
        g.clipRect(0, 0, w, h);
    }

    /**
     * Only font sprites (nativeData set) return data: the method installs nativeData through
     * FontUtil.setSnapshot, puts sheet i into Codec's font data, rebuilds the snapshot array in
     * the same eight-slot layout that load used, and returns FontUtil.getSnapshot().
     */
    public final Object getFrameData(int i) {
        if (i < 0 || i >= this.variantCount) {
            return null;
        }
        if (this.nativeData == null) {
            return null;
        }
        // For six-variant sprites in GameState.state 5, 6 or 7, every branch sets i to 1, so
        // variant 1 is used.
        if (this.variantCount == 6) {
            if (GameState.state == 5 || GameState.state == 6 || GameState.state == 7) {
                if (i == 1) {
                    if (GameState.state == 7) {
                        if (Config.mode == 2) {
                            i = 1;
                        } else {
                            i = 1;
                        }
                    } else {
                        i = 1;
                    }
                } else if (i != 1 && i != 1) {
                    i = 1;
                }
            }
        }
        FontUtil.setSnapshot(this.nativeData);
        ImageHolder behind = this.sheets[i][0];
        Codec c = Codec.getInstance();
        // The snapshot is cleared before the image and extraInt are set, then rebuilt so that slot
        // 0 holds the chosen sheet instead of the null that load stored.
        c.fontData.snapshot = null;
        c.fontData.image = behind;
        c.fontData.extraInt = -1;
        c.fontData.snapshot = new Object[] {c.fontData.image, c.fontData.header, c.fontData.widths, c.fontData.positions, c.fontData.metrics, c.fontData.glyphData, c.fontData.pixels, new Integer(c.fontData.extraInt)};
        Codec c2 = Codec.getInstance();
        // Header bytes 8 and 9 are derived from bytes 0 and 1 by OR-ing each byte's low nibble
        // with its high nibble shifted down, e.g. 0x21 gives 0x03.
        byte b1 = c2.fontData.header[0];
        c2.fontData.header[8] = (byte) (b1 & 0x0F | b1 >> 4);
        byte b2 = c2.fontData.header[1];
        c2.fontData.header[9] = (byte) (b2 & 0x0F | b2 >> 4);
        c2.fontData.header[7] = 0;
        return FontUtil.getSnapshot();
    }

    // Returns the data offset of the chunk tagged c1 c2, or -1.
    private static int findChunk(byte[] bytes, char c1, char c2) {
        // After a 4-byte file header, each chunk has two tag bytes, a little-endian 16-bit length,
        // then the data; e.g. a chunk at 4 with length 10 has its data at 8, and the next chunk
        // starts at 18.
        for (int i = 4; i < bytes.length; ) {
            if (bytes[i] == (byte) c1 && bytes[i + 1] == (byte) c2) {
                return i + 4;
            }
            i += 4 + ((bytes[i + 2] & 0xFF) | (bytes[i + 3] & 0xFF) << 8);
        }
        return -1;
    }

    /**
     * Little-endian unsigned 16-bit read, e.g. bytes 0x34 and 0x12 give 0x1234.
     */
    private static int readUnsignedShort(Sprite im, int i) {
        return (im.data[i] & 0xFF) | (im.data[i + 1] & 0xFF) << 8;
    }

    // Reads the sprite index (.spr) or the font data, then the sheet images.
    private static boolean load(String sPath, Sprite im, byte[] ba, int inFrom, int aiBatchTotal, int count, boolean isFromMemory) {
        boolean ok = false;
        // Names ending in font.png or fft.png are fonts, whose data comes from the sibling .rff
        // file, e.g. ui/font.png reads ui/font.rff.
        if (!sPath.endsWith("font.png") && !sPath.endsWith("fft.png")) {
            if (sPath.endsWith(".spr")) {
                if (readChunks(sPath, im)) {
                    parseIndex(im);
                    ok = true;
                }
            } else {
                // Any other path that is not .spr is a single plain image with one palette and one
                // frame.
                im.paletteCount = 1;
                im.bankCount = 1;
                ok = true;
            }
        } else {
            pathBuffer.setLength(0);
            pathBuffer.append(sPath);
            pathBuffer.setLength(sPath.length() - 4);
            pathBuffer.append(".rff");
            im.data = ResourceIndex.loadBytes(pathBuffer.toString());
            Object[] parts = Codec.getInstance().parseHeader(im.data);
            // Slot 0 is left null for getFrameData to fill with a sheet image, and the trailing -1
            // matches the extraInt that getFrameData sets.
            im.nativeData = parts == null ? null
                    : new Object[] {null, parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], new Integer(-1)};
            im.paletteCount = 1;
            im.bankCount = 1;
            ok = true;
        }
        // There is one variant unless palette bytes are given, in which case count variants are
        // built.
        im.variantCount = 1;
        if (ba != null) {
            im.variantCount = count;
        }
        if (ok) {
            // When the .spr file cannot be read, sheet loading is skipped and false is returned.
            ok = loadSheets(sPath, im, null, ba, inFrom, aiBatchTotal, count, isFromMemory);
        }
        return ok;
    }

    // Returns the data offset of the PLTE chunk in the first length bytes of a PNG, or -1.
    public static int findPaletteChunk(byte[] bytes, int length) {
        // The scan starts after the 8-byte PNG signature; each chunk is a big-endian 4-byte
        // length, a 4-byte type (compared here with the ASCII of PLTE), the data and a 4-byte CRC,
        // hence the len + 12 step, e.g. a chunk at 8 with length 13 leads to the next at 33.
        for (int pos = 8; pos < length; ) {
            boolean isPalette = bytes[pos + 4] == 80 && bytes[pos + 5] == 76 && bytes[pos + 6] == 84 && bytes[pos + 7] == 69;
            int len = (bytes[pos] & 0xFF) << 24 | (bytes[pos + 1] & 0xFF) << 16 | (bytes[pos + 2] & 0xFF) << 8 | bytes[pos + 3] & 0xFF;
            if (isPalette) {
                return pos + 8;
            }
            pos += len + 8 + 4;
        }
        return -1;
    }

    // Recomputes and stores the CRC-32 of the PNG chunk whose data starts at i.
    public static int writeCrc(byte[] bytes, int i) {
        // Steps back from the data to the chunk type; the four bytes before the type hold the
        // big-endian data length.
        i -= 4;
        int length = (bytes[i - 4] & 0xFF) << 24 | (bytes[i - 3] & 0xFF) << 16 | (bytes[i - 2] & 0xFF) << 8 | bytes[i - 1] & 0xFF;
        length += 4; // the CRC covers the chunk type as well as the data
        int crc = -1;
        int n = 0;
        // Bitwise CRC-32 with the reflected polynomial and no lookup table, starting from all ones
        // and complemented at the end, as PNG chunks require.
        while (n < length) {
            int value = (crc ^ bytes[i + n]) & 0xFF;
            int bit = 0;
            while (bit < 8) {
                if ((value & 1) != 0) {
                    value = -306674912 ^ value >>> 1;
                } else {
                    value >>>= 1;
                }
                bit++;
            }
            crc = value ^ crc >>> 8;
            n++;
        }
        int result = ~crc;
        // The CRC is written big-endian straight after the data, replacing the old value so
        // decoders accept the edited chunk.
        bytes[i + length] = (byte) (result >> 24);
        bytes[i + length + 1] = (byte) (result >> 16);
        bytes[i + length + 2] = (byte) (result >> 8);
        bytes[i + length + 3] = (byte) result;
        return result;
    }

    // Loads the sheet images; with a palette, each variant is the PNG with its PLTE data replaced.
    private static boolean loadSheets(String sPath, Sprite im, byte[] pem, byte[] ba, int inFrom, int aiBatchTotal, int count, boolean isFromMemory) {
        int digitPos = 0;
        boolean ok = true;
        // Without raw PNG bytes, the sheet path is sPath with its four-character extension
        // replaced: hero.spr becomes hero.png, or hero_0.png, hero_1.png and so on when there are
        // several palettes.
        if (pem == null) {
            pathBuffer.setLength(0);
            pathBuffer.append(sPath);
            pathBuffer.setLength(sPath.length() - 4);
            if (im.paletteCount > 1) {
                pathBuffer.append("_0");
                digitPos = pathBuffer.length() - 1;
            }
            pathBuffer.append(".png");
        } else {
            pathBuffer.setLength(0);
            pathBuffer.append(sPath);
        }
        im.sheets = new ImageHolder[im.variantCount][im.paletteCount];
        int k = 0;
        try {
            for (; k < im.paletteCount; k++) {
                if (im.paletteCount > 1 && pem == null) {
                    // A single character, '0' plus k, replaces the palette digit.
                    pathBuffer.setCharAt(digitPos, (char) (48 + k));
                }
                // Without any bytes, each sheet is loaded by name; otherwise it is decoded from
                // pem, or from the file's bytes with palettes taken from ba.
                if (ba == null && pem == null) {
                    im.sheets[0][k] = ResourceIndex.loadObject(pathBuffer.toString());
                } else {
                    if (pem != null && ba == null) {
                        // pem on its own is decoded as one PNG, with its size read from the int
                        // resource named sPath.
                        im.sheets[0][k] = FontUtil.createImage(pem, ResourceIndex.readIntResource(sPath));
                    } else {
                        int size = ResourceIndex.readIntResource(pathBuffer.toString());
                        // With palette bytes, the PNG comes from the file or from pem, and only
                        // its first size bytes are scanned for PLTE.
                        byte[] src = pem == null ? ResourceIndex.loadBytes(pathBuffer.toString()) : pem;
                        if (src == null) {
                            continue;
                        }
                        int plte = findPaletteChunk(src, size);
                        // copy keeps the unmodified PNG; each variant edits a fresh array cloned
                        // from it.
                        byte[] copy = new byte[src.length];
                        System.arraycopy(src, 0, copy, 0, src.length);
                        // This is the distance between consecutive palettes in ba: 3 bytes per
                        // colour, or, for in-memory data, the little-endian 16-bit value at ba[4];
                        // e.g. not from memory, aiBatchTotal 16 and inFrom 6 put variant 0 at
                        // ba[6..53] and variant 1 at ba[54..101].
                        int step = !isFromMemory ? aiBatchTotal * 3 : (ba[4] & 0xFF) | (ba[5] & 0xFF) << 8;
                        int v = 0;
                        int pos = inFrom;
                        while (v < count) {
                            System.gc();
                            byte[] bytes = new byte[copy.length];
                            System.arraycopy(copy, 0, bytes, 0, copy.length);
                            if (plte > 0) {
                                int n = 0;
                                // Overwrites aiBatchTotal RGB triples at the start of the PLTE
                                // data, so the chunk's CRC must then be rewritten.
                                while (n < aiBatchTotal * 3) {
                                    bytes[plte + n] = ba[pos + n];
                                    n++;
                                }
                                writeCrc(bytes, plte);
                            }
                            // For six-variant sprites in GameState.state 5 with nativeData set,
                            // only variant 1 gets an image and the other slots stay null; in every
                            // other case all variants are built.
                            if (im.variantCount != 6 || im.variantCount == 6 && (GameState.state == 5 && im.nativeData != null && (v == 1 || v == 1) || im.nativeData == null || GameState.state != 5)) {
                                im.sheets[v][k] = FontUtil.createImage(bytes, size);
                                System.gc();
                            }
                            v++;
                            pos += step;
                        }
                    }
                    System.gc();
                }
            }
        } catch (Exception e) {
            // Any exception fails the load; images built before it stay in sheets.
            ok = false;
        }
        return ok;
    }

    // Loads the .spr file and locates its chunks; 'b' tags fall back to 4-byte 's' variants.
    private static boolean readChunks(String sPath, Sprite im) {
        boolean ok = false;
        im.data = ResourceIndex.loadBytes(sPath);
        if (im.data != null) {
            int i = 0;
            im.chunkOffsets = new int[10];
            im.entrySizes = new byte[10];
            // Each of the ten tags is looked up by its position in chunkTags, and that position
            // indexes chunkOffsets and entrySizes everywhere else.
            while (i < 10) {
                im.chunkOffsets[i] = findChunk(im.data, chunkTags[i][0], chunkTags[i][1]);
                im.entrySizes[i] = 2;
                // When a 'b' chunk is missing, the 's' tag is tried with 4-byte entries; if both
                // are missing, the offset stays -1.
                if (chunkTags[i][1] == 98 && im.chunkOffsets[i] == -1) {
                    im.chunkOffsets[i] = findChunk(im.data, chunkTags[i][0], (char) 115);
                    im.entrySizes[i] = 4;
                }
                i++;
            }
            ok = true;
            // Byte 4 of chunk 0's data holds the palette count, after the two 16-bit counts that
            // parseIndex reads; without chunk 0, paletteCount keeps its previous value.
            if (im.chunkOffsets[0] > 0) {
                im.paletteCount = im.data[im.chunkOffsets[0] + 4] & 0xFF;
            }
        }
        // Returns false only when the file cannot be loaded; missing chunks are simply left at -1.
        return ok;
    }

    // Builds each frame's first piece index; aliased frames share another frame's pieces.
    private static void parseIndex(Sprite im) {
        // Chunk 0 begins with the frame count and then the alias count, both 16-bit.
        int frameCount = readUnsignedShort(im, im.chunkOffsets[0]);
        int aliasCount = readUnsignedShort(im, im.chunkOffsets[0] + 2);
        im.bankCount = frameCount;
        im.pieceIndex = new short[frameCount];
        int frame = 0;
        int piece = 0;
        int countPos = im.chunkOffsets[1];
        int aliasPos = im.chunkOffsets[2];
        // Alias entries are 4 bytes, target frame then source frame, and must be sorted by target
        // so that the next unmatched one is always at aliasPos; an aliased frame consumes no
        // pieces.
        while (frame < frameCount) {
            if (aliasPos >= im.chunkOffsets[2] + (aliasCount << 2) || readUnsignedShort(im, aliasPos) != frame) {
                im.pieceIndex[frame] = (short) piece;
                piece += im.data[countPos] & 0x1F;
            } else {
                aliasPos += 4;
            }
            frame++;
            countPos++;
        }
        frame = 0;
        aliasPos = im.chunkOffsets[2];
        // Aliased frames then copy their source's first piece. Example: piece counts 3, 2, 4 with
        // alias (1, 0) give frame 0 piece 0 and frame 2 piece 3, after which frame 1 copies 0.
        while (frame < aliasCount) {
            im.pieceIndex[readUnsignedShort(im, aliasPos)] = im.pieceIndex[readUnsignedShort(im, aliasPos + 2)];
            frame++;
            aliasPos += 4;
        }
        // Widths are cached only when chunk 7 exists; getFrameWidth computes them here because
        // cachedWidths is still null at this point.
        if (im.chunkOffsets[7] <= 0) {
            return;
        }
        short[] widths = new short[frameCount];
        for (frame = 0; frame < frameCount; frame++) {
            widths[frame] = (short) im.getFrameWidth(frame);
        }
        im.cachedWidths = widths;
    }
}
