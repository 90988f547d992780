/*
 * Matrix that crosses a parcel as its nine values, written by writeToParcel as one float array and
 * read back in the same order by the Parcel constructor through MatrixCreator.
 */
package app.zoom;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ParcelableMatrix
		extends Matrix
		implements Serializable, Parcelable
{
	@Override public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags)
	{
		float[] temp = new float[9];
		super.getValues(temp);
		dest.writeFloatArray(temp);
	}

	public static final Parcelable.Creator<ParcelableMatrix> CREATOR = new MatrixCreator();

	public ParcelableMatrix(Parcel source)
	{
		float[] temp = new float[9];
		source.readFloatArray(temp);
		super.setValues(temp);
	}

	public ParcelableMatrix(Matrix src)
	{
		super(src);
	}

	/**
	 * Compares all nine values exactly, so matrices differing only by float rounding count as
	 * unequal.
	 */
	public boolean equalsValues(ParcelableMatrix m)
	{
		float[] a = new float[9];
		float[] b = new float[9];
		getValues(a);
		m.getValues(b);
		for (int i = 0; i < 9; i++)
		{
			if (a[i] != b[i])
			{
				return false;
			}
		}

		return true;
	}
}
