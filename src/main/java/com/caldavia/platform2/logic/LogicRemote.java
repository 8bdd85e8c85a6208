/*
 * Makes signed HTTP POST calls to a remote platform and checks request timestamps. Every call
 * overload ends in the six-argument call. It adds the account, a timestamp and an MD5 sign from
 * genSign to the form, posts it with ToolHttp, and turns anything other than a 200 reply whose
 * JSON code is CODE_SUCCESS into a RemoteException. The server/app/ajax overload only builds the
 * URL before handing over. allowTimestamp and genSign work on their arguments alone and keep no
 * state.
 */
package com.caldavia.platform2.logic;

import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.json.JSONException;
import com.caldavia.framework2.json.JSONObject;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolHttp;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.PlatformUser;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class LogicRemote {
	/**
	 * Carries the server's own code, msg and full reply when it answered with a non-success code;
	 * for parse, transport or HTTP-status failures, code is CODE_FAILED and json is null.
	 */
	public static class RemoteException extends Exception {
		public int code;
		public String msg;
		public JSONObject json;
		public RemoteException(int code, String msg, JSONObject json) {
			this.code = code;
			this.msg = msg;
			this.json = json;
		}
	}

	/**
	 * Form field names that call adds to the posted parameters.
	 */
	public static final String PARAM_RACCOUNT = "raccount";		public static final String PARAM_RPASSWORD = "rpassword";		public static final String PARAM_RTIMESTAMP = "rtimestamp";	public static final String PARAM_RSIGN = "rsign";
	/**
	 * CODE_SUCCESS is compared with the reply's code field; RANGE_MS is the half-width of the
	 * window that allowTimestamp accepts.
	 */
	public static final int CODE_SUCCESS = 0;	public static final int CODE_FAILED = -1;	public static final long RANGE_MS = 300000L;
	public static JSONObject call(String url, HashMap<String, String> params, String account, String password) throws RemoteException {
		return LogicRemote.call(url, params, account, password, ConstFramework.getCharset(), 0);
	}
	public static JSONObject call(String url, HashMap<String, String> params, String account, String password, Charset charset) throws RemoteException {
		return LogicRemote.call(url, params, account, password, charset, 0);
	}
	public static JSONObject call(String url, HashMap<String, String> params, String account, String password, int timeout) throws RemoteException {
		return LogicRemote.call(url, params, account, password, ConstFramework.getCharset(), timeout);
	}
	/**
	 * Writes into the caller's map: raccount, rtimestamp and rsign are put into params, so a
	 * reused map carries them into the next call. The sign is computed after raccount and
	 * rtimestamp are in, so both are covered by it. Only the hash of password enters the sign, and
	 * password itself is not added to params.
	 */
	public static JSONObject call(String url, HashMap<String, String> params, String account, String password, Charset charset, int timeout) throws RemoteException {
		if(params == null) params = new HashMap<String, String>();
		long timestamp = ToolDate.now();
		params.put(PARAM_RACCOUNT, account);
		params.put(PARAM_RTIMESTAMP, Long.toString(timestamp));
		params.put(PARAM_RSIGN, LogicRemote.genSign(account, PlatformUser.createPasswordHash(password), timestamp, params));
		ToolHttp.HttpResponse res = ToolHttp.post(url, params, charset, timeout);
		if(res.code == 200) {
			try {
				// A reply body that is not JSON surfaces as the JSONException below and becomes
				// CODE_FAILED with the parser's message.
				JSONObject json = new JSONObject(res.text, true);
				int code = json.getInteger("code");
				if(code != CODE_SUCCESS) {
					throw new RemoteException(code, json.getString("msg"), json);
				}
				else {
					return json;
				}
			}
			catch (JSONException e) {
				throw new RemoteException(CODE_FAILED, e.getMessage(), null);
			}
		}
		else if(res.code == -1) {
			throw new RemoteException(CODE_FAILED, res.ex.getMessage(), null);
		}
		else {
			throw new RemoteException(CODE_FAILED, "http error : " + res.code, null);
		}
	}
	public static JSONObject call(String server, String app, String ajax, HashMap<String, String> params, String account, String password) throws RemoteException {
		String url = server;
		if(!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
			url = "http://" + server;
		}
		if(!url.endsWith("/")) {
			url += "/";
		}
		if(app != null) {
			url += app.replace('.', '/') + "/";
		}
		if(ajax != null) {
			url += "cmd/" + ajax;
		}	
		return LogicRemote.call(url, params, account, password);
	}
	/**
	 * Accepts timestamps within RANGE_MS of ToolDate.now() on either side, both ends included:
	 * with now at 1000000, values from 700000 to 1300000 pass.
	 */
	public static boolean allowTimestamp(long timestamp) {
		long now = ToolDate.now();
		return (now - RANGE_MS <= timestamp && timestamp <= now + RANGE_MS);
	}
	/**
	 * Signs the account's password hash, the timestamp and every parameter but the sign itself.
	 */
	public static String genSign(String account, String passwordHash, long timestamp, Map<String, String> params) {
		StringBuilder data = new StringBuilder(account + "\n"  + passwordHash + "\n" + timestamp);
		// TreeMap orders keys by natural String order, so the signed text is the same for the same
		// entries whatever the HashMap order. rsign is skipped, so a map that already holds an old
		// sign, as a map reused across calls does, signs the same. Example: account u, hash h,
		// timestamp 5 and params {b=2, a=1} give u, h and 5 joined by newlines, then &a=1&b=2,
		// then the raccount and rtimestamp entries.
		for(Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			if(!PARAM_RSIGN.equals(param.getKey())) data.append('&').append(ToolStr.URLEncode(param.getKey())).append('=').append(ToolStr.URLEncode(param.getValue()));
		}
		return ToolStr.MD5(data.toString());
	}
}
