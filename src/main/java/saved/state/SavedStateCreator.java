/*
 * Parcelable creator for SavedState. Both createFromParcel forms build it from the parcel and pass
 * this creator along; the plain form uses a null class loader.
 */
package saved.state;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<SavedState> {

    @Override
    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new SavedState(in, loader, this);
    }

    @Override
    public SavedState createFromParcel(Parcel in) {
        return new SavedState(in, null, this);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
