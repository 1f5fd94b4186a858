/*
 * Forwards Container callbacks to the owning Screen. Events paint it, read records are added to it
 * as widgets, written records are removed from it, and links open through the static
 * Screen.openUrl.
 */
package unnamed;

final class BrowserBridge extends Container {
    private final Screen owner; // Reference to Screen

    public BrowserBridge(final Screen owner, final int length, final int sizeOfBlock) {
        // The length and block size go unchanged to Container; this class adds only the owner
        // reference.
        super(length, sizeOfBlock);
        this.owner = owner;
    }

    protected final void onEvent(final GraphicsWrapper event) {
        this.owner.paint(event);
    }

    protected final void onRecordRead(final CompactString input) {
        this.owner.addWidget(input);
    }

    protected final void onRecordWrite(final CompactString output) {
        this.owner.removeWidget(output);
    }

    protected final void onLink(final String string) {
        Screen.openUrl(string);
    }
}
