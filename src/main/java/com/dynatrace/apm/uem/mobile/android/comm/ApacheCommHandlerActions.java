/*
 * Sends data to a server through the Apache HttpClient. performRequest joins the parameter values
 * into one string and dispatches to a GET, a data POST or a file POST. Each request builds a fresh
 * client with timeouts from HttpConstants, plus a scheme registry with the inner TLS socket
 * factory when HTTPS is on, and shuts that client's connection manager down afterwards. The shared
 * HttpConstants cookie string, when set, is attached to every request. Responses go to a
 * ResponseHandler; on the GET and data POST paths, transport failures become a synthetic 500
 * response passed to that handler, and getRespHandler's handler turns responses into a Message for
 * handleMessage.
 */
package com.dynatrace.apm.uem.mobile.android.comm;

import android.os.Message;

import com.dynatrace.apm.uem.mobile.android.Global;
import com.dynatrace.apm.uem.mobile.android.util.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class contains the connection stuff for apache 
 * commons http client.
 */
public abstract class ApacheCommHandlerActions extends AbsCommHandlerActions {
	private static final String TAG = Global.LOG_PREFIX + ApacheCommHandlerActions.class.getSimpleName();

	/**
	 * Request type codes passed to performRequest and createHttpClient; for HUC_POST_FILE_TYPE,
	 * createHttpClient returns null.
	 */
	protected static final int POST_TYPE = 1;
	protected static final int GET_TYPE = 2;
	protected static final int HUC_POST_FILE_TYPE = 3;

	/**
	 * Send data to the server running on given URL.
	 * 
	 * @param aUrl Target URL
	 * @param aParameters Values appended to the URL data
	 * @param requestType POST_TYPE, GET_TYPE or HUC_POST_FILE_TYPE
	 * @param aRequestSuffix URL suffix for GET requests, file name for file POST requests
	 * @param respHandler callback handler class implementing 
	 *                    method to check response data and call API callback handler
	 */
	protected boolean performRequest(final String contentType,
				final String aUrl, final Map<String, String> aParameters, final int requestType,
				final String aRequestSuffix, final ResponseHandler<Boolean> respHandler) {
		// The values are copied into a fresh map, so the caller's map is not touched; a null or
		// empty map leaves urlData empty.
		Map<String, String> params = new HashMap<String, String>();
		boolean wasSuccessfully = true;
		
		if (aParameters != null && aParameters.size() > 0) {
			params.putAll(aParameters);
		}
		
		// Only the values are concatenated and the keys are dropped. HashMap iteration order is
		// unspecified, so {a=x, b=y} may give "xy" or "yx".
		String urlData = "";
		Iterator<String> itVals = params.keySet().iterator();
		while (itVals.hasNext()) { 
			String key = itVals.next(); 
			String value = params.get(key); 
			urlData += value;
		}

		// The GET outcome reaches the caller only through respHandler, so wasSuccessfully stays
		// true for GET whatever happens.
		if (requestType == GET_TYPE) {
			execGetRequest(createHttpClient(requestType), aUrl, urlData, aRequestSuffix, respHandler);
		}
		else if (requestType == HUC_POST_FILE_TYPE) {
			// The file POST counts as successful only on exactly 200; any other code, including
			// the 500 default after an exception, gives false.
			if(HttpURLConnection.HTTP_OK == execPostFileRequest(aUrl, urlData, aRequestSuffix)) {
				wasSuccessfully = true;
			}
			else {
				wasSuccessfully = false;
			}
		}
		else if (requestType == POST_TYPE) {
			wasSuccessfully = execPostDataRequest(aUrl, urlData, respHandler, true);
		}
		
		return wasSuccessfully;
	}
	
	/**
	 * Execute HTTP POST request.
	 * 
	 * @param urlNet Full URL for POST request
	 * @param messageData Message data to send
	 * @param respHandler
	 * 
	 * @return true on success or false otherwise
	 */
	protected boolean execPostDataRequest(final String urlNet, final String messageData, final ResponseHandler<Boolean> respHandler, final boolean log) {

		// The 500 default makes the final check fail when an exception is thrown or no status line
		// is read.
		int respCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
		DefaultHttpClient client = createHttpClient(POST_TYPE);

		if (Global.DEBUG) Utility.zlogD(TAG, String.format("aPOST url[%s] data[%s]", urlNet, messageData));

		try {
			HttpPost method = new HttpPost(urlNet);
			if (HttpConstants.CookieString!=null)
				method.setHeader("Cookie", HttpConstants.CookieString);
			
			// The encoded message data is the request body.
			StringEntity messageEntity = new StringEntity(encode(messageData));
			method.setEntity(messageEntity);
			HttpResponse resp = client.execute(method);
			String respMsg = null;
			if (resp!=null) {
				StatusLine sl = resp.getStatusLine();
				if (sl != null) {
					respCode = sl.getStatusCode();
					respMsg = sl.getReasonPhrase();
				}
			}

			if (Global.DEBUG) Utility.zlogD(TAG, String.format("aPOST rc=%d reason:%s", respCode, respMsg));
			// With a handler, its Boolean becomes the result instead of the status check; without
			// one, success means exactly 200. The finally block still runs before the return.
			if (respHandler != null)
			{
				return respHandler.handleResponse(resp);
			}
		}
		catch (Exception e) {			
			Utility.zlogE(TAG, "Failed to aPOST message data", e);
			try {
				// On failure the handler gets a synthetic 500 response whose reason phrase is the
				// exception message. Its result is ignored; the method then returns the status
				// check, which is false unless a status was already read before the exception.
				BasicHttpResponse errResp = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR");
				errResp.setReasonPhrase(e.getMessage());
				respHandler.handleResponse(errResp);
			} catch (Exception e2) {
				if (Global.DEBUG) Utility.zlogE(TAG, "Error handling failed", e2);
			}
		}
		finally {
			// Every call creates its own client, so shutting down its connection manager here
			// releases its connections on every path, including the early return.
			client.getConnectionManager().shutdown();
		}
		return HttpURLConnection.HTTP_OK == respCode;
	}

	/**
	 * Send a POST request with file data to server side.
	 * 
	 * @param urlData All url data which will be encoded
	 * @param fileName Which file to send
	 */
	@Override
	protected int execPostFileRequest(final String url, final String urlData, final String fileName) {
		int respCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
		DefaultHttpClient client = createHttpClient(POST_TYPE);

		// The encoded urlData is appended directly to url, with no separator added.
		String urlNet = url+encode(urlData);
		if (Global.DEBUG) Utility.zlogD(TAG, String.format("aPOST to %s sending byte array", urlNet));
	
		try {
			HttpPost method = new HttpPost(urlNet);
			if (HttpConstants.CookieString!=null)
				method.setHeader("Cookie", HttpConstants.CookieString);
			
			
			// The file at fileName is sent as the body with a zip content type; any exception
			// while sending is logged and leaves the 500 default.
			FileEntity fileEntity = new FileEntity(new File(fileName), "application/zip");
			method.setEntity(fileEntity);

			HttpResponse resp = client.execute(method);

			String respMsg = null;
			if (resp!=null) {
				StatusLine sl = resp.getStatusLine();
				if (sl != null) {
					respCode = sl.getStatusCode();
					respMsg = sl.getReasonPhrase();
				}
			}
			if (Global.DEBUG) Utility.zlogD(TAG, String.format("aPOST rc=%d reason:%s", respCode, respMsg));
		}
		catch (Exception e) {
			Utility.zlogE(TAG, "Failed to aPOST crash data", e);
		}
		finally {
			client.getConnectionManager().shutdown();
		}
		// Returns the raw status code, which performRequest compares against 200.
		return respCode;
	}
	
	/**
	 * Execute HTTP GET request.
	 * 
	 * @param urlNet Base target URL for GET request
	 * @param respHandler
	 */
	protected void execGetRequest(final String urlNet, final String urlData, final String aUrlSuffix, final ResponseHandler<Boolean> respHandler) {
		// This overload builds a GET client and delegates to the private variant.
		execGetRequest(createHttpClient(GET_TYPE), urlNet, urlData, aUrlSuffix, respHandler);
	}
	
	private void execGetRequest(final DefaultHttpClient client, final String urlNet, final String urlData, final String urlSuffix, final ResponseHandler<Boolean> respHandler) {
		// The URL is the base, then the encoded data, then the suffix, joined without separators.
		String url = urlNet+encode(urlData) + urlSuffix;
		if (Global.DEBUG) Utility.zlogD(TAG, String.format("Send %dbytes ... %s", url.length(), url));
		HttpGet method = new HttpGet(url);

		if (HttpConstants.CookieString!=null) 
			method.setHeader("Cookie", HttpConstants.CookieString);

		execute(client, method, respHandler);
	}
	
	private void execute(HttpClient client, HttpRequestBase method, ResponseHandler<Boolean> respHandler) {
		try {
			// HttpClient passes the response to respHandler; the handler's Boolean is discarded
			// here.
			client.execute(method, respHandler);
			if (Global.DEBUG) Utility.zlogD(TAG, "Send completed");
		}
		catch (Exception e) {
			if (Global.DEBUG) Utility.zlogE(TAG, "Send failed", e);
			try {
				BasicHttpResponse errResp = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR");
				String message = e.getMessage();
				if (message != null)
				{
					// Only the first line of the exception message is kept as the reason phrase,
					// e.g. "timeout\ndetails" becomes "timeout"; a null message becomes a fixed
					// text.
					int index = message.indexOf("\n");
					if (index > -1)
					{
						message = message.substring(0, index);
					}
				}
				else
				{
					message = "No Error Message!";
				}
				errResp.setReasonPhrase(message);

				if (respHandler != null)
				{
					respHandler.handleResponse(errResp);
				}
			}
			catch (Exception e2) {
				if (Global.DEBUG) Utility.zlogE(TAG, "Error handling failed", e2);
			}
		}
		finally {
			// The client is per-call, so its manager is shut down whether the send succeeded or
			// failed.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Setup and create new HTTP or HTTPS client.
	 */
	private DefaultHttpClient createHttpClient(final int type)
	{
		DefaultHttpClient client = null;

		// For HUC_POST_FILE_TYPE no client is built and null is returned; execPostFileRequest asks
		// for a POST_TYPE client.
		if (type != HUC_POST_FILE_TYPE) {
			HttpParams hp = new BasicHttpParams(); 
			// iCommTimeout is multiplied by 1000 for both the connect and read timeouts, e.g. 30
			// gives 30000 ms.
			HttpConnectionParams.setConnectionTimeout(hp, HttpConstants.iCommTimeout * 1000);
			HttpConnectionParams.setSoTimeout(hp, HttpConstants.iCommTimeout * 1000);
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();  
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// The custom registry and the thread-safe manager are used only when HTTPS is on;
			// otherwise the client is built from the params alone.
			if (HttpConstants.bGHttps) {
				// The key managers, trust keystore and any-cert flag are read from shared
				// HttpConstants state at the moment each client is created.
				SimpleSSLSocketFactory sf = new SimpleSSLSocketFactory(HttpConstants.keyMgrs, HttpConstants.keyStore, HttpConstants.bGHttpsAnyCert);
				schemeRegistry.register(new Scheme("https", sf, 443));
				ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(hp, schemeRegistry);
				client = new DefaultHttpClient(cm, hp);
			}
			else {
				client = new DefaultHttpClient(hp);
			}
		}

		return client;
	}

	/**
	 * Create and setup custom response handler instance.
	 * 
	 * @param responseId Response message id
	 * @return Instance of ResponseHandler
	 */
	protected ResponseHandler<Boolean> getRespHandler(final long responseId) {
		// Each handler is bound to the one response id captured in mResponseId.
		ResponseHandler<Boolean> respHandler = new ResponseHandler<Boolean>() {
			private long mResponseId = responseId;

			@Override
			public Boolean handleResponse(HttpResponse response) {
				// The receive time is sampled before the body is read.
				long timeReceive = AbsCommHandlerActions.getSystemTime();
				StatusLine status = response.getStatusLine();
				HttpEntity entity = response.getEntity();
				Message message;
				if(entity != null) {
					try {
						BufferedInputStream bis = new BufferedInputStream(entity.getContent());
						String result = new String(Utility.readStream(bis));
						// The body is cut to its first 200 characters; a 350-character body keeps
						// characters 0 to 199.
						if (result.length() > 200)
					    {
					    	result = result.substring(0, 200);
					    }
						message = createMessage(mResponseId, status.getStatusCode() , status.getReasonPhrase(), result, timeReceive, null);
					} catch (IOException e) {
						if (Global.DEBUG) Utility.zlogE(TAG, "Error handling response", e);
						// A read failure reports status -1 together with the exception.
						message = createMessage(mResponseId, -1 , null, null, timeReceive, e);
					}					
				}
				else {
					if (Global.DEBUG) Utility.zlogD(TAG, "Empty response entity, HTTP error occurred");
					// A response without an entity, such as the synthetic 500 built on send
					// failures, reports -1 with its reason phrase, so the failure text still
					// reaches createMessage.
					message = createMessage(mResponseId, -1 , status.getReasonPhrase(), null, timeReceive, null);
				}
				handleMessage(message);
				
				// The result is read from the message's data bundle after handleMessage has
				// processed it.
				return message.getData().getBoolean("RESPONSE_SUCCESS");
			}
		};
		
		return respHandler;
	}
	
	/**
	 * Layered socket factory using its own TLS context with the
	 * configured key managers and trust manager.
	 */
	private class SimpleSSLSocketFactory implements LayeredSocketFactory {

		private SSLContext context = null;
		private KeyStore  keyStore = null;
		private boolean   allowAnyCert = false;
		private KeyManager keyMgrs[] = null;
	
		/**
		 * Stores the key material and flag; the TLS context itself is built later, on first use.
		 */
		private SimpleSSLSocketFactory(KeyManager[] keyMgrs, KeyStore keyStore, boolean useAnyCert) {
			this.keyMgrs = keyMgrs;
			this.keyStore = keyStore;
			this.allowAnyCert = useAnyCert;
		}

		/**
		 * The context uses the configured key managers and a single LocalX509TrustManager built
		 * from keyStore and the any-cert flag. Any setup failure is rethrown as an IOException
		 * that carries only the message.
		 */
		private SSLContext createSimpleSSLContext () throws IOException {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(keyMgrs, new TrustManager[] { new LocalX509TrustManager(keyStore, allowAnyCert) }, null);
				return context;
			} 
			catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}


		private SSLContext getContext() throws IOException {
			// The context is created on the first socket request and reused by this factory
			// instance afterwards.
			if (context == null) {
				context = createSimpleSSLContext();
			}
			return context;
		}


		@Override
		public Socket connectSocket(
				Socket socket, 
				String rHost, 
				int rPort,
				InetAddress lAddr,
				int lPort,
				HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
			SSLSocket sslSok;

			// A socket passed in is cast to SSLSocket, so it must have come from an SSL factory
			// such as createSocket.
			if (socket != null) {
				sslSok = (SSLSocket) socket;
			}
			else {
				sslSok = (SSLSocket) this.createSocket();
			}

			// The explicit bind happens only when a local address or a positive port is given.
			if ((lAddr != null) || (lPort > 0)) {
				// we need to bind explicitly
				if (lPort < 0) {
					lPort = 0; // indicates "any"
				}
				InetSocketAddress isa = new InetSocketAddress(lAddr, lPort);
				sslSok.bind(isa);
			}

			// These timeouts come from the params that createHttpClient set from iCommTimeout.
			int conTimeout = HttpConnectionParams.getConnectionTimeout(params);
			int soTimeout  = HttpConnectionParams.getSoTimeout(params);

			InetSocketAddress remoteAddress = new InetSocketAddress(rHost, rPort);
			sslSok.connect(remoteAddress, conTimeout);
			sslSok.setSoTimeout(soTimeout);
			try {
				// The hostname is checked against the server certificate after connecting; on a
				// mismatch the socket is closed and the IOException rethrown, so that socket is
				// not returned.
				BrowserCompatHostnameVerifier bcHV = new BrowserCompatHostnameVerifier();
				bcHV.verify(rHost, sslSok);
			}
			catch (IOException e) {
				try {
					sslSok.close();
				}
				catch (Exception ignored) {
				}
				throw e;
			}
			return sslSok;
		}


		@Override
		public Socket createSocket() throws IOException {
			return getContext().getSocketFactory().createSocket();
		}


		@Override
		public boolean isSecure(Socket socket) throws IllegalArgumentException {
			// Every socket from this factory is reported as secure.
			return true;
		}


		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		throws IOException, UnknownHostException {
			// Layered sockets, for example over a proxy tunnel, get the same hostname check, but
			// only when the result is an SSLSocket.
			Socket s = getContext().getSocketFactory().createSocket(socket, host, port, autoClose);
			if (s instanceof SSLSocket) {
				BrowserCompatHostnameVerifier bcHV = new BrowserCompatHostnameVerifier();
				bcHV.verify(host, (SSLSocket) s);
			} 
			return s;
		}


		@Override
		public boolean equals(Object obj) {
			// All instances compare equal and share one hash code, so equality ignores the key
			// material and the any-cert flag.
			return obj == null ?
					false : obj.getClass().equals(SimpleSSLSocketFactory.class);
		}


		@Override
		public int hashCode() {
			return SimpleSSLSocketFactory.class.hashCode();
		}
	}
	
}
