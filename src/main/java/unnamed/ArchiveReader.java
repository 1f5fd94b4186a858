package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ArchiveReader extends InputStream {

	/**
	 * Set once processIndex returns, even when an IOException cut the index short, so the index is
	 * parsed at most once.
	 */
	private static boolean isLoaded;
	/**
	 * Per data file, a boundary entry id. mapGlobalIndex picks the file whose value is at or above
	 * g while the previous one is below g.
	 */
	private static int[] baseEntryIndex;
	/**
	 * Per data file, entriesPerTable+1 values. Only column 0 is read, as the end position of an
	 * entry equal to the file's base id.
	 */
	private static int[][] blockMap;
	private static int chunkTablesLength;
	private static boolean[][] chunkPresent;
	/**
	 * Start position of each entry, indexed by the global entry id.
	 */
	private static int[] chunkIndices;
	/**
	 * Per chunk table, one value for each set bit of its mask, in bit order.
	 */
	private static int[][] chunkTables;
	private static int indexEntryCount;
	private static int entriesPerTable;

	static {
		byte[] marker = { 80, 76, 84, 69 };
	}

	// Reads an integer of byteCount bytes, little-endian.
	private static int readInt(InputStream stream, int byteCount) throws IOException {
		int value = 0;
		int bits = byteCount << 3;
		for (int shift = 0; shift < bits; shift += 8) {
			value |= (stream.read() & 0xff) << shift;
		}
		return value;
	}

	// Reads the /index table.
	private static void processIndex() {
		InputStream indexStream = SDKMIDlet.instance2.getClass().getResourceAsStream("/index");
		try {
			// The leading byte is read only to step past it.
			ArchiveReader.readInt(indexStream, 1);
			indexEntryCount = ArchiveReader.readInt(indexStream, 2);
			int bytesPerEntry = ArchiveReader.readInt(indexStream, 1);
			entriesPerTable = ArchiveReader.readInt(indexStream, 1);

			int tbl = indexEntryCount;
			int cnt = entriesPerTable;
			baseEntryIndex = new int[tbl];
			blockMap = new int[tbl][cnt + 1];
			for (int y = 0; y < tbl; y++) {
				baseEntryIndex[y] = ArchiveReader.readInt(indexStream, 2);
				for (int eIdx = 0; eIdx < (cnt + 1); eIdx++) {
					blockMap[y][eIdx] = ArchiveReader.readInt(indexStream, bytesPerEntry);
				}
				// One more value per file is read and dropped, to keep the stream aligned.
				ArchiveReader.readInt(indexStream, bytesPerEntry);
			}
			int n = ArchiveReader.readInt(indexStream, 2);
			chunkTablesLength = n;
			// Bytes needed for a mask of cnt bits, rounded up: cnt 10 gives 2.
			int chunkSize = (cnt / 8);
			if ((cnt % 8) > 0)
				chunkSize++;
			chunkPresent = new boolean[n][cnt];
			chunkIndices = new int[n];
			chunkTables = new int[n][];
			for (int i = 0; i < n; i++) {
				int bits = ArchiveReader.readInt(indexStream, chunkSize);
				int chunksInTable = 0;
				for (int j = 0; j < cnt; j++) {
					chunkPresent[i][j] = ((bits & (1 << j)) != 0 ? true : false);
					if (chunkPresent[i][j]) {
						chunksInTable++;
					}
				}
				chunkIndices[i] = ArchiveReader.readInt(indexStream, bytesPerEntry);
				chunkTables[i] = new int[chunksInTable];
				int k = 0;
				for (int j = 0; j < cnt; j++) {
					if (chunkPresent[i][j]) {
						chunkTables[i][k++] = ArchiveReader.readInt(indexStream, bytesPerEntry);
					}
				}
			}
		} catch (IOException ex) {
		} finally {
			try {
				indexStream.close();
			} catch (Exception ex) {
			}
		}
		isLoaded = true;
	}

	private String entryName;
	private InputStream stream;
	private int size;
	private int offset;
	private int indexInSelectedTable;
	private int sourceIndex;

	public ArchiveReader(int i) throws IOException {
		if (!isLoaded) {
			processIndex();
		}
		int[] entry = mapGlobalIndex(i);
		sourceIndex = entry[0];
		offset = entry[1];
		size = entry[2];
		indexInSelectedTable = entry[3];
		entryName = "/df" + sourceIndex + "_" + indexInSelectedTable;
		// Reuse needs the same file and entry, with the parked position not past the new offset.
		// Example: parked at 500 and asked for 800 skips 300.
		if ((cachedStream == null) || (sourceIndex != cachedTable) || (indexInSelectedTable != cachedIndexInTable)
				|| (cachedOffset > offset)) {
			stream = SDKMIDlet.instance2.getClass().getResourceAsStream(entryName);
			if (offset > 0) {
				stream.skip(offset);
			}
		} else {
			// Reuses the stream kept when the last reader closed.
			stream = cachedStream;
			cachedStream = null;
			stream.skip(offset - cachedOffset);
		}
		// Count of bytes consumed from this entry; every bound check uses it.
		next = 0;
	}

	/**
	 * The -1 values and a null stream mean nothing is parked.
	 */
	private static int cachedOffset = -1;
	private static int cachedTable = -1;
	private static int cachedIndexInTable = -1;
	private static InputStream cachedStream;

	/**
	 * This reader's own stream stays open for reuse. Only a different, previously parked stream is
	 * closed.
	 */
	public void close() throws IOException {
		if (cachedStream != null && cachedStream != stream) {
			cachedStream.close();
		}
		cachedStream = stream;
		cachedTable = sourceIndex;
		// Records where the stream now sits: offset 100 after reading 40 bytes parks at 140.
		cachedOffset = offset + next;
		cachedIndexInTable = indexInSelectedTable;
	}

	public int read() throws IOException {
		if (next >= size) {
			return -1;
		}
		next++;
		return stream.read();
	}

	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	// Finds the file, offset and length of an entry.
	private static int[] mapGlobalIndex(int g) {
		int position = chunkIndices[g];
		int[] bases = baseEntryIndex;
		int i = 0;
		// Finds the first j>0 with bases[j-1] < g <= bases[j]. With bases {0,10,20}, g=15 gives
		// i=2 and g=10 gives i=1. With no match, i stays 0.
		for (int j = 0; j < indexEntryCount; j++) {
			if (bases[j] >= g && j > 0) {
				if (bases[j - 1] < g) {
					i = j;
					break;
				}
			}
		}

		int length = 0;
		// An entry equal to its file's base ends at blockMap[i][0]. Others end where entry g+1
		// starts. When g+1 reaches the table length, the length stays 0.
		if (g == bases[i]) {
			length = blockMap[i][0] - position;
		} else if (g + 1 < chunkTablesLength) {
			length = chunkIndices[g + 1] - position;
		}
		return new int[] { i, position, length, 0 };
	}

	/**
	 * Clamps to what remains: size 100, next 90 and length 50 read at most 10 bytes.
	 */
	public int read(byte[] p, int position, int length) throws IOException {
		if (next >= size) {
			return -1;
		}
		int count = length;
		if (next + length > size) {
			count = size - next;
		}
		if ((count = stream.read(p, position, count)) != -1) {
			next += count;
		}
		return count;
	}

	/**
	 * Not clamped to size, so next can pass size, after which read returns -1.
	 */
	public long skip(long toSkip) throws IOException {
		long actualSkipped = stream.skip(toSkip);
		if (actualSkipped > 0) {
			next += actualSkipped;
		}
		return actualSkipped;
	}

	public void reset() throws IOException {
		// Rewinds by reopening the resource and skipping to the entry start; a stream kept for the
		// next reader stays open.
		if (stream != cachedStream) {
			stream.close();
		}
		stream = SDKMIDlet.instance2.getClass().getResourceAsStream(entryName);
		stream.skip(offset);
		next = 0;
	}

	public int available() {
		return size - next;
	}

	public static byte[] readEntry(int id) {
		try {
			ArchiveReader reader = new ArchiveReader(id);
			// Returns null on IOException, or when the entry ends short.
			byte[] data = new byte[reader.size];
			new DataInputStream(reader).readFully(data);
			reader.close();
			return data;
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * An empty path makes charAt throw. The catch passes it on unchanged.
	 */
	public static byte[] readResourceBytes(String path) {
		try {
			if (path.charAt(0) == '/') {
				path = path.substring(1);
			}
		} catch (Exception ex) {
		}
		return ResourceReader.readResource(path);
	}

	/**
	 * Catching Throwable makes any failure, including one in ImageHolder, return null.
	 */
	public static ImageHolder readImage(int id) {
		try {
			ArchiveReader reader = new ArchiveReader(id);
			byte[] data = new byte[reader.size];
			new DataInputStream(reader).readFully(data);
			ImageHolder holder = new ImageHolder(data, 0, data.length);
			reader.close();
			return holder;
		} catch (Throwable ex) {
			return null;
		}
	}

	public final int length() {
		return size;
	}

	/**
	 * Each of the four read() calls counts against size. The bytes combine little-endian.
	 */
	public final int readInt() throws IOException {
		return this.read() | this.read() << 8 | this.read() << 16 | this.read() << 24;
	}

	public final short readShort() throws IOException {
		return (short) (this.read() & 0xff | (this.read() & 0xff) << 8);
	}

	private int next = 0;
}
