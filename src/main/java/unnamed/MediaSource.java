/*
 * Wraps a SoundPlayer. The second constructor also sets its MIME type and data.
 */
package unnamed;

public final class MediaSource {
	public SoundPlayer clip;

	public MediaSource() {
		this.clip = new SoundPlayer();
	}

	public MediaSource(DataHolder data, String type) {
		clip = new SoundPlayer();
		clip.mimeType = type;
		clip.data = data;
	}
}
