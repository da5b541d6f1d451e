/*
 * Keeps its own checked flag, flips it on every click, and exposes it as the checked drawable
 * state so state-list drawables can show it.
 */
package com.solvidor.Shared.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked;

	public CheckableImageView (Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		this.checked = false;
	}


	public boolean isChecked () {
		return this.checked;
	}

	@Override
	public int[] onCreateDrawableState(int pAdditionalSpaceNeeded) {
		// Asks for one extra state slot so the checked state can be merged in without overflowing
		// the array.
		int[] lStates = super.onCreateDrawableState(pAdditionalSpaceNeeded+ 1);
		if (this.isChecked()) {
			mergeDrawableStates(lStates, CHECKED_STATE_SET);
		}
		return lStates;
	}

	public boolean performClick () {
		// Toggles before the click listener runs, so the listener sees the new state.
		this.toggle();
		return super.performClick();
	}

	public void setChecked ( boolean pChecked ) {
		this.checked = pChecked;
		refreshDrawableState();
	}

	public void toggle () {
		this.checked = !this.checked;
		refreshDrawableState();
	}
}
