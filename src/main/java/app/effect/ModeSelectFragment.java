/*
 * Shows a zoomable preview of the image alongside three gradient mode buttons (none, radial,
 * linear) and apply and cancel buttons. onCreateView builds the ZoomImageView from sourceBitmap,
 * previewBitmap, the display size and initialEffect, so these fields must be set before the view
 * is created. All five buttons share one ToolbarClickListener. That listener switches the gradient
 * on the view's controller and calls highlightMode to restyle the buttons.
 */
package app.effect;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import app.zoom.GradientShader;
import app.zoom.ZoomImageView;

public class ModeSelectFragment extends Fragment {
	public Bitmap sourceBitmap;
	public Bitmap previewBitmap;
	public GradientShader initialEffect;
	public ZoomImageView effectView;
	/**
	 * Created together with the fragment and holding a reference to it; it reads effectView and
	 * callback only when a click happens, so both must be set by then.
	 */
	public View.OnClickListener clickListener = new ToolbarClickListener(this);
	/**
	 * The interface declares nothing; ToolbarClickListener casts it to EffectFragmentCallback to
	 * reach the effect screen.
	 */
	public ModeSelectFragment.Callback callback;
	/**
	 * Index order must match GradientType.index: 0 none, 1 radial, 2 linear, as filled in the view
	 * creation method.
	 */
	public Button[] modeButtons = new Button[3];

	/**
	 * Resets all three buttons to the unselected background, then marks the one at mode.index, so
	 * exactly one button shows as pressed.
	 */
	public final void highlightMode(GradientShader.GradientType mode) {
		for (Button modeButton : modeButtons) {
			modeButton.setBackgroundResource(R.drawable.tab_opacity_shape_selector);
		}
		// Throws if mode.index is outside 0..2 or if called before the buttons are assigned.
		modeButtons[mode.index].setBackgroundResource(R.drawable.shape_view_tab_pressed_background_shape);
	}

	/**
	 * Static entry point that ToolbarClickListener uses to restyle the buttons after a mode
	 * change.
	 */
	public static void highlightModeOf(ModeSelectFragment modeSelectFragment, GradientShader.GradientType mode) {
		modeSelectFragment.highlightMode(mode);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup frame = (ViewGroup) inflater.inflate(R.layout.fragment_mode_select, container, false);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The display's full width and height are passed to the view as its available size.
		this.effectView = new ZoomImageView(getActivity(), this.sourceBitmap, this.previewBitmap, display.getWidth(), display.getHeight(), this.initialEffect);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		((FrameLayout) frame.findViewById(R.id.image_container)).addView(this.effectView, params);

		Button noneBtn = frame.findViewById(R.id.none_btn);
		noneBtn.setOnClickListener(clickListener);

		Button radialBtn = frame.findViewById(R.id.radial_btn);
		radialBtn.setOnClickListener(clickListener);

		Button linearBtn = frame.findViewById(R.id.linear_btn);
		linearBtn.setOnClickListener(clickListener);

		modeButtons[0] = noneBtn;
		modeButtons[1] = radialBtn;
		modeButtons[2] = linearBtn;

		// initialEffect takes precedence; otherwise the controller's current gradient decides, and
		// if neither exists no button is highlighted.
		if (initialEffect != null) {
			highlightMode(this.initialEffect.type);
		} else if (this.effectView != null && this.effectView.controller != null && this.effectView.controller.gradShader != null) {
			highlightMode(this.effectView.controller.gradShader.type);
		}

		frame.findViewById(R.id.apply_btn).setOnClickListener(clickListener);
		frame.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);

		return frame;
	}

	public interface Callback {
	}
}
