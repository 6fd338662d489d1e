package com.weltarix.android.api;

import android.os.Build;
import android.util.Log;

import com.weltarix.android.Weltarix;
import com.weltarix.android.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * class that handles the connection to the Weltarix Backend
 *
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";

    /**
     * do a GET request against the Weltarix Backend Server
     * @param apiCall the request that should be used
     * @param parameters the parameters to call the request with
     * @param useHTTPS use https or http
     * @return null if an exception occours otherwise the response of the server
     */
    public static String doGet(final String apiCall, final List<NameValuePair> parameters, final boolean useHTTPS){
        // Delegates with prependApi true, so the request always goes to the "api/" path.
        return doGet(apiCall, parameters, useHTTPS, true);
    }

    /**
     * do a get request to the given url
     * @param url the url to use
     * @return null if an exception occurs, otherwise the response of the server
     */
    public static String doGetWithUrl(final String url){
        HttpResponse response = null;
        boolean getFinished = false;
        int retries = 0;

        // Up to three attempts in total, and only an IOException starts another one. Each attempt
        // builds a fresh request and client. retries is counted in finally, so a successful first
        // attempt also ends with retries at 1.
        while(!getFinished  && retries < 3){
            try{
                HttpUriRequest request = new HttpGet(url);

                HttpClient httpclient = new DefaultHttpClient();

                request.addHeader("Accept-Encoding", "gzip");
                request.addHeader("Accept-Charset", "UTF-8");
                request.addHeader("User-Agent", getUserAgentInfo());

                response = httpclient.execute(request);
                getFinished = true;

            }catch(final IOException e){ //retry request
                Log.e(TAG, "IOException1 " + e.getMessage());
                getFinished = false;
            }finally{
                retries++;
            }
        }

        // After three failed attempts the caller gets null, the same as for an unreadable body.
        if(!getFinished) return null;

        InputStream instream;
        try{
            // response is non-null here, because getFinished becomes true only after execute has
            // returned.
            instream = response.getEntity().getContent();
            final Header contentEncoding = response.getFirstHeader("Content-Encoding");

            // if the response is gzipped, unzip the response
            if(contentEncoding != null
                    && contentEncoding.getValue().equalsIgnoreCase("gzip"))       {
                // Only a gzip Content-Encoding is unpacked. A body with no encoding header, or
                // with any other encoding, is read as it arrived.
                instream = new GZIPInputStream(instream);
            }

            final BufferedReader reader = new BufferedReader(new InputStreamReader(instream,
                    "UTF-8"));
            final StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops the line breaks, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null)
                sb.append(line);

            instream.close();

            return sb.toString();
        }catch(final IOException e){
            Log.e(TAG, "IOException2 " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GET request against the given url with parameters
     * @param url the url to get from
     * @param parameters the parameters to use
     * @return null if an exception occurs, otherwise the response of the server
     */
    public static String doGetWithUrl(String url, final List<NameValuePair> parameters){
        // A null or empty list leaves url unchanged. The first pair is joined with "?" and the
        // rest with "&". For example, [(q, "rock pop"), (n, "5")] appends "?q=rock+pop&n=5",
        // because URLEncoder turns a space into "+".
        if(parameters != null && !parameters.isEmpty()){
            boolean first = true;
            try{
               for(NameValuePair n : parameters){
                   if(first){
                       url += "?" + URLEncoder.encode(n.getName(), "UTF-8") + "=" + URLEncoder.encode(n.getValue(),"UTF-8");
                       first = false;
                    }else{
                       url += "&" + URLEncoder.encode(n.getName(), "UTF-8") + "=" + URLEncoder.encode(n.getValue(),"UTF-8");
                    }
               }
            }catch(final UnsupportedEncodingException e){
                // Every Java platform must support UTF-8, so this branch is not expected to run in
                // practice.
                Log.d(TAG, "Cannot encode url: " + url);
                return null;
            }
        }
        return doGetWithUrl(url);
    }

    /**
     * do a GET request against the Weltarix Backend Server
     * @param apiCall the request that should be used
     * @param parameters the parameters to call the request with
     * @param useHTTPS use https or http
     * @param prependApi whether "api/" is put in front of the request
     * @return null if an exception occours otherwise the response of the server
     */
    public static String doGet(final String apiCall, final List<NameValuePair> parameters, final boolean useHTTPS, final boolean prependApi){
        String url;
        if(useHTTPS){
            // doGet and doPost build the base URL the same way. A change to the host must be made
            // in both places.
            url = "https://api-server.example/";
        }else{
            url = "http://api-server.example/";
        }
        if(prependApi)
            url += "api/";
        url += apiCall;
        return doGetWithUrl(url, parameters);
    }

    /**
     * do a POST against the Weltarix Backend Server
     * @param apicall the request string to call
     * @param parameters the parameters to call the request with
     * @param useHTTPS should https be used
     * @param prependApi whether "api/" is put in front of the request
     * @return null if an exception occours otherwise the response of the server
     */
    public static String doPost(final String apicall, final List<NameValuePair> parameters, final boolean useHTTPS, final boolean prependApi){
        String url;
        if(useHTTPS){
            url = "https://api-server.example/";
        }else{
            url = "http://api-server.example/";
        }
        if(prependApi)
         url += "api/";

        url += apicall;

        // only the parameter names are logged, values may contain tokens
        for(NameValuePair n : parameters){
            Log.d(TAG, n.getName());
        }

        HttpResponse response = null;
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            httppost.addHeader("Accept-Encoding", "gzip");
            httppost.addHeader("Accept-Charset", "UTF-8");
            httppost.addHeader("User-Agent", getUserAgentInfo());

            httppost.setEntity(new UrlEncodedFormEntity(parameters));

            // A POST is tried once, without the retry loop that a GET gets.
            response = httpclient.execute(httppost);

        }catch(final IOException e){
            Log.e(TAG, "IOException1 " + e.getMessage());
            return null;
        }

        InputStream instream;
        try{
            instream = response.getEntity().getContent();
            final Header contentEncoding = response.getFirstHeader("Content-Encoding");

            // if the response is gzipped, unzip the response
            if(contentEncoding != null
                    && contentEncoding.getValue().equalsIgnoreCase("gzip"))       {
                instream = new GZIPInputStream(instream);
            }

            final BufferedReader reader = new BufferedReader(new InputStreamReader(instream,
                    "UTF-8"));
            final StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null)
                sb.append(line);

            instream.close();

            return sb.toString();
        }catch(final IOException e){
            Log.e(TAG, "IOException2 " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get the User Agent Info which will be send with every request to the Backend Server
     * @return String containing the Android Version, the device model and the Weltarix Version
     */
    private static String getUserAgentInfo(){
        // Produces "Android <release>, <model> (<app version>)".
        return  "Android " + Build.VERSION.RELEASE + ", " + Build.MODEL +
        " (" + CommonUtils.getVersion(Weltarix.getAppContext()) + ")";
    }
}
