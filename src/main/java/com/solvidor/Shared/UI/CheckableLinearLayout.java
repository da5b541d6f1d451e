/*
 * Holds a checked flag that toggles on click and is exposed as the checked drawable state, so
 * selector backgrounds reflect it. Enabling or disabling the layout passes the change on to direct
 * CheckBox children.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked;

	public CheckableLinearLayout (Context pContext) {
		super(pContext);
		this.checked = false;
	}

	public CheckableLinearLayout (Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		this.checked = false;
	}

	public boolean isChecked () {
		return this.checked;
	}

	@Override
	protected int[] onCreateDrawableState(int pAdditionalSpaceNeeded) {
		// Reserves one extra slot for the checked state merged below.
		int[] lStates = super.onCreateDrawableState(pAdditionalSpaceNeeded+ 1);
		if (this.isChecked()) {
			mergeDrawableStates(lStates, CHECKED_STATE_SET);
		}
		return lStates;
	}

	@Override
	public boolean performClick () {
		// Toggled before super.performClick() so the click listener reads the updated flag.
		this.toggle();
		return super.performClick();
	}

	public void setChecked ( boolean pChecked ) {
		this.checked = pChecked;
		refreshDrawableState();
	}

	@Override
	public void setEnabled(boolean pEnabled) {
		super.setEnabled(pEnabled);
		
		// Only direct children that are CheckBoxes are updated; nested ones and other views keep
		// their own enabled state.
		for(int i=0; i<this.getChildCount(); i++) {
			View lChild = this.getChildAt(i);

			if(lChild instanceof CheckBox) {
				lChild.setEnabled(pEnabled);
			}
		}
	}

	public void toggle () {
		this.checked = !this.checked;
		refreshDrawableState();
	}
}
