/*
 * Checks how PlatformLang picks a text table from a single locale or from a request's ordered
 * locale list. English is the default unless platform.locale sets another. tearDown destroys the
 * platform and resets PlatformConst's locale, because a test that starts with
 * platform.locale=zh_CN changes that shared default.
 */
package com.caldavia.platform2.lang;

import static org.junit.Assert.assertEquals;

import com.caldavia.platform2.PlatformConst;
import com.caldavia.platform2.PlatformParam;
import com.caldavia.platform2.PlatformTestSupport;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class PlatformLangTest {

    @After
    public void tearDown() {
        PlatformParam.destroy();
        PlatformConst.setLocale(null);
    }

    private static String admin(Locale... locales) {
        return PlatformLang.i.map(Collections.enumeration(List.of(locales))).get(PlatformLang.ADMIN_NAME);
    }

    @Test
    public void textsByLocaleWithEnglishDefault() {
        // An unsupported locale falls back to English, the first supported locale in a list wins,
        // and an unknown key is returned as it is.
        assertEquals("Administrator", PlatformLang.i.map(Locale.FRANCE).get(PlatformLang.ADMIN_NAME));
        assertEquals("管理员", PlatformLang.i.map(Locale.SIMPLIFIED_CHINESE).get(PlatformLang.ADMIN_NAME));
        assertEquals("管理员", admin(Locale.FRANCE, Locale.SIMPLIFIED_CHINESE, Locale.GERMANY));
        assertEquals("Administrator", admin(Locale.FRANCE, Locale.GERMANY));
        assertEquals("NO_SUCH_KEY", PlatformLang.i.map(Locale.SIMPLIFIED_CHINESE).get("NO_SUCH_KEY"));
    }

    @Test
    public void platformLocaleAndGbkInfoTxt() throws Exception {
        File base = PlatformTestSupport.start("platform.locale=zh_CN", "platform.website=W");
        // The platform is stopped and restarted so that the info.txt written next is read at init.
        PlatformParam.destroy();
        File info = new File(base, "file/root/info.txt");
        info.getParentFile().mkdirs();
        // The file is encoded in GBK and declares file.charset=GBK, so the company name must come
        // back intact.
        Files.write(info.toPath(), "file.charset=GBK\nplatform.company=南方公司\n".getBytes(Charset.forName("GBK")));
        PlatformParam.init();
        // With platform.locale set to Chinese, unsupported locales now fall back to Chinese.
        assertEquals("管理员", PlatformLang.i.map(Locale.FRANCE).get(PlatformLang.ADMIN_NAME));
        assertEquals("南方公司", PlatformParam.getProp("platform.company"));
        assertEquals("南方公司", PlatformParam.getCompany(Locale.FRANCE));
        assertEquals("W", PlatformParam.getWebsite(Locale.FRANCE));
    }

    @Test
    public void englishReachableWhenPlatformLocaleIsChinese() throws Exception {
        PlatformTestSupport.start("platform.locale=zh_CN");
        // English is still reached through explicit English locales, including US, and through a
        // list headed by one, while French falls back to the Chinese default.
        assertEquals("Please log in first", PlatformLang.i.map(Locale.US).get(PlatformLang.TEXT_NEED_LOGIN));
        assertEquals("Please log in first", PlatformLang.i.map(Locale.ENGLISH).get(PlatformLang.TEXT_NEED_LOGIN));
        assertEquals("Administrator", admin(Locale.US, Locale.SIMPLIFIED_CHINESE));
        assertEquals("请先登录", PlatformLang.i.map(Locale.SIMPLIFIED_CHINESE).get(PlatformLang.TEXT_NEED_LOGIN));
        assertEquals("请先登录", PlatformLang.i.map(Locale.FRENCH).get(PlatformLang.TEXT_NEED_LOGIN));
    }
}
