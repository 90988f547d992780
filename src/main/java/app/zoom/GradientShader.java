/*
 * Holds a mask gradient as a type, a size and a transform matrix, and builds from them a primary
 * and a secondary Android shader of the same shape. Only width, height, matrix and type cross a
 * parcel; the shaders are rebuilt from type and size when read and then given the stored matrix.
 * For NONE there are no shaders.
 */
package app.zoom;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class GradientShader implements Parcelable, Serializable
{
	private static  final String LOG_TAG       = GradientShader.class.getSimpleName();
	private static  final float  CORNER_SCALE  = 0.077f; // adjust radial gradient radius
	private static  final float  XY_SCALE      = 0.555f; // adjust radial gradient radius

	public enum GradientType implements Parcelable
	{
		NONE (0),
		RADIAL (1),
		LINEAR (2);

		/**
		 * Mutable state on a shared enum constant: every holder of the same type sees the same
		 * index.
		 */
		public int	index;

		private GradientType(int nIndex) {
			index = nIndex;
		}

		@Override public int describeContents() {
			return 0;
		}

		/**
		 * Writes the ordinal then index; GradientTypeCreator reads them back in that order.
		 */
		@Override public void writeToParcel(Parcel p, int flags) {
			p.writeInt(ordinal());
			p.writeInt(index);
		}

		public static final GradientTypeCreator	CREATOR	= new GradientTypeCreator();
	}
	
	public  static final Parcelable.Creator<GradientShader> CREATOR = new GradientCreator();
	/**
	 * Not parcelled or serialized; the constructors that take a type rebuild them, and they stay
	 * null for NONE.
	 */
	public transient Shader primaryShader;
	public transient Shader secondaryShader;
	public GradientType     type;
	public ParcelableMatrix matrix = new ParcelableMatrix(new Matrix());
	public int width;
	public int height;

	public GradientShader (Parcel p) {
		width = p.readInt();
		height = p.readInt();
		matrix = p.readParcelable(ParcelableMatrix.class.getClassLoader());
		type = p.readParcelable(GradientType.class.getClassLoader());
		if (type == GradientType.LINEAR) {
			primaryShader = createLinearShader(height);
			secondaryShader = createLinearStroke(height);
		} else if (type == GradientType.RADIAL) {
			primaryShader = createRadialShader(width, height);
			secondaryShader = createRadialStroke(width, height);
		}
		// Pushes the restored matrix into the rebuilt shaders so a parcelled gradient keeps its
		// position, scale and rotation.
		if (primaryShader != null) {
			primaryShader.setLocalMatrix(matrix);
		}
		if (secondaryShader != null) {
			secondaryShader.setLocalMatrix(matrix);
		}
	}

	/**
	 * Starts from an identity matrix; a type other than LINEAR or RADIAL, null included, leaves
	 * both shaders null.
	 */
	public GradientShader (GradientType gradType, int width, int height) {
		type = gradType;
		matrix.reset();
		this.width = width;
		this.height = height;
		if (gradType == GradientType.LINEAR) {
			primaryShader = createLinearShader(height);
			secondaryShader = createLinearStroke(height);
		} else if (gradType == GradientType.RADIAL) {
			primaryShader = createRadialShader(width, height);
			secondaryShader = createRadialStroke(width, height);
		} else {
			primaryShader = null;
			secondaryShader = null;
		}
	}

	/**
	 * Copies the matrix into a new ParcelableMatrix but shares the shader objects, so
	 * applyLocalMatrix on either object changes the transform both draw with.
	 */
	public GradientShader (GradientShader gradientShader) {
		primaryShader = gradientShader.primaryShader;
		secondaryShader = gradientShader.secondaryShader;
		type = gradientShader.type;
		matrix = new ParcelableMatrix(gradientShader.matrix);
		width = gradientShader.width;
		height = gradientShader.height;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel p, int flags) {
		p.writeInt(width);
		p.writeInt(height);
		p.writeParcelable(matrix, flags);
		p.writeParcelable(type, flags);
	}

	/**
	 * Vertical gradient from y 0 to h: opaque at top and bottom, partly transparent near 0.31 and
	 * 0.69, and fully transparent from 0.435 to 0.565 of the height.
	 */
	public static LinearGradient createLinearShader(int h)
	{
		return new LinearGradient(0, 0, 0, h,
				new int[]
		{
			0xFF00FF00, 0xFF00FF00, 0xB300FF00, 0xFF00,
			0xFF00, 0xB300FF00, 0xFF00FF00, 0xFF00FF00
		},
				new float[]
		{
			0f, 0.055555556f, 0.3148148f, 0.4351852f,
			0.5648148f, 0.6851852f, 0.9444444f, 1f
		},
				Shader.TileMode.CLAMP);
	}

	public static RadialGradient createRadialShader(int w, int h)
	{
		float radius = -1;
		if (w > 0 && h > 0)
		{
			radius = (float)Math.sqrt(w * h / 16.0f);
		}
		
		// Centred at (w/2, h/2) with radius min(w, h) * 0.555: for 1000 by 800, centre (500, 400)
		// and radius 444; transparent to a tenth of the radius, half alpha near 0.31, opaque at
		// the edge and, by CLAMP, beyond it.
		return new RadialGradient(w/2, h/2, Math.min(w, h)*XY_SCALE,
				new int[] { 0xFF00, 0xFF00, 0x8000FF00, 0xFF00FF00 }, 
				new float[] { 0f, 0.10309278f, 0.30927834f, 1f },
				Shader.TileMode.CLAMP);
	}
	
	/**
	 * Like the linear fill, but alpha fades only to 0xCC by 0.315 of the height before the fully
	 * transparent band from 0.435 to 0.565.
	 */
	public static LinearGradient createLinearStroke(int h)
	{
		return new LinearGradient(0, 0, 0, h,
				new int[]
		{
			0xFF00FF00, 0xCC00FF00, 0xFF00, 0xFF00,
			0xCC00FF00, 0xFF00FF00
		},
				new float[]
		{
			0f, 0.3148148f, 0.4351852f,
			0.5648148f, 0.6851852f, 1f
		},
				Shader.TileMode.CLAMP);
	}
	
	public static RadialGradient createRadialStroke(int w, int h)
	{
		float radius = 50f * 5f;
		if (w > 0 && h > 0)
		{
			// For 1000 by 800 the radius is sqrt(800000 * 0.077), about 248; a zero or negative
			// size keeps 250. Transparent out to 0.34 of it, opaque from the edge on.
			radius = (float)Math.sqrt(w * h * CORNER_SCALE);
		}
		
		return new RadialGradient(w/2, h/2, radius, 
				new int[] { 0xFF00, 0xFF00, 0xFF00FF00 }, 
				new float[] { 0f, 0.34f, 1f },
				Shader.TileMode.CLAMP);
	}
	
	/**
	 * onTouchEvent calls this after every event that may rewrite matrix, so both shaders draw with
	 * the current transform.
	 */
	public void applyLocalMatrix()
	{
		if (primaryShader != null)
		{
			primaryShader.setLocalMatrix(matrix);
		}
		if (secondaryShader != null)
		{
			secondaryShader.setLocalMatrix(matrix);
		}
	}
}
