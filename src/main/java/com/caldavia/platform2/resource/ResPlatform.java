/*
 * Holds per-request platform state on top of ResServlet: the language map, the captcha check, the
 * current user with their cached profile and permissions, and the platform database. Each user
 * value is loaded on first use and kept in a field for the rest of the request. getUserObj,
 * getUserAuth, getUserAdmin and hasAuth all go through getUser, so the user is resolved once.
 */
package com.caldavia.platform2.resource;

import com.caldavia.framework2.database.DBConn;
import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.lang.LangMap;
import com.caldavia.framework2.resource.ResServlet;
import com.caldavia.platform2.PlatformDB;
import com.caldavia.platform2.PlatformUser;
import com.caldavia.platform2.cache.CacheUser;
import com.caldavia.platform2.cache.CacheUserAuth;
import com.caldavia.platform2.lang.PlatformLang;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResPlatform extends ResServlet {
	/**
	 * Session keys for the logged-in user name and the captcha text.
	 */
	public static final String SESSION_USER = "user";															public static final String SESSION_CAPTCHA = "captcha";
	private String user;
	private CacheUser.UserObj userObj;
	private ArrayList<String> userAuth;
	/**
	 * Boolean rather than boolean, so null can mean not computed yet.
	 */
	private Boolean userAdmin;
	
	public ResPlatform(HttpServletRequest req, HttpServletResponse res) {
		super(req, res);
	}
	
	/**
	 * Built from the request's locales on first call and reused after that.
	 */
	private LangMap platformLangMap = null;														public LangMap getLangMap() {
		if(platformLangMap == null) {
			platformLangMap = PlatformLang.i.map(getLocales());
		}
		return platformLangMap;
	}
	public String getLangStr(String code) {
		return this.getLangMap().get(code);
	}
	protected String getSessionMemName() {
		return "session";
	}
	public String getCaptcha() {
		return super.getSession(SESSION_CAPTCHA);
	}
	protected String getMemcacheSessionCookiePath() {
		return "/";
	}
	/**
	 * The stored captcha is removed before comparing, so each one can be checked only once, right
	 * or wrong. The match ignores case, and a missing value on either side fails.
	 */
	public boolean matchCaptcha(String captcha) {
		String serverCaptcha = getCaptcha();
		super.removeSession(SESSION_CAPTCHA);
		if(serverCaptcha != null && captcha != null) {
			return serverCaptcha.toLowerCase().equals(captcha.toLowerCase());
		}
		return false;
	}
	/**
	 * Only the field changes, not the session; values already loaded by the getters below are
	 * kept.
	 */
	public void setUser(String user) {
		this.user = user;
	}
	/**
	 * Looks in the field, then the session, then the remembered login from
	 * PlatformUser.getRemUser; a user found that last way is written into the session so later
	 * requests find it there.
	 */
	public String getUser() {
		if(user == null) {
			user = super.getSession(SESSION_USER);
			if(user == null) {
				user = PlatformUser.getRemUser(this);
				if(user != null) {
					super.setSession(SESSION_USER, user);
				}
			}
		}
		return user;
	}
	public CacheUser.UserObj getUserObj() {
		if(userObj == null) {
			userObj = CacheUser.i.get(this, getUser());
		}
		return userObj;
	}
	public ArrayList<String> getUserAuth() {
		if(userAuth == null) {
			userAuth = CacheUserAuth.i.get(this, getUser());
		}
		return userAuth;
	}
	public boolean getUserAdmin() {
		if(userAdmin == null) {
			userAdmin = getUserAuth().contains("platform.admin");
		}
		return userAdmin;
	}
	/**
	 * An admin, meaning a user whose auth list holds platform.admin, passes every check.
	 */
	public boolean hasAuth(String auth) {
		return getUserAdmin() || getUserAuth().contains(auth);
	}
	public boolean hasLogined() {
		return getUser() != null;
	}
	public DBStat getDBStat() throws DBException {
		return super.getDBStat(PlatformDB.NAME);
	}
	public DBConn getDBConn() throws DBException {
		return super.getDBConn(PlatformDB.NAME);
	}
}
