/*
 * Logs a user out on any request: it drops the remembered login, removes the session user and
 * redirects to the login page.
 */
package com.caldavia.platform2.servlet;

import com.caldavia.framework2.servlet.ServletBase;
import com.caldavia.framework2.servlet.ServletSolver;
import com.caldavia.platform2.PlatformUrl;
import com.caldavia.platform2.PlatformUser;
import com.caldavia.platform2.resource.ResPlatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Forgets the remembered login and the session user, then sends the user to the login page.
 */
public class ServletLogoutBase extends ServletBase<ResPlatform> {

	public static final String DEFAULT_URL = "/logout";

	@Override
	protected ResPlatform createRes(HttpServletRequest request, HttpServletResponse response) {
		return new ResPlatform(request, response);
	}

	@Override
	protected ServletSolver getSolver(ResPlatform res) {
		// doSolve never looks at the HTTP method, so GET and POST log out alike.
		return new ServletSolver() {

			@Override
			protected void doSolve() {
				PlatformUser.delRemUser(res);
				res.removeSession(ResPlatform.SESSION_USER);
				res.sendRedirect(PlatformUrl.i.getLoginUrl());
			}
		};
	}

}
