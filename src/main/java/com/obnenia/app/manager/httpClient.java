/*
 * Sends blocking HTTP requests with JSON bodies to one configured host and returns the response
 * body as a string. Each method builds the URL from mStrHost plus the given path and lifts
 * StrictMode's thread restrictions so the network call can run on the caller's thread. It then
 * creates a fresh DefaultHttpClient with 9-second connect and read timeouts and reads the whole
 * entity. Failures are printed and swallowed: postData and onDeleteData then return null, while
 * GetData returns an empty string.
 */
package com.obnenia.app.manager;

import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 *  Http Client Manage and request data
 * 
 *
 */
public class httpClient {
	public static final String mStrHost = System.getProperty("obnenia.host", "iot.device-cloud.example:8080");

	public String postData(String StrData, String strPath) {
		String strUrl = String.format("http://%s%s", mStrHost, strPath);
		Log.e("post url", strUrl);
		Log.e("post data", StrData);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		// The permit-all policy stays on this thread after the method returns.
		StrictMode.setThreadPolicy(policy);

		HttpPost request = new HttpPost(strUrl);
		String strRet = null;
		try {
			StringEntity se = new StringEntity(StrData, "UTF-8");
			request.setEntity(se);
			request.setHeader("Content-Type",
					"application/json;charset=utf-8");

			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 9 * 1000);
			httpClient.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 9 * 1000);
			HttpResponse httpResponse = httpClient.execute(request);
			// The body is returned whatever the HTTP status code is; only exceptions reach the
			// catch.
			strRet = EntityUtils.toString(httpResponse.getEntity());
			Log.e("post DataRet", strRet);
		} catch (IOException e) {
			e.printStackTrace();

		}

		// Null here means the request failed before a body was read.
		return strRet;
	}

	public String GetData(String strPath) {
		String strUrl = String.format("http://%s%s", mStrHost, strPath);
		Log.e("get url", strUrl);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		HttpGet httpRequest = new HttpGet(strUrl);
		// Starts as an empty string, which is what callers receive when the request fails.
		String strResult = "";
		try {

			HttpClient httpClient = new DefaultHttpClient();

			httpClient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 9 * 1000);
			httpClient.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 9 * 1000);

			httpRequest.setHeader("Content-Type",
					"application/json;charset=utf-8");

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			strResult = EntityUtils.toString(httpResponse.getEntity());
			Log.e("Get dataRet:", strResult);
			httpResponse.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return strResult;
	}
	
	public String AsynGetData(String strPath) {
		
		return null;
	}

	public String onDeleteData(String StrData, String strPath) {
		String strUrl = String.format("http://%s%s", mStrHost, strPath);
		Log.e("delete url", strUrl);
		Log.e("delete data", StrData);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// HttpDeleteWithBody accepts an entity, which lets this DELETE carry the JSON set below.
		HttpDeleteWithBody request = new HttpDeleteWithBody(strUrl);
		request.setURI(URI.create(strUrl));
		String strRet = null;
		try {
			StringEntity se = new StringEntity(StrData, "UTF-8");
			request.setEntity(se);
			request.setHeader("Content-Type",
					"application/json;charset=utf-8");

			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 9 * 1000);
			httpClient.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 9 * 1000);
			HttpResponse httpResponse = httpClient.execute(request);
			strRet = EntityUtils.toString(httpResponse.getEntity());
			Log.e("delete DataRet", strRet);
		} catch (IOException e) {
			e.printStackTrace();

		}
		return strRet;
	}
}
