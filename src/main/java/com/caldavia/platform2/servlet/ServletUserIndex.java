/*
 * Adds startup and shutdown hooks to the user servlet. init passes userInit to
 * PlatformParam.tryInit inside a listener, and destroy calls userDestroy before the base servlet's
 * destroy.
 */
package com.caldavia.platform2.servlet;

import com.caldavia.platform2.PlatformParam;

import javax.servlet.ServletException;

public abstract class ServletUserIndex extends ServletUserBase {

	@Override
	public void init() throws ServletException {
		super.init();
		PlatformParam.tryInit(new PlatformParam.InitListener() {
			
			@Override
			public void run() {
				userInit();
			}

		});
	}

	@Override
	public void destroy() {
		userDestroy();
		super.destroy();
	}

	protected abstract void userInit();
	
	protected abstract void userDestroy();

}
