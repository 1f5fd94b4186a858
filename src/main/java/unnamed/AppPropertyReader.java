package unnamed;

public final class AppPropertyReader extends LocalizedText {

    // Reads a MIDlet property, or "NULL" when it is missing.
    public final String getProperty(String name) {
        String value = null;
        try {
            // Any lookup exception is treated the same as a missing property.
            value = GameMidlet.instance.getAppProperty(name);
        } catch (Exception _ex) {
        }

        if (value == null) {
            // Callers receive the literal text NULL, never null.
            value = "NULL";
        }
        return value;
    }
}
