/*
 * Serves the login page. A POST runs login, which checks the captcha first and then the account
 * and password. On success it puts the account in the session, remembers the user if asked, and
 * redirects to reffer or the app list. A GET, or a POST that fails, falls through to the page
 * solver, which builds the form in getPage and shows login's error text above it.
 */
package com.caldavia.platform2.servlet;

import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.page.PageBase;
import com.caldavia.framework2.servlet.ServletBase;
import com.caldavia.framework2.servlet.ServletPageSolver;
import com.caldavia.framework2.servlet.ServletSolver;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.PlatformUrl;
import com.caldavia.platform2.PlatformUser;
import com.caldavia.platform2.dom.DomClass;
import com.caldavia.platform2.dom.DomForm;
import com.caldavia.platform2.dom.DomHelper;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page every guarded page sends a user to. GET shows the form; POST checks the captcha, then
 * the account, keeps the user in the session and redirects to reffer or the app list.
 */
public class ServletLoginBase extends ServletBase<ResPlatform> {

	public static final String DEFAULT_URL = "/login";

	public static final String PARAM_REFFER = "reffer";

	public static final String PARAM_ACCOUNT = "account";

	public static final String PARAM_PASSWORD = "password";

	public static final String PARAM_CAPTCHA = "captcha";

	public static final String PARAM_REMEMBER = "remember";

	/**
	 * Reuses the error page with the error as its content, then prints the prebuilt form below it.
	 */
	public static class PageLogin extends ServletErrorBase.PageError {

		private final String form;

		public PageLogin(String title, String error, String form) {
			super(title, error);
			this.form = form;
		}

		@Override
		public void printPageBody(PrintWriter out) {
			out.print("<div class=\"container conpage\">");
			out.print("<div class=\"concenter\">");
			// content is null on a GET, so the error block appears only after a failed POST.
			if (content != null) {
				out.print(DomHelper.div(content, DomClass.TEXT_ERR));
			}
			out.print(form);
			out.print("</div>");
			out.print("</div>");
		}

	}

	protected class ServletLoginSolver extends ServletPageSolver<ResPlatform> {

		/**
		 * Set in doSolve before super.doSolve renders the page through getPage; it stays null on a
		 * GET.
		 */
		private String error;

		public ServletLoginSolver(ResPlatform res) {
			super(res);
		}

		@Override
		protected void doSolve() throws IOException {
			if ("POST".equals(getRes().getRequest().getMethod())) {
				error = login();
				if (error == null) {
					// An empty reffer becomes null and falls back to the app list.
					String reffer = ToolStr.emptyToNull(getRes().getParam(PARAM_REFFER), true);
					getRes().sendRedirect(reffer == null ? PlatformUrl.i.getAppListUrl() : reffer);
					// Returning here means no page is rendered after the redirect.
					return;
				}
			}
			super.doSolve();
		}

		/**
		 * Gives the text of what went wrong, or null once the user is logged in.
		 */
		private String login() {
			ResPlatform res = getRes();
			// The captcha is checked before the account, so a wrong captcha never reaches
			// verifyUser.
			if (!res.matchCaptcha(res.getParam(PARAM_CAPTCHA))) {
				return res.getLangStr("TEXT_WRONG_CAPTCHA");
			}
			String account = ToolStr.emptyToNull(res.getParam(PARAM_ACCOUNT), true);
			// A blank account fails as a wrong login without calling verifyUser.
			if (account == null || !PlatformUser.verifyUser(res, account, res.getParam(PARAM_PASSWORD))) {
				return res.getLangStr("TEXT_WRONG_LOGIN");
			}
			// The session gets the account only after verification has passed.
			res.setSession(ResPlatform.SESSION_USER, account);
			if (res.hasParam(PARAM_REMEMBER)) {
				try {
					PlatformUser.addRemUser(res, account);
				} catch (DBException ex) {
					Logger.getLogger(ServletLoginBase.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			return null;
		}

		@Override
		protected PageBase<ResPlatform> getPage() {
			ResPlatform res = getRes();
			String title = res.getLangStr("LOGIN_TITLE");
			DomForm form = new DomForm(PlatformUrl.i.getLoginUrl());
			// Carries reffer through the POST so the redirect after login can use it.
			form.addInputHidden(PARAM_REFFER, res.getParam(PARAM_REFFER));
			// The account is refilled from the request after a failed try, while the password
			// field below is not.
			form.addInput(res.getLangStr("LOGIN_ACCOUNT"), PARAM_ACCOUNT, res.getParam(PARAM_ACCOUNT));
			form.addPassword(res.getLangStr("LOGIN_PASSWORD"), PARAM_PASSWORD);
			form.addCaptcha(res.getLangStr("LOGIN_CAPTCHA"), PARAM_CAPTCHA, PlatformUrl.i.getCaptchaUrl());
			form.addCheckbox("", PARAM_REMEMBER, new String[] { res.getLangStr("LOGIN_REMEMBER") }, new String[] { "1" }, null);
			form.addSubmit(null, title);
			form.setTitle(title);
			return new PageLogin(title, error, form.getDom());
		}

	}

	@Override
	protected ResPlatform createRes(HttpServletRequest request, HttpServletResponse response) {
		return new ResPlatform(request, response);
	}

	@Override
	protected ServletSolver getSolver(ResPlatform res) {
		return new ServletLoginSolver(res);
	}

}
