/*
 * Integration tests for a note app served by an embedded web server shared by every test, using
 * one database and one "session" memory pool. start registers an extra servlet at /res/ that
 * serves the app page through the same solver, and it adds a user bob. Clients get a session
 * either through the real /login form, or through as(), which fetches /captcha for a MEMSESSION
 * cookie and writes the user straight into the pool. Commands are form posts to
 * /demo/note/cmd/<name> that answer JSON. Notes from earlier tests stay in the table, so the list
 * test empties it first.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.caldavia.framework2.database.DBHelper;
import com.caldavia.framework2.database.DBStat;
import com.caldavia.framework2.database.DBValPair;
import com.caldavia.framework2.memcache.MemPool;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.servlet.ServletSolver;
import com.caldavia.framework2.tool.ToolHttp;
import com.caldavia.platform2.PlatformDB;
import com.caldavia.platform2.WebTestSupport;
import com.caldavia.platform2.lang.PlatformLang;
import com.caldavia.platform2.logic.LogicRemote;
import com.caldavia.platform2.resource.ResPlatform;
import com.caldavia.platform2.servlet.ServletUserResIndex;

import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class NoteAppWebTest {

    /**
     * Serves the note app page at /res/ with NoteApp's URL and auth, so the login test can check
     * that a second mount gives the same redirect, no-auth text and page as /demo/note/.
     */
    public static class ResIndex extends ServletUserResIndex<ResIndex.Res> {
        public static class Res extends ResPlatform {
            public Res(HttpServletRequest req, HttpServletResponse resp) {
                super(req, resp);
            }
        }

        @Override
        protected Res createRes(HttpServletRequest req, HttpServletResponse resp) {
            return new Res(req, resp);
        }

        @Override
        protected ServletSolver getSolver(Res res) {
            // The solver built here renders the page and applies NoteApp.AUTH, which is what
            // refuses bob below.
            return new ServletPageAppSolver<Res>(res, NoteApp.i, NoteApp.URL, null, true, NoteApp.AUTH, null);
        }

        @Override
        protected void userInit() { }

        @Override
        protected void userDestroy() { }
    }

    /**
     * Created once in start and stopped in stop; tests run against this one server in any order.
     */
    private static WebTestSupport web;

    @BeforeClass
    public static void start() throws Exception {
        web = new WebTestSupport();
        ((WebAppContext) web.server.getHandler()).addServlet(ResIndex.class, "/res/");
        ResPack res = new ResPack();
        try {
            // No auth is granted to bob, so he is logged in yet refused by the app; his password
            // is never used, since as() bypasses /login.
            DBHelper.insert(res.getDBStat(PlatformDB.NAME), "platform_user", new DBValPair[] { new DBValPair("user_acc", "bob"),
                new DBValPair("user_name", "Bob"), new DBValPair("user_passwd", "x"),
                new DBValPair("user_disabled", (short) 0), new DBValPair("user_version", 0) });
        } finally {
            // Runs even when the insert fails, so the database resources the pack opened are
            // released.
            res.disposeRes();
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        web.stop();
    }

    private static String txt(String key) {
        // Expected texts come from the JVM default locale's map and are compared with what the
        // server sends.
        return PlatformLang.i.map(Locale.getDefault()).get(key);
    }

    private static String sid(HttpClient c) {
        // Needs a prior request that set MEMSESSION; without one, findFirst().get() throws
        // NoSuchElementException.
        return ((CookieManager) c.cookieHandler().get()).getCookieStore().getCookies().stream()
                .filter(k -> k.getName().equals("MEMSESSION")).findFirst().get().getValue();
    }

    private static HttpClient as(String user) throws Exception {
        HttpClient c = WebTestSupport.client();
        web.get(c, "/captcha");
        // Logs in without a password: for a session id "abc" the key is "abc|user", kept for 600
        // seconds.
        MemPool.get("session").set(sid(c) + "|user", user, 600);
        return c;
    }

    private static JSONObject cmd(HttpClient c, String cmd, String... form) throws Exception {
        // form holds names and values in turn, e.g. "title","t1" posts title=t1; a body that is
        // not JSON makes the constructor throw.
        return new JSONObject(web.post(c, "/demo/note/cmd/" + cmd, form).body());
    }

    @Test
    public void appPageNeedsLoginAndAuth() throws Exception {
        HttpClient admin = WebTestSupport.client();
        web.get(admin, "/captcha");
        // The captcha is read from the server-side session store under "<sid>|captcha" instead of
        // from the image.
        String captcha = MemPool.get("session").get(sid(admin) + "|captcha");
        // A successful login redirects to the reffer path with a 302.
        HttpResponse<String> r = web.post(admin, "/login", "account", "admin", "password", "admin", "captcha", captcha, "reffer", "/demo/note/");
        assertEquals(302, r.statusCode());
        assertTrue(r.headers().firstValue("Location").get().endsWith("/demo/note/"));
        HttpClient bob = as("bob");
        // Each path is checked three ways: anonymous, logged in without auth, and as admin.
        for (String path : new String[] { "/demo/note/", "/res/" }) {
            r = web.get(WebTestSupport.client(), path);
            assertEquals(302, r.statusCode());
            // The reffer is the full URL, form-encoded, so "/" appears as %2F and ":" as %3A.
            assertTrue(r.headers().firstValue("Location").get()
                    .endsWith("/login?reffer=" + URLEncoder.encode(web.url + path, StandardCharsets.UTF_8)));
            String body = web.get(bob, path).body();
            // The no-auth message is the two texts joined with nothing between them.
            assertTrue(body, body.contains(txt("TEXT_NO_AUTH") + txt("TEXT_NO_AUTH_ADDON")));
            body = web.get(admin, path).body();
            for (String part : new String[] { "<title>Notes - ", "<nav class=\"nav\">", "href=\"/demo/note/css/note.css\"",
                    "src=\"/demo/note/js/lang.js\"", "src=\"/demo/note/js/note.js\"", "name=\"context\" value=\"/demo/note\"",
                    "name=\"app\" value=\"demo.note\"", "name=\"auth\" value=\"demo.note\"" }) {
                assertTrue(part, body.contains(part));
            }
        }
        // A "<" in the title checks that the list table escapes it.
        cmd(admin, "edit", "title", "a<b", "content", "c");
        String body = web.get(admin, "/demo/note/").body();
        // (?s) lets "." match newlines, so the pattern can span the whole page.
        assertTrue(body, body.matches("(?s).*<table class=\"table\">.*<td>a&lt;b</td>.*<form action=\"/demo/note/cmd/edit\".*name=\"title\".*"));
    }

    @Test
    public void langJsInRequestLanguage() throws Exception {
        for (Locale loc : new Locale[] { Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE }) {
            // Sends the locale as a language tag ("en", then "zh-CN") and expects the script's map
            // in that language.
            String js = WebTestSupport.client().send(HttpRequest.newBuilder(URI.create(web.url + "/demo/note/js/lang.js"))
                    .header("Accept-Language", loc.toLanguageTag()).build(), HttpResponse.BodyHandlers.ofString()).body();
            assertTrue(js, js.startsWith("var LANG = ") && js.contains("\"TEXT_NEED_LOGIN\":\"" + PlatformLang.i.map(loc).get("TEXT_NEED_LOGIN") + "\""));
        }
    }

    @Test
    public void editAddsEditsDeletesAndChecks() throws Exception {
        HttpClient c = as("admin");
        // Without an id, edit adds a note; b gives a title only, so content is optional.
        JSONObject a = cmd(c, "edit", "title", "t1", "content", "c1"), b = cmd(c, "edit", "title", "t2");
        String id = a.getJSONObject("data").getString("id");
        assertEquals(0, a.getInt("code"));
        // Ids are 36 characters long, and a later id sorts after an earlier one.
        assertEquals(36, id.length());
        assertTrue(b.getJSONObject("data").getString("id").compareTo(id) > 0);
        // With an id, edit updates that note and answers with its new fields.
        assertEquals("t3", cmd(c, "edit", "id", id, "title", "t3", "content", "c3").getJSONObject("data").getString("title"));
        ResPack res = new ResPack();
        try {
            DBStat stat = res.getDBStat(PlatformDB.NAME);
            // Confirms in the table that the update stored the content and that the note belongs
            // to the logged-in user.
            assertEquals("c3", DBHelper.queryColString(stat, "demo_note", "note_content", "note_id='" + id + "' AND note_title='t3' AND note_user='admin'", null, null));
            assertEquals(0, cmd(c, "edit", "id", id, "del", "1").getInt("code"));
            assertEquals(0, DBHelper.count(stat, "demo_note", "note_id='" + id + "'"));
        } finally {
            res.disposeRes();
        }
        // Deleting a note that is already gone fails with LOGIC_DEL_FAILED.
        assertEquals(txt("LOGIC_DEL_FAILED"), cmd(c, "edit", "id", id, "del", "1").getString("msg"));
        // A title of only blanks counts as missing.
        assertEquals("Title " + txt("CHECK_NULL"), cmd(c, "edit", "title", " ").getString("msg"));
        // 51 characters is one more than the limit of 50 named in the message.
        JSONObject full = cmd(c, "edit", "title", "x".repeat(51));
        assertEquals(-1, full.getInt("code"));
        assertEquals("Title " + txt("CHECK_FULL1") + " 50 " + txt("CHECK_FULL2"), full.getString("msg"));
        // A fresh client has no session, so the command asks for login.
        assertEquals(txt("TEXT_NEED_LOGIN"), cmd(WebTestSupport.client(), "edit", "title", "t").getString("msg"));
    }

    @Test
    public void listPagesAndMore() throws Exception {
        ResPack res = new ResPack();
        try {
            // A null condition deletes every row, so the counts below see only this test's twelve
            // notes.
            DBHelper.delete(res.getDBStat(PlatformDB.NAME), "demo_note", null);
        } finally {
            res.disposeRes();
        }
        HttpClient c = as("admin");
        for (int i = 0; i < 12; i++) {
            cmd(c, "edit", "title", "n" + i);
        }
        JSONObject p = cmd(c, "list");
        // Newest first with 10 per page: 12 notes give pages 0 and 1, so total is 1, the last page
        // index, and n11 leads.
        assertEquals("10 0 1 12 n11", p.getJSONArray("list").length() + " " + p.getInt("page") + " " + p.getInt("total") + " "
                + p.getLong("count") + " " + p.getJSONArray("list").getJSONObject(0).getString("title"));
        // Page 5 is out of range and comes back as page 1 holding n1 and n0.
        p = cmd(c, "list", "page", "5");
        assertEquals("2 1 n0", p.getJSONArray("list").length() + " " + p.getInt("page") + " " + p.getJSONArray("list").getJSONObject(1).getString("title"));
        // An empty "last" starts cursor paging; each reply's "more" is passed back to fetch the
        // next 10.
        JSONObject m = cmd(c, "list", "last", "");
        assertEquals(10, m.getJSONArray("list").length());
        m = cmd(c, "list", "last", m.getString("more"));
        assertEquals("n1", m.getJSONArray("list").getJSONObject(0).getString("title"));
        assertEquals(2, m.getJSONArray("list").length());
        // After the last 2 notes, "more" is null, which ends the paging.
        assertTrue(m.isNull("more"));
    }

    @Test
    public void statsLockedWithoutKeyFile() throws Exception {
        String body = web.get(as("admin"), "/demo/note/cmd/stats").body();
        // Without a key file the stats command answers with the lock text, a comma and the
        // missing-key text.
        assertTrue(body, body.contains(txt("TEXT_PROGRAM_LOCK") + txt("COMMON_COMMA") + txt("TOKEN_KEY_NULL")));
    }

    @Test
    public void remoteListBySignedLogin() throws Exception {
        // Adds a note so admin's count is at least one.
        cmd(as("admin"), "edit", "title", "r");
        // LogicRemote.call takes the server URL, app, command, parameters, user and password.
        JSONObject list = new JSONObject(LogicRemote.call(web.url, "demo.note", "list", new HashMap<>(), "admin", "admin").toJsonString());
        ResPack res = new ResPack();
        try {
            assertEquals(DBHelper.count(res.getDBStat(PlatformDB.NAME), "demo_note", "note_user='admin'"), list.getLong("count"));
        } finally {
            res.disposeRes();
        }
        LogicRemote.RemoteException ex = assertThrows(LogicRemote.RemoteException.class,
                () -> LogicRemote.call(web.url, "demo.note", "list", null, "admin", "wrong"));
        // -1 + String concatenates, so code and message are checked together as one string, e.g.
        // "-1" followed by the message.
        assertEquals(-1 + txt("TEXT_WRONG_REMOTE"), ex.code + ex.msg);
        ex = assertThrows(LogicRemote.RemoteException.class, () -> LogicRemote.call(web.url, "demo.note", "list", null, "ghost", ""));
        assertEquals(-1 + txt("TEXT_WRONG_REMOTE"), ex.code + ex.msg);
        HashMap<String, String> signed = new HashMap<>();
        // Relies on call leaving in the map the fields it sent; posting them again with one field
        // added is refused.
        LogicRemote.call(web.url, "demo.note", "list", signed, "admin", "admin");
        signed.put("size", "1");
        JSONObject replayed = new JSONObject(ToolHttp.post(web.url + "/demo/note/cmd/list", signed, null, 0).text);
        assertEquals(-1 + txt("TEXT_WRONG_REMOTE"), replayed.getInt("code") + replayed.getString("msg"));
        int port;
        // Opening and closing a socket on port 0 yields a free port where nothing listens
        // afterwards.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // A connection failure surfaces as a RemoteException with code -1.
        assertEquals(-1, assertThrows(LogicRemote.RemoteException.class,
                () -> LogicRemote.call("127.0.0.1:" + port, "demo.note", "list", null, "admin", "admin")).code);
    }
}
