package unnamed;

/**
 * Public fields for one font: image, header, glyph positions, widths, metrics, glyph data and
 * pixels.
 */
public final class FontData {
    public Object image;
    public byte[] header;
    public short[] positions;
    public short[] widths;
    public short[] metrics;
    public byte[] glyphData;
    public int[] pixels;
    public int extraInt;
    public Object snapshot;

}
