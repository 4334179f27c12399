/*
 * Fetches a version number in the background from a version.json file found under up to three
 * links stored in preferences. doInBackground reads databaselink1 through GetThis, downloads it
 * through getResponse and convertStreamToString, and parses the "version" field into a Long. The
 * next link is tried only when the earlier response parses as JSON but getString("version") fails.
 * An empty link or an exception while building the JSON object returns 0 at once.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDatabaseVersion extends AsyncTask<Long, String, Long> {
	private static String TAG = "GetDatabaseVersion";
	Context context;
	/**
	 * Holds the last parsed version and is the result whenever one of the links succeeds.
	 */
	Long version;
	GetThis gt;
	public GetDatabaseVersion(Context cont){
		context = cont;
		gt = new GetThis(context);
	}
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
		Log.d(TAG, "CHECKING DATABASE VERSION");
	}
	@Override
	protected Long doInBackground(Long... arg0) {
		// 0 is what the early-return failure paths hand back, meaning no version was found.
		Long longDefault = 0L;
		try{
			//GET CURRENT VERSION
			if(gt.getThisString("databaselink1", "").length()>0){
				String jsonStr = getResponse(gt.getThisString("databaselink1",""));

				JSONObject jsonObj = null;
				try {
					// Any exception here returns 0 straight away, without moving on to the next
					// link.
					jsonObj = new JSONObject(jsonStr);
				} catch (Exception e) {
					e.printStackTrace();
					return longDefault;
				}

				version = Long.valueOf(jsonObj.getString("version"));
				Log.d(TAG, "SERVER 1 - VERSION:"+version);
			}else{
				return longDefault;
			}
		}catch (JSONException e) {
			e.printStackTrace();
			try{
				//GET CURRENT VERSION
				if(gt.getThisString("databaselink2","").length()>0){
					String jsonStr = getResponse(gt.getThisString("databaselink2",""));

					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(jsonStr);
					} catch (Exception ex) {
						ex.printStackTrace();
						return longDefault;
					}

					version = Long.valueOf(jsonObj.getString("version"));
					Log.d(TAG, "SERVER 2 - VERSION:"+version);
				}else{
					return longDefault;
				}
			}catch (JSONException e1) {
				e1.printStackTrace();
				// Third and last link; if its JSON also lacks a version, 0 is returned.
				try{
					//GET CURRENT VERSION
					if(gt.getThisString("databaselink3","").length()>0){
						String jsonStr = getResponse(gt.getThisString("databaselink3",""));

						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(jsonStr);
						} catch (Exception ex) {
							ex.printStackTrace();
							return longDefault;
						}

						version = Long.valueOf(jsonObj.getString("version"));
						Log.d(TAG, "SERVER 3 - VERSION:"+version);
					}else{
						return longDefault;
					}
				}catch (JSONException e2) {
					e2.printStackTrace();
					return longDefault;
				}
			}
		}
		return version;
	}
	private String getResponse(String urlS) {
		HttpURLConnection urlConnection = null;
		String response = null;
		try {
			Log.d("LINK", urlS);
			// The stored link is used as a prefix for version.json. The current time in
			// milliseconds, passed as cacheFrom, makes each request URL different, so a cached
			// copy is not reused.
			URL url = new URL(urlS+"version.json?cacheFrom="+System.currentTimeMillis());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			response = convertStreamToString(in);
		} catch (MalformedURLException e) {
			Log.e(TAG, "MalformedURLException: " + e.getMessage());
		} catch (ProtocolException e) {
			Log.e(TAG, "ProtocolException: " + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException: " + e.getMessage());
		}catch(Exception e){
			Log.e(TAG, "Exception: " + e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return response;
	}
	/**
	 * A newline follows every line, including the last. A read error keeps the text read so far,
	 * and the stream is closed either way.
	 */
	private String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
