/*
 * Sets up app-wide services when the process starts: Volley first, then the shared image loader
 * with its cache limits and default display options, then a Splunk Mint session. The loader is
 * kept in a static field that other code reaches through getImageLoaderInstance. Callers can also
 * build display options with their own placeholder drawable.
 */
package com.lanlerel.lifeshare;

import android.app.Application;

import com.android.volley.examples.toolbox.MyVolley;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

public class BaseApplication extends Application
{
	/**
	 * Filled during onCreate by setUpImageLoader, or by the getter if it is still null.
	 */
	private static ImageLoader mImageLoader;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Initialise the Volley service
		MyVolley.init(getApplicationContext());
		
		// Initialize the ImageLoader
		setUpImageLoader();
		
		// Initialising Splunk
		Mint.initAndStartSession(getApplicationContext(), getString(R.string.splunk_mint_app_id));
	}
	
	/**
	 * Setup the ImageLoader Component
	 */
	private void setUpImageLoader()
	{
		mImageLoader = ImageLoader.getInstance();
		
		// Configuration of the ImageLoader
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
        	.denyCacheImageMultipleSizesInMemory()
        	.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
            .memoryCacheSize(2 * 1024 * 1024)
        	.diskCacheSize(50 * 1024 * 1024)
            .diskCacheFileCount(100)
        	.defaultDisplayImageOptions(setDisplayImageOption(0))
        	.build();
		
		// init takes the configuration that the shared loader uses for later loads.
		mImageLoader.init(configuration);
	}
	
	/**
	 * The placeholder is a drawable resource id shown while loading, for an empty URI and on
	 * failure. Passing 0 selects donor_icon. Both branches share a 1000 ms delay, exact scaling,
	 * and memory and disk caching.
	 */
	public static DisplayImageOptions setDisplayImageOption(int placeholder)
	{
		// 0 selects the default donor icon
		return  (placeholder == 0)
		    		? new DisplayImageOptions.Builder()
		    			.showImageOnLoading(R.drawable.donor_icon)
		    			.showImageForEmptyUri(R.drawable.donor_icon)
		    			.showImageOnFail(R.drawable.donor_icon)
		        		.resetViewBeforeLoading(true)
		        		.delayBeforeLoading(1000)
		        		.imageScaleType(ImageScaleType.EXACTLY)
		        		.cacheInMemory(true)
		        		.cacheOnDisk(true)
		        		.build()
		
		    		: new DisplayImageOptions.Builder()
	        			.showImageOnLoading(placeholder)
	        			.showImageForEmptyUri(placeholder)
	        			.showImageOnFail(placeholder)
	            		.resetViewBeforeLoading(true)
	            		.delayBeforeLoading(1000)
	            		.imageScaleType(ImageScaleType.EXACTLY)
	            		.cacheInMemory(true)
	            		.cacheOnDisk(true)
	            		.build();
	}
	
	public static ImageLoader getImageLoaderInstance()
	{
		// Either path returns the library's single ImageLoader instance.
		if(mImageLoader == null)
		{
			mImageLoader = ImageLoader.getInstance();
			return mImageLoader;
		}
		
		return mImageLoader;
	}

}
