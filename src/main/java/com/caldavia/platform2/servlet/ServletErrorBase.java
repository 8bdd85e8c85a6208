/*
 * Renders error pages. The solver reads the request's path info, picks a title and a text, and
 * hands them to PageError, which prints them in a centered block with a link back home. Subclasses
 * can override getErrorTitle or getErrorContent to replace the built-in text. When both return
 * null, the path /403, /404 or /500 selects matching language strings, and any other path gets a
 * generic pair.
 */
package com.caldavia.platform2.servlet;

import com.caldavia.framework2.page.PageBase;
import com.caldavia.framework2.servlet.ServletBase;
import com.caldavia.framework2.servlet.ServletPageSolver;
import com.caldavia.framework2.servlet.ServletSolver;
import com.caldavia.platform2.PlatformParam;
import com.caldavia.platform2.PlatformUrl;
import com.caldavia.platform2.dom.DomHelper;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletErrorBase extends ServletBase<ResPlatform> {

	public static class PageError extends PageBase<ResPlatform> {

		public PageError(String title, String content) {
			this.title = title;
			this.content = content;
		}
		
		String title;
		
		String content;

		@Override
		protected boolean setViewPort() {
			return true;
		}

		@Override
		public String getPageTitle() {
			// A null title yields only the site name. A title "Not found" yields "Not found - "
			// followed by the site name.
			String titleStr = (title == null ? "" : (title + " - "));
			return titleStr + PlatformParam.getWebsite(getRes());
		}

		@Override
		public void doInit() {
			super.doInit();
			addCssFile(PlatformUrl.i.getCssMain());
			addJsFile(PlatformUrl.i.getJsLibrary());
			addJsFile(PlatformUrl.i.getJsPlatform());
		}

		@Override
		public void printPageBody(PrintWriter out) {
			out.print("<div class=\"container conpage\">");
			out.print("<div class=\"concenter\">");
			{
				// Title and content are each optional, and a null one is left out of the markup.
				// The back-home link is always printed.
				if (title != null) {
					out.print("<h2>" + title + "</h2>");
				}
				if (content != null) {
					out.print("<p>" + content + "</p>");
				}
				String textBackHome = getRes().getLangStr("BACK_HOME");
				out.print("<p>" + DomHelper.link(PlatformUrl.i.getBaseUrl(), textBackHome) + "</p>");
			}
			out.print("</div>");
			out.print("</div>");
		}
		
	}
	
	/**
	 * Returns null by default so the path-based texts apply. A non-null result from either this
	 * hook or getErrorContent takes priority over the path.
	 */
	protected String getErrorTitle(ResPlatform res, String pathInfo) {
		return null;
	}
	
	protected String getErrorContent(ResPlatform res, String pathInfo) {
		return null;
	}
	
	public static final String DEFAULT_URL = "/error";

	public static final String URL_PATTERN = "/*";
	
	public static final String PATTERN_403 = "/403";
	
	public static final String PATTERN_404 = "/404";
	
	public static final String PATTERN_500 = "/500";
	
	@Override
	protected ResPlatform createRes(HttpServletRequest request, HttpServletResponse response) {
		return new ResPlatform(request, response);
	}

	@Override
	protected ServletSolver getSolver(ResPlatform res) {
		return new ServletPageSolver<ResPlatform>(res) {
			
			@Override
			protected PageBase getPage() {
				String pathInfo = getRes().getPathInfo();
				String errorTitle = getErrorTitle(getRes(), pathInfo);
				String errorContent = getErrorContent(getRes(), pathInfo);
				// One hook value is enough to take this branch. A subclass that supplies only a
				// title therefore gets a page with no content paragraph.
				if (errorTitle != null || errorContent != null) {
					return new PageError(errorTitle, errorContent);
				} else if (PATTERN_403.equals(pathInfo)) {
					String title403 = getRes().getLangStr("PAGE_ERROR_403_TITLE");
					String content403 = getRes().getLangStr("PAGE_ERROR_403_CONTENT");
					return new PageError(title403, content403);
				} else if (PATTERN_404.equals(pathInfo)) {
					String title404 = getRes().getLangStr("PAGE_ERROR_404_TITLE");
					String content404 = getRes().getLangStr("PAGE_ERROR_404_CONTENT");
					return new PageError(title404, content404);
				} else if (PATTERN_500.equals(pathInfo)) {
					String title500 = getRes().getLangStr("PAGE_ERROR_500_TITLE");
					String content500 = getRes().getLangStr("PAGE_ERROR_500_CONTENT");
					return new PageError(title500, content500);
				} else {
					String titleError = getRes().getLangStr("PAGE_ERROR_OTHER_TITLE");
					String contentError = getRes().getLangStr("PAGE_ERROR_OTHER_CONTENT");
					return new PageError(titleError, contentError);
				}
			}
		};
	}

}
