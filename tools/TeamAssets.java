import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Build step: the team database /teams (Config.romData) from assets/team/teams.txt, written to the
 * gen folder for the archive. Arguments: the assets folder, the folder for generated archive inputs,
 * and the classes folder (unused). Layout (pointers are 16-bit big-endian offsets): byte 0 the league
 * count, a pointer a league to its entry (team count, a pointer a team to its 29-byte record: name
 * and short name text ids, squad pointer, six RGB kit colours, zeros, bytes 27 and 28), then the
 * squads: 18 players of name length, name, flags (8 star player, 2 unavailable), position (0 keeper,
 * 1 defender, 2 midfielder, 3 forward).
 */
public class TeamAssets {
	private static final String[] SYLLABLES = {"ba", "ker", "mo", "ran", "li", "so", "ten", "vo", "da", "mar",
			"ne", "gor", "pi", "les", "tu", "ro", "wen", "ka", "del", "fi", "sto", "nal", "bre", "hu"};
	/**
	 * This is indexed by squad slot; slot 11 is a second keeper.
	 */
	private static final int[] POSITIONS = {0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 0, 1, 1, 2, 2, 3, 3};

	public static void main(String[] args) throws Exception {
		List<List<String[]>> leagues = new ArrayList<>();
		for (String line : Files.readAllLines(new File(args[0], "team/teams.txt").toPath())) {
			String[] f = line.trim().split("\\s+");
			if (f[0].equals("league")) {
				leagues.add(new ArrayList<>());
			} else if (f[0].equals("team")) {
				// A team line needs a league line above it; otherwise get(-1) throws.
				leagues.get(leagues.size() - 1).add(f);
			}
		}
		int teams = 0;
		for (List<String[]> l : leagues) {
			teams += l.size();
		}
		// For example, one league with two teams gives 3 header bytes and 5 entry bytes, so
		// records start at 8 and squads at 8 + 58 = 66.
		int at = 1 + 2 * leagues.size();
		for (List<String[]> l : leagues) {
			at += 1 + 2 * l.size();
		}
		int records = at;
		int squads = records + 29 * teams;
		// 13 bytes a player is an upper bound: up to three 3-letter syllables plus length, flags
		// and position make at most 12. The final copy trims the rest.
		byte[] out = new byte[squads + teams * 18 * 13];
		ByteArrayOutputStream squad = new ByteArrayOutputStream();
		// A fixed seed gives the same names on every build.
		Random random = new Random(7);
		out[0] = (byte) leagues.size();
		int entry = 1 + 2 * leagues.size();
		int record = records;
		for (int l = 0; l < leagues.size(); l++) {
			// put16 keeps only the low 16 bits, so offsets past 65535 wrap.
			put16(out, 1 + 2 * l, entry);
			// The team count is one byte.
			out[entry] = (byte) leagues.get(l).size();
			for (int t = 0; t < leagues.get(l).size(); t++) {
				String[] f = leagues.get(l).get(t);
				put16(out, entry + 1 + 2 * t, record);
				// Fields: f[1] and f[2] are the text ids, f[3] and f[4] are hex bytes 27 and 28,
				// and f[5..10] are the six hex colours.
				put16(out, record, Integer.parseInt(f[1]));
				put16(out, record + 2, Integer.parseInt(f[2]));
				put16(out, record + 4, squads + squad.size());
				for (int k = 0; k < 6; k++) {
					int rgb = Integer.parseInt(f[5 + k], 16);
					out[record + 6 + 3 * k] = (byte) (rgb >> 16);
					out[record + 7 + 3 * k] = (byte) (rgb >> 8);
					out[record + 8 + 3 * k] = (byte) rgb;
				}
				out[record + 27] = (byte) Integer.parseInt(f[3], 16);
				out[record + 28] = (byte) Integer.parseInt(f[4], 16);
				for (int p = 0; p < 18; p++) {
					StringBuilder name = new StringBuilder();
					for (int s = 2 + random.nextInt(2); s > 0; s--) {
						name.append(SYLLABLES[random.nextInt(SYLLABLES.length)]);
					}
					name.setCharAt(0, Character.toUpperCase(name.charAt(0)));
					squad.write(name.length());
					squad.write(name.toString().getBytes("US-ASCII"));
					// Slot 9 is the star player and slot 17 is unavailable.
					squad.write(p == 9 ? 8 : p == 17 ? 2 : 0);
					squad.write(POSITIONS[p]);
				}
				record += 29;
			}
			entry += 1 + 2 * leagues.get(l).size();
		}
		byte[] players = squad.toByteArray();
		System.arraycopy(players, 0, out, squads, players.length);
		new File(args[1]).mkdirs();
		Files.write(new File(args[1], "teams").toPath(), java.util.Arrays.copyOf(out, squads + players.length));
	}

	private static void put16(byte[] b, int at, int v) {
		b[at] = (byte) (v >> 8);
		b[at + 1] = (byte) v;
	}
}
