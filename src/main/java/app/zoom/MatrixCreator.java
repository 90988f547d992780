/*
 * Parcelable creator that rebuilds ParcelableMatrix objects from their nine parcelled values and
 * allocates ParcelableMatrix arrays.
 */
package app.zoom;

import android.os.Parcel;
import android.os.Parcelable;

public final class MatrixCreator
        implements Parcelable.Creator
{
	@Override public Object createFromParcel(Parcel source)
	{
		return new ParcelableMatrix(source);
	}
	
	@Override public Object[] newArray(int size)
	{
		return new ParcelableMatrix[size];
	}
}
