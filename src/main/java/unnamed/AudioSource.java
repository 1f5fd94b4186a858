package unnamed;

public final class AudioSource {

	public MediaSource source;
	public int entryId;

	public AudioSource() {
	}

	/**
	 * The MIME type is chosen from the first byte of data only; unmatched bytes keep "Undefined".
	 * entryId is the archive entry id.
	 */
	public AudioSource(byte[] data, int entryId) {
		this.entryId = entryId;
		DataHolder holder = new DataHolder();
		holder.setData(data);
		String mime = new String("Undefined");

		// Detects the MIME type.
		switch (data[0]) {
		case -1:
		case 73: // MP3 with ID3 tags
			mime = "audio/mpeg";
			break;
		case 35:
			mime = "audio/amr";
			break;
		case 77:
			mime = "audio/midi";
			break;
		case 82:
			mime = "audio/x-wav";
			break;
		default:
			break;
		}

		source = new MediaSource(holder, mime);
	}
}
