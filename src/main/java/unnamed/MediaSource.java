package unnamed;

public final class MediaSource {
	public SoundPlayer metadata;

	public MediaSource() {
		this.metadata = new SoundPlayer();
	}

	/**
	 * The type and holder are stored directly on a new SoundPlayer. The no-arg constructor leaves
	 * both unset.
	 */
	public MediaSource(DataHolder data, String type) {
		metadata = new SoundPlayer();
		metadata.mimeType = type;
		metadata.data = data;
	}
}
