/*
 * Counts calls to increment in a private static field; the class offers no way to read it.
 */
package unnamed;

public final class Counter {
    private static int count = 0;

    public static void increment() {
        count++;
    }

}
