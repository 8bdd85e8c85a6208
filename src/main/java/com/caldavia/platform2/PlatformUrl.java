/*
 * Builds the URLs the platform links to: context-relative endpoints such as login, files and
 * captcha, asset paths under the base URL, and static images, scripts and styles. The static
 * fields newContextUrl and staticBaseUrl override the values inherited from ConstUrlBase for every
 * instance, including the shared instance i. A per-instance prefix table lets convert rewrite the
 * start of a URL.
 */
package com.caldavia.platform2;

import com.caldavia.framework2.constant.ConstUrlBase;
import com.caldavia.framework2.tool.ToolStr;

import java.util.HashMap;
import java.util.Set;

public class PlatformUrl extends ConstUrlBase
{
	// <editor-fold defaultstate="collapsed" desc="静态变量">
	public static final PlatformUrl i = new PlatformUrl();
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="实例变量">
	public static String newContextUrl = null;
	public static String staticBaseUrl = null;
	private final HashMap<String, String> converters = new HashMap<String, String>();
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="实例初始化 (构造方法)">
	public PlatformUrl()
	{
		super("");
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="实例方法">
	public String getContextUrl()
	{
		// With newContextUrl set to "/app", context-based URLs such as getLoginUrl become
		// "/app/login"; otherwise the inherited contextUrl is used.
		return newContextUrl == null ? contextUrl : newContextUrl;
	}

	public String getBaseUrl()
	{
		// The override gets a trailing slash here, so "/app" yields "/app/" and
		// jointBaseJs("a.js") yields "/app/js/a.js".
		return newContextUrl == null ? baseUrl : newContextUrl + "/";
	}

	@Override
	public String getStaticBaseUrl()
	{
		// An explicit staticBaseUrl wins; otherwise a set newContextUrl makes static assets come
		// from the same base URL, and only when both are null is the inherited value used.
		if (staticBaseUrl == null)
			return newContextUrl == null ? super.getStaticBaseUrl() : getBaseUrl();
		else
			return staticBaseUrl;
	}

	public String jointBase(String src)
	{
		return getBaseUrl() + src;
	}

	public String jointBaseJs(String jsSrc)
	{
		return getBaseUrl() + "js/" + jsSrc;
	}

	public String jointBaseCss(String cssSrc)
	{
		return getBaseUrl() + "css/" + cssSrc;
	}

	public String jointBaseImg(String imgSrc)
	{
		return getBaseUrl() + "img/" + imgSrc;
	}

	public String getAppListUrl()
	{
		return getBaseUrl();
	}

	public String getAppListUrl(String context)
	{
		return getBaseUrl() + "?context=" + ToolStr.URLEncode(context);
	}

	public String getCaptchaUrl()
	{
		return getContextUrl() + "/captcha";
	}

	public String getFilesUrl(String path)
	{
		// The path is appended as is and should start with a slash: "/logo.png" gives the context
		// URL plus "/files/logo.png".
		return getContextUrl() + "/files" + path;
	}

	public String getTempUrl(String path)
	{
		return getContextUrl() + "/files/temp" + path;
	}

	public String getMessageUrl()
	{
		return getContextUrl() + "/message";
	}

	public String getLoginUrl()
	{
		return getContextUrl() + "/login";
	}

	public String getLoginUrl(String reffer)
	{
		// A null reffer yields the plain login URL; any other value, even an empty one, is
		// URL-encoded into the reffer query parameter.
		if (reffer == null)
			return getContextUrl() + "/login";
		else
			return getContextUrl() + "/login?reffer=" + ToolStr.URLEncode(reffer);
	}

	public String getLogoutUrl()
	{
		return getContextUrl() + "/logout";
	}

	public String getExtraLogoUrl()
	{
		if (PlatformParam.getUserExtraLogo())
			return getFilesUrl("/logo.png");
		else
			return null;
	}

	public String getImgLogout()
	{
		return jointStaticImg("logout.png");
	}

	public String getImgAppNav()
	{
		return jointStaticImg("appnav.png");
	}

	public String getImgAppIcon()
	{
		return jointStaticImg("appicon.png");
	}

	public String getImgAvatar20()
	{
		return jointStaticImg("avatar20.png");
	}

	public String getImgAvatar50()
	{
		return jointStaticImg("avatar50.png");
	}

	public String getImgAvatar200()
	{
		return jointStaticImg("avatar200.png");
	}

	public String getImgGroup20()
	{
		return jointStaticImg("group20.png");
	}

	public String getImgGroup50()
	{
		return jointStaticImg("group50.png");
	}

	public String getImgGroup200()
	{
		return jointStaticImg("group200.png");
	}

	public String getImgLoading()
	{
		return jointStaticImg("loading.gif");
	}

	public String getImgConnect()
	{
		return jointStaticImg("connect.gif");
	}

	public String getCssMain()
	{
		return jointStaticCss("main.css");
	}

	public String getJsLibrary()
	{
		return jointStaticJs("library-min.js");
	}

	public String getJsPlatform()
	{
		return jointStaticJs("platform.js");
	}

	public Set<String> getConverterNames()
	{
		return converters.keySet();
	}

	public String getConverterValue(String prefix)
	{
		return converters.get(prefix);
	}

	public void clearConverters()
	{
		converters.clear();
	}

	public String putConverter(String prefix, String convertPrefix)
	{
		return converters.put(prefix, convertPrefix);
	}

	public String removeConverter(String prefix)
	{
		return converters.remove(prefix);
	}

	public String convert(String url)
	{
		return convert(url, null);
	}

	public String convert(String url, String defaultUrl)
	{
		// A null url yields defaultUrl at once, which may itself be null.
		if (url == null) return defaultUrl;
		// The first matching prefix in HashMap iteration order is replaced: with "/old/" mapped to
		// "/new/", "/old/a.html" becomes "/new/a.html".
		for (String prefix : converters.keySet())
			if (url.startsWith(prefix)) return converters.get(prefix) + url.substring(prefix.length());
		// With no prefix match, a null defaultUrl means the url comes back unchanged.
		return defaultUrl == null ? url : defaultUrl;
	}
	// </editor-fold>
}
