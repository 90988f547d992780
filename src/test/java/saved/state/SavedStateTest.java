/*
 * Writes a SavedState into a Parcel and reads it back. It checks that the super state point
 * survives, along with each keyed bundle and its insertion order, and that toString shows the same
 * order.
 */
package saved.state;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    private static Bundle bundle(int n) {
        Bundle b = new Bundle();
        b.putInt("n", n);
        return b;
    }

    @Test
    public void parcelRoundTripKeepsStatesInOrder() {
        SavedState state = new SavedState(new Point(3, 4));
        state.states.put("zoom", bundle(1));
        state.states.put("anchor", bundle(2));
        state.states.put("mode", bundle(3));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        // Rewinds so the read starts at the object that was just written.
        parcel.setDataPosition(0);
        SavedState back = parcel.readParcelable(getClass().getClassLoader(), SavedState.class);
        parcel.recycle();

        assertEquals(new Point(3, 4), back.superState);
        assertEquals(3, back.states.size);
        String[] keys = {"zoom", "anchor", "mode"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], back.states.keyAt(i));
            assertEquals(i + 1, back.states.valueAt(i).getInt("n"));
        }
        // The prefix holds an instance hash that changes from run to run, so it is stripped before
        // comparing.
        assertEquals(" states={zoom=Bundle[{n=1}], anchor=Bundle[{n=2}], mode=Bundle[{n=3}]}}",
                back.toString().replaceFirst("^ExtendableSavedState\\{[0-9a-f]+", ""));
    }
}
