package com.solvidor.extension.lib.Activities;

import j0.g0_2;
import app.resources.ViewIds;

/**
 * Runs after the collapse animation and finishes removing the row from the data and the adapter.
 */
class RemoveItemRunnable implements Runnable 
{


    final AnimationEndListener listener;

    RemoveItemRunnable(AnimationEndListener animationEndListener)
    {
        listener = animationEndListener;
    }

    @Override
    public void run()
    {
        listener.activity.items.remove(listener.item);
        g0_2.z0(listener.view, false);
        // Clearing the holder tag makes setDrawableForTag skip this view.
        listener.view.setTag(ViewIds.TAG_LIST_HOLDER, null);
        listener.activity.adapter.notifyDataSetChanged();
        // Undoes the disabling done in onAnimationStart.
        listener.activity.setUnblockButtonsClickable(Boolean.valueOf(true));
    }
}
