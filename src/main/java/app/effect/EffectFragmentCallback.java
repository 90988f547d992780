package app.effect;

import android.app.FragmentManager;

import com.elvalia.lyrebirdlibrary.EffectFragment;

/**
 * Lets the mode screen reach the filter panel that opened it and the manager that removes it.
 */
public class EffectFragmentCallback implements ModeSelectFragment.Callback {
	/**
	 * Both are final, so one callback serves one panel and one manager for its whole life.
	 */
	public final EffectFragment effectFragment;
	public final FragmentManager fragmentManager;

	public EffectFragmentCallback(EffectFragment effectFragment, FragmentManager fragmentManager) {
		this.effectFragment = effectFragment;
		this.fragmentManager = fragmentManager;
	}
}
