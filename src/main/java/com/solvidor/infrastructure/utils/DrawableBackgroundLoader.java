/*
 * Loads images for ImageViews off the UI thread from a contacts lookup key, a local file path or a
 * web URL, and caches them under that string. startLoad records which key each view last asked
 * for, shows a cached image at once or else the default resource, then queues a worker; the worker
 * fetches through a SourceContainer, caches the result and posts it to a Handler that applies it
 * only if the view still wants that key and is shown. The cache pairs soft references per key with
 * a bounded strong list, and one lock guards the cache and the executor swap in Reset.
 */
package com.solvidor.infrastructure.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.solvidor.infrastructure.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DrawableBackgroundLoader 
{
	/**
	 * Threshold for the strong list: once it holds more entries than this, the oldest half of this
	 * value is dropped before the next add.
	 */
	public static int MAX_CACHE_SIZE = 150;
	
	/**
	 * Milliseconds; applied with the connect timeout to every web URL load.
	 */
	public static final int HTTP_CONNECTION_READ_TIMEOUT = 1000;
	public static final int HTTP_CONNECTION_CONNECT_TIMEOUT = 1000;
	
	private final Map drawableCache = new HashMap();
	private final LinkedList recentDrawables = new LinkedList();

	/**
	 * Weak keys let a discarded ImageView fall out of the map; the value is the last key requested
	 * for that view and is used to discard results meant for an earlier request.
	 */
	private final Map viewTargets = Collections.synchronizedMap(new WeakHashMap());
	
	private Object lock = new Object();
	
    /**
     * Field initializers run in textual order, so this must stay above executor for createExecutor
     * to see 2 rather than 0.
     */
    public int THREAD_POOL_SIZE = 2;
    
    private volatile ExecutorService executor = createExecutor();
    
    /**
     * Resets the current condition, which in turn nulls out the cache 
     * and removes pending loading tasks.
     */
    public void Reset()
    {
        synchronized (lock) {
	        ExecutorService old_executor = executor;
	        
            // The new executor is installed before the old one is shut down, both under lock, so
            // submitLoad never submits to a shut-down executor; shutdownNow drops queued loads and
            // interrupts running ones.
            executor = createExecutor();
            
            old_executor.shutdownNow();

            recentDrawables.clear();	//Flush weak map, and clear the strong map
            drawableCache.clear();
            viewTargets.clear();
        }
    }
    
    /**
     * Resets the current condition for the supplied URL, which in turn will
     * remove the image from cache. This does not stop any loader thread that
     * may be running.
     */
    public void Reset(String url)
    {
        synchronized (lock) {
	        recentDrawables.remove(url);
	        // With the soft reference gone, the next request for this key fetches again.
	        drawableCache.remove(url);
        }
    }

    private DrawableBackgroundLoader() 
    {
    }
    
    private ExecutorService createExecutor()
    {
        // With an unbounded queue the pool never grows past its core size, so at most
        // THREAD_POOL_SIZE loads run at once and the rest wait in order; the maximum size and
        // keep-alive have no practical effect.
        return new ThreadPoolExecutor(THREAD_POOL_SIZE, Integer.MAX_VALUE,
        		Long.MAX_VALUE, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }
    
	public void loadDrawable(ContentResolver contactInfo, String imageUrl, ImageView imageView, int defaultDrawable)
	{
		// Here imageUrl is a contacts lookup key, which the container appends to the contacts
		// lookup URI.
		startLoad(new SourceContainerContactsContentResolver(contactInfo), imageUrl, imageView, defaultDrawable);
	}
	
	public void loadDrawable(String imageUrl, ImageView imageView, int defaultDrawable, boolean isFilePath)
	{
		if(isFilePath)
		{
			startLoad(new SourceContainerFile(SourceContainer.SOURCE_FILE), imageUrl, imageView, defaultDrawable);
		}
		else
		{
			// The web container reads the URL it was built with rather than the argument passed to
			// getDrawable; here both are the same string.
			startLoad(new SourceContainerWebUrl(imageUrl), imageUrl, imageView, defaultDrawable);
		}
	}
	
	private Drawable fetchDrawable(SourceContainer sourceContainer, String imageLocationUrl) 
	{
		// Runs on a worker thread. A null result is cached too, but its soft reference reads back
		// as null, so the next request fetches again.
		Drawable returnValue = sourceContainer.getDrawable(imageLocationUrl);
		cacheDrawable(imageLocationUrl, returnValue);
		return returnValue;
	}
	
	private Drawable getCachedDrawable(String imageLocationUrl) 
	{
        synchronized (lock) {
            if (drawableCache.containsKey(imageLocationUrl)) 
            {
            	SoftReference soft_reference = (SoftReference) drawableCache.get(imageLocationUrl); 
    			// Returns null both when the key is absent and when the garbage collector has
    			// cleared the soft reference.
    			return (Drawable) soft_reference.get();
            }
        }

		return null;
	}
	
	private void startLoad(SourceContainer sourceContainer, final String imageLocationUrl, final ImageView imageView, final int defaultDrawable)
	{
		if(StringUtils.isNullOrEmpty(imageLocationUrl) == false)
		{
			// Recorded before the cache check so a load still in flight for an earlier key on this
			// view is ignored when it finishes.
			viewTargets.put(imageView, imageLocationUrl);
	
			Drawable fetchedDrawable = getCachedDrawable(imageLocationUrl);
			
			if (fetchedDrawable != null) {
				imageView.setImageDrawable(fetchedDrawable);
				return;
			}
			else
			{
				// On a miss the placeholder stays until the worker's message arrives.
				imageView.setImageResource(defaultDrawable);
			}
	
			submitLoad(sourceContainer, imageLocationUrl, imageView, defaultDrawable);
		}
		else
		{
			imageView.setImageResource(defaultDrawable);
		}
	}
	
	private synchronized void cacheDrawable(String mapKey, Drawable drawable)
	{
        synchronized (lock)
        {
		    // Example: with 151 entries the first 75 are removed, leaving 76, and this drawable
		    // makes 77. Dropped drawables stay reachable through their soft references until the
		    // VM clears them.
		    if(recentDrawables.size() > MAX_CACHE_SIZE)
		    {
			    //Try and free up memory, this approach is very simple and relies on the VM soft reference handling.
			    recentDrawables.subList(0, MAX_CACHE_SIZE / 2).clear();
		    }

            //Add it to the strong list (recently used ones don't get cleared)
		    recentDrawables.addLast(drawable);

            //Add this to our cache
            drawableCache.put(mapKey, new SoftReference(drawable));
		}
	}
	
    // Holds instance of singleton class
    private static class DrawableBackgroundLoaderHolder {
        public final static DrawableBackgroundLoader instance = new DrawableBackgroundLoader();
    }
    
    public static DrawableBackgroundLoader getInstance()
    {
        return DrawableBackgroundLoaderHolder.instance;
    }
	
	private void submitLoad(final SourceContainer sourceContainer, final String imageLocationUrl, final ImageView imageView, final int defaultDrawable) 
	{
	    // The no-argument Handler binds to the calling thread's Looper, so this must be called on
	    // a thread with a Looper, normally the UI thread, and handleMessage runs there.
	    final Handler handler = new Handler() 
		{
	        @Override
	        public void handleMessage(Message message) 
	        {
	        	String urlValue = (String) viewTargets.get(imageView);
	        	
	        	// Drops the result if the view has since been pointed at another key, was cleared
	        	// by Reset, or is not on screen.
	        	if (urlValue != null && urlValue.equals(imageLocationUrl) && imageView.isShown())
	        	{
	        		
	        		Drawable messageValue = (Drawable) message.obj;
	        		if(messageValue != null)
	        		{
	        			imageView.setImageDrawable(messageValue);
	        		}
	        		else
	        		{
	        			// A failed load arrives as null and reverts the view to the placeholder.
	        			imageView.setImageResource(defaultDrawable);
	        		}
	        	}
	        }
		};
		
        //Enqueue the work
        synchronized (lock) {
            executor.submit(new Runnable() 
            {
                @Override
                public void run() {
                    // Lower priority keeps image loading from competing with the UI thread.
                    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

                    //Fetch the drawable
                    Drawable drawable = fetchDrawable(sourceContainer, imageLocationUrl);

                    //Make sure the imageView is still visible
                    if (imageView.isShown()) {
                        //Make a message to post on the message queue
                        Message message = Message.obtain();
                        // The drawable, possibly null, travels in obj of a pooled message.
                        message.obj = drawable;
                        handler.sendMessage(message);
                    }
                }
            });
        }
	}
	
	/**
	 * Non-static inner classes, so each instance is tied to the enclosing loader; sourceType holds
	 * one of the three constants below.
	 */
	abstract class SourceContainer
	{
		public static final int SOURCE_CONTACTS_CONTENT_RESOLVER = 1;
		public static final int SOURCE_WEB_URL = 2;
		public static final int SOURCE_FILE = 3;
		
		int sourceType;
		
		SourceContainer(int type)
		{
			sourceType = type;
		}
		
		public abstract Drawable getDrawable(String imageLocationUrl);
	}
	
	class SourceContainerWebUrl extends SourceContainer
	{
		String url;
		
		SourceContainerWebUrl(String url)
		{
			super(SourceContainer.SOURCE_WEB_URL);
			this.url = url;
		}
		
		@Override
		public Drawable getDrawable(String imageLocationUrl) 
		{
			URL contactPhotoUrl = null;
			
			try {
				// A malformed string is logged and yields null instead of throwing.
				contactPhotoUrl = new URL(url);
			} catch (MalformedURLException e) {
				Logger.get().error("Exception in DrawableBackgroundLoader, Exception[%1$s]", Utils.GetException(e));
				return null;
			}
			
			URLConnection urlConnection;
			try {
				urlConnection = contactPhotoUrl.openConnection();
                // Both timeouts are 1000 ms, so a slow server fails the load, logs the IOException
                // and yields null.
                urlConnection.setConnectTimeout(HTTP_CONNECTION_CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(HTTP_CONNECTION_READ_TIMEOUT);
                urlConnection.setUseCaches(true);
                
                // getContent is cast to InputStream and decoded as a Drawable, with the URL as its
                // source name.
                return Drawable.createFromStream((InputStream) urlConnection.getContent(), url);
				
			} catch (IOException e) {
				Logger.get().error("Exception in DrawableBackgroundLoader, Exception[%1$s]", Utils.GetException(e));
				return null;
			}
		}
		
	}

	
	// ------------------ SourceContainerContactsContentResolver Class ---------------------
	
	class SourceContainerContactsContentResolver extends SourceContainer
	{
		ContentResolver resolver;
		
		public SourceContainerContactsContentResolver(ContentResolver contentResolver)
		{
			super(SourceContainer.SOURCE_CONTACTS_CONTENT_RESOLVER);
			resolver = contentResolver;
		}
		
		private InputStream openContactPhoto(ContentResolver contentResolver, String imageLocationUrl)
		{
			Uri personUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, imageLocationUrl);
		    int id = 0;
		    // Only the _ID column is requested; finally closes the cursor even when reading it
		    // throws.
		    Cursor cursor = contentResolver.query(personUri, new String[] {ContactsContract.Contacts._ID}, null, null, null);
		    try {
		        cursor.moveToFirst();
		        id = cursor.getInt(0);
		    } finally {
		        cursor.close();
		    }
		    // openContactPhotoInputStream returns null when the contact has no photo.
		    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		    return ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
		}
		
		public Bitmap getBitmap(String imageLocationUrl)
		{
			InputStream stream = openContactPhoto(resolver, imageLocationUrl);
			return BitmapFactory.decodeStream(stream);
		}
		
		@Override
		public Drawable getDrawable(String imageLocationUrl) 
		{
	        return Drawable.createFromStream(openContactPhoto(resolver, imageLocationUrl), imageLocationUrl);
		}
	}

	// ------------------ SourceContainerFile Class ---------------------
	
	class SourceContainerFile extends SourceContainer
	{
		SourceContainerFile(int type)
		{
			// The type argument is ignored; this container always records SOURCE_FILE.
			super(SourceContainer.SOURCE_FILE);
		}
		
		@Override
		public Drawable getDrawable(String imageLocationUrl) 
		{
			File file = new File(imageLocationUrl);
			
			// A missing file yields null, which the Handler shows as the default drawable.
			if(file.exists())
			{
				return loadScaledDrawable(imageLocationUrl);
			}
			else
			{
				return null;
			}
		}
	}
	

    public static Drawable loadScaledDrawable(String filePath)
    {
    	final int defaultThumbnailDimension = 244;
    	
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        
        BitmapFactory.decodeFile(filePath, options);
        
        // Scaling happens only when both sides exceed 244; an image with one side at or under 244
        // is decoded at full size below.
        if(options.outWidth > defaultThumbnailDimension && options.outHeight > defaultThumbnailDimension)
        {
            final int height = options.outHeight;
            final int width = options.outWidth;
        	float imageRatio = 1;
            int inSampleSize = 1;
        	
        	//Scale so that the smaller dimension matches the thumbnail size, keeping the proportions
        	float widthRatio = (float)width * 1.0f / (float)defaultThumbnailDimension;
        	float heightRatio = (float)height * 1.0f / (float)defaultThumbnailDimension;
        	
        	imageRatio = Math.min(widthRatio, heightRatio);
            
        	options.inJustDecodeBounds = false;
        	
        	// Truncated to an integer sampling factor: 1000 x 800 gives ratios 4.10 and 3.28, so
        	// 3, which the decoder rounds down to a power of two, 2, decoding about 500 x 400 to
        	// save memory.
        	inSampleSize = (int)imageRatio;
        	
        	//Subsample the image while decoding it
        	options.inSampleSize = inSampleSize;
            
            Bitmap retVal = BitmapFactory.decodeFile(filePath, options);

            //Scale the decoded image to fit the output size
        	widthRatio = (float)retVal.getWidth() * 1.0f / (float)defaultThumbnailDimension;
        	// Ratios are recomputed from the decoded size because sampling rarely lands on target;
        	// 500 x 400 gives 2.05 and 1.64, so dividing by 1.64 yields about 305 x 244, the
        	// shorter side matching 244.
        	heightRatio = (float)retVal.getHeight() * 1.0f / (float)defaultThumbnailDimension;
        	
        	imageRatio = Math.min(widthRatio, heightRatio);
            
            Bitmap scaledDown = Bitmap.createScaledBitmap(retVal, (int)(retVal.getWidth() / imageRatio), (int)(retVal.getHeight() / imageRatio),
            		true);
            
            // createScaledBitmap can return its source when the size is unchanged, so only a
            // distinct source is recycled.
            if(scaledDown != retVal)
            {
            	retVal.recycle();
            }
            
            return new BitmapDrawable(scaledDown);
        }
        else
        {
        	//Didn't need to scale it, it was already small enough
            Bitmap untransformedImage = BitmapFactory.decodeFile(filePath, null);
            return new BitmapDrawable(untransformedImage);
        }  
    }

}
