/*
 * Holds the platform's process-wide settings and bootstraps its shared resources. init reads
 * config.txt from the base directory into one static property set, then in order sets the debug
 * and locale constants, registers the database pool, both memcache pools and optionally mail,
 * starts the daemon pool, merges info.txt from the root file directory, registers the system app,
 * and finally runs queued InitListeners. destroy tears these down and drops pending listeners. The
 * other methods derive directory paths, localized company and website names, a memcache-backed
 * key/value store over the Store table, and a daily action key.
 */
package com.caldavia.platform2;

import com.caldavia.framework2.constant.ConstFramework;
import com.caldavia.framework2.daemon.DaemonPool;
import com.caldavia.framework2.data.DataProp;
import com.caldavia.framework2.database.DBException;
import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBPool;
import com.caldavia.framework2.database.DBResult;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.lang.LangPack;
import com.caldavia.framework2.memcache.MemConn;
import com.caldavia.framework2.memcache.MemPool;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolMail;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.lang.PlatformLang;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("javadoc")
public class PlatformParam
{
	public static final String FILE_CONFIG_NAME = "config.txt";
	public static final String DIR_TEMP_NAME = "temp";
	public static final String EXTRA_INFO = "info.txt";
	public static final String EXTRA_LOGO = "logo.png";

	private static final String PROP_FILE_CHARSET = "file.charset";
	private static final String PROP_DEBUG = "platform.debug";
	private static final String PROP_LOCALE = "platform.locale";
	private static final String PROP_COMPANY = "platform.company";
	private static final String PROP_WEBSITE = "platform.website";
	private static final String PROP_HOST = "platform.host";
	private static final String PROP_DB_URL = "platform.db.url";
	private static final String PROP_DB_USER = "platform.db.user";
	private static final String PROP_DB_PASSWORD = "platform.db.password";
	private static final String PROP_MEM_SESSION = "platform.mem.session";
	private static final String PROP_MEM_CACHE = "platform.mem.cache";
	private static final String PROP_MAIL_USER = "platform.mail.user";
	private static final String PROP_MAIL_PASSWORD = "platform.mail.password";
	private static final String PROP_MAIL_ADDRESS = "platform.mail.address";
	private static final String PROP_MAIL_SERVER = "platform.mail.server";
	private static final String PROP_MAIL_SSL = "platform.mail.ssl";
	private static final String PROP_MAIL_PORT = "platform.mail.port";
	private static final String PROP_MAIL_NAME = "platform.mail.name";

	/**
	 * Expiry passed to conn.set for store entries, both when getStore fills the cache and when
	 * setStore writes it.
	 */
	private static final int STORE_CACHE_TIME = 43200;

	/**
	 * Random per class load, so action keys change on every restart and differ between processes.
	 */
	private static final String ACTION_SECRET = ToolStr.randomMD5();

	/**
	 * Work to run once init finishes; run executes on the calling thread unless a subclass
	 * overrides useNewThread to return true.
	 */
	public abstract static class InitListener implements Runnable
	{
		protected boolean useNewThread()
		{
			return false;
		}
	}

	/**
	 * Only the value column is selected when reading a store key.
	 */
	private static final String[] COLS_STORE = new String[]
	{ //
	        PlatformDB.Store.Cols.VALUE_T_N, //
	};

	/**
	 * Single property set behind all getters; init loads config.txt into it and loadExtra copies
	 * info.txt entries over it.
	 */
	private static final DataProp prop = new DataProp();
	/**
	 * Null until setBaseDirPath stores a path; getBaseDirPath then falls back to the working
	 * directory ".".
	 */
	private static String baseDirPath = null;
	private static boolean userExtraLogo = false;
	/**
	 * -1 until init stores the requested port; destroy leaves it unchanged.
	 */
	private static int port = -1;
	/**
	 * Checked under the listeners lock in tryInit, so a listener is either run directly or queued
	 * before runListeners drains the list; destroy sets it back to false so listeners queue again.
	 */
	private static boolean inited = false;
	private static final ArrayList<InitListener> listeners = new ArrayList<>();

	/**
	 * run the listener immediately if already inited, else queue it until init
	 * 
	 * @param listener
	 */
	public static void tryInit(InitListener listener)
	{
		// The listener runs while this lock is held, so a synchronous listener blocks other
		// tryInit callers and runListeners until it returns.
		synchronized (listeners)
		{
			if (inited)
			{
				runListener(listener);
			} else
			{
				listeners.add(listener);
			}
		}
	}

	private static void runListener(InitListener listener)
	{
		try
		{
			// Exceptions from a synchronous run or from starting the thread are logged as SEVERE
			// and swallowed, so one failing listener does not stop the rest; exceptions inside the
			// new thread are not caught here.
			if (listener.useNewThread())
			{
				new Thread(listener).start();
			} else
			{
				listener.run();
			}
		} catch (Exception e)
		{
			Logger.getLogger(PlatformParam.class.getName()).log(Level.SEVERE, null, e);
		}
	}

	private static void runListeners()
	{
		synchronized (listeners)
		{
			Iterator<InitListener> iterator = listeners.iterator();
			while (iterator.hasNext())
			{
				runListener(iterator.next());
				// Each listener is removed after it runs, so the list is empty once init completes
				// and none runs twice.
				iterator.remove();
			}
		}
	}

	private static void clearListeners()
	{
		synchronized (listeners)
		{
			listeners.clear();
		}
	}

	public static void init() throws IOException, DBException
	{
		// Uses port 8888 and no explicit charset.
		init(null, 8888);
	}

	public static void init(int port) throws IOException, DBException
	{
		init(null, port);
	}

	/**
	 * The base directory must be set before this call, since config.txt, the default SQLite file
	 * and info.txt are all located from it.
	 */
	private static void init(String charset, int portnum) throws IOException, DBException
	{
		if (charset != null)
		{
			prop.setCharset(charset);
		}
		// load prop
		File fileConfig = new File(getBaseDirPath() + File.separator + FILE_CONFIG_NAME);
		if (fileConfig.exists())
		{
			prop.load(fileConfig);
			// If config.txt names file.charset and no charset was forced, init restarts with that
			// charset; the second pass has a non-null charset, so this recursion happens at most
			// once.
			String fileCharset = getProp(PROP_FILE_CHARSET);
			if (charset == null && fileCharset != null)
			{
				init(fileCharset, portnum);// try init again with right charset
				return;
			}
		}
		// init const & port
		boolean debug = getProp(PROP_DEBUG) != null;
		// Debug is on whenever platform.debug is present, whatever its value: platform.debug=false
		// still enables it.
		ConstFramework.setDebug(debug);
		PlatformConst.setDebug(debug);
		port = portnum;
		// init locale
		String localeStr = getProp(PROP_LOCALE);
		if (localeStr != null)
		{
			PlatformConst.setLocale(LangPack.convertLocale(localeStr));
		}
		// init database connection
		String dbUrl = getProp(PROP_DB_URL);
		String dbUser = getProp(PROP_DB_USER);
		String dbPassword = getProp(PROP_DB_PASSWORD);
		// Without platform.db.url an SQLite file in the base directory is used; with no base
		// directory set this gives jdbc:sqlite:./data.db.
		dbUrl = dbUrl == null ? "jdbc:sqlite:" + getBaseDirPath() + "/data.db" : dbUrl;
		DBPool.init(PlatformDB.NAME, dbUrl, dbUser, dbPassword);
		// init memcache connection for session
		String memSession = getProp(PROP_MEM_SESSION);
		MemPool.init(PlatformMem.SESSION, memSession);
		// init memcache connection for cache
		String memCache = getProp(PROP_MEM_CACHE);
		MemPool.init(PlatformMem.CACHE, memCache);
		// init mail connection
		String mailUser = getProp(PROP_MAIL_USER);
		String mailPassword = getProp(PROP_MAIL_PASSWORD);
		String mailAddress = getProp(PROP_MAIL_ADDRESS);
		String mailServer = getProp(PROP_MAIL_SERVER);
		String mailSsl = getProp(PROP_MAIL_SSL);
		String mailPort = getProp(PROP_MAIL_PORT);
		String mailName = getProp(PROP_MAIL_NAME);
		// Mail is registered only when user, password, address and server are all set; otherwise
		// nothing is registered under PlatformMail.NAME.
		if (mailUser != null && mailPassword != null && mailAddress != null && mailServer != null)// basic config
		{
			ToolMail.Config mailConfig = new ToolMail.Config();
			mailConfig.username = mailUser;
			mailConfig.password = mailPassword;
			mailConfig.address = mailAddress;
			mailConfig.server = mailServer;
			// SSL is on when platform.mail.ssl is present at all; unless platform.mail.port is
			// given, the port then defaults to 465, else to 25.
			mailConfig.ssl = mailSsl != null;
			mailConfig.port = mailPort != null ? mailPort : (mailConfig.ssl ? "465" : "25");
			// The sender name falls back to getWebsite for the locale set above, which prefers
			// platform.website over the localized default.
			mailConfig.personal = mailName != null ? mailName : getWebsite(PlatformConst.getLocale());
			ToolMail.init(PlatformMail.NAME, mailConfig);
		}
		// start daemon pool
		DaemonPool.start(true);
		// load extra
		loadExtra(null);
		// loadExtra ran after the database, memcache and mail properties were read, so info.txt
		// can only affect properties read later, such as platform.company, platform.website and
		// the platform.name family.
		File extraLogoFile = new File(getRootFileBaseDirPath() + File.separator + EXTRA_LOGO);
		// Records only whether logo.png existed in the root file directory at init time.
		userExtraLogo = extraLogoFile.exists();
		// add system app
		PlatformApp.addApp(PlatformApp.i);
		// run listener
		inited = true;// set inited
		// Setting inited first means a listener that calls tryInit while running is run at once
		// instead of being added to the list under iteration, which would make iterator.remove
		// throw ConcurrentModificationException.
		runListeners();// run after set inited
	}

	private static void loadExtra(String charset) throws IOException
	{
		// Looks for info.txt under file/root of the base directory, not next to config.txt.
		File extraInfoFile = new File(getRootFileBaseDirPath() + File.separator + EXTRA_INFO);
		if (extraInfoFile.exists())
		{
			DataProp propExtra = new DataProp();
			if (charset != null)
			{
				propExtra.setCharset(charset);
			}
			propExtra.load(extraInfoFile);
			// Same at-most-once reload as init: a file.charset entry triggers one more pass with
			// that charset.
			String fileCharset = propExtra.get(PROP_FILE_CHARSET);
			if (charset == null && fileCharset != null)
			{
				loadExtra(fileCharset);// try load again with right charset
				return;
			}
			// Each entry overwrites the same-named property in the shared set, including
			// file.charset itself.
			for (String name : propExtra.names())
			{
				prop.set(name, propExtra.get(name));
			}
		}
	}

	public static void destroy()
	{
		// Undoes init roughly in reverse and drops pending listeners, so anything queued before a
		// later init must be queued again; prop, baseDirPath and port keep their values.
		ConstFramework.setDebug(false);
		PlatformConst.setDebug(false);
		// remove system app
		PlatformApp.removeApp(PlatformApp.i);
		// release extra info
		userExtraLogo = false;
		// stop daemon pool
		DaemonPool.stop();
		// remove mail connection
		ToolMail.remove(PlatformMail.NAME);
		// remove memcache connection
		MemPool.destroy(PlatformMem.SESSION);
		MemPool.destroy(PlatformMem.CACHE);
		// remove database connection
		DBPool.destroy(PlatformDB.NAME);
		// set not inited
		inited = false;
		// clear listeners
		clearListeners();
	}

	public static DataProp getPropInstance()
	{
		// Returns the live shared instance, so changes made through it are seen by getProp and
		// every later lookup.
		return prop;
	}

	public static Set<String> getPropNames()
	{
		return prop.names();
	}

	public static String getProp(String name)
	{
		return prop.get(name);
	}

	public static String getProp(String name, String defaultVal)
	{
		return prop.get(name, defaultVal);
	}

	public static boolean setBaseDirPath(String path)
	{
		// Creates the directory if missing; baseDirPath is stored even when the returned
		// read/write/execute check fails, but stays unchanged when mkdirs fails.
		File file = new File(path);
		if (file.exists())
		{
			baseDirPath = file.getAbsolutePath();
			return file.canRead() && file.canWrite() && file.canExecute();
		} else if (file.mkdirs())
		{
			baseDirPath = file.getAbsolutePath();
			return file.canRead() && file.canWrite() && file.canExecute();
		} else
		{
			return false;
		}
	}

	public static String getBaseDirPath()
	{
		return baseDirPath == null ? "." : baseDirPath;
	}

	public static String getTempDirPath()
	{
		// With base /srv/app this gives /srv/app/temp, while getRootTempDirPath gives
		// /srv/app/file/root/temp.
		return getBaseDirPath() + File.separator + DIR_TEMP_NAME;
	}

	public static String getFileBaseDirPath()
	{
		return getBaseDirPath() + File.separator + "file";
	}

	public static String getFileBaseDirPath(String appcode)
	{
		// appcode is not checked; it becomes a subdirectory name under file, as root does for
		// getRootFileBaseDirPath.
		return getFileBaseDirPath() + File.separator + appcode;
	}

	public static String getRootFileBaseDirPath()
	{
		return getFileBaseDirPath("root");
	}

	public static String getRootTempDirPath()
	{
		return getRootFileBaseDirPath() + File.separator + DIR_TEMP_NAME;
	}

	public static boolean getUserExtraLogo()
	{
		return userExtraLogo;
	}

	public static String getCompany(ResPlatform res)
	{
		String defaultName = res.getLangStr("DEFAULT_COMPANY");
		// The platform.company property wins; the localized DEFAULT_COMPANY string is only the
		// fallback handed to ToolStr.nullToDefault.
		return ToolStr.nullToDefault(getProp(PROP_COMPANY), defaultName);
	}

	public static String getCompany(Locale locale)
	{
		// Same rule, with the fallback looked up in PlatformLang for one locale; the Enumeration
		// overload passes the whole list to PlatformLang.i.map instead.
		String defaultName = PlatformLang.i.map(locale).get("DEFAULT_COMPANY");
		return ToolStr.nullToDefault(getProp(PROP_COMPANY), defaultName);
	}

	public static String getCompany(Enumeration<Locale> locales)
	{
		String defaultName = PlatformLang.i.map(locales).get("DEFAULT_COMPANY");
		return ToolStr.nullToDefault(getProp(PROP_COMPANY), defaultName);
	}

	public static String getWebsite(ResPlatform res)
	{
		String defaultName = res.getLangStr("DEFAULT_WEBSITE");
		// Same rule for platform.website and DEFAULT_WEBSITE; init uses the Locale overload for
		// the default mail sender name.
		return ToolStr.nullToDefault(getProp(PROP_WEBSITE), defaultName);
	}

	public static String getWebsite(Locale locale)
	{
		String defaultName = PlatformLang.i.map(locale).get("DEFAULT_WEBSITE");
		return ToolStr.nullToDefault(getProp(PROP_WEBSITE), defaultName);
	}

	public static String getWebsite(Enumeration<Locale> locales)
	{
		String defaultName = PlatformLang.i.map(locales).get("DEFAULT_WEBSITE");
		return ToolStr.nullToDefault(getProp(PROP_WEBSITE), defaultName);
	}

	public static String getResName()
	{
		// These getters read properties by literal names that have no PROP_ constant.
		return getProp("platform.name");
	}

	public static String getResUrl()
	{
		return getProp("platform.url");
	}

	public static String getResPhone()
	{
		return getProp("platform.phone");
	}

	public static String getResAddress()
	{
		return getProp("platform.address");
	}

	public static String getResPerson()
	{
		return getProp("platform.person");
	}

	public static String getResMobile()
	{
		return getProp("platform.mobile");
	}

	public static String getHost()
	{
		return getProp(PROP_HOST);
	}

	public static int getPort()
	{
		// Still -1 before the first init.
		return port;
	}

	private static MemConn getMemConn(ResPack res)
	{
		// Store values share the cache pool with anything else using PlatformMem.CACHE, hence the
		// key prefix below.
		return res.getMemConn(PlatformMem.CACHE);
	}

	private static String getMemKey(String key)
	{
		// For key theme this yields s|theme, keeping store entries apart from other keys in the
		// same pool.
		return "s|" + key;
	}

	public static String getStore(ResPack res, String key) throws DBException
	{
		MemConn conn = getMemConn(res);
		// Memcache is consulted first; only a miss reaches the database.
		String value = conn.get(getMemKey(key));
		if (value == null)
		{
			DBStat stat = res.getDBStat(PlatformDB.NAME);
			// The key is escaped through DBHelper.formatSqlStr before it is placed in the WHERE
			// text.
			String whereStr = PlatformDB.Store.Cols.KEY_V_PK + "=" + DBHelper.formatSqlStr(stat, key);
			DBResult rs = DBHelper.query(stat, PlatformDB.Store.NAME, COLS_STORE, whereStr, null, null);
			if (rs.next())
			{
				value = rs.getString(PlatformDB.Store.Cols.VALUE_T_N);
			}
			rs.close();
			// Only found values are cached, so a missing key queries the database on every call.
			if (value != null)
			{
				conn.set(getMemKey(key), value, STORE_CACHE_TIME);
			}
		}
		return value;
	}

	public static void setStore(ResPack res, String key, String value) throws DBException
	{
		MemConn conn = getMemConn(res);
		DBStat stat = res.getDBStat(PlatformDB.NAME);
		String whereStr = PlatformDB.Store.Cols.KEY_V_PK + "=" + DBHelper.formatSqlStr(stat, key);
		if (value != null)
		{
			DBValPair[] values = new DBValPair[]
			{ //
			        new DBValPair(PlatformDB.Store.Cols.VALUE_T_N, value), //
			};
			// Update first; zero affected rows is taken to mean the key is new, which triggers an
			// insert.
			boolean success = DBHelper.update(stat, PlatformDB.Store.NAME, values, whereStr) > 0;
			if (!success)
			{
				DBValPair[] values2 = new DBValPair[]
				{ //
				        new DBValPair(PlatformDB.Store.Cols.KEY_V_PK, key), //
				        new DBValPair(PlatformDB.Store.Cols.VALUE_T_N, value), //
				};
				success = DBHelper.insert(stat, PlatformDB.Store.NAME, values2) > 0;
			}
			// The cache is written only after a database write succeeds, so a failed write leaves
			// the cache as it was.
			if (success)
			{
				conn.set(getMemKey(key), value, STORE_CACHE_TIME);
			}
		} else
		{
			// A null value deletes the row; the cache entry is removed only when a row was
			// actually deleted.
			boolean success = DBHelper.delete(stat, PlatformDB.Store.NAME, whereStr) > 0;
			if (success)
			{
				conn.del(getMemKey(key));
			}
		}
	}

	public static String getActionKey()
	{
		// MD5 of the per-process secret plus today's date as yyyy-MM-dd, cut to its first 4
		// characters and lowercased, so the key holds for one day and changes with the date.
		return ToolStr.MD5(ACTION_SECRET + ToolDate.format(ToolDate.now(), "yyyy-MM-dd")).substring(0, 4).toLowerCase();
	}

	public static boolean verifyActionKey(String key)
	{
		// Exact, case-sensitive match against today's key; a null key gives false, and a key
		// issued before midnight fails after it.
		return getActionKey().equals(key);
	}
}
