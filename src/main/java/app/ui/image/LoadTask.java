/*
 * Runs on a loader thread and fetches one drawable through the cache. When a drawable is produced,
 * it posts a DeliverTask to the requesting thread's Handler so that the target is updated on that
 * thread.
 */
package app.ui.image;

import android.graphics.drawable.Drawable;
import android.os.Handler;

class LoadTask implements Runnable
{
    final PhotoCache.ImageSource source;
    final Handler handler;
    final PhotoCache cache;
    final String key;
    final PhotoCache.DrawableTarget target;
    final Object tag;
    
    LoadTask(PhotoCache cache, PhotoCache.ImageSource source, String key, Handler handler, PhotoCache.DrawableTarget target, Object tag)
    {
        this.cache = cache;
        this.source = source;
        this.key = key;
        this.handler = handler;
        this.target = target;
        this.tag = tag;
    }
    
    @Override
    public void run()
    {
        // Lowers this pool thread's priority so that photo decoding competes less with the
        // requesting thread; the setting persists for later tasks on the same thread.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        // load the photo
        Drawable d = cache.loadDrawable(this.source, this.key);
        
        // A null result leaves the default drawable in place, and nothing is delivered.
        if (d == null) return;
        
        // post the result back to the thread that requested it
        handler.post(new DeliverTask(this, d));
    }
}
