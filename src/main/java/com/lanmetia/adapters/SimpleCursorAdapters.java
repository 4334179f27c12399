/*
 * Binds station rows from a cursor and loads each station's logo asynchronously. The constructor
 * resolves column indexes once and configures the shared image loader on first use. getView moves
 * the cursor to the row, creates or recycles a ViewHolder, fills the text fields and starts the
 * logo load. The load's listener updates the holder only while it is still bound to the same URL.
 */
package com.lanmetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.lanmetia.radio.R;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.TitleCleaner;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class SimpleCursorAdapters extends SimpleCursorAdapter {
	/**
	 * Resolved once in the constructor; getColumnIndex yields -1 for a column the cursor lacks.
	 */
	private final int radioIdIndex;
	private final int radioNameIndex;
	private final int radioCategoryIndex;
	private final int radioBandIndex;
	private final int radioLogoIndex;
	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private final int mLayout;
	/**
	 * getView reads rows from this cursor captured at construction, not from whatever cursor the
	 * adapter holds later.
	 */
	private final Cursor mCursor;
	
	private final GetThis gt;
	private final ImageLoader imageLoader;
	private final ImageLoaderConfiguration imageLoaderConfig;
	private final DisplayImageOptions displayImageOptions;
	
	
	
	public SimpleCursorAdapters(Context context, int layout, Cursor c,String[] from, int[] to, boolean haveStationID) {
		super(context, layout, c, from,to);
		mContext = context;
		mLayout = layout;
		mCursor = c;
		gt = new GetThis(context);
		Log.d("Cursor Count", "" + mCursor.getCount());
		// Some cursors carry the station id as station_id and others only as _id; the flag picks
		// which column fills tvId.
		if(haveStationID){
			radioIdIndex = mCursor.getColumnIndex("station_id");
		}else{
			radioIdIndex = mCursor.getColumnIndex("_id");
		}
		radioNameIndex = mCursor.getColumnIndex("station_name");
		radioCategoryIndex = mCursor.getColumnIndex("station_category");
		radioBandIndex = mCursor.getColumnIndex("station_band");
		radioLogoIndex = mCursor.getColumnIndex("station_logo");
		mLayoutInflater = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();
		File cacheDir = StorageUtils.getCacheDirectory(context);
		// 2*1024*1024 gives a 2,097,152-byte memory cache; the disk cache is 50*1024*1024 =
		// 52,428,800 bytes and at most 1000 files. The configuration is built by every adapter but
		// only applied below when the loader is not yet initialised.
		imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(200, 200)
		.diskCacheExtraOptions(200, 200, null)
		.threadPoolSize(5)
		.threadPriority(Thread.MAX_PRIORITY)
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.memoryCache(new LruMemoryCache(2*1024*1024))
		.memoryCacheSize(2*1024*1024)
		.memoryCacheSizePercentage(13)
		.diskCache(new UnlimitedDiskCache(cacheDir)) 
		.diskCacheSize(50*1024*1024)
		.diskCacheFileCount(1000)
		.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.imageDownloader(new AuthImageDownloader(context, 1000, 1000)) 
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		.writeDebugLogs() .build();

		
		
		
		// the loader is a singleton: the first adapter configures it, and later adapters share it
		// as it is, so the loads other lists still have pending go on
		if(!imageLoader.isInited()){
			imageLoader.init(imageLoaderConfig);
		}
		
		
		// Each logo is cached in memory and on disk, so rows scrolled back into view can reload
		// from cache.
		displayImageOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// If the cursor cannot reach the position, convertView is returned as given, without
		// binding.
		if (mCursor.moveToPosition(position)) {
			final ViewHolder viewHolder;
			// A new row inflates the layout and stores its child views in a tag; a recycled row
			// reuses that tag instead of looking them up again.
			if (convertView == null) {

				convertView = mLayoutInflater.inflate(mLayout, null);

				viewHolder = new ViewHolder();

				viewHolder.radioID = convertView.findViewById(R.id.tvId);
				viewHolder.name = convertView.findViewById(R.id.tvStationName);
				viewHolder.category = convertView.findViewById(R.id.tvStationsCategory);
				viewHolder.band = convertView.findViewById(R.id.tvStationsBand);
				viewHolder.logo = convertView.findViewById(R.id.ivStationLogos);
				viewHolder.loadingHolder = convertView.findViewById(R.id.loadingPanel);

				convertView.setTag(viewHolder);

				Log.i("SIMPLECURSORADAPTER","new view");
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

				Log.i("SIMPLECURSORADAPTER","recycle view");

			}

			// The name passes through TitleCleaner before display; category, band and id are shown
			// as stored.
			viewHolder.name.setText(new TitleCleaner().cleanNow(mCursor.getString(radioNameIndex)));
			viewHolder.category.setText(mCursor.getString(radioCategoryIndex));
			viewHolder.band.setText(mCursor.getString(radioBandIndex));
			viewHolder.radioID.setText(mCursor.getString(radioIdIndex));

			final String strURL=mCursor.getString(radioLogoIndex);
			// A recycled row shows its loading panel again until this station's logo arrives.
			viewHolder.logoUrl = strURL;
			viewHolder.loadingHolder.setVisibility(View.VISIBLE);
			viewHolder.logo.setVisibility(View.GONE);

			try {
				// loadImage is not bound to a view, so the listener itself hides the loading panel
				// and shows the logo, unless the row has since been bound to another logo. A failed
				// load falls back to default_logo.
				imageLoader.loadImage(strURL,displayImageOptions, new SimpleImageLoadingListener(){

					 @Override
					 public void onLoadingStarted(String imageUri, View view) {
						 super.onLoadingStarted(imageUri, view);
					 }

					 @Override
					 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						 super.onLoadingFailed(imageUri, view, failReason);
						 if (!TextUtils.equals(strURL, viewHolder.logoUrl)) return;
						 viewHolder.loadingHolder.setVisibility(View.GONE);
						 viewHolder.logo.setVisibility(View.VISIBLE);
						 viewHolder.logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_logo));
					 }

					 @Override
					 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						 super.onLoadingComplete(imageUri, view, loadedImage);
						 if (!TextUtils.equals(strURL, viewHolder.logoUrl)) return;

						 viewHolder.loadingHolder.setVisibility(View.GONE);
						 viewHolder.logo.setVisibility(View.VISIBLE);
						 viewHolder.logo.setImageBitmap(loadedImage);
					 }

				});
			}catch (Exception e){
				e.printStackTrace();
			}

		}
		return convertView;
	}

	/**
	 * Caches one row's views; logoUrl records which logo the row was last bound to, for the
	 * listener's check.
	 */
	public static class ViewHolder {
		public TextView radioID;
		public TextView name;
		public TextView category;
		public TextView band;
		public ImageView logo;

		public LinearLayout loadingHolder;
		public String logoUrl;
	}

}
