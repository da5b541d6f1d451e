package com.solvidor.extension.lib.Activities;

import androidx.core.view.ViewCompat;
import app.resources.ViewIds;

/**
 * Completes a row removal after its collapse animation by removing the item from the activity's
 * list, clearing the view's transient state and holder tag, refreshing the adapter and re-enabling
 * unblock buttons.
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
        ViewCompat.setHasTransientState(listener.view, false);
        listener.view.setTag(ViewIds.TAG_LIST_HOLDER, null);
        listener.activity.adapter.notifyDataSetChanged();
        listener.activity.setUnblockButtonsClickable(Boolean.valueOf(true));
    }
}
