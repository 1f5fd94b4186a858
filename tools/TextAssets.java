import java.io.File;

/**
 * Build step (placeholder until written). Arguments: the assets folder, the folder for generated
 * archive inputs, and the classes folder the game's resources go to.
 */
public class TextAssets {
	public static void main(String[] args) throws Exception {
		new File(args[1]).mkdirs();
	}
}
