/*
 * Builds a loading dialog from the "mk_loading" layout with the "mk_loading_dialog" style, whose
 * image runs the "mk_loading_anim" animation.
 */
package com.android.mk.game.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.mk.game.sdk.util.MKResourceUtil;

public class MKLoadingDialog extends Dialog {

	public MKLoadingDialog(Context context) {
		super(context, MKResourceUtil.getStyle(context, "mk_loading_dialog"));
		// Touches outside the dialog are ignored, but setCancelable(true) below still lets the
		// back key cancel it.
		setCanceledOnTouchOutside(false);
		View loadingview = View.inflate(context,
				MKResourceUtil.getLayout(context, "mk_loading"), null);
		ImageView loadingImage = loadingview
				.findViewById(MKResourceUtil.getId(context, "mk_loading_img"));
		Animation loadingAnim = AnimationUtils.loadAnimation(loadingview.getContext(),
				MKResourceUtil.getAnim(context, "mk_loading_anim"));
		// The animation is started once, here in the constructor, and not on each show.
		loadingImage.startAnimation(loadingAnim);
		this.setCancelable(true);
		setContentView(loadingview);
	}

}
