/*
 * Generic form of the user-page solvers, where the resource type is any RC extending ResPlatform.
 * The login check in doInit leads to a login redirect carrying the current URL. The permission and
 * daemon checks run before getUserPage, and a failure becomes a PageError. The app solver builds a
 * PageAppBase whose init, dispose and extra head and body output call overridable hooks. Unlike
 * ServletUserBase, this class does not override createRes.
 */
package com.caldavia.platform2.servlet;

import com.caldavia.framework2.constant.ConstUrlBase;
import com.caldavia.framework2.page.PageBase;
import com.caldavia.framework2.servlet.ServletBase;
import com.caldavia.framework2.servlet.ServletPageSolver;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.PlatformUrl;
import com.caldavia.platform2.daemon.DaemonCheckBase;
import com.caldavia.platform2.page.PageAppBase;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.PrintWriter;

import javax.servlet.ServletException;

public abstract class ServletUserResBase<RC extends ResPlatform> extends ServletBase<RC> {

	protected static abstract class ServletPageUserSolver<RC extends ResPlatform> extends ServletPageSolver<RC> {
		
		@SuppressWarnings("serial")
		protected static final class ServletNotLoginedException extends ServletException { }
 
		@SuppressWarnings("serial")
		protected static final class ServletUserException extends ServletException {
			
			public String title;
			
			public String content;
			
			public ServletUserException(String title, String content) {
				this.title = title;
				this.content = content;
			}
			
		}

		private final String innerNeedAuth;
		
		/**
		 * Null skips the daemon check. Only the three-argument constructor sets a value.
		 */
		private final DaemonCheckBase innerDaemonCheck;
		
		public ServletPageUserSolver(RC res) {
			super(res);
			this.innerNeedAuth = null;
			this.innerDaemonCheck = null;
		}

		public ServletPageUserSolver(RC res, String needAuth, DaemonCheckBase daemonCheck) {
			super(res);
			this.innerNeedAuth = needAuth;
			this.innerDaemonCheck = daemonCheck;
		}
		
		@Override
		public void doInit() throws ServletException {
			super.doInit();
			// Subclasses can return false from getNeedLogin to serve pages to visitors who are not
			// logged in.
			if (getNeedLogin()) {
				if (!getRes().hasLogined()) {
					throw new ServletNotLoginedException();
				}
			}
		}

		@Override
		public void doException(ServletException ex) throws ServletException {
			if (ex instanceof ServletNotLoginedException) {
				// The request URL and its query string are passed to the login URL as the referrer.
				String reffer = getRes().getRequest().getRequestURL().toString();
				String query = getRes().getRequest().getQueryString();
				// The query is appended only when present, so the login URL receives the full
				// address, including parameters, of the page that was refused.
				if (query != null) reffer += "?" + query;
				getRes().sendRedirect(PlatformUrl.i.getLoginUrl(reffer));
			} else {
				super.doException(ex);
			}
		}
		
		@Override
		protected PageBase getPage() {
			try {
				// doCheck runs before getUserPage, so no user page is built when a check fails.
				doCheck();
				return getUserPage();
			} catch (ServletUserException ex) {
				return new ServletErrorBase.PageError(ex.title, ex.content);
			}
		}
		
		protected abstract PageBase getUserPage() throws ServletUserException;
		
		protected boolean getNeedLogin() {
			return true;
		}
		
		protected String getNeedAuth() {
			return innerNeedAuth;
		}
		
		protected DaemonCheckBase getDaemonCheck() {
			return innerDaemonCheck;
		}
		
		protected void doCheck() throws ServletUserException {
			String needAuth = getNeedAuth();
			// A null needAuth skips the permission test. Otherwise a missing permission throws,
			// with the no-permission text as the title and that text plus the addon as the
			// content.
			if (needAuth != null && !getRes().hasAuth(needAuth)) {
				String textNoAuth = getRes().getLangStr("TEXT_NO_AUTH");
				String textNoAuthAddon = getRes().getLangStr("TEXT_NO_AUTH_ADDON");
				throw new ServletUserException(textNoAuth, textNoAuth + textNoAuthAddon);
			}
			DaemonCheckBase daemonCheck = getDaemonCheck();
			if (daemonCheck != null) {
				// Runs only when the permission test passed. A non-null result is the failure
				// reason shown after the lock text.
				String error = daemonCheck.getResult(getRes());
				if (error != null) {
					String textProgramLock = getRes().getLangStr("TEXT_PROGRAM_LOCK");
					throw new ServletUserException(textProgramLock, textProgramLock + getRes().getLangStr("COMMON_COMMA") + error);
				}
			}
		}

	}

	protected static class ServletPageAppSolver<RC extends ResPlatform> extends ServletPageUserSolver<RC> {
		
		private final PlatformApp.AppObj app;

		private final ConstUrlBase url;
		
		private final String[] resources;
		
		private final boolean langJs;

		public ServletPageAppSolver(RC res, PlatformApp.AppObj app, ConstUrlBase url, String[] resources, boolean langJs) {
			super(res);
			this.app = app;
			this.url = url;
			this.resources = resources;
			this.langJs = langJs;
		}
		
		public ServletPageAppSolver(RC res, PlatformApp.AppObj app, ConstUrlBase url, String[] resources, boolean langJs, String needAuth, DaemonCheckBase daemonCheck) {
			super(res, needAuth, daemonCheck);
			this.app = app;
			this.url = url;
			this.resources = resources;
			this.langJs = langJs;
		}

		@Override
		protected PageBase getUserPage() throws ServletUserException {
			// The page's four overridden steps each call the base behaviour first and then the
			// solver's matching hook.
			return new PageAppBase(app, url, resources, langJs) {

				@Override
				public void doInit() {
					super.doInit();
					doPageInit(this);
				}

				@Override
				public void doDispose() {
					super.doDispose();
					doPageDispose(this);
				}

				@Override
				protected void printAddonHeadDom(PrintWriter out) {
					super.printAddonHeadDom(out);
					printPageAddonHeadDom(out);
				}

				@Override
				protected void printAddonBodyDom(PrintWriter out) {
					super.printAddonBodyDom(out);
					printPageAddonBodyDom(out);
				}

			};
		}

		/**
		 * No-op hooks for subclasses to add page setup, cleanup or extra head and body markup.
		 */
		protected void doPageInit(PageBase page) { }
		
		protected void doPageDispose(PageBase page) { }
		
		protected void printPageAddonHeadDom(PrintWriter out) { }

		protected void printPageAddonBodyDom(PrintWriter out) { }
	}

}
