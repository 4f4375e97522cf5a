/*
 * Sends a prepared POST and turns a 200 response body into a JSONObject. createPost builds the
 * request with an Accept-Language header from the default locale. executeForJson runs it, aborts
 * and wraps execution failures in TTransportException, rejects other status codes after consuming
 * the body, and reads the body through readStream. Any Throwable, checked ones included, leaves
 * through ExceptionUtils.propagate unchanged.
 */
package com.evernote.client.network;

import com.evernote.thrift.transport.TTransportException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class HttpJsonClient {
	private static final Logger log = LoggerFactory.getLogger(HttpJsonClient.class);

	public static JSONObject executeForJson(HttpClient client, HttpPost post) {
		try {
			JSONObject jsonObj = null;
			HttpResponse resp;
			HttpEntity entity;
			try {
				resp = client.execute(post);
				entity = resp.getEntity();
			} catch (IllegalArgumentException e) {
				log.warn("Arg exception trying to execute request for " + post.getURI() + " : " + e.getMessage());
				// Aborting releases the connection before the failure is rethrown as a transport
				// error.
				post.abort();
				throw new TTransportException(e);
			} catch (IOException e) {
				log.warn("IOException trying to execute request for " + post.getURI() + " : " + e.getMessage());
				post.abort();
				throw new TTransportException(e);
			}
			int statusCode = resp.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				if (null != entity) {
					// The unused body is consumed so the connection is released even though the
					// response is rejected.
					entity.consumeContent();
				}
				throw new TTransportException("HTTP Response code: "
						+ statusCode);
			}

			// else the content is good
			if (null != entity) {
				InputStream in = null;
				try {
					in = entity.getContent();
					String json = readStream(in);
					jsonObj = new JSONObject(json);
				} finally {
					if (null != in) {
						in.close();
					}
					if (null != entity) {
						try {
							entity.consumeContent();
						} catch (Exception e) {
							log.error("consumption error" + e.toString(), e);
						}
					}
				}
			}
			// Stays null when a 200 response carried no entity.
			return jsonObj;
		} catch (Throwable t) {
			// rethrow unchanged, checked exceptions included, without declaring them
			throw ExceptionUtils.propagate(t);
		}
	}

	private static String readStream(InputStream in) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		try {

			String str;
			// readLine drops line endings and each line gets '\n' appended, so a body "a\r\nb"
			// becomes "a\nb\n".
			while ((str = reader.readLine()) != null)
				sb.append(str + '\n');
		} catch (IOException e) {
			// A read failure is only logged; the text read so far is still returned and parsed.
			log.error("Cannot read stream", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				log.error("Failed to close stream", e);
			}
		}
		return sb.toString();
	}

	public static HttpPost createPost(String apiEndpoint) {
		HttpPost post = new HttpPost(apiEndpoint);
		Locale l = Locale.getDefault();
		if (null == l) {
			// Falls back to US English when no default locale is set.
			l = Locale.US;
		}

		// Java locale identifiers use '_'; convert to HTTP/1.1 style (-).
		String localeString = URLEncoder.encode(l.toString().replace("_", "-"));
		post.addHeader("Accept-Language", localeString);
		return post;
	}
}
