/*
 * Handles the collapse animation of an unblocked row: at start it marks the row as holding
 * transient state and disables the unblock buttons, and at end it posts a RemoveItemRunnable.
 */
package com.solvidor.extension.lib.Activities;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import androidx.core.view.ViewCompat;

class AnimationEndListener implements Animation.AnimationListener 
{


    final BlockedNumbersActivity activity;
    final View view;
    final BlockedNumberAdapter.BlockedNumberItem item;

    AnimationEndListener(BlockedNumbersActivity blockedNumbersactivity, View listView, BlockedNumberAdapter.BlockedNumberItem blockednumberItem)
    {
        activity = blockedNumbersactivity;
        view = listView;
        item = blockednumberItem;
    }

    @Override
    public void onAnimationEnd(Animation anim)
    {
        // Posted rather than run inline, so the removal runs after this animation callback has
        // returned.
        Handler handler = new Handler();
        handler.post(new RemoveItemRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation anim)
    {
    }

    @Override
    public void onAnimationStart(Animation anim)
    {
        ViewCompat.setHasTransientState(view, true);
        activity.setUnblockButtonsClickable(Boolean.valueOf(false));
    }
}
