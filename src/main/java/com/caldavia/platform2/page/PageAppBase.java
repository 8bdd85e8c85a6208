/*
 * Builds the page of one platform app on top of the user page layout. The constructor collects the
 * app's CSS and JS file names. doInit then lets subclasses add more through addMoreCss and
 * addMoreJs and registers each file, resolving relative names against the app's URL base.
 * printMain writes the app's wrapper div plus context and auth markup from DomInfo.
 */
package com.caldavia.platform2.page;

import com.caldavia.framework2.constant.ConstUrlBase;
import com.caldavia.framework2.tool.ToolFile;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.PlatformParam;
import com.caldavia.platform2.dom.DomInfo;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.PrintWriter;
import java.util.ArrayList;

public class PageAppBase extends PageUserBase {
	private final PlatformApp.AppObj app;
	private final ConstUrlBase url;
	private final String prefixCode;
	private final ArrayList<String> cssFiles;
	private final ArrayList<String> jsFiles;
	public PageAppBase(PlatformApp.AppObj app, ConstUrlBase url) {
		this(app, url, null, false);
	}
	public PageAppBase(PlatformApp.AppObj app, ConstUrlBase url, boolean langJs) {
		this(app, url, null, langJs);
	}
	public PageAppBase(PlatformApp.AppObj app, ConstUrlBase url, String[] resources) {
		this(app, url, resources, false);
	}
	/**
	 * Resource names are sorted by extension, case-insensitively; nulls and files with any other
	 * extension are dropped. The order ends up as the given resources, then lang.js when langJs is
	 * set, then the app's own file last.
	 */
	public PageAppBase(PlatformApp.AppObj app, ConstUrlBase url, String[] resources, boolean langJs) {
		this.app = app;
		this.url = url;
		String appCode = this.app.getAppCode();
		// prefixCode is the text after the last dot of the app code, so an app code x.notes gives
		// notes.css and notes.js; with no dot the whole code is used.
		int pos = appCode.lastIndexOf('.');
		this.prefixCode = pos >= 0 ? appCode.substring(pos + 1) : appCode;
		this.cssFiles = new ArrayList<String>();
		this.jsFiles = new ArrayList<String>();
		if(resources != null) {
			for(String resFile : resources) {
				if(resFile != null) {
					String ext = ToolStr.nullToEmpty(ToolFile.getFileExt(resFile)).toLowerCase();
					if("css".equals(ext)) cssFiles.add(resFile);
					if("js".equals(ext)) jsFiles.add(resFile);
				}				
			}
		}
		if(langJs) {
			jsFiles.add("lang.js");
		}
		cssFiles.add(this.prefixCode + ".css");
		jsFiles.add(this.prefixCode + ".js");
	}
	@Override
	public void doInit() {
		// super.doInit runs first, so the platform's shared CSS and JS are registered before the
		// app's files.
		super.doInit();
		// The hooks get the live lists, so whatever they add or remove is what gets registered
		// below.
		this.addMoreCss(cssFiles);
		this.addMoreJs(jsFiles);
		for(String cssFile : cssFiles) {
			if(PageAppBase.isRelative(cssFile)) {
				this.addCssFile(url, cssFile);
			}
			else {
				this.addCssFile(cssFile);
			}
		}
		for(String jsFile : jsFiles) {
			if(PageAppBase.isRelative(jsFile)) {
				this.addJsFile(url, jsFile);
			}
			else {
				this.addJsFile(jsFile);
			}		
		}
	}
	protected void addMoreCss(ArrayList<String> cssFiles) {		
	}
	protected void addMoreJs(ArrayList<String> jsFiles) {		
	}
	private static boolean isRelative(String link) {
		if(link != null) {
			if(link.toLowerCase().startsWith("http://") || link.toLowerCase().startsWith("https://")) {
				return false;
			}
			else if(link.startsWith("/")) {
				return false;
			}
		}
		return true;
	}
	public String getPageTitle() {
		return this.app.getAppName(getRes()) + " - " + PlatformParam.getWebsite(getRes());
	}
	@Override
	protected void printMain(PrintWriter out) {
		// The wrapper class is built from prefixCode, such as notes-wrap, sharing its prefix with
		// the app's own stylesheet name.
		out.print("<div class=\"" + prefixCode + "-wrap\"></div>");
		DomInfo.userAppContext(this.url, out);
		DomInfo.userAppAuth(getRes(), this.app, out);
	}
	public PlatformApp.AppObj getApp() {
		return this.app;
	}
	public ConstUrlBase getUrl() {
		return this.url;
	}
	public String getPrefixCode() {
		return this.prefixCode;
	}
}
