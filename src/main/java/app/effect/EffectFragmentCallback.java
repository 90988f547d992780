package app.effect;

import com.elvalia.lyrebirdlibrary.EffectFragment;

import w.l_2;

/**
 * Lets the mode screen reach the filter panel that opened it and the manager that removes it.
 */
public class EffectFragmentCallback implements ModeSelectFragment.Callback {
	public final EffectFragment effectFragment;
	public final l_2 fragmentManager;

	public EffectFragmentCallback(EffectFragment effectFragment, l_2 fragmentManager) {
		this.effectFragment = effectFragment;
		this.fragmentManager = fragmentManager;
	}
}
