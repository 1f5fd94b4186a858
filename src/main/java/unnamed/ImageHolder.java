/*
 * Wraps a SpriteImage as content. It can be made blank at a given size, decoded from a byte range,
 * loaded from a resource name, or left empty, and extra starts null.
 */
package unnamed;

public final class ImageHolder
{
    public ImageSource content;
    public GraphicsWrapper extra = null;

    public ImageHolder(final int width, final int height)
    {
        content = new SpriteImage();
        ((SpriteImage) content).initBlank((short) width, (short) height);
    }

    public ImageHolder(final byte[] data, final int offset, final int length)
    {
        content = new SpriteImage();
        ((SpriteImage) content).loadFromBytes(data, offset, length);
    }

    public ImageHolder(final String name)
    {
        content = new SpriteImage(TextConverter.fromString(name));
    }

    public ImageHolder()
    {
        content = new SpriteImage();
    }
}
