/*
 * Supplies drawables for views, keyed by a string, from a process-wide singleton. Callers go
 * through setContactImage or setTargetDrawable to applyDrawable, which either shows a cached
 * drawable at once or shows the default and queues a LoadTask on a small thread pool. The task
 * fetches through an ImageSource, stores the result with cacheDrawable, and delivers it back on
 * the caller's thread through the DrawableTarget. The cache map and the recent list are shared
 * with the loader threads and are touched only inside synchronized methods.
 */
package app.ui.image;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import app.resources.ViewIds;

import com.solvidor.infrastructure.utils.StringUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Utility class for doing common cache actions, based on a SoftReference
 * map that is managed along with a queue.
 */
public class PhotoCache
{
    /**
     * Once the recent list grows past this count, half this many of its oldest entries are
     * dropped. The field is public and mutable and is read on each insert.
     */
    public static int maxCacheSize = 150;

    /**
     * Receives results: setDrawableOn is used for immediate display, and setDrawableForTag is used
     * for asynchronous delivery with the tag given when loading.
     */
    public interface DrawableTarget
    {
        void setDrawableForTag(Object tag, Drawable drawable);
        
        void setDrawableOn(View view, Drawable drawable);
    }
    
    /**
     * fetch is called on a loader thread and returns one drawable for a key.
     */
    abstract class ImageSource
    {
        int kind;

        ImageSource(int kind)
        {
            this.kind = kind;
        }
        
        public abstract Drawable fetch(String key);
    }
    
    /**
     * Maps each key to a SoftReference, so an entry's drawable may be collected once no strong
     * reference to it remains.
     */
    private final Map cache = new HashMap();
    /**
     * Holds strong references to recently cached drawables in insertion order, which keeps them
     * from being collected.
     */
    private final LinkedList recent = new LinkedList();
    
    private ExecutorService loader;
    
    private PhotoCache()
    {
        loader = createExecutor();
    }

    private static ExecutorService createExecutor()
    {
        LinkedBlockingDeque backingQueue = new LinkedBlockingDeque();
        // With an unbounded queue, ThreadPoolExecutor never starts threads beyond the core size,
        // so at most two loads run at once and the rest wait in order.
        return new ThreadPoolExecutor(2, Integer.MAX_VALUE, Long.MAX_VALUE, TimeUnit.SECONDS, backingQueue);
    }

    private DrawableTarget viewUpdater = new ViewUpdater();
    
    /**
     * Called from LoadTask on a loader thread; the result is cached before it is returned.
     */
    final Drawable loadDrawable(ImageSource source, String key)
    {
        
        Drawable drawable = source.fetch(key);       
        cacheDrawable(key, drawable);
        return drawable;
    }
    
    private synchronized Drawable getCached(String key)
    {
        if( cache.containsKey(key))
        {
            SoftReference ref = (SoftReference) cache.get(key);
            // Returns null when the key is absent or when its drawable has been collected.
            return (Drawable) ref.get();
        }
        return null;
    }
    
    private abstract static class InstanceHolder
    {
        /**
         * The holder class defers creating the singleton until getInstance is first called.
         */
        public static final PhotoCache instance = new PhotoCache();
    }
    
    public static PhotoCache getInstance()
    {
        return InstanceHolder.instance;
    }
    
    
    private void applyDrawable(ImageSource source, DrawableTarget target, View view, Object tag, String key, Drawable defaultDrawable)
    {
        // A null or empty key never reaches the cache; the default is shown and nothing is loaded.
        if (!StringUtils.isNullOrEmpty(key))
        {
            Drawable cachedDrawable = getCached(key);
            if (cachedDrawable != null)
            {
                target.setDrawableOn(view, cachedDrawable);
            }
            else
            {
                // The default shows while loading. Each cache miss queues its own load, even for a
                // key that is already being loaded.
                target.setDrawableOn(view, defaultDrawable);
                loadAsync(source, target, tag, key);
            }
        }
        else
        {
            target.setDrawableOn(view, defaultDrawable);
        }
    }

    private synchronized void cacheDrawable(String key, Drawable drawable)
    {
        int size = recent.size();
        int limit = maxCacheSize;
        // Example with 150: at 151 entries the oldest 75 are removed, leaving 76, and the new
        // entry makes 77. Map entries are not removed here; they only become collectable.
        if (size > limit)
        {
            recent.subList(0, limit / 2).clear();
        }
        
        recent.addLast(drawable);
        cache.put(key, new SoftReference(drawable));
    }

    private void loadAsync(ImageSource source, DrawableTarget target, Object tag, String key)
    {
        // The Handler is created on the calling thread, so delivery returns to that thread. That
        // thread must have a Looper, as the UI thread does.
        Handler h = new Handler();
        loader.submit(new LoadTask(this, source, key, h, target, tag));
    }
    
    public void setTargetDrawable(ContentResolver resolver, DrawableTarget target, View view, Object tag, String url, Drawable defaultDrawable)
    {
        ImageSource source = new ContactPhotoSource(resolver);
        applyDrawable(source, target, view, tag, url, defaultDrawable);
    }

    public void setContactImage(ContentResolver resolver, String key, ImageView image, Drawable defaultDrawable)
    {
        // Records the key on the view itself so that a late result for a recycled view can be
        // recognised and dropped.
        image.setTag(ViewIds.TAG_IMAGE_VIEW_LOOKUP, key);
        ImageViewTag tag = new ImageViewTag(image, key);
        
        ImageSource source = new ContactPhotoSource(resolver);
        applyDrawable(source, viewUpdater, image, tag, key, defaultDrawable);
    }

    private class ViewUpdater implements DrawableTarget
    {
        @Override
        public void setDrawableForTag(Object tag, Drawable drawable)
        {
            ImageViewTag ivt = (ImageViewTag) tag;
            ImageView image = ivt.view;
            // only update the view if it still shows the same contact
            Object tagValue = image.getTag(ViewIds.TAG_IMAGE_VIEW_LOOKUP);
            // For example, if a view is reused for key B while A is still loading, its tag is B,
            // so A's drawable is ignored.
            if (ivt.key.equals(tagValue))
            {
                image.setImageDrawable(drawable);
            }
        }

        @Override
        public void setDrawableOn(View view, Drawable drawable)
        {
            ImageView image = (ImageView) view;
            image.setImageDrawable(drawable);
        }
    }

    private class ImageViewTag
    {
        ImageView view;
        String key;

        public ImageViewTag(ImageView view, String key)
        {
            this.view = view;
            this.key = key;
        }
    }

    public class ContactPhotoSource extends ImageSource
    {
        ContentResolver resolver;

        public ContactPhotoSource(ContentResolver resolver)
        {
            super(1);
            this.resolver = resolver;
        }
        
        // retrieve thumbnail photo from contacts
        private InputStream openPhoto(ContentResolver cr, String contactKey)
        {
            // lookup id
            Uri lookupUri = ContactsContract.Contacts.CONTENT_LOOKUP_URI;
            Uri uri = Uri.withAppendedPath(lookupUri, contactKey);
            Cursor cursor = cr.query(uri, new String[]
            { ContactsContract.Contacts._ID }, null, null, null);
            int id = -1;
            try
            {
                // Takes the _ID of the first matching row as the contact id.
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
            finally
            {
                if( cursor != null ) cursor.close();
            }
            
            // retrieve photo
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id); 
            return ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
        }
        

        @Override
        public Drawable fetch(String key)
        {
            // The key is also passed to createFromStream as the source name.
            return Drawable.createFromStream(openPhoto(resolver, key), key);
        }
    }
}
