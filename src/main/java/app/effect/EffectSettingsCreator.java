/*
 * Rebuilds EffectSettings from a Parcel through its Parcel constructor, and makes empty arrays of
 * the asked size.
 */
package app.effect;

import android.os.Parcel;
import android.os.Parcelable;

public final class EffectSettingsCreator implements Parcelable.Creator<EffectSettings> {
	@Override public EffectSettings createFromParcel(Parcel source) {
		return new EffectSettings(source);
	}

	@Override public EffectSettings[] newArray(int size) {
		return new EffectSettings[size];
	}
}
