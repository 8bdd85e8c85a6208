/*
 * Sends HTML mail through the ToolMail configuration that PlatformParam.init registers under this
 * class's name; send returns ToolMail's boolean result, doSend returns nothing.
 */
package com.caldavia.platform2;

import com.caldavia.framework2.tool.ToolMail;

public class PlatformMail
{
	public static final String NAME = PlatformMail.class.getName();

	public static boolean has()
	{
		return ToolMail.has(NAME);
	}

	public static boolean send(String email, String title, String content)
	{
		return ToolMail.send(NAME, email, title, content, "html");
	}

	/**
	 * Works on the config returned by ToolMail.copy for the given personal name, and returns false
	 * without sending when that copy is null.
	 */
	public static boolean send(String email, String title, String content, String personal)
	{
		ToolMail.Config config = ToolMail.copy(NAME, personal);
		if (config != null)
		{
			return ToolMail.send(config, email, title, content, "html");
		}
		return false;
	}

	public static void doSend(String email, String title, String content)
	{
		ToolMail.doSend(NAME, email, title, content, "html");
	}

	/**
	 * Does nothing at all when ToolMail.copy yields null.
	 */
	public static void doSend(String email, String title, String content, String personal)
	{
		ToolMail.Config config = ToolMail.copy(NAME, personal);
		if (config != null)
		{
			ToolMail.doSend(config, email, title, content, "html");
		}
	}
}
