package unnamed;

import java.util.Vector;

/**
 * A fixed-size area holding text widgets; subclasses receive its paint, widget and link callbacks.
 */
public abstract class Container {
	protected final int width;
	protected final int height;
	protected final Vector widgets = new Vector();

	public Container(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void paint(GraphicsWrapper g) {
	}

	public void add(CompactString widget) {
		widgets.addElement(widget);
	}

	public void remove(CompactString widget) {
		// removeElement drops only the first widget equal to the argument; a widget added twice
		// stays once, and one not held is ignored.
		widgets.removeElement(widget);
	}

	// Follows the link widget at index: its text is the address handed to onLink.
	public void open(int index) {
		// An index outside 0..size-1 throws instead of calling onLink.
		onLink(widgets.elementAt(index).toString());
	}

	protected abstract void onEvent(GraphicsWrapper event);

	protected abstract void onRecordRead(CompactString input);

	protected abstract void onRecordWrite(CompactString output);

	protected abstract void onLink(String url);
}
