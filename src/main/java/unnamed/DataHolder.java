/*
 * Holds a byte array that setData replaces by reference.
 */
package unnamed;

public final class DataHolder {
    public byte[] data;

    public final void setData(final byte[] data) {
        this.data = data;
    }

}
