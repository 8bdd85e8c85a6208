/*
 * Binds the framework's language-script servlet to the platform resource type by creating a
 * ResPlatform for every request.
 */
package com.caldavia.platform2.servlet;

import com.caldavia.framework2.servlet.ServletLangJsBase;
import com.caldavia.platform2.resource.ResPlatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletLangBase extends ServletLangJsBase<ResPlatform> {

	@Override
	protected ResPlatform createRes(HttpServletRequest request, HttpServletResponse response) {
		return new ResPlatform(request, response);
	}

}
