/*
 * Parcelable saved state that carries a map from string keys to Bundles alongside the parent's
 * saved state. The parcel holds the parent state, then a count N, then N keys, then N Bundles in
 * matching order. The reading constructor must consume these in the same order writeToParcel
 * writes them.
 */
package saved.state;

import collection.IndexedMap;

import savedstate.AbstractSavedState;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import util.StringBuilderFactory;

public class SavedState extends AbstractSavedState {
    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
    public final IndexedMap<String, Bundle> states;

    /**
     * The key and value arrays are sized to the written count so the array reads match. The pair
     * at index i is rebuilt from keys[i] and values[i]. A count of 0 gives an empty map.
     */
    public SavedState(Parcel in, ClassLoader loader, SavedStateCreator creator) {
        super(in, loader);
        final int N = in.readInt();
        String[] keys = new String[N];
        in.readStringArray(keys);
        Bundle[] values = new Bundle[N];
        in.readTypedArray(values, Bundle.CREATOR);
        states = new IndexedMap<>(N);
        for (int i = 0; i < N; i++) {
            states.put(keys[i], values[i]);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parent state is written first because the parcel constructor's super call reads it
        // first.
        out.writeParcelable(superState, flags);

        final int N = states.size;
        out.writeInt(N);
        String[] keys = new String[N];
        Bundle[] values = new Bundle[N];
        // Index order links each key to its Bundle. The reader pairs them by the same index.
        for (int i = 0; i < N; i++) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(values, 0);
    }

    public SavedState(Parcelable superState) {
        super(superState);
        states = new IndexedMap<>();
    }

    @Override
    public String toString() {
        return StringBuilderFactory.create("ExtendableSavedState{")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(" states=").append(states).append("}").toString();
    }
}
