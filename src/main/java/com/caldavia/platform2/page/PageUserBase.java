/*
 * Lays out pages of the user area as a nav bar followed by a main area that subclasses fill
 * through printMain. doInit registers the platform's main CSS and its library and platform
 * scripts. printNav writes the user's avatar, the site logo and, for a logged-in user, one link
 * per app. All user state comes from the ResPlatform returned by getRes.
 */
package com.caldavia.platform2.page;

import com.caldavia.framework2.page.PageBase;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.PlatformParam;
import com.caldavia.platform2.PlatformUrl;
import com.caldavia.platform2.cache.CacheUser;
import com.caldavia.platform2.cache.CacheUserNav;
import com.caldavia.platform2.dom.DomHelper;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class PageUserBase extends PageBase<ResPlatform> {
	@Override
	public void doInit() {
		super.doInit();
		this.addCssFile(PlatformUrl.i.getCssMain());
		this.addJsFile(PlatformUrl.i.getJsLibrary());
		this.addJsFile(PlatformUrl.i.getJsPlatform());
	}
	protected boolean setViewPort() {
		return true;
	}
	@Override
	protected void printAddonHeadDom(PrintWriter out) {
		// The base head markup is written first, and the two meta tags follow it.
		super.printAddonHeadDom(out);
		out.print("<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">");
		out.print("<meta name=\"apple-mobile-web-app-status-bar-style\" content=\"black\">");
	}
	public void printPageBody(PrintWriter out) {
		out.print("<nav class=\"nav\">");
		this.printNav(out);
		out.print("</nav>");
		out.print("<div class=\"main\">");
		this.printMain(out);
		out.print("</div>");		
	}
	protected abstract void printMain(PrintWriter out);
	protected void printNav(PrintWriter out) {
		out.print("<div class=\"nav-user\">");
		this.printNavUser(out);
		out.print("</div>");
		out.print("<div class=\"nav-content\">");
		String style = "";
		// When the extra logo option is on, the logo link gets the extra logo image as an inline
		// background; otherwise style stays empty and adds nothing.
		if(PlatformParam.getUserExtraLogo()) {
			style = " style=\"background-image:url(" + PlatformUrl.i.getExtraLogoUrl() + ");\"";
		}
		out.print("<span class=\"nav-logo\"><a href=\""+PlatformUrl.i.getBaseUrl()+"\"" + style + "></a></span>");
		if(getRes().hasLogined()) {
			// App codes come from the user's cached nav list, and codes with no entry in the app
			// map are skipped, so links follow the cached order but only for known apps.
			ArrayList<String> appCodes = CacheUserNav.i.get(getRes(), getRes().getUser());
			HashMap<String, PlatformApp.AppObj> appMap = PlatformApp.getAppMap();
			for(String appCode : appCodes) {
				if(appMap.containsKey(appCode)) {
					PlatformApp.AppObj appObj = appMap.get(appCode);
					String url = appObj.getAppUrl();
					String title = appObj.getAppName(getRes());
					String icon = appObj.getAppNavIconUrl();
					// Apps without their own nav icon fall back to the platform's default nav
					// image.
					icon = icon == null ? PlatformUrl.i.getImgAppNav() : icon;
					// The hidden input named code carries each app's code inside its link.
					out.print("<span><a href=\"" + url + "\" title=\"" + title + "\">" + DomHelper.inputHidden("code", appCode) + "<img src=\"" + icon + "\" />" + title + "</a></span>");
				}
			}
		}
		out.print("</div>");
	}
	protected void printNavUser(PrintWriter out) {
		if(getRes().hasLogined()) {
			// A logged-in user's avatar links to the messages page with the escaped name as
			// tooltip; otherwise the default avatar is shown with no link.
			CacheUser.UserObj userObj = getRes().getUserObj();
			out.print("<a href=\"" + PlatformUrl.i.getMessageUrl() + "\" title=\"" + PageUserBase.escapeAttr(userObj.name) + "\"><img src=\"" + userObj.getAvatar50Url() + "\" /></a>");
		}
		else {
			out.print("<img src=\"" + PlatformUrl.i.getImgAvatar50() + "\" />");
		}
	}
	/**
	 * Replaces the five characters that can end or break an HTML attribute, so a<b"c becomes
	 * a&lt;b&quot;c; null is returned as null.
	 */
	private static String escapeAttr(String s) {
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
