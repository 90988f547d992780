/*
 * Holds one set of image adjustment values plus an optional gradient. These settings can be sent
 * through a Parcel, deep-copied, reset to defaults, and compared with a fresh default to see
 * whether anything was changed. Each no-argument construction takes a uid from a shared counter,
 * while parceling and copyFrom carry the existing uid across instead of drawing a new one.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order, or
 * values land in the wrong fields.
 */
package app.effect;

import android.os.Parcel;
import android.os.Parcelable;

import app.zoom.GradientShader;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public class EffectSettings implements Serializable, Parcelable{
	private static final String TAG = EffectSettings.class.getSimpleName();
	/**
	 * Shared across all instances, so every no-argument construction takes the next value,
	 * including the throwaway default built inside isModified.
	 */
	public static AtomicInteger idCounter = new AtomicInteger();

	public int offsetX;
	public int offsetY;
	public int shift;
	public int strength;
	public int angle;
	public int radius;
	public int intensity;
	public int feather;

	public int sharpness;
	public float saturation;
	public float exposure;
	public float vignette;
	public int uid;
	public int depth;

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor exactly: depth comes right after radius,
	 * order sits between feather and vignette, and the gradient is written last.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(offsetX);
		dest.writeInt(offsetY);
		dest.writeInt(shift);
		dest.writeInt(strength);
		dest.writeInt(angle);

		dest.writeInt(radius);
		dest.writeInt(depth);
		dest.writeInt(intensity);
		dest.writeInt(feather);

		dest.writeInt(order);

		dest.writeFloat(vignette);
		dest.writeInt(sharpness);

		dest.writeFloat(saturation);
		dest.writeFloat(exposure);

		dest.writeInt(uid);

		dest.writeParcelable(effect, flags);
	}

	public static final Parcelable.Creator<EffectSettings> CREATOR = new EffectSettingsCreator();

	public float getStrength() {
		// Scales strength so that the default of 50 gives 1.0; for example, 25 gives 0.5 and 100
		// gives 2.0.
		return strength / 50f;
	}

	public void reset() {
		offsetX = 0;
		offsetY = 0;
		shift = 0;
		strength = 50;
		angle = 0;

		radius = 0;
		depth = 0;
		intensity = 0;
		feather = 0;
		vignette = 0f;
		sharpness = 0;

		saturation = 0f;
		exposure = 0f;
		// The gradient is dropped, as a fresh default has none, so isModified() is false again; uid
		// and order are left alone.
		effect = null;
	}

	public int getAngle() {
		return angle;
	}

	public int getNegatedShift() {
		return -shift;
	}

	/**
	 * Copies every field, uid and order included, so the copy reports the same uid. The gradient
	 * gets a new GradientShader built from the source's instead of sharing the reference, and a
	 * null gradient stays null.
	 */
	public void copyFrom(EffectSettings src) {
		this.offsetX = src.offsetX;
		this.shift = src.shift;
		this.offsetY = src.offsetY;
		this.strength = src.strength;
		this.angle = src.angle;

		this.radius = src.radius;
		this.depth = src.depth;
		this.intensity = src.intensity;
		this.feather = src.feather;
		this.vignette = src.vignette;
		this.sharpness = src.sharpness;
		this.saturation = src.saturation;
		this.exposure = src.exposure;
		this.order = src.order;
		this.uid = src.uid;

		if (src.effect != null) {
			this.effect = new GradientShader(src.effect);
		} else {
			this.effect = null;
		}
	}

	/**
	 * Reads in the same order that writeToParcel writes; the gradient is read with
	 * GradientShader's class loader.
	 */
	public EffectSettings(Parcel source) {
		offsetX = source.readInt();
		offsetY = source.readInt();
		shift = source.readInt();
		strength = source.readInt();
		angle = source.readInt();

		radius = source.readInt();
		depth = source.readInt();
		intensity = source.readInt();
		feather = source.readInt();

		order = source.readInt();

		vignette = source.readFloat();
		sharpness = source.readInt();

		saturation = source.readFloat();
		exposure = source.readFloat();

		uid = source.readInt();

		effect = source.readParcelable(GradientShader.class.getClassLoader());
	}

	/**
	 * reset supplies all value defaults first; only after that is a uid drawn from the counter.
	 */
	public EffectSettings() {
		reset();
		uid = idCounter.getAndIncrement();
		order = 0;
	}

	/**
	 * Builds a fresh default on every call and compares each value field exactly (floats with !=),
	 * then defers the gradient check to isDifferentFrom. uid and order are not compared, so two
	 * settings differing only in those count as unmodified.
	 */
	public boolean isModified() {
		EffectSettings defaultSettings = new EffectSettings();
		return offsetY != defaultSettings.offsetY ||
			   offsetX != defaultSettings.offsetX ||
			   strength != defaultSettings.strength ||
			   shift != defaultSettings.shift ||
			   angle != defaultSettings.angle ||

			   vignette != defaultSettings.vignette ||
			   sharpness != defaultSettings.sharpness ||
			   saturation != defaultSettings.saturation ||
			   exposure != defaultSettings.exposure ||

			   depth != defaultSettings.depth ||
			   feather != defaultSettings.feather ||
			   intensity != defaultSettings.intensity ||
			   radius != defaultSettings.radius ||
			   isDifferentFrom(defaultSettings);
	}

	// Compares only the gradient effect: its type and, when both have one, its matrix.
	public final boolean isDifferentFrom(EffectSettings other) {
		// The first two checks catch a gradient on only one side, which counts as different; if
		// neither side has one, they are equal.
		if (effect == null && other.effect != null) {
			return true;
		}
		if (effect != null && other.effect == null) {
			return true;
		}
		if (effect == null && other.effect == null) {
			return false;
		}
		if (effect == null || other.effect == null) {
			return false;
		}

		// A different gradient type alone is enough to count as different.
		if (effect.type != other.effect.type) {
			return true;
		}
		// With equal types, a missing matrix on either side is treated as no difference.
		if (effect.matrix == null || other.effect.matrix == null) {
			return false;
		}
		return !effect.matrix.equalsValues(other.effect.matrix);
	}

	public GradientShader effect;
	/**
	 * order takes no part in isModified, but it is parceled and copied along with the other
	 * fields.
	 */
	public int order = 0;
}
