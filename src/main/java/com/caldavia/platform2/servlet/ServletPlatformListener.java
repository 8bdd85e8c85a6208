package com.caldavia.platform2.servlet;

import com.caldavia.platform2.PlatformParam;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the platform with its web context: the base dir comes from the system property
 * platform.base when given.
 */
public class ServletPlatformListener implements ServletContextListener {

	public static final String PROP_BASE = "platform.base";

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		String base = System.getProperty(PROP_BASE);
		if (base != null) {
			PlatformParam.setBaseDirPath(base);
		}
		try {
			PlatformParam.init();
		} catch (Exception ex) {
			throw new IllegalStateException("the platform failed to start", ex);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		PlatformParam.destroy();
	}

}
