/*
 * Abstract base for image providers: subclasses set the public width and height fields and return
 * their image from getImage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class ImageSource {
    public short width;
    public short height;

    public ImageSource() {
        new Util();
    }

    public final short getWidth() {
        return this.width;
    }

    public final short getHeight() {
        return this.height;
    }

    public abstract Image getImage();
}
