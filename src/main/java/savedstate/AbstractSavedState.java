/*
 * Subclass fields must be written after super.writeToParcel and read after the Parcel constructor
 * has run, so both sides see the parent state at the same place in the parcel.
 */
package savedstate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved state that carries the state of its parent, written first.
 */
public abstract class AbstractSavedState implements Parcelable {
    public final Parcelable superState;

    protected AbstractSavedState(Parcelable superState) {
        this.superState = superState;
    }

    protected AbstractSavedState(Parcel in, ClassLoader loader) {
        this.superState = in.readParcelable(loader);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(superState, flags);
    }
}
