package com.syletix.apm.common.android.adk;

import android.app.Activity;
import android.app.Application;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;

import com.dynatrace.android.app.LcContext;
import com.dynatrace.apm.uem.mobile.android.AdkSettings;
import com.dynatrace.apm.uem.mobile.android.CookieCreator;
import com.dynatrace.apm.uem.mobile.android.Global;
import com.dynatrace.apm.uem.mobile.android.util.Utility;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/** Callback API */
public final class Callback {

	/** Log tag */
	private static final String LOGTAG = "caa-a" + Callback.class.getSimpleName();
	/** No response code.  */
	private static final int RESPCODE_NA = 0;
	/** Bad response code */
	private static final int RESPCODE_BAD = -1;

	/** Do not instantiate this class */
	private Callback() {
	}

	/** The cookie string representing the jsa cookie */
	private static String jsaCookie = null;

	/** The cookie string representing the wsa cookie */
	private static String wsaCookie = null;

	/** Called from the Application.onCreate() callback method.
	 * Used to initialize the ADK if that wasn't done already.
	 * @param app application
	 */
	public static void onCreate(Application app) {
		// A null app skips init, and an already set lcInitialized skips it too, so repeated
		// onCreate calls initialize at most once through this path.
		if (!CallbackCore.lcInitialized.get() && (app != null)) {
			if (Global.DEBUG) {
				Utility.zlogD(LOGTAG, "Initializing from application onCreate");
			}
			CallbackCore.init(app.getApplicationContext());
		}
	}

	/** Called from the onCreate() callback method for any Activity.
	 * Used to initialize the ADK if that wasn't done already.
	 * And it notifies the UEM agent that an Activity has been created.
	 * @param a Activity
	 */
	public static void onCreate(Activity a) {
		if (!CallbackCore.lcInitialized.get() && (a != null)) {
			if (Global.DEBUG) {
				Utility.zlogD(LOGTAG, "Initializing from activity onCreate");
			}
			// Init always uses the application context, not the Activity, so the ADK does not hold
			// on to a short-lived Activity.
			CallbackCore.init(a.getApplicationContext());
		}
		// The activity is forwarded whenever the lifecycle agent is in effect, whether or not init
		// ran above and even if a is null.
		if (LcContext.getInstance().isLifecycleInEffect()) {
			try {
				LcContext.getInstance().getActivityLcCallbacks().onActivityCreate(a);
			}
			catch (Throwable e) {
				// must never happen
				Utility.zlogE(LOGTAG, e.toString(), e);
			}
		}
	}

	/** Called from the onPostCreate() callback method for any Activity.
	 * It notifies the UEM agent that an Activity has been initialized.
	 * Only supported if the Lifecycle agent is in effect.
	 * @param a Activity
	 */
	public static void onPostCreate(Activity a) {
		if (LcContext.getInstance().isLifecycleInEffect()) {
			try {
				LcContext.getInstance().getActivityLcCallbacks().onActivityPostCreate(a);
			}
			catch (Throwable e) {
				// must never happen
				Utility.zlogE(LOGTAG, e.toString(), e);
			}
		}
	}

	/** Called from the onStart() callback method for any Activity.
	 * It notifies the UEM agent that an Activity has just been started.
	 * Only supported if the Lifecycle agent is in effect.
	 * @param a Activity
	 */
	public static void onStart(Activity a) {
		if (LcContext.getInstance().isLifecycleInEffect()) {
			try {
				LcContext.getInstance().getActivityLcCallbacks().onActivityStart(a);
			}
			catch (Throwable e) {
				// must never happen
				Utility.zlogE(LOGTAG, e.toString(), e);
			}
		}
	}

	/** Called from the onRestart() callback method for any Activity.
	 * It notifies the UEM agent that an Activity has just been restarted.
	 * Only supported if the Lifecycle agent is in effect.
	 * @param a Activity
	 */
	public static void onRestart(Activity a) {
		if (LcContext.getInstance().isLifecycleInEffect()) {
			try {
				LcContext.getInstance().getActivityLcCallbacks().onActivityRestart(a);
			}
			catch (Throwable e) {
				// must never happen
				Utility.zlogE(LOGTAG, e.toString(), e);
			}
		}
	}

	/** Called from the onResume() callback method for any Activity.
	 * It notifies the UEM agent that an Activity has just been resumed.
	 * Only supported if the Lifecycle agent is in effect.
	 * @param a Activity
	 */
	public static void onResume(Activity a) {
		if (LcContext.getInstance().isLifecycleInEffect()) {
			try {
				LcContext.getInstance().getActivityLcCallbacks().onActivityResume(a);
			}
			catch (Throwable e) {
				// must never happen
				Utility.zlogE(LOGTAG, e.toString(), e);
			}
		}
	}

	/** Called from the onPostResume() callback method for any Activity.
	 * It notifies the UEM agent that an Activity has just been fully resumed.
	 * Only supported if the Lifecycle agent is in effect.
	 * @param a Activity
	 */
	public static void onPostResume(Activity a) {
		if (LcContext.getInstance().isLifecycleInEffect()) {
			try {
				LcContext.getInstance().getActivityLcCallbacks().onActivityPostResume(a);
			}
			catch (Throwable e) {
				// must never happen
				Utility.zlogE(LOGTAG, e.toString(), e);
			}
		}
	}

	/** Called from the onPause() callback method for any Activity.
	 * It notifies the UEM agent that an Activity has just been paused.
	 * Only supported if the Lifecycle agent is in effect.
	 * @param a Activity
	 */
	public static void onPause(Activity a) {
		if (LcContext.getInstance().isLifecycleInEffect()) {
			try {
				LcContext.getInstance().getActivityLcCallbacks().onActivityPause(a);
			}
			catch (Throwable e) {
				// must never happen
				Utility.zlogE(LOGTAG, e.toString(), e);
			}
		}
	}

	/** Called from the onStop() callback method for any Activity.
	 * It notifies the UEM agent that an Activity has just been stopped.
	 * Only supported if the Lifecycle agent is in effect.
	 * @param a Activity
	 */
	public static void onStop(Activity a) {
		if (LcContext.getInstance().isLifecycleInEffect()) {
			try {
				LcContext.getInstance().getActivityLcCallbacks().onActivityStop(a);
			}
			catch (Throwable e) {
				// must never happen
				Utility.zlogE(LOGTAG, e.toString(), e);
			}
		}
	}

	/** Instrumentation hook from HttpRequestBase constructor, called via BCI.
	 * @param httpMethod pointer to newly created object
	 */
	public static void newInstance(HttpRequestBase httpMethod) {
		// This is called from the HttpRequestBase constructor, so httpMethod may not be fully set
		// up yet.
		CallbackCore.addHttpReq(httpMethod);
	}

	/** Instrumentation hook for a newly created URLConnection, called via BCI.
	 * @param conn pointer to newly created object
	 */
	public static void newInstance(URLConnection conn) {
		// false/true tells CallbackCore whether the connection came from URL.openConnection() or
		// from a direct construction.
		CallbackCore.addConnection(conn, false);
	}

	/** Instrumentation hook from URL.openConnection() method, called via BCI.
	 * @param conn pointer to newly created object
	 */
	public static void openConnection(URLConnection conn) {
		CallbackCore.addConnection(conn, true);
	}

	/** Instrumentation hook from HttpURLConnection.getInputStream method, called via BCI.
	 * @param conn HTTP connection
	 * @return the connection's input stream
	 * @throws Exception
	 */
	public static InputStream getInputStream(HttpURLConnection conn) throws Exception {
		// parm is created outside the try block so that the catch and finally blocks can update
		// the same state object.
		ConnStateParms parm = new ConnStateParms(conn, CbConstants.WrMethod.getInputStream, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		InputStream is;
		try {
			updateConnection(parm);
			is = conn.getInputStream();
			getRespCodeFromConn(conn, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateConnection(parm);
		} catch (Exception e) {
			// The reason is set before rethrowing so that the update in the finally block carries
			// the failure text. The original exception reaches the caller unchanged.
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			getRespCodeFromConn(conn, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateConnection(parm);
		}
		return is;
	}

	/** Instrumentation hook from HttpURLConnection.getOutputStream method, called via BCI.
	 * @param conn HTTP connection
	 * @return the connection's output stream
	 * @throws Exception
	 */
	public static OutputStream getOutputStream(HttpURLConnection conn) throws Exception {
		// The response code is not read here. For HttpURLConnection, asking for it sends the
		// request and reads the response, which would happen before the caller has written the
		// body to the returned stream.
		ConnStateParms parm = new ConnStateParms(conn, CbConstants.WrMethod.getOutputStream, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		OutputStream os;
		try {
			updateConnection(parm);
			os = conn.getOutputStream();
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateConnection(parm);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateConnection(parm);
		}
		return os;
	}

	/** Instrumentation hook from HttpURLConnection.getResponseCode method, called via BCI.
	 * @param conn HTTP connection
	 * @return the response code
	 * @throws Exception
	 */
	public static int getResponseCode(HttpURLConnection conn) throws Exception {
		// rc starts at RESPCODE_BAD (-1). If conn.getResponseCode() throws, the finally block
		// reports respCode -1. On success it reports the real code, for example 200.
		int rc = RESPCODE_BAD;
		ConnStateParms parm = new ConnStateParms(conn, CbConstants.WrMethod.getResponseCode, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		try {
			updateConnection(parm);
			rc = conn.getResponseCode();
			getRespCodeFromConn(conn, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateConnection(parm);
		} catch (Exception e) {
			// Unlike the other hooks, only the message is kept here, and that message may be null.
			parm.reason = e.getMessage();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			parm.respCode = rc;
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateConnection(parm);
		}
		return rc;
	}

	/** Instrumentation hook from HttpClient.execute(HttpUriRequest) method, called via BCI.
	 * @param httpClient pointer to existing object
	 * @param uriReq pointer to existing object
	 * @return new HttpResponse object
	 * @exception IOException
	 * @exception ClientProtocolException
	 */
	public static HttpResponse execute(HttpClient httpClient, HttpUriRequest uriReq) throws Exception {
		HttpResponse resp = null;
		// host is null because this overload takes no HttpHost; the target is carried by uriReq
		// alone.
		UriReqStateParms parm = new UriReqStateParms(null, uriReq, CbConstants.WrMethod.execute, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		try {
			updateRequest(parm, null);
			resp = httpClient.execute(uriReq);
			getRespCodeFromResp(resp, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateRequest(parm, null);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			getRespCodeFromResp(resp, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateRequest(parm, null);
		}
		return resp;
	}

	/** Instrumentation hook from HttpClient.execute(HttpHost, HttpRequest) method, called via BCI.
	 * @param httpClient pointer to existing object
	 * @param host pointer to existing object
	 * @param request pointer to existing object
	 * @return new HttpResponse object
	 * @exception IOException
	 * @exception ClientProtocolException
	 */
	public static HttpResponse execute(HttpClient httpClient, HttpHost host, HttpRequest request) throws Exception {
		HttpResponse resp = null;
		UriReqStateParms parm = new UriReqStateParms(host, request, CbConstants.WrMethod.execute, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		try {
			updateRequest(parm, null);
			resp = httpClient.execute(host,request);
			getRespCodeFromResp(resp, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateRequest(parm, null);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			getRespCodeFromResp(resp, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateRequest(parm, null);
		}
		return resp;
	}

	/** Instrumentation hook from HttpClient.execute(HttpUriRequest, ResponseHandler&lt;? extends T&gt;) method, called via BCI.
	 * @param httpClient pointer to existing object
	 * @param uriReq pointer to existing object
	 * @param handler pointer to existing object
	 * @return new Object of whatever type was used
	 * @exception IOException
	 * @exception ClientProtocolException
	 */
	public static Object execute(HttpClient httpClient, HttpUriRequest uriReq, ResponseHandler<?> handler) throws Exception {
		UriReqStateParms parm = new UriReqStateParms(null, uriReq, CbConstants.WrMethod.execute, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		Object result;
		try {
			// The handler is passed only with the PRE_EXEC update; later updates pass null. No
			// HttpResponse is returned to this method, so no code is read here. The code is read
			// in handleResponse_ENTER from the response given to the handler.
			updateRequest(parm, handler);
			result = httpClient.execute(uriReq, handler);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateRequest(parm, null);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateRequest(parm, null);
		}
		return result;
	}

	/** Instrumentation hook from HttpClient.execute(HttpHost, HttpRequest, ResponseHandler&lt;? extends T&gt;) method, called via BCI.
	 * @param httpClient pointer to existing object
	 * @param host pointer to existing object
	 * @param request pointer to existing object
	 * @param handler pointer to existing object
	 * @return new Object of whatever type was used
	 * @exception IOException
	 * @exception ClientProtocolException
	 */
	public static Object execute(HttpClient httpClient, HttpHost host, HttpRequest request, ResponseHandler<?> handler) throws Exception {
		UriReqStateParms parm = new UriReqStateParms(host, request, CbConstants.WrMethod.execute, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		Object result;
		try {
			updateRequest(parm, handler);
			result = httpClient.execute(host, request, handler);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateRequest(parm, null);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateRequest(parm, null);
		}
		return result;
	}

	/** Instrumentation hook from HttpClient.execute(HttpUriRequest, HttpContext) method, called via BCI.
	 * @param httpClient pointer to existing object
	 * @param uriReq pointer to existing object
	 * @param context pointer to existing object
	 * @return new HttpResponse object
	 * @exception IOException
	 * @exception ClientProtocolException
	 */
	public static HttpResponse execute(HttpClient httpClient, HttpUriRequest uriReq, HttpContext context) throws Exception {
		HttpResponse resp = null;
		UriReqStateParms parm = new UriReqStateParms(null, uriReq, CbConstants.WrMethod.execute, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		try {
			updateRequest(parm, null);
			resp = httpClient.execute(uriReq, context);
			getRespCodeFromResp(resp, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateRequest(parm, null);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			getRespCodeFromResp(resp, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateRequest(parm, null);
		}
		return resp;
	}

	/** Instrumentation hook from HttpClient.execute(HttpHost, HttpRequest, HttpContext) method, called via BCI.
	 * @param httpClient pointer to existing object
	 * @param host pointer to existing object
	 * @param request pointer to existing object
	 * @param context pointer to existing object
	 * @return new HttpResponse object
	 * @exception IOException
	 * @exception ClientProtocolException
	 */
	public static HttpResponse execute(HttpClient httpClient, HttpHost host, HttpRequest request, HttpContext context) throws Exception {
		HttpResponse resp = null;
		UriReqStateParms parm = new UriReqStateParms(host, request, CbConstants.WrMethod.execute, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		try {
			updateRequest(parm, null);
			resp = httpClient.execute(host, request, context);
			getRespCodeFromResp(resp, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateRequest(parm, null);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			getRespCodeFromResp(resp, parm);
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateRequest(parm, null);
		}
		return resp;
	}

	/** Instrumentation hook from HttpClient.execute(HttpUriRequest, ResponseHandler&lt;? extends T&gt;, HttpContext) method, called via BCI.
	 * @param httpClient pointer to existing object
	 * @param uriReq pointer to existing object
	 * @param handler pointer to existing object
	 * @param context pointer to existing object
	 * @return new Object of whatever type was used
	 * @exception IOException
	 * @exception ClientProtocolException
	 */
	public static Object execute(HttpClient httpClient, HttpUriRequest uriReq,
			ResponseHandler<?> handler, HttpContext context) throws Exception {
		UriReqStateParms parm = new UriReqStateParms(null, uriReq, CbConstants.WrMethod.execute, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		Object result;
		try {
			updateRequest(parm, handler);
			result = httpClient.execute(uriReq, handler, context);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateRequest(parm, null);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateRequest(parm, null);
		}
		return result;
	}

	/** Instrumentation hook from HttpClient.execute(HttpHost, HttpRequest, ResponseHandler&lt;? extends T&gt;, HttpContext) method, called via BCI.
	 * @param httpClient pointer to existing object
	 * @param host pointer to existing object
	 * @param request pointer to existing object
	 * @param handler pointer to existing object
	 * @param context pointer to existing object
	 * @return new Object of whatever type was used
	 * @exception IOException
	 * @exception ClientProtocolException
	 */
	public static Object execute(HttpClient httpClient, HttpHost host, HttpRequest request, ResponseHandler<?> handler, HttpContext context) throws Exception {
		UriReqStateParms parm = new UriReqStateParms(host, request, CbConstants.WrMethod.execute, CbConstants.WrStates.PRE_EXEC, RESPCODE_NA);
		Object result;
		try {
			updateRequest(parm, handler);
			result = httpClient.execute(host, request, handler, context);
			parm.state = CbConstants.WrStates.POST_EXEC_OK;
			updateRequest(parm, null);
		} catch (Exception e) {
			parm.reason = e.toString();
			throw e;
		} finally {
			// in case the post-call update was never reached, we must
			// handle this as a special case here
			parm.state = CbConstants.WrStates.POST_EXEC_ERR;
			updateRequest(parm, null);
		}
		return result;
	}

	/** Instrumentation hook from the response handler's handleResponse method, called via BCI.
	 * @param handler pointer to existing object
	 * @param resp pointer to existing object
	 */
	public static void handleResponse_ENTER(ResponseHandler<?> handler, HttpResponse resp) {
		// respHandlers is checked for null because this hook may run before CallbackCore has set
		// it up.
		if ((handler != null) && (resp != null) && (CallbackCore.respHandlers != null)) {
			// remove() means each handler's entry is used once. A second handleResponse call with
			// the same handler finds nothing and records nothing.
			final UriReqStateParms wrsp = CallbackCore.respHandlers.remove(handler);
			if (wrsp != null) {
				getRespCodeFromResp(resp, wrsp);
			}
		}
		return;
	}

	/** Retrieve response code from connection.
	 * @param conn an HTTP connection
	 * @param wrsp a web request state object
	 * @return the response code no matter if it was retrieved or not
	 */
	private static int getRespCodeFromConn(HttpURLConnection conn, WebReqStateParms wrsp) {
		int respCode = RESPCODE_BAD;
		try {
			respCode = conn.getResponseCode();
			// On success the response message always replaces any earlier reason. On failure an
			// earlier reason is kept, and the exception message is used only if none was set.
			wrsp.reason = conn.getResponseMessage();
		} catch (Exception e) {
			if (wrsp.reason==null) {
				wrsp.reason = e.getMessage();
			}
		}
		// respCode stays RESPCODE_BAD (-1) whenever getResponseCode threw, so the state object
		// never keeps a stale code from before the call.
		wrsp.respCode = respCode;
		return respCode;
	}

	/** Retrieve response code from HttpResponse.
	 * @param resp an HTTP response
	 * @param wrsp a web request state object
	 * @return the response code no matter if it was retrieved or not
	 */
	private static int getRespCodeFromResp(HttpResponse resp, WebReqStateParms wrsp) {
		// This returns RESPCODE_NA (0) when resp is null (execute threw before returning) or when
		// the status line is missing. If resp or wrsp is null, wrsp is not touched, so its
		// respCode stays as it was.
		int respCode = RESPCODE_NA;
		if ((resp != null) && (wrsp != null)) {
			try {
				StatusLine status = resp.getStatusLine();
				if (status != null) {
					respCode = status.getStatusCode();
					wrsp.reason = status.getReasonPhrase();
				}
			} catch (Exception e) {
				if (wrsp.reason==null) {
					wrsp.reason = e.getMessage();
				}
			}
			wrsp.respCode = respCode;
		}
		return respCode;
	}

	/** Field set by reflection to the getTitle method of the menu item class */
	private static Method sh_menuItem_getTitle = null;

	/** Update connection-related information.
	 * @param parm the connection core parm object
	 */
	private static void updateConnection(ConnStateParms parm) {
		// Failures in tracking are swallowed so that they can never change the result or exception
		// of the wrapped connection call. They are logged only in DEBUG builds.
		try {
			// pass the raw object through
			CallbackCore.updateConnection(parm);
		} catch (Exception e) {
			if (Global.DEBUG) {
				Utility.zlogD(LOGTAG, parm.toString(), e);
			}
		}
	}

	/** Update request-related information.
	 * @param parm the request core parm object
	 * @param respHandler the response handler if there is one
	 */
	private static void updateRequest(UriReqStateParms parm, ResponseHandler<?> respHandler) {
		// As with updateConnection, a tracking failure must not reach the application's HTTP call.
		// It is logged only in DEBUG builds.
		try {
			CallbackCore.updateRequest(parm, respHandler);
		} catch (Exception e) {
			if (Global.DEBUG) {
				Utility.zlogD(LOGTAG, parm.toString(), e);
			}
		}
	}

	/**
	 * To be called when the application's "clicked" callback is entered.
	 * 
	 * @param view
	 *            view object that was the target of the "clicked" (may be null)
	 */
	public static void onClick_ENTER(View view) {
		CallbackCore.onUserActionEnter(CallbackCore.ListenerActionType.Clicked, view);
	}

	/**
	 * To be called when the application's "clicked" callback is exited.
	 */
	public static void onClick_EXIT() {
		CallbackCore.onUserActionExit(CallbackCore.ListenerActionType.Clicked);
	}

	/**
	 * To be called when the application's "itemClicked" callback is entered.
	 * 
	 * @param view
	 *            view object that was the target of the "itemClicked" (may be
	 *            null)
	 * @param pos
	 *            position within the view.
	 */
	public static void onItemClick_ENTER(View view, int pos) {
		// Only the view is forwarded; pos does not reach CallbackCore.
		CallbackCore.onUserActionEnter(CallbackCore.ListenerActionType.ItemClicked, view);
	}

	/**
	 * To be called when the application's "itemClicked" callback is exited.
	 */
	public static void onItemClick_EXIT() {
		CallbackCore.onUserActionExit(CallbackCore.ListenerActionType.ItemClicked);
	}

	/**
	 * To be called when the application's "pageSelected" callback is entered.
	 * 
	 * @param pos
	 *            page position
	 */
	public static void onPageSelected_ENTER(int pos) {
		// Page selection has no target view, so null is passed; pos is not forwarded.
		CallbackCore.onUserActionEnter(CallbackCore.ListenerActionType.PageSelected, null);
	}

	/**
	 * To be called when the application's "pageSelected" callback is exited.
	 */
	public static void onPageSelected_EXIT() {
		CallbackCore.onUserActionExit(CallbackCore.ListenerActionType.PageSelected);
	}

	/**
	 * To be called when the application's "itemSelected" callback is entered.
	 * 
	 * @param view
	 *            view object that was the target of the "itemSelected" (may be
	 *            null)
	 * @param pos
	 *            position within the view.
	 */
	public static void onItemSelected_ENTER(View view, int pos) {
		CallbackCore.onUserActionEnter(CallbackCore.ListenerActionType.ItemSelected, view);
	}

	/**
	 * To be called when the application's "itemSelected" callback is exited.
	 */
	public static void onItemSelected_EXIT() {
		CallbackCore.onUserActionExit(CallbackCore.ListenerActionType.ItemSelected);
	}

	/**
	 * To be called when the application's "onMenuItemClick" callback is
	 * entered.
	 * 
	 * @param menuItem
	 *            menu item that was the target of the "itemClicked" (may be
	 *            null)
	 */
	public static void onMenuItemClick_ENTER(Object menuItem) {
		// A menu item is turned into a throwaway View so that menu clicks go through the same
		// view-based path as onClick.
		CallbackCore.onUserActionEnter(CallbackCore.ListenerActionType.MenuItemClick, getView(menuItem));
	}

	/**
	 * To be called when the application's "onMenuItemClick" callback is exited.
	 */
	public static void onMenuItemClick_EXIT() {
		CallbackCore.onUserActionExit(CallbackCore.ListenerActionType.MenuItemClick);
	}

	/**
	 * To be called when the application's "onOptionsItemSelected" callback is
	 * entered.
	 * 
	 * @param menuItem
	 *            menu item that was the target of the "OptionsItemSelected"
	 *            (may be null)
	 */
	public static void onOptionsItemSelected_ENTER(Object menuItem) {
		CallbackCore.onUserActionEnter(CallbackCore.ListenerActionType.OptionsItemSelected, getView(menuItem));
	}

	/**
	 * To be called when the application's "onOptionsItemSelected" callback is
	 * exited.
	 */
	public static void onOptionsItemSelected_EXIT() {
		CallbackCore.onUserActionExit(CallbackCore.ListenerActionType.OptionsItemSelected);
	}

	/**
	 * To be called when the application's "onRefresh" callback is entered.
	 */
	public static void onRefresh_ENTER() {
		// A refresh has no target view, so null is passed.
		CallbackCore.onUserActionEnter(CallbackCore.ListenerActionType.SwipeToRefresh, null);
	}

	/**
	 * To be called when the application's "onRefresh" callback is exited.
	 */
	public static void onRefresh_EXIT() {
		CallbackCore.onUserActionExit(CallbackCore.ListenerActionType.SwipeToRefresh);
	}

	/**
	 * Retrieve a view object from a data object.
	 * 
	 * @param menuItem
	 *            menu item (may be null)
	 * @return view object or null
	 */
	private static View getView(Object menuItem) {
		View view = null;
		if (menuItem != null && CallbackCore.appContext != null) {
			String desc = null;
			if (menuItem instanceof MenuItem) {
				// A real MenuItem is described by its toString() rather than by reflection.
				desc = menuItem.toString();
			} else {
				try {
					if (sh_menuItem_getTitle == null) {
						// The Method is looked up once, on the class of the first non-MenuItem
						// object seen, and kept in a static field for all later calls. Any failure
						// in lookup or invoke, including a title that is not a CharSequence, is
						// swallowed and leaves desc null.
						sh_menuItem_getTitle = menuItem.getClass().getMethod("getTitle");
					}
					if (sh_menuItem_getTitle != null) {
						CharSequence title = (CharSequence) sh_menuItem_getTitle.invoke(menuItem, (Object[]) null);
						if (title != null) {
							desc = title.toString();
						}
					}
				} catch (Exception e) {
					// ignore
				}
			}
			if (desc != null) {
				// This View is never attached to a layout. It only carries the description to
				// onUserActionEnter. Without an appContext or a description, null is passed
				// instead.
				view = new View(CallbackCore.appContext);
				view.setContentDescription(desc);
			}
		}
		return view;
	}

    /** Retrieve application-specific cookie for the Web correlation.
	  * If found, store it internally until needed on a later call.
	  * If not found, then keep the variable null.
	  */
	public static void retrieveCookies ()
	{
		// Both are cleared first, so a lookup that finds nothing leaves null rather than a pair
		// from an earlier call.
		wsaCookie = null;
		jsaCookie = null;
		CookieManager cm = CookieCreator.getCookieMgr(AdkSettings.getInstance().getContext());
		if (cm != null) {
			// use the cookies of the first domain that carries the dtAdkTag cookie
			for (String domain: CookieCreator.domains) {
				String cookies = cm.getCookie(domain);
				if (cookies != null && cookies.contains("dtAdkTag")) {
					// CookieManager.getCookie returns all cookies for the domain as "name=value"
					// pairs joined by "; ", so each token is one whole "name=value" pair kept
					// intact for restoreCookies.
					String[] tokens = cookies.split("; ");
					for (String token : tokens) {
						// "dtAdkTag" must be tested before "dtAdk", since every "dtAdkTag=..."
						// token also starts with "dtAdk" and would otherwise be taken as the jsa
						// cookie. If a domain carries several matching tokens, the last one of
						// each kind wins.
						if (token.startsWith("dtAdkTag"))
							wsaCookie = token;
						else if (token.startsWith("dtAdk"))
							jsaCookie = token;
					}
					// Only the first domain in CookieCreator.domains that carries the tag is used.
					// Later domains are not read, even if the first match yielded no jsa token.
					break;
				}
			}
        	// This is logged whenever a cookie manager exists, including when both values are
        	// still null.
        	Utility.zlogI(LOGTAG, String.format("Preserving cookies: %s and %s", jsaCookie, wsaCookie));
		}
	}
	
  	/** Apply cookie for Web correlation retrieved previously.
  	  */
  	public static void restoreCookies ()
  	{
      	// write all retrieved cookies (if any)
     	CookieCreator.setCookie(AdkSettings.getInstance().getContext(), jsaCookie);
     	CookieCreator.setCookie(AdkSettings.getInstance().getContext(), wsaCookie);
     	// Both fields are cleared after writing, so one retrieved pair is applied at most once. A
     	// second restore without a new retrieve passes null to setCookie.
     	wsaCookie = null;
     	jsaCookie = null;
	}
}
