package unnamed;

/**
 * Subclasses supply getProperty. Each instance gets its own ShortString.
 */
public abstract class LocalizedText {
	public abstract String getProperty(String name);

	public ShortString text = new ShortString();
}
