/*
 * Drives the running webapp over HTTP through start-up, captcha, error pages, login, remember-me
 * and logout. One server serves the whole class, so all tests share its database and session pool.
 * Helpers read the expected captcha from the session memory pool, log in as admin with a fresh
 * captcha and probe the protected note page. Others build a client that holds only remember-me
 * cookies and age a remember-me row in the database.
 */
package com.caldavia.platform2.servlet;

import static org.junit.Assert.*;

import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.memcache.MemPool;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.platform2.PlatformDB;
import com.caldavia.platform2.PlatformUrl;
import com.caldavia.platform2.WebTestSupport;
import com.caldavia.platform2.lang.PlatformLang;

import java.io.File;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServletWebTest {

    static WebTestSupport web;

    @BeforeClass
    public static void start() throws Exception {
        web = new WebTestSupport();
    }

    @AfterClass
    public static void stop() throws Exception {
        web.stop();
    }

    /**
     * Expected texts use the JVM's default locale, on the assumption that pages answer these
     * clients in that language.
     */
    static String text(String key) {
        return PlatformLang.i.map(Locale.getDefault()).get(key);
    }

    static List<HttpCookie> cookies(HttpClient c) {
        return ((CookieManager) c.cookieHandler().get()).getCookieStore().getCookies();
    }

    static String cookie(HttpClient c, String name) {
        return cookies(c).stream().filter(k -> k.getName().equals(name)).map(HttpCookie::getValue).findFirst().orElse(null);
    }

    static List<HttpCookie> rem(HttpClient c) {
        return cookies(c).stream().filter(k -> k.getName().startsWith("REM")).collect(Collectors.toList());
    }

    /**
     * Fetching /captcha creates the code. The test reads it from the "session" pool under the
     * MEMSESSION cookie value plus "|captcha", which works because the server runs in this JVM.
     */
    static String captcha(HttpClient c) throws Exception {
        assertEquals(200, web.get(c, "/captcha").statusCode());
        return MemPool.get("session").get(cookie(c, "MEMSESSION") + "|captcha");
    }

    /**
     * Every login fetches a new captcha, because a code is accepted only once.
     */
    static HttpResponse<String> login(HttpClient c, String password, String... more) throws Exception {
        return web.post(c, "/login", Stream.concat(Stream.of("captcha", captcha(c), "account", "admin",
                "password", password), Stream.of(more)).toArray(String[]::new));
    }

    static int note(HttpClient c) throws Exception {
        return web.get(c, "/demo/note/").statusCode();
    }

    /**
     * A client with only the REM cookies has no session, so reaching a page shows that remember-me
     * alone logged it in.
     */
    static HttpClient holding(List<HttpCookie> rem) {
        HttpClient c = WebTestSupport.client();
        for (HttpCookie k : rem) {
            ((CookieManager) c.cookieHandler().get()).getCookieStore().add(URI.create(web.url), k);
        }
        return c;
    }

    static void ageRem(String key, int days) throws Exception {
        ResPack res = new ResPack();
        try {
            DBStat stat = res.getDBStat(PlatformDB.NAME);
            // Moves rem_time back by whole days. For example, 31 days is 2,678,400,000 ms, which
            // is beyond int range, hence the long multiplier.
            DBHelper.update(stat, PlatformDB.UserRem.NAME, new DBValPair[] {
                    new DBValPair("rem_time", ToolDate.toDate(ToolDate.now() - days * 86400000L)) },
                    "rem_key=" + DBHelper.formatSqlStr(stat, key));
        } finally {
            res.disposeRes();
        }
    }

    @Test
    public void startCaptchaAndErrorPages() throws Exception {
        // Start-up creates data.db in the base dir.
        assertTrue(new File(web.base, "data.db").isFile());
        HttpClient c = WebTestSupport.client();
        HttpResponse<byte[]> png = c.send(HttpRequest.newBuilder(URI.create(web.url + "/captcha")).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", png.headers().firstValue("Content-Type").get());
        // A PNG file starts with the byte 0x89 followed by "PNG".
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png.body(), 4));
        assertNotNull(captcha(c));

        for (String code : new String[] { "403", "404", "500" }) {
            String body = web.get(c, "/error/" + code).body();
            assertTrue(body.contains(text("PAGE_ERROR_" + code + "_TITLE")));
            assertTrue(body.contains(text("PAGE_ERROR_" + code + "_CONTENT")));
        }
        // An unmapped path is answered with status 404 and the 404 page; an unknown error code
        // gets the generic texts.
        HttpResponse<String> unknown = web.get(c, "/no/such/page");
        assertEquals(404, unknown.statusCode());
        assertTrue(unknown.body().contains(text("PAGE_ERROR_404_CONTENT")));
        String other = web.get(c, "/error/x").body();
        assertTrue(other.contains(text("PAGE_ERROR_OTHER_TITLE")));
        assertTrue(other.contains(text("PAGE_ERROR_OTHER_CONTENT")));
    }

    @Test
    public void loginRefusesWrongCaptchaAndPassword() throws Exception {
        HttpClient c = WebTestSupport.client();
        String code = captcha(c);
        HttpResponse<String> r = web.post(c, "/login", "captcha", code + "x", "account", "admin", "password", "admin");
        assertTrue(r.body().contains(text("TEXT_WRONG_CAPTCHA")));
        r = web.post(c, "/login", "captcha", code, "account", "admin", "password", "admin");
        // The failed attempt above consumed the code, so resending it is refused as well.
        assertTrue("a captcha is used once", r.body().contains(text("TEXT_WRONG_CAPTCHA")));
        r = login(c, "wrong");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains(text("TEXT_WRONG_LOGIN")));
        // A failed login stays on the form with status 200 and leaves the client logged out, so
        // the note page still redirects.
        assertEquals(302, note(c));

        r = login(c, "admin");
        assertEquals(302, r.statusCode());
        assertTrue(r.headers().firstValue("Location").get().endsWith(PlatformUrl.i.getAppListUrl()));
        assertEquals(200, note(c));
        // Without remember, no REMKEY cookie is set.
        assertNull(cookie(c, "REMKEY"));
    }

    @Test
    public void rememberAndLogout() throws Exception {
        HttpClient a = WebTestSupport.client();
        assertTrue(web.get(a, "/demo/note/").headers().firstValue("Location").get().contains("/login"));
        // When reffer is given, a successful login redirects back to it instead of to the app
        // list.
        HttpResponse<String> r = login(a, "admin", "remember", "1", "reffer", web.url + "/demo/note/");
        assertEquals(web.url + "/demo/note/", r.headers().firstValue("Location").get());
        assertEquals(200, note(a));
        List<HttpCookie> rem = rem(a);
        // Remember sets two REM cookies, and those alone log a new client in.
        assertEquals(2, rem.size());
        assertEquals(200, note(holding(rem)));

        assertTrue(web.get(a, "/logout").headers().firstValue("Location").get().endsWith("/login"));
        assertEquals(302, note(a));
        // Logout ends the session and also stops the saved cookies from logging anyone in.
        assertEquals(302, note(holding(rem)));

        login(a, "admin", "remember", "1");
        String key = cookie(a, "REMKEY");
        List<HttpCookie> rem2 = rem(a);
        // A remembered login that is 29 days old still works; at 31 days it is refused.
        ageRem(key, 29);
        assertEquals(200, note(holding(rem2)));
        ageRem(key, 31);
        assertEquals(302, note(holding(rem2)));
    }
}
