/*
 * Serves the captcha endpoint. It builds a ResPlatform for each request and pairs it with a
 * captcha solver that keeps its data under the platform's captcha session key.
 */
package com.caldavia.platform2.servlet;

import com.caldavia.framework2.servlet.ServletBase;
import com.caldavia.framework2.servlet.ServletCaptchaSolver;
import com.caldavia.framework2.servlet.ServletSolver;
import com.caldavia.platform2.resource.ResPlatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletCaptchaBase extends ServletBase<ResPlatform> {

	protected class ServletCaptchaUserSolver extends ServletCaptchaSolver<ResPlatform> {
		
		public ServletCaptchaUserSolver(ResPlatform res) {
			super(res);
		}

		@Override
		protected String getCaptchaSessionName() {
			// This key is the only thing the solver overrides, so captcha state is stored under
			// ResPlatform.SESSION_CAPTCHA.
			return ResPlatform.SESSION_CAPTCHA;
		}
	}
	
	public static final String DEFAULT_URL = "/captcha";
	
	@Override
	protected ResPlatform createRes(HttpServletRequest request, HttpServletResponse response) {
		return new ResPlatform(request, response);
	}

	@Override
	protected ServletSolver getSolver(ResPlatform res) {
		return new ServletCaptchaUserSolver(res);
	}

}
