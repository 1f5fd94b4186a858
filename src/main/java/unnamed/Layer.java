/*
 * Holds four shorts. The copy constructor copies each value, and the two-argument constructor sets
 * indices 2 and 3, leaving 0 and 1 at zero.
 */
package unnamed;

public final class Layer {

	public short[] values;

	public Layer(Layer rec) {
		this.values = new short[4];
		this.values[0] = rec.values[0];
		this.values[1] = rec.values[1];
		this.values[2] = rec.values[2];
		this.values[3] = rec.values[3];
	}

	public Layer() {
		this.values = new short[4];
	}

	public Layer(short x, short y) {
		this.values = new short[4];
		this.values[0] = 0;
		this.values[1] = 0;
		this.values[2] = x;
		this.values[3] = y;
	}
}
