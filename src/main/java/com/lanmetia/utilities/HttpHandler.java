package com.lanmetia.utilities;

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

/**
 * Plain GET helper returning the response body as text.
 */
public class HttpHandler {

    private static final String TAG = "HttpHandler";

    @SuppressWarnings("WeakerAccess")
    public HttpHandler() {
    }

    @SuppressWarnings({"SameParameterValue", "All"})
    public String makeServiceCall(String reqUrl) {
        String response = null;
        try {
        	// A query string is appended with '?', so reqUrl must not already contain one.
        	// Otherwise "x?a=1" becomes "x?a=1?cacheFrom=…" and the parameter a gets the wrong
        	// value.
        	URL url = new URL(reqUrl+"?cacheFrom="+System.currentTimeMillis());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // read the response
            InputStream in = new BufferedInputStream(conn.getInputStream());
            response = convertStreamToString(in);
            // Logged only after the body was read successfully.
            new Logger().log(TAG, url.toString());
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException: " + e.getMessage());
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }catch(Exception e){
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return response;
    }


    private String convertStreamToString(InputStream is) {
    /*
     * To convert the InputStream to String we use the BufferedReader.readLine()
     * method. We iterate until the BufferedReader return null which means
     * there's no more data to read. Each line will appended to a StringBuilder
     * and returned as String.
     */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // On a read error null is returned, as for any other failed call, rather than the text
        // read so far. The stream is closed either way.
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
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
