package com.miriria.lib.helper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * GET and POST are the only method codes handled.
 */
public class HttpHelper {

	public final static int GET = 1;
	public final static int POST = 2;
	static String response = null;

	public HttpHelper() {

	}

	/***
	 * Making service call
	 *
	 * @url - url to make request
	 * @method - http request method
	 */
	public static String makeServiceCall(String url, int method) {
		return makeServiceCall(url, method, null);
	}

	/***
	 * Making service call
	 *
	 * @url - url to make request
	 * @method - http request method
	 * @params - http request params
	 */
	public static String makeServiceCall(String url, int method, List<NameValuePair> params) {
		// Local, so a failed call gives null rather than an earlier call's answer, and calls on
		// other threads keep their own.
		String response = null;
		try {
			// http client
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpEntity httpEntity;
			HttpResponse httpResponse = null;

			// Checking http request method type
			if (method == POST) {
				HttpPost httpPost = new HttpPost(url);

				// adding post params
				if (params != null) {
					// Params are sent as a form-urlencoded body.
					httpPost.setEntity(new UrlEncodedFormEntity(params));
				}

				httpResponse = httpClient.execute(httpPost);

			} else if (method == GET) {
				// appending params to url
				if (params != null) {
					// Params are UTF-8 encoded and appended after '?', so url must not already
					// carry a query string.
					String paramString = URLEncodedUtils
							.format(params, "utf-8");
					url += "?" + paramString;
				}
				HttpGet httpGet = new HttpGet(url);

				httpResponse = httpClient.execute(httpGet);

			}
			httpEntity = httpResponse.getEntity();
			response = EntityUtils.toString(httpEntity);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return response;

	}
}
