/*
 * A string stored as bytes in one of two layouts, chosen by the low 6 bits of encoding. Layout 0
 * holds two bytes per char, high byte first. Any other layout holds one byte per char, and chars
 * above 127 pass through Codec's encodeChar and decodeChar. Bit 0x80 marks the string as mutable,
 * and append, setCharAt and setLength do nothing without it. Text begins at offset within chars,
 * and conversions between layouts go through Codec.convert.
 */
package unnamed;

public final class CompactString {

    public byte[] chars;
    public int length;
    public int capacity;
    public byte encoding; // Low 6 bits: 0 = two bytes per char; 0x80 = mutable
    public int offset;
    private byte[] digitBuffer;

    public CompactString() {
        this.length = 0;
        this.capacity = 0;
        this.encoding = 0;
        this.offset = 0;
    }

    public CompactString(final int capacity, final int uwcFlag) {
        // Sets 0x80 so this string accepts edits, and puts uwcFlag in the low bits. A flag of 0
        // picks the two-byte layout, so a capacity of 10 allocates 20 bytes.
        this.encoding = (byte)(uwcFlag | 0x80 | 0x40);
        this.chars = new byte[(uwcFlag == 0) ? (capacity << 1) : capacity];
        this.capacity = capacity;
        this.offset = 0;
        this.length = 0;
    }

    public CompactString(final String string) {
        this.length = 0;
        this.capacity = 0;
        this.encoding = 0;
        this.offset = 0;
        this.offset = 0;
        this.length = string.length();
        this.capacity = this.length;
        // 65 is 0x40 with layout 1: one byte per char and no 0x80 bit, so the append methods
        // return this string unchanged.
        this.encoding = 65;
        int i = 0;
        this.chars = new byte[this.capacity];
        while (i < this.chars.length) {
            this.chars[i] = 0;
            ++i;
        }
        for (i = 0; i < this.length; ++i) {
            // Keeps only the low 8 bits of each char, with no Codec encoding.
            this.chars[i] = (byte)string.charAt(i);
        }
    }

    public CompactString(final char[] array, final int length) {
        this.length = 0;
        this.capacity = 0;
        this.encoding = 0;
        this.offset = 0;
        this.offset = 0;
        this.length = length;
        this.capacity = 2 * this.length;
        // 64 is 0x40 with layout 0: two bytes per char, and not mutable.
        this.encoding = 64;
        int i = 0;
        this.chars = new byte[this.capacity];
        while (i < this.chars.length) {
            this.chars[i] = 0;
            ++i;
        }
        for (i = 0; i < length; ++i) {
            final int n = i << 1;
            // Stores each char high byte first, so 'A' (0x0041) becomes the bytes 0x00 and 0x41.
            this.chars[n] = (byte)(array[i] >> 8);
            this.chars[n + 1] = (byte)array[i];
        }
    }

    private boolean isMutable() {
        return (this.encoding & 0x80) != 0x0;
    }

    public final CompactString append(final CompactString compactString) {
        if (this.isMutable()) {
            final byte b = (byte)(this.encoding & 0x3F);
            final byte b2 = (byte)(compactString.encoding & 0x3F);
            // The copy happens only when the layouts match, the source uses layout 1, or this
            // string uses the two-byte layout; any other pair appends nothing.
            if (b2 == b || b2 == 1 || b == 0) {
                final int n = this.offset;
                // Turns the char length into a byte position: twice the length in the two-byte
                // layout.
                final int n2 = (b == 0) ? (this.length << 1) : this.length;
                final Codec instance = Codec.getInstance();
                final byte[] chars = compactString.chars;
                final int offset = compactString.offset;
                final byte[] chars2 = this.chars;
                final int n3 = n + n2;
                // The caller must make sure chars has room past the current end. Codec rewrites
                // the source bytes into this string's layout.
                instance.convert(chars, offset, chars2, n3, (short)compactString.length, b2, b);
                this.length += compactString.length;
            }
        }
        return this;
    }

    public final CompactString append(final String string) {
        if (this.isMutable()) {
            final int length = string.length();
            final int length2 = this.length;
            this.length += length;
            // Each char goes in at the old end, position length2 + i, through setCharAt so it is
            // encoded.
            for (int i = 0; i < length; ++i) {
                this.setCharAt(length2 + i, string.charAt(i));
            }
        }
        return this;
    }

    public final CompactString append(int n) {
        if (!this.isMutable()) {
            return this;
        }
        if (this.digitBuffer == null) {
            // Eleven bytes hold the ten digits of any int plus a minus sign.
            this.digitBuffer = new byte[11];
        }
        int n2 = 10;
        int i = 10;
        // Widened to long so that negating Integer.MIN_VALUE does not overflow.
        long n3 = n;
        if (n < 0) {
            n3 = -n3;
        }
        // Writes the digits right to left and leaves n2 at the leftmost nonzero one. For -305,
        // "305" fills slots 8 to 10 and n2 is 8. The sign then goes in slot 7, and 4 chars are
        // appended. For 0, n2 stays 10 and a single "0" is written.
        while (i >= 0) {
            this.digitBuffer[i] = (byte)(n3 % 10L | 0x30L);
            n3 /= 10L;
            if (this.digitBuffer[i] != 48) {
                n2 = i;
            }
            --i;
        }
        if (n < 0) {
            n2 = n2 - 1;
            this.digitBuffer[n2] = 45;
        }
        n = (11 - n2);
        final byte b2 = (byte)(this.encoding & 0x3F);
        final int n4 = (b2 == 0) ? (this.length << 1) : this.length;
        // Digits are ASCII, so they are converted from layout 1 into this string's layout.
        Codec.getInstance().convert(this.digitBuffer, n2, this.chars, this.offset + n4, (short)n, 1, b2);
        this.length += n;
        return this;
    }

    public final void setCharAt(int n, final char c) {
        if (this.isMutable()) {
            final byte b = (byte)(this.encoding & 0x3F);
            short n2 = (short)c;
            // The two-byte layout stores the raw 16-bit value; only one-byte layouts encode chars
            // above 127.
            if (c > 127 && b != 0) {
                n2 = Codec.getInstance().encodeChar(n2);
            }
            final int n3 = b;
            // The char index becomes a byte index: doubled for two bytes per char, then shifted by
            // offset.
            n *= ((n3 == 0) ? 2 : 1);
            n += this.offset;
            if (n3 == 0) {
                this.chars[n++] = (byte)(n2 >> 8);
            }
            this.chars[n] = (byte)n2;
        }
    }

    public final short charAt(final int n) {
        if ((this.encoding & 0x3F) == 0) {
            final int i = this.offset + (n << 1);
            // Each byte is masked with 0xFF so that sign extension does not spoil the high or low
            // half.
            return (short)((this.chars[i] & 0xFF) << 8 | (this.chars[i + 1] & 0xFF));
        }
        // Returns the stored byte as 0 to 255 without decoding it; toString does the decoding.
        return (short)(this.chars[this.offset + n] & 0xFF);
    }

    public final void setLength(final int length) {
        if (this.isMutable()) {
            // Changes only the logical length and keeps the bytes beyond it.
            this.length = length;
        }
    }

    public final String toString() {
        final StringBuffer sb2 = new StringBuffer(this.length);
        final StringBuffer sb3 = sb2;
        for (int i = 0; i < this.length; ++i) {
            short n;
            // Values above 127 are decoded through Codec only in one-byte layouts.
            final char c = ((n = this.charAt(i)) <= 127 || (this.encoding & 0x3F) == 0) ? ((char)n) : ((char)Codec.getInstance().decodeChar(n));
            sb3.append(c);
        }
        return sb2.toString();
    }

    /**
     * Returns a new copy of this string, joined with an empty one, with offset 0 and capacity
     * equal to its length. The copy lacks 0x80, so the append methods and setCharAt do nothing to
     * it.
     */
    public final CompactString concat() {
        final CompactString compactString = new CompactString("");

        final CompactString compactString2 = this;

        final byte b2 = (byte)(compactString2.encoding & 0x3F);
        final byte b3 = (byte)(compactString.encoding & 0x3F);

        final CompactString cs = new CompactString();
        cs.length = compactString2.length + compactString.length;
        cs.capacity = cs.length;
        cs.offset = 0;
        // The empty string built above uses layout 1, so this test always keeps this string's
        // layout.
        if (b2 == b3 || b3 == 1) {
            cs.encoding = b2;
        }
        else {
            cs.encoding = 0;
        }
        final byte b4 = cs.encoding;
        cs.chars = new byte[(b4 == 0) ? (cs.length << 1) : cs.length];

        // The return value of convert is used as the write position for the second part.
        final int n2 = Codec.getInstance().convert(compactString2.chars, compactString2.offset, cs.chars, 0, (short)compactString2.length, b2, b4);
        Codec.getInstance().convert(compactString.chars, compactString.offset, cs.chars, n2, (short)compactString.length, b3, b4);
        cs.encoding |= 0x40;
        return cs;
    }

}
