package app.zoom;

import android.os.Parcel;
import android.os.Parcelable;

import app.zoom.GradientShader.GradientType;

public final class GradientTypeCreator
        implements Parcelable.Creator
{
	/**
	 * Reads the ordinal then index, matching GradientType.writeToParcel; an ordinal outside the
	 * enum's range throws.
	 */
	@Override public Object createFromParcel(Parcel p)
	{
		GradientType result = GradientType.values()[p.readInt()];
		// index is a field on the shared enum constant, so setting it here changes that constant
		// everywhere in the process.
		result.index = p.readInt();
		return result;
	}
	
	@Override public Object[] newArray(int size)
	{
		return new GradientType[size];
	}
}
