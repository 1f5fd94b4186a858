/*
 * Holds a platform Image and copies its width and height into the inherited fields whenever an
 * image gets created.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteImage extends ImageSource
{
    private Image image;

    public SpriteImage()
    {
    }

    public SpriteImage(final ShortString name)
    {
        String s = new String(TextConverter.toJavaString(name));

        // Resource names get a leading slash, so "a.png" loads as "/a.png".
        if (s.charAt(0) != '/')
            s = "/" + s;

        try
        {
            image = Image.createImage(s);
        }
        catch (final Exception ignored)
        {
        }

        // Load failures are swallowed, so for a missing resource the image stays null and the size
        // fields are not set.
        if (image != null)
        {
            width = (short) image.getWidth();
            height = (short) image.getHeight();
        }
    }

    public final void initBlank(final short width, final short height)
    {
        image = Image.createImage(width, height);
        this.width = width;
        this.height = height;
    }

    public final void loadFromBytes(final byte[] data, final int offset, final int length)
    {
        image = javax.microedition.lcdui.Image.createImage(data, offset, length);
        width = (short) image.getWidth();
        height = (short) image.getHeight();
    }

    @Override
    public final Image getImage()
    {
        return image;
    }
}
