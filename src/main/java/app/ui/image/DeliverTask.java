/*
 * Runs on the requesting thread's Handler and hands the loaded drawable to the load task's target,
 * together with that task's tag.
 */
package app.ui.image;

import android.graphics.drawable.Drawable;

class DeliverTask implements Runnable
{
    final LoadTask loadTask;
    final Drawable drawable;
    
    DeliverTask(LoadTask loadTask, Drawable drawable)
    {
        this.loadTask = loadTask;
        this.drawable = drawable;
    }

    @Override
    public void run()
    {
        loadTask.target.setDrawableForTag(loadTask.tag, drawable);
    }
}
