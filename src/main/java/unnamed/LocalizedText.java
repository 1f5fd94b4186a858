package unnamed;

/**
 * Subclasses supply format. Each instance gets its own ShortString.
 */
public abstract class LocalizedText {
	public abstract String format(String text);

	public ShortString text = new ShortString();
}
