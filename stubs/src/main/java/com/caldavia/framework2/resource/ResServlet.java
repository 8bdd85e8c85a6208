/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.resource;

import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.lang.LangPack;
import com.caldavia.framework2.memcache.MemConn;
import com.caldavia.framework2.tool.ToolStr;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The resources of one request. Its session keeps strings in the MemConn named by
 * getSessionMemName(), under a random id kept in a cookie.
 */
public abstract class ResServlet extends ResPack {

    private static final String SESSION_COOKIE_NAME = "MEMSESSION";
    private static final int SESSION_TIME = 7200;

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private String sessionId;

    public ResServlet(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
        try {
            if (request.getCharacterEncoding() == null) request.setCharacterEncoding(ConstFramework.getCharset().name());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    protected abstract String getSessionMemName();

    protected abstract String getMemcacheSessionCookiePath();

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public String getParam(String name) {
        return name == null ? null : request.getParameter(name);
    }

    public boolean hasParam(String name) {
        return getParam(name) != null;
    }

    public long getParam(String name, long defVal) {
        return ToolStr.parseLong(getParam(name), defVal);
    }

    public int getParam(String name, int defVal) {
        return ToolStr.parseInt(getParam(name), defVal);
    }

    public short getParam(String name, short defVal) {
        return ToolStr.parseShort(getParam(name), defVal);
    }

    public double getParam(String name, double defVal) {
        return ToolStr.parseDouble(getParam(name), defVal);
    }

    public float getParam(String name, float defVal) {
        return ToolStr.parseFloat(getParam(name), defVal);
    }

    public boolean getParam(String name, boolean defVal) {
        return ToolStr.parseBoolean(getParam(name), defVal);
    }

    public String getPathInfo() {
        return request.getPathInfo();
    }

    public Enumeration<Locale> getLocales() {
        return request.getLocales();
    }

    public String getLangStr(LangPack langPack, String key) {
        return langPack.map(getLocales()).get(key);
    }

    public String getCookie(String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) return cookie.getValue();
            }
        }
        return null;
    }

    public void setCookie(Cookie cookie) {
        response.addCookie(cookie);
    }

    public void sendRedirect(String url) {
        try {
            response.sendRedirect(url);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private MemConn getSessionConn() {
        return getMemConn(getSessionMemName());
    }

    private String getSessionKey(String name, boolean create) {
        if (sessionId == null) sessionId = getCookie(SESSION_COOKIE_NAME);
        if (sessionId == null && create) {
            sessionId = ToolStr.randomMD5();
            Cookie cookie = new Cookie(SESSION_COOKIE_NAME, sessionId);
            cookie.setPath(getMemcacheSessionCookiePath());
            cookie.setHttpOnly(true);
            setCookie(cookie);
        }
        return sessionId == null ? null : sessionId + "|" + name;
    }

    public String getSession(String name) {
        String key = getSessionKey(name, false);
        return key == null ? null : getSessionConn().get(key);
    }

    public void setSession(String name, String value) {
        getSessionConn().set(getSessionKey(name, true), value, SESSION_TIME);
    }

    public void removeSession(String name) {
        String key = getSessionKey(name, false);
        if (key != null) getSessionConn().del(key);
    }
}
