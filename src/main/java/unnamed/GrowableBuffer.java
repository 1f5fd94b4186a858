package unnamed;

// Growable byte buffer - ensureCapacity(N) grows it to N bytes, or by at
// least 32 bytes, keeping the first `length` bytes; copyTo copies them out.
public final class GrowableBuffer {
    public byte[] data = null;
    public int length;
    private int growthStep = 32;

    public final void copyTo(byte[] dest) {
        for (int i = 0; i < length; i++) {
            dest[i] = data[i];
        }
    }

    public final void ensureCapacity(int minCapacity) {
        int current;
        if ((current = this.data == null ? 0 : this.data.length) >= minCapacity) {
            return;
        }
        // Growth is at least 32 bytes, e.g. capacity 40 asked for 50 becomes 72.
        if (minCapacity - current < this.growthStep) {
            minCapacity = current + this.growthStep;
        }
        byte[] grown = new byte[minCapacity];
        // Only the first `length` bytes are copied; anything past that is not kept.
        for (int j = 0; j < this.length; j++) {
            grown[j] = this.data[j];
        }
        this.data = grown;
    }

}
