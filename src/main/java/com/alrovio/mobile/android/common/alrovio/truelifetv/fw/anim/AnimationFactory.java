package com.alrovio.mobile.android.common.alrovio.truelifetv.fw.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ViewAnimator;

public class AnimationFactory {
	private static final int HALF_FLIP_MS = 250;

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	/**
	 * Turns viewAnimator over like a card to its next child: the shown face turns a quarter away,
	 * the next face turns in from the other side. LEFT_RIGHT turns to the right, RIGHT_LEFT to
	 * the left.
	 */
	public static void flipTransition(final ViewAnimator viewAnimator, FlipDirection dir) {
		final View from = viewAnimator.getCurrentView();
		final float angle = dir == FlipDirection.LEFT_RIGHT ? 90 : -90;
		ObjectAnimator away = ObjectAnimator.ofFloat(from, "rotationY", 0, angle).setDuration(HALF_FLIP_MS);
		away.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				from.setRotationY(0);
				viewAnimator.showNext();
				ObjectAnimator.ofFloat(viewAnimator.getCurrentView(), "rotationY", -angle, 0).setDuration(HALF_FLIP_MS).start();
			}
		});
		away.start();
	}
}
