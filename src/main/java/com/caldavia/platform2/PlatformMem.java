/*
 * Names the two memcache pools PlatformParam sets up and tears down: session and cache.
 */
package com.caldavia.platform2;

public class PlatformMem
{
    public static final String SESSION = "session";
    public static final String CACHE = "cache";
}
