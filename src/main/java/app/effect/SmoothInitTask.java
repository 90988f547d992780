package app.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalia.lyrebirdlibrary.HdrLightHelper;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One tone-curve filter read from a Photoshop .acv file: table 0 is the composite curve, 1-3 red,
 * green and blue. As in Photoshop, each channel goes through its own curve first, then the
 * composite.
 */
public class SmoothInitTask {
	private final int[][] tables = new int[4][256];

	public static SmoothInitTask create(Context context, int rawId) {
		SmoothInitTask task = new SmoothInitTask();
		// Every table starts as identity, so a curve the file lacks leaves its channel unchanged.
		for (int[] table : task.tables) {
			for (int i = 0; i < 256; i++) {
				table[i] = i;
			}
		}
		// Big-endian shorts: version, curve count, then per curve a point count and (output, input)
		// pairs; curves past the fourth are not used.
		try (DataInputStream in = new DataInputStream(context.getResources().openRawResource(rawId))) {
			// The version is read only to skip it, never checked.
			in.readShort();
			// readShort is signed, so a zero or negative count reads no curves and all tables stay
			// identity.
			int count = in.readShort();
			for (int c = 0; c < count && c < 4; c++) {
				CurvePoint[] points = new CurvePoint[in.readShort()];
				for (int p = 0; p < points.length; p++) {
					// The file stores output before input, so y has to be read before x.
					int y = in.readShort();
					points[p] = new CurvePoint(in.readShort(), y);
				}
				HdrLightHelper.fillValue(points, task.tables[c]);
			}
		} catch (IOException e) {
			// A missing or short resource fails the whole filter instead of giving a partial one.
			throw new RuntimeException(e);
		}
		return task;
	}

	public Bitmap apply(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] all = tables[0];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// The channel curve goes first, then the composite on its result: a red of 100 becomes
			// all[tables[1][100]].
			int r = all[tables[1][(c >> 16) & 0xFF]];
			int g = all[tables[2][(c >> 8) & 0xFF]];
			int b = all[tables[3][c & 0xFF]];
			// Alpha is carried over untouched.
			pixels[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
