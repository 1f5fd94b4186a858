import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * Build step: turns each note list assets/sound/NAME.txt into a one-track Standard MIDI File
 * GEN/NAME.mid, which Pack puts into the archive as "/NAME.mid". A list holds tokens NOTE:EIGHTHS
 * (MIDI note number, or "-" for a rest; length in eighth notes, 120 beats a minute, piano);
 * text after '#' is a comment. Arguments: the assets folder, the folder for generated archive
 * inputs, and the classes folder the game's resources go to.
 */
public class SoundAssets {
	public static void main(String[] args) throws Exception {
		File gen = new File(args[1]);
		gen.mkdirs();
		// A missing sound folder writes nothing.
		File[] lists = new File(args[0], "sound").listFiles();
		if (lists == null) {
			return;
		}
		for (File list : lists) {
			String name = list.getName();
			if (name.endsWith(".txt")) {
				byte[] midi = midi(new String(Files.readAllBytes(list.toPath()), "UTF-8"));
				Files.write(new File(gen, name.substring(0, name.length() - 4) + ".mid").toPath(), midi);
			}
		}
	}

	static byte[] midi(String notes) {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		// Tempo 500000 us a quarter note (120 a minute), then program 0 on channel 0.
		track.writeBytes(new byte[] { 0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xC0, 0 });
		int rest = 0;
		for (String line : notes.split("\n")) {
			// The comment is stripped before splitting; a blank line gives one empty token, which
			// is skipped.
			for (String token : line.replaceAll("#.*", "").trim().split("\\s+")) {
				if (token.isEmpty()) {
					continue;
				}
				String[] part = token.split(":");
				// 48 ticks an eighth note (division 96 a quarter).
				int ticks = 48 * Integer.parseInt(part[1]);
				if (part[0].equals("-")) {
					// Rests add up into the delta before the next note.
					rest += ticks;
					continue;
				}
				int note = Integer.parseInt(part[0]);
				delta(track, rest);
				// Note on at velocity 100; the note off follows after the note's ticks.
				track.writeBytes(new byte[] { (byte) 0x90, (byte) note, 100 });
				delta(track, ticks);
				track.writeBytes(new byte[] { (byte) 0x80, (byte) note, 64 });
				rest = 0;
			}
		}
		// A trailing rest becomes the delta before End of Track, so the file keeps its length.
		delta(track, rest);
		track.writeBytes(new byte[] { (byte) 0xFF, 0x2F, 0 });
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		// Header: format 0, one track, 96 ticks a quarter note.
		file.writeBytes(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k' });
		int n = track.size();
		file.writeBytes(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		file.writeBytes(track.toByteArray());
		return file.toByteArray();
	}

	// Variable-length delta time: 7 bits a byte, high bit set on all but the last.
	static void delta(ByteArrayOutputStream out, int ticks) {
		// This starts at the highest non-zero 7-bit group, so up to 4 bytes are written. For
		// example, 200 gives 0x81 0x48, and 0 gives a single 0.
		int shift = 21;
		while (shift > 0 && (ticks >> shift) == 0) {
			shift -= 7;
		}
		for (; shift > 0; shift -= 7) {
			out.write(0x80 | ((ticks >> shift) & 0x7F));
		}
		out.write(ticks & 0x7F);
	}
}
