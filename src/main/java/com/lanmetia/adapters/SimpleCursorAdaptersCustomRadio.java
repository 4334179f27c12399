/*
 * Binds custom station rows from a cursor, showing each row's id, cleaned name and server URL. The
 * constructor resolves the _id, station_name and serverurl column indexes once. getView moves the
 * cursor to the row, reuses a tagged ViewHolder when a row is recycled, and fills the three text
 * views.
 */
package com.lanmetia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.lanmetia.radio.R;
import com.lanmetia.utilities.GetThis;
import com.lanmetia.utilities.TitleCleaner;

public class SimpleCursorAdaptersCustomRadio extends SimpleCursorAdapter {
	/**
	 * Fixed at construction from the given cursor; a missing column gives index -1.
	 */
	private final int radioIdIndex;
	private final int radioNameIndex;
	private final int radioServerUrlIndex;
	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private final int mLayout;
	private final Cursor mCursor;
	private final GetThis gt;
	
	
	
	
	public SimpleCursorAdaptersCustomRadio(Context context, int layout, Cursor c,String from[], int[] to) {
		super(context, layout, c, from,to);
		gt = new GetThis(context);
		mContext = context;
		mLayout = layout;
		mCursor = c;
		Log.d("Cursor Count", "" + mCursor.getCount());
		radioIdIndex = mCursor.getColumnIndex("_id");
		radioNameIndex = mCursor.getColumnIndex("station_name");
		radioServerUrlIndex = mCursor.getColumnIndex("serverurl");
		mLayoutInflater = LayoutInflater.from(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// When the cursor cannot reach the position, convertView is returned unchanged.
		if (mCursor.moveToPosition(position)) {
			ViewHolder viewHolder;
			if (convertView == null) {

				convertView = mLayoutInflater.inflate(mLayout, null);

				viewHolder = new ViewHolder();

				viewHolder.radioID = convertView.findViewById(R.id.tvId);
				viewHolder.name = convertView.findViewById(R.id.tvStationName);
				viewHolder.serverurl = convertView.findViewById(R.id.tvServerUrl);
				
				convertView.setTag(viewHolder);

				Log.i("SIMPLECURSORADAPTER","new view");
			} else {
				// A recycled row reuses the holder stored in its tag, so findViewById runs only
				// once per inflated row.
				viewHolder = (ViewHolder) convertView.getTag();

				Log.i("SIMPLECURSORADAPTER","recycle view");

			}

			viewHolder.radioID.setText(mCursor.getString(radioIdIndex));
			viewHolder.name.setText(new TitleCleaner().cleanNow(mCursor.getString(radioNameIndex)));
			viewHolder.serverurl.setText(mCursor.getString(radioServerUrlIndex));
			
				

		}
		return convertView;
	}

	public static class ViewHolder {
		/**
		 * One row's text views, kept in the row's tag between getView calls.
		 */
		public TextView radioID, name, serverurl;
	}

}
