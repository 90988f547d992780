/*
 * Parcelable creator that rebuilds GradientShader objects through their Parcel constructor and
 * allocates GradientShader arrays.
 */
package app.zoom;

import android.os.Parcel;
import android.os.Parcelable;

public final class GradientCreator
		implements Parcelable.Creator
{
	@Override public Object createFromParcel(Parcel p)
	{
		return new GradientShader(p);
	}

	@Override public Object[] newArray(int num)
	{
		return new GradientShader[num];
	}
}
