/*
 * Keeps a reference to the activity while serving as the effect fragment's callback; it adds no
 * methods beyond its constructor.
 */
package app.beauty;

import com.elvalia.beautylib.BeautyActivity;
import com.elvalia.lyrebirdlibrary.EffectFragment;

public class EffectFragmentListener implements EffectFragment.EffectCallback {

    public final BeautyActivity activity;

    public EffectFragmentListener(BeautyActivity activity) {
        this.activity = activity;
    }

}
