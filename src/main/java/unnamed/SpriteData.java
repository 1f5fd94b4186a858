package unnamed;

public final class SpriteData {
    public Object source;
    public byte[] pixels;
    public short[] xs;
    public short[] ys;
    public short[] frames;
    public byte[] flags;
    public int[] colors;
    public int count;
    public Object owner;

}
