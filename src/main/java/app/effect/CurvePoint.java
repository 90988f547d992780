package app.effect;

/**
 * One point of a tone curve: input x and output y, both 0..255.
 */
public class CurvePoint {
	public int x;
	public int y;

	/**
	 * No range check: values outside 0..255 are kept as given.
	 */
	public CurvePoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
