/*
 * Routes clicks from the mode select fragment's buttons by view id. The three mode buttons change
 * the preview's gradient and the highlighted button. Apply stores the chosen gradient in the
 * effect screen's settings and removes the fragment, and cancel hands closing over to
 * EffectFragment.
 */
package app.effect;

import android.app.FragmentTransaction;
import android.view.View;

import app.zoom.GradientShader;

import com.elvalia.lyrebirdlibrary.EffectFragment;

public class ToolbarClickListener implements View.OnClickListener {
	public final ModeSelectFragment owner;

	@Override
	public void onClick(View v) {
		// Any id not matched below is ignored.
		int id = v.getId();
		if (id == R.id.none_btn) {
			// Each mode button first switches the controller's gradient, then restyles the buttons
			// to match.
			this.owner.effectView.controller.selectGradient(GradientShader.GradientType.NONE);
			ModeSelectFragment.highlightModeOf(this.owner, GradientShader.GradientType.NONE);
		} else if (id == R.id.radial_btn) {
			this.owner.effectView.controller.selectGradient(GradientShader.GradientType.RADIAL);
			ModeSelectFragment.highlightModeOf(this.owner, GradientShader.GradientType.RADIAL);
		} else if (id == R.id.linear_btn) {
			this.owner.effectView.controller.selectGradient(GradientShader.GradientType.LINEAR);
			ModeSelectFragment.highlightModeOf(this.owner, GradientShader.GradientType.LINEAR);
		} else if (id == R.id.apply_btn) {
			// Hand the chosen gradient to the effect screen, then remove this fragment.
			// The controller's current gradient object itself is stored, not a copy, so later
			// preview changes reach effectSettings.
			GradientShader gradient = this.owner.effectView.controller.gradShader;
			// The callback must be an EffectFragmentCallback; anything else throws
			// ClassCastException here.
			EffectFragmentCallback fragmentCallback = (EffectFragmentCallback) this.owner.callback;
			fragmentCallback.effectFragment.effectSettings.effect = gradient;
			FragmentTransaction transaction = fragmentCallback.fragmentManager.beginTransaction();
			transaction.remove(fragmentCallback.effectFragment.modeSelectFragment);
			transaction.commit();
			// Runs after the removal has been committed, which tells the effect screen that the
			// picker is gone.
			fragmentCallback.effectFragment.onModeSelectClosed();
		} else if (id == R.id.cancel_btn) {
			if (this.owner.callback != null) {
				EffectFragmentCallback fragmentCallback = (EffectFragmentCallback) this.owner.callback;
				// Removal is left to EffectFragment.cancelModeSelect, and this branch never
				// assigns effectSettings.effect.
				EffectFragment.cancelModeSelect(fragmentCallback.effectFragment);
				fragmentCallback.effectFragment.onModeSelectClosed();
			}
		}
	}

	public ToolbarClickListener(ModeSelectFragment owner) {
		this.owner = owner;
	}
}
