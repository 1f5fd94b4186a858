/*
 * Stores text as a short array ending in a zero. Every constructor and copyFrom go through
 * setChars, which copies into a new buffer one slot longer than the given length.
 */
package unnamed;

// Null-terminated short[] string.
public final class ShortString {
    public short[] chars;

    public ShortString() {
        short[] buf = new short[1];
        buf[0] = 0;
        this.setChars(buf, 0);
    }

    public ShortString(short[] src) {
        this.setChars(src, TextConverter.lengthOf(src));
    }

    private void setChars(short[] src, int len) {
        // Keeps the existing array when src is already chars, as in copyFrom(this).
        if (this.chars == src) {
            return;
        }
        this.chars = null;
        short[] buf = new short[len + 1];
        this.chars = buf;
        short[] from = src;
        short[] to = buf;
        int limit = len;
        for (int k = 0; k < limit; k++) {
            to[k + 0] = from[k + 0];
            if (from[k + 0] == 0) break;
        }
        // Forces the terminator even if src has no zero in its first len entries; for src
        // {65,66,0} and len 2, chars becomes {65,66,0}.
        this.chars[this.chars.length - 1] = 0;
    }

    public final ShortString copyFrom(ShortString other) {
        this.setChars(other.chars, TextConverter.lengthOf(other.chars));
        return this;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof ShortString)) {
            return false;
        }
        ShortString other = (ShortString) o;
        ShortString self = this;
        int len = TextConverter.lengthOf(this.chars);
        if (TextConverter.lengthOf(other.chars) != len) {
            return false;
        }
        short[] otherChars = other.chars;
        for (int i = 0; i < len; i++) {
            if (self.chars[i] != otherChars[i]) {
                return false;
            }
        }
        return true;
    }
}
