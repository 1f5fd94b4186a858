package unnamed;

public final class ArrayUtil {
    // Copies length bytes from source into dest
    public static void copy(final byte[] dest, final int destOffset, final byte[] source, final int sourceOffset,
            final int length) {
        // The arguments are in dest-first order, the reverse of System.arraycopy.
        System.arraycopy(source, sourceOffset, dest, destOffset, length);
    }
}
