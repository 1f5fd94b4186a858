import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Build step for the training courses. Arguments: the assets folder, the folder for generated
 * archive inputs, and the classes folder the game's resources go to.
 *
 * assets/tutorial/script.txt (hex bytes; '#' starts a comment; a line "stage" starts the next
 * stage) becomes the archive entry /tutorial that TutorialRunner reads through ResourceIndex: a
 * header of 13 little-endian int stage lengths, then the stages' opcodes end to end.
 */
public class TutorialAssets {
	static final int STAGES = 13;

	public static void main(String[] args) throws Exception {
		File gen = new File(args[1]);
		gen.mkdirs();
		List<ByteArrayOutputStream> stages = new ArrayList<>();
		int number = 0;
		for (String line : Files.readAllLines(new File(args[0], "tutorial/script.txt").toPath(), StandardCharsets.UTF_8)) {
			number++;
			int hash = line.indexOf('#');
			// The comment is cut before trimming, so "stage # intro" still starts a stage.
			String code = (hash < 0 ? line : line.substring(0, hash)).trim();
			if (code.equals("stage")) {
				stages.add(new ByteArrayOutputStream());
			} else if (!code.isEmpty()) {
				if (stages.isEmpty()) {
					throw new IllegalArgumentException("script.txt:" + number + ": opcodes before the first stage");
				}
				for (String token : code.split("\\s+")) {
					int value = Integer.parseInt(token, 16);
					if (value > 255) {
						throw new IllegalArgumentException("script.txt:" + number + ": not a byte: " + token);
					}
					stages.get(stages.size() - 1).write(value);
				}
			}
		}
		// The header always has thirteen slots, so any other stage count is rejected rather than
		// written.
		if (stages.size() != STAGES) {
			throw new IllegalArgumentException("script.txt: " + stages.size() + " stages, not " + STAGES);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (ByteArrayOutputStream stage : stages) {
			int length = stage.size();
			// Each length goes out little-endian, low byte first: 300 becomes 2C 01 00 00.
			out.write(new byte[] {(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)});
		}
		// Bodies follow in the same order as the header lengths, so a stage's offset is the header
		// size plus the lengths before it.
		for (ByteArrayOutputStream stage : stages) {
			stage.writeTo(out);
		}
		Files.write(new File(gen, "tutorial").toPath(), out.toByteArray());
	}
}
