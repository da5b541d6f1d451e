/*
 * A LinearLayout that remembers its full height and holds an Animation that sets its layout
 * height, on each frame, to a value between zero and that height. The height is taken from the
 * first non-zero measure. Size changes refresh it only while the animation is idle, so the smaller
 * heights it sets do not overwrite the target. After the last expanding frame the height goes back
 * to WRAP_CONTENT.
 */
package com.solvidor.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class CollapsableLinearLayout extends LinearLayout {

	private CollapseAnimation collapseAnimation;

	private boolean expanding;// true when animating open, false when collapsing

	private int initialSize;// full height, taken from the first measure and later size changes

	private boolean animationEnabled;

	public CollapsableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		collapseAnimation = new CollapseAnimation();
		expanding = false;
		// -1 means the size is not known yet; onMeasure fills it in.
		initialSize = -1;
		animationEnabled = true;
	}

	public int getInitialSize() {
		return initialSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (initialSize == -1 && getMeasuredHeight() != 0) {
			initialSize = this.getMeasuredHeight();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if ((!collapseAnimation.hasStarted() || collapseAnimation.hasEnded()) && initialSize != h && h > 0) {
			initialSize = h;
		}
	}
	

	private class CollapseAnimation extends Animation {

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}
		
		@Override
		public boolean willChangeBounds() {
			return true;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int initH;
			if (expanding) {
				// Example: with initialSize 400 and interpolatedTime 0.25, the height is 100 when
				// expanding and 300 when collapsing.
				initH = (int) (interpolatedTime*initialSize);
			} else {
				initH = (int) ((1-interpolatedTime)*initialSize);
			}

			ViewGroup.LayoutParams params = getLayoutParams();
			params.height =  initH;
			CollapsableLinearLayout.this.requestLayout();
			// Switching to WRAP_CONTENT after full expansion lets the layout follow later content
			// instead of staying at the captured pixel height.
			if (interpolatedTime >= 1.0f && expanding) {
				CollapsableLinearLayout.this.getLayoutParams().height =
												ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
	}
}
