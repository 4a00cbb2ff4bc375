/*
 * Wraps one shared Apache HttpClient for GET and POST calls and keeps each call's result in public
 * fields on the instance. A caller constructs an instance, which points the static trust-store
 * stream at a raw resource and builds the shared client if none exists yet. The caller then adds
 * headers, form variables or one binary buffer and calls MakeGETRequest or MakePostRequest. On
 * status 200 the response stream is left open in responseBody for the caller to read. Afterwards
 * httpRequestDone consumes the static lastResponseEntity, which the latest request from any
 * instance overwrites. Headers, variables and the buffer are never cleared here, so one instance
 * carries them into each later POST.
 */
package com.cyderel.mobile.backup.httpservice;

import android.content.Context;

import com.cyderel.mobile.backup.R;
import com.cyderel.utils.GlobalDefines;
import com.cyderel.utils.LogData;
import com.cyderel.utils.logging.ExceptionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class BGHTTPClient {

	public static final String TAG = BGHTTPClient.class.getName();

	/**
	 * Used only by the constructor, to open the trust-store resource.
	 */
	public Context context = null;

	// For Get responses
	public InputStream responseBody = null;
	public JSONObject responseJSONObj = null;
	public JSONArray arraysResponseJSON = null;
	
	public String responseString = null;
	/**
	 * Set only by MakePostRequest and stays -1 until a POST gets a status line; MakeGETRequest
	 * returns its status without storing it here.
	 */
	public int responseCode = -1;
	public String errorResponse = null;

	// For POST requests
	public List<Header> headers = new ArrayList<Header>();
	/**
	 * When postBufferName is set these are sent as multipart string parts, otherwise URL-encoded
	 * as the form body; duplicates are kept in insertion order.
	 */
	public List<BasicNameValuePair> postVariables = new ArrayList<BasicNameValuePair>();
	/**
	 * Filled only by a POST answered with 200 and null until then, which getResponseHeaderValue
	 * depends on.
	 */
	public Header[] responseHeaders = null;
	/**
	 * A non-null value switches MakePostRequest to a multipart body and names both the file part
	 * and its filename.
	 */
	public String postBufferName = null;
	public byte[] postBuffer = null;

	/**
	 * Static, so every instance and request reuses it; its thread-safe connection manager pools
	 * connections across them.
	 */
	public static DefaultHttpClient sharedHttpClient;
	/**
	 * Read only while the shared client is being built; each constructor replaces it with a
	 * freshly opened resource stream.
	 */
	public static InputStream keyStoreStream;
	/**
	 * Static, so it holds the entity of the most recent request from any instance; httpRequestDone
	 * consumes it.
	 */
	public static HttpEntity lastResponseEntity;

// ------------------------------------------------------------------------
// FACTORY METHOD
// ------------------------------------------------------------------------

	public static synchronized BGHTTPClient getBGHTTPClientInstance(Context cxt) {
		// Returns a new instance on every call, but all instances share the static client.
		return new BGHTTPClient(cxt);
	}

	/**
	 * Builds a client with connect and read timeouts of 120000 ms (2 minutes), plain http on port
	 * 80, and https on port 8080 using the BKS trust store read from keyStoreStream with strict
	 * host-name checks.
	 */
	public static DefaultHttpClient getThreadSafeHttpClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 120000);
		HttpConnectionParams.setSoTimeout(params, 120000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Any failure while loading the trust store is only logged; both schemes are registered
		// after the store loads, so the registry is then empty but the client is still returned.
		try {
			KeyStore localTrustStore = KeyStore.getInstance("BKS");
			localTrustStore.load(keyStoreStream, "A73X".toCharArray());
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance("X509");
			factory.init(localTrustStore);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, factory.getTrustManagers(), null);
			// The socket factory is built directly from the trust store, so server certificates
			// are checked against that store.
			SSLSocketFactory sslSocketFactory = new SSLSocketFactory(
					localTrustStore);
			sslSocketFactory.setHostnameVerifier(new StrictHostnameVerifier());

			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// Https URLs without an explicit port therefore connect to 8080, not 443.
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 8080));

		} catch (KeyStoreException e) {
			ExceptionManager.LogErrorH(e);
		} catch (NoSuchAlgorithmException e) {
			ExceptionManager.LogErrorH(e);
		} catch (CertificateException e) {
			ExceptionManager.LogErrorH(e);
		} catch (IOException e) {
			ExceptionManager.LogErrorH(e);
		} catch (KeyManagementException e) {
			ExceptionManager.LogErrorH(e);
		} catch (UnrecoverableKeyException e) {
			ExceptionManager.LogErrorH(e);
		}

		// Pooled connections stay reusable for 60000 ms after each response, whatever Keep-Alive
		// header the server sends.
		ConnectionKeepAliveStrategy keepAliveStrategy = new ConnectionKeepAliveStrategy() {
			public long getKeepAliveDuration(HttpResponse response,
					HttpContext context) {
				// Keep connection alive for 60s
				return 60000;
			}
		};

		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(
				params, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
		
		httpClient.setKeepAliveStrategy(keepAliveStrategy);
		
		// The property is process-wide and so is visible to all code in the process, not only to
		// this client.
		System.setProperty("http.keepAlive", "true");

		return httpClient;
	}

// ------------------------------------------------------------------------
// CONSTRUCTOR
// ------------------------------------------------------------------------

	public BGHTTPClient(Context cxt) {
		this.context = cxt;
		// Opens the raw certificate resource on every construction, but the stream is read only if
		// the shared client is still null below.
		initializeHttpsClient(this.context.getResources().openRawResource(R.raw.new_pem_cert));
		// Only the first construction builds the client, so later trust-store streams are never
		// loaded.
		if( sharedHttpClient == null )
		{
			sharedHttpClient = getThreadSafeHttpClient();
		}
	}

	// ------------------------------------------------------------------------
	// GENERIC FUNCTIONS
	// ------------------------------------------------------------------------

	/* Adds a header to the request */
	public void SetHeader(String name, String value) {
		// Headers accumulate and are added only to POST requests; nothing in this class removes
		// them.
		headers.add(new BasicHeader(name, value));
	}

	/* Adds post variables to the request */
	public void SetPostVariable(String name, String value) {
		postVariables.add(new BasicNameValuePair(name, value));
	}

	/* Adds a file to the post parameters */
	public void SetPostBuffer(String bufferName, byte[] bufferData) {
		// Only one buffer is held, so a second call replaces the first.
		this.postBufferName = bufferName;
		this.postBuffer = bufferData;
	}

// ------------------------------------------------------------------------
// GET RESPONSE FUNCTIONS
// ------------------------------------------------------------------------

	/* Returns the values of a header from the request */
	/* Returns null if it can't find the header */
	public String getResponseHeaderValue(String headerName) {
		// Compares names after lower-casing both, so "content-type" finds "Content-Type"; the
		// first match wins. Call only after a POST returned 200, because responseHeaders is null
		// before that.
		for (int i = 0; i < responseHeaders.length; i++) {
			Header h = responseHeaders[i];
			if (h.getName().toLowerCase()
					.equals(headerName.toLowerCase())) {
				return h.getValue();
			}
		}
		return null;
	}

	/* Returns the error response from a a failed request */
	public String getErrorResponse() {
		return this.errorResponse;
	}

	/* Returns a JSON object with the response */
	public JSONObject getResponseJSONObj() {
		return this.responseJSONObj;
	}

	/* Returns a JSON Array with the response */
	public JSONArray getArraysResponseJSON() {
		return this.arraysResponseJSON;
	}
	/* Returns the a String with the response */
	public String getResponseString() {
		return this.responseString;
	}

	/* Returns an InputStream with the response */
	public InputStream getResponseBody() {
		// The request leaves this stream open; read it before httpRequestDone consumes the same
		// entity.
		return this.responseBody;
	}
	
	/* Returns the response code */
	public int getResponseCode() {
		return this.responseCode;
	}

// ------------------------------------------------------------------------
// REQUEST METHODS (GET, POST)

	/* GET method */
	public int MakeGETRequest(String urlPath) throws IOException {		
				
		HttpGet httpGet = new HttpGet(urlPath);
		
		ExceptionManager.LogMessageL(this.TAG + ": MakeGETRequest ", " url = "
				+ httpGet.getURI());
		
		String googleHost = "https://";
		String host;
		// A failed lookup here is only logged, and the request is sent anyway.
		try {
			URL googleUrl = new URL(urlPath);
			host = googleHost + googleUrl.getHost();
			InetAddress.getByName(host);
		} catch (UnknownHostException eck) {			
			if (GlobalDefines.SAVE_LOGS) {
				eck.printStackTrace(LogData.printStream);
				LogData.setError();
			}
			ExceptionManager.LogMessageL(this.TAG + ": MakeGETRequest ", "innet fail UnknownHostException");
		}catch (Exception e) {						
			if (GlobalDefines.SAVE_LOGS) {
				e.printStackTrace(LogData.printStream);
				LogData.setError();
			}
			ExceptionManager.LogErrorH(e);
		}	
		// Stays -1 if execute throws, because no status was read.
		int statusCode = -1;
		ExceptionManager.LogMessageL(this.TAG + ": MakeGETRequest ", " make request ");
		try {
			
			HttpResponse getResponse = sharedHttpClient.execute(httpGet);
						
			// Recorded before the status check so httpRequestDone can consume this response on any
			// status.
			lastResponseEntity = getResponse.getEntity();
			statusCode = getResponse.getStatusLine().getStatusCode();
			ExceptionManager.LogMessageL(this.TAG + ": MakeGETRequest ", " received request status: "
					+ statusCode);
			
			// On 200 the content stream is kept open in responseBody; any other status closes the
			// stream at once.
			if (statusCode == HttpStatus.SC_OK) {
				ExceptionManager.LogMessageL(this.TAG + ": MakeGETRequest ", "request response ok");
				HttpEntity getResponseEntity = getResponse.getEntity();				
				this.responseBody = getResponseEntity.getContent();								
			}else{
				ExceptionManager.LogMessageL(this.TAG + ": MakeGETRequest ", "request response fail");
				getResponse.getEntity().getContent().close();
			}
		}catch (Exception e) {
			// Aborting drops the connection of the failed exchange; the exception is logged and -1
			// is returned instead of being thrown.
			httpGet.abort();
			ExceptionManager.LogErrorH(e);
		}
		return statusCode;
	}

	/* POST Method */
	public int MakePostRequest(String urlPath) throws IOException {
		// Returns responseCode. postBuffer must be non-null whenever postBufferName is set,
		// because its length is read directly.
		// Setting cyderel.od.host: the host (and port) every request goes to instead of its URL's.
		String host = System.getProperty("cyderel.od.host");
		// Example: with the property "h2:9000", the first "//h1" in the URL becomes "//h2:9000",
		// because the regex takes "//" and every character up to the next "/", so path and query
		// stay unchanged.
		HttpPost httpPost = new HttpPost(host == null ? urlPath : urlPath.replaceFirst("//[^/]+", "//" + host));
		int HTTP_SUCCESS = 200;
		int i;
				
		for (i = 0; i < headers.size(); i++)
			httpPost.addHeader(headers.get(i));
		
		String file = this.postBufferName;

		// A non-null name selects a multipart body; otherwise the variables go out URL-encoded.
		if (file != null) {
			byte[] encoded = this.postBuffer;

			// The full array length is passed as the chunk size, so the whole buffer is written
			// and declared as the part's length.
			FileChunkBody bodyLogFile = new FileChunkBody(encoded,
					"application/octet-stream", encoded.length, file);
			// A null boundary and charset let MultipartEntity generate its own boundary and use
			// its default charset.
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.STRICT, null, null);

			reqEntity.addPart(this.postBufferName, bodyLogFile);

			for (i = 0; i < postVariables.size(); i++) {
				reqEntity.addPart(postVariables.get(i).getName(),
						new StringBody(postVariables.get(i).getValue(), Charset.forName(HTTP.UTF_8)));
			}

			httpPost.setEntity(reqEntity);
		} else {
			// Example: variables a=1 and b="x y" encode as a=1&b=x+y.
			UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
					postVariables, HTTP.UTF_8);
			urlEntity.setContentEncoding(HTTP.UTF_8);

			httpPost.setEntity(urlEntity);
		}

		httpPost.addHeader("Connection", "keep-alive");
		// An IOException aborts the send and is rethrown to the caller.
		while (true) {
			// The loop body runs once: it either returns the status or rethrows the IOException.
			HttpResponse postResponse;
			try {
				// Send the request
				postResponse = sharedHttpClient.execute(httpPost);
				
				lastResponseEntity = postResponse.getEntity();
			} catch (IOException ee) {
				String aux = "Error: " + ee.toString();
				if (!httpPost.isAborted())
					httpPost.abort();
				if (GlobalDefines.SAVE_LOGS) {
					ee.printStackTrace(LogData.printStream);
					LogData.setError();
				}
				ExceptionManager.LogMessageL("Request retry", String.valueOf(i));
				throw ee;
			}

			// Without a status line, responseCode keeps the value from this instance's previous
			// POST (initially -1).
			if (postResponse != null && postResponse.getStatusLine() != null)
				this.responseCode = postResponse.getStatusLine()
						.getStatusCode();

			// Check the response object
			if (this.responseCode == HTTP_SUCCESS) {
				// Headers are stored only on success, so after a failed POST they still belong to
				// an earlier successful one.
				this.responseHeaders = postResponse.getAllHeaders();
				HttpEntity postResponseEntity = postResponse.getEntity();
				this.responseBody = postResponseEntity.getContent();
			}
			else
			{
				// close all content streams
				postResponse.getEntity().getContent().close();
			}
			return this.responseCode;
		}
	}

	// Stores the trust store stream used by the shared client
	public void initializeHttpsClient(InputStream keyStoreStream) {
		// Takes effect only if the shared client has not been built yet.
		BGHTTPClient.keyStoreStream = keyStoreStream;
	}

	/**
	 * Call after reading responseBody. Consuming lastResponseEntity reads and discards any
	 * remaining content so its pooled connection can be reused, and it applies to the latest
	 * request of any instance.
	 */
	public void httpRequestDone()
	{
		try {
			if( lastResponseEntity != null )
			{
				lastResponseEntity.consumeContent();
			}
			
		} catch (IOException e) {
			if (GlobalDefines.SAVE_LOGS) {
				e.printStackTrace(LogData.printStream);
				LogData.setError();
			}
			ExceptionManager.LogErrorH(e);
		}
		catch (NullPointerException e) {
			if (GlobalDefines.SAVE_LOGS) {
				e.printStackTrace(LogData.printStream);
				LogData.setError();
			}
			ExceptionManager.LogErrorH(e);
		}
	}

}
