/*
 * Loads the icons of installed apps from the PackageManager onto ImageViews on background threads.
 * It is a process-wide singleton, and its state lives in static fields. displayImage first checks
 * a cache of weak references keyed by package name; on a miss it starts an ImageLoaderTask thread,
 * which shows a placeholder, fetches the icon and caches it. The task applies the icon only if
 * IVMap still binds the view to that package, and taskMap lets a newer request for a package
 * cancel an older one. doFinalize cancels tasks and drops every map, so the next getInastance
 * builds fresh state.
 */
package com.obrono.Entity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.obrono.gcloudbackup.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AppsIconsLoader
{
	/**
	 * Guards only the creation and return of the singleton; the maps use their own monitors.
	 */
	private static final Object lock = new Object();
	private static AppsIconsLoader oAppsIconsLoader;
	/**
	 * Created by new Handler() in the constructor, so it is bound to the looper of whichever
	 * thread first calls getInastance, and that thread must have a looper.
	 */
	private static Handler handler;
	private static PackageManager PM;
	private static HashMap<String, ImageLoaderTask> taskMap;
	private static HashMap<ImageView, String> IVMap;
	/**
	 * Values are weak references, so an icon stays cached only while something else holds it
	 * strongly; once it is collected the entry reads as a miss and the icon is fetched again. The
	 * map is access-ordered and synchronized, and nothing here limits its size.
	 */
	private static Map<String, WeakReference<Drawable>> lruCache;

	private static final float LOAD_FACTOR = 1.1f;
	private static final int INITIAL_CAPACITY = 10;

	public static AppsIconsLoader getInastance(PackageManager PM)
	{
		synchronized (lock)
		{
			// Only the first call's PackageManager is kept; later arguments are ignored until
			// doFinalize clears the instance.
			if (oAppsIconsLoader == null)
			{
				oAppsIconsLoader = new AppsIconsLoader(PM);
			}
			return oAppsIconsLoader;
		}
	}

	private AppsIconsLoader(PackageManager PM)
	{
		AppsIconsLoader.PM = PM;
		handler = new Handler();
		taskMap = new LinkedHashMap<String, ImageLoaderTask>(INITIAL_CAPACITY, LOAD_FACTOR, true);
		IVMap = new LinkedHashMap<ImageView, String>(INITIAL_CAPACITY, LOAD_FACTOR, true);
		lruCache = Collections.synchronizedMap(new LinkedHashMap<String, WeakReference<Drawable>>(INITIAL_CAPACITY, LOAD_FACTOR, true));
	}

	public void displayImage(ImageView iv, String sPackageName)
	{
		// A cache hit sets the drawable at once; otherwise each call starts a new thread.
		if (!isImageAvailable(iv, sPackageName))
			new ImageLoaderTask(iv, sPackageName).start();
	}

	public void doFinalize()
	{
		try
		{
			if (taskMap != null)
			{
				// iterate values: get() on an access-ordered map would reorder it mid-iteration
				synchronized (taskMap)
				{
				for (ImageLoaderTask task : taskMap.values())
		        {
					if (task != null)
						task.cancel();
		        }
				}
				taskMap = null;
			}
			if (IVMap != null)
			{
				IVMap = null;
			}			
			if (lruCache != null)
			{
				lruCache = null;
			}
			// With the instance cleared, the next getInastance runs the constructor again and
			// replaces every static field.
			if (oAppsIconsLoader != null)
				oAppsIconsLoader = null;
		}
		catch (Exception e)
		{

		}
	}

	private void setImageBG(final ImageView iv, final int resId)
	{
		setImageBG(iv, iv.getResources().getDrawable(resId));
	}

	private void setImageBG(final ImageView iv, final Drawable drawable)
	{
		// Views are updated on the main thread directly; from a worker the update is posted to
		// handler, which puts it on the main thread only if handler was built there.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			// current thread, set the image:
			setImageBGbase(iv, drawable);
		}
		else
		{
			// issue the task to the uiHandler to set the image through handler:
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					setImageBGbase(iv, drawable);
				}
			});
		}
	}
	
	private void setImageBGbase(final ImageView iv, final Drawable drawable)
	{
		// A null drawable, left by a failed lookup, is skipped, so the placeholder stays on the
		// view.
		if (drawable != null)
		{
			try
			{				
				iv.setImageDrawable(drawable);
			}
			catch (Exception e)
			{
				
			}
		}
	}

	private boolean isImageAvailable(final ImageView iv, final String sPackageName)
	{
		if (lruCache != null)
		{
			WeakReference<Drawable> wr = lruCache.get(sPackageName);
			if (wr != null)
			{
				if (wr.get() != null)
				{
					// Reads the field into a local once, so the null check and the lock use the
					// same map even if doFinalize nulls IVMap meanwhile.
					HashMap<ImageView, String> ivMap = IVMap;
					if (ivMap != null)
					{
						synchronized (ivMap)
						{
							// Rebinding the view here makes isValidIV reject any older in-flight
							// task for a different package on this view.
							ivMap.put(iv, sPackageName);
						}
					}
					setImageBG(iv, wr.get());
					return true;
				}
			}
		}	
		return false;
	}

	/**
	 * True only when the view's latest binding in IVMap is this package; a view rebound to another
	 * package returns false, so a stale task won't paint it.
	 */
	private boolean isValidIV(final ImageView iv, final String packageName)
	{
		String sPackageName = null;
		HashMap<ImageView, String> ivMap = IVMap;
		if (ivMap != null)
		{
			synchronized (ivMap)
			{
				sPackageName = ivMap.get(iv);
				if (sPackageName != null)
				{
					if (sPackageName.equals(packageName))
						return true;
				}
			}
		}
		return false;
	}

	private void putImageInCache(String packageName, Drawable drawable)
	{
		if (lruCache != null)
			lruCache.put(packageName, new WeakReference<Drawable>(drawable));
	}
	
	private void removeTask(final ImageView iv, final String sPackageName)
	{
		synchronized (taskMap)
		{
			if (taskMap != null)
				taskMap.remove(sPackageName);
		}
	}

	private void putTask(final ImageView iv, final String sPackageName, final ImageLoaderTask imageLoaderTask)
	{
		synchronized (taskMap)
		{
			if (taskMap != null)
				taskMap.put(sPackageName, imageLoaderTask);
		}
		synchronized (IVMap)
		{
			if (IVMap != null)
				IVMap.put(iv, sPackageName);
		}
	}

	private void cancelTask(String sPackageName)
	{
		synchronized (taskMap)
		{
			if (taskMap != null && taskMap.containsKey(sPackageName))
			{
				// Cancel only sets a flag; the older thread stops at its next isCanceled check.
				taskMap.get(sPackageName).cancel();
				taskMap.remove(sPackageName);
			}
		}
	}

	private class ImageLoaderTask extends Thread
	{
		private Drawable drawable;
		private volatile boolean isCanceled;
		private ImageView iv;
		private String sPackageName;
		private long nSleepTime = 500;

		public ImageLoaderTask(final ImageView iv, final String sPackageName)
		{
			this.iv = iv;
			this.sPackageName = sPackageName;
		}

		@Override
		public void run()
		{
			try
			{
				if (!isCanceled)
				{
					// Cancels an earlier task for the same package, so the newest request
					// supersedes it before this one registers.
					cancelTask(sPackageName);
					// Checks the cache again because another task may have stored the icon since
					// displayImage looked.
					if (isImageAvailable(iv, sPackageName))
						return;
					if (isCanceled)
						return;
					putTask(iv, sPackageName, this);
					setImageBG(iv, R.drawable.default_img_thumbnail);
					loadImage();
					if (isCanceled)
						return;
					// After a NameNotFoundException drawable is null, so a weak reference to null
					// is cached, and isImageAvailable treats that entry as a miss.
					putImageInCache(sPackageName, drawable);
					if (isValidIV(iv, sPackageName))
						setImageBG(iv, drawable);

					removeTask(iv, sPackageName);
				}
			}
			catch (Exception ex)
			{

			}
			catch (OutOfMemoryError e)
			{
				if (lruCache != null)
					lruCache.clear();
			    System.gc();
			}
		}

		private void loadImage()
		{
			try
			{				
				if (isCanceled)
					return;
				drawable = PM.getApplicationIcon(sPackageName);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				removeTask(iv, sPackageName);
			}
			catch (OutOfMemoryError e)
			{				
				if (lruCache != null)
					lruCache.clear();
			    System.gc();
			    // Retries with growing pauses: it sleeps 500, 700 and 900 ms, then a fourth
			    // OutOfMemoryError sees 1100 > 900 and returns with drawable still null.
			    if (nSleepTime > 900)
			    	return;
			    SystemClock.sleep(nSleepTime);
			    nSleepTime += 200;
			    loadImage();
			}
		}

		private void cancel()
		{
			isCanceled = true;
		}
	}

}
