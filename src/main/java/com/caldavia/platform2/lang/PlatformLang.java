/*
 * Declares the string keys of the platform's language pack and a shared instance, i, of this
 * LangPack subclass. Each key's value equals its constant name, so the same text serves as the
 * identifier in code and as the lookup key, as in the res.getLangStr calls in DomList. The
 * constructor hands this class to LangPack, and alternative() supplies the locale from
 * PlatformConst.
 */
package com.caldavia.platform2.lang;

import com.caldavia.framework2.lang.LangPack;
import com.caldavia.platform2.PlatformConst;

import java.util.Locale;

public class PlatformLang extends LangPack {
    /**
     * Single shared instance, created when the class loads.
     */
    public static final PlatformLang i = new PlatformLang();

    /**
     * Punctuation entries, plus default company and website entries.
     */
    public static final String COMMON_DOT = "COMMON_DOT";
    public static final String COMMON_COMMA = "COMMON_COMMA";
    public static final String DEFAULT_COMPANY = "DEFAULT_COMPANY";
    public static final String DEFAULT_WEBSITE = "DEFAULT_WEBSITE";

    /**
     * Name and introduction entries for the admin side and for the platform.
     */
    public static final String ADMIN_NAME = "ADMIN_NAME";
    public static final String ADMIN_INTRO = "ADMIN_INTRO";
    public static final String PLANTFORM_NAME = "PLANTFORM_NAME";
    public static final String PLANTFORM_INTRO = "PLANTFORM_INTRO";

    /**
     * Messages for token check outcomes, from TOKEN_NOT_INITED through the per-field mismatch keys
     * to TOKEN_UNKNOW_ERROR.
     */
    public static final String TOKEN_NOT_INITED = "TOKEN_NOT_INITED";
    public static final String TOKEN_KEY_NULL = "TOKEN_KEY_NULL";
    public static final String TOKEN_CONTENT_NULL = "TOKEN_CONTENT_NULL";
    public static final String TOKEN_CODE_NOT_MATCH = "TOKEN_CODE_NOT_MATCH";
    public static final String TOKEN_TIME_EXPIRY = "TOKEN_TIME_EXPIRY";
    public static final String TOKEN_TOKEN_MISSING = "TOKEN_TOKEN_MISSING";
    public static final String TOKEN_SN_NOT_MATCH = "TOKEN_SN_NOT_MATCH";
    public static final String TOKEN_PIN_NOT_MATCH = "TOKEN_PIN_NOT_MATCH";
    public static final String TOKEN_MAC_NOT_MATCH = "TOKEN_MAC_NOT_MATCH";
    public static final String TOKEN_HARDWARE_NOT_MATCH = "TOKEN_HARDWARE_NOT_MATCH";
    public static final String TOKEN_PORT_NOT_MATCH = "TOKEN_PORT_NOT_MATCH";
    public static final String TOKEN_PARAM_UNVERIFY = "TOKEN_PARAM_UNVERIFY";
    public static final String TOKEN_UNKNOW_ERROR = "TOKEN_UNKNOW_ERROR";

    /**
     * Title and content pairs for error pages: one pair each for 403, 404 and 500, plus one pair
     * for any other error.
     */
    public static final String PAGE_ERROR_OTHER_TITLE = "PAGE_ERROR_OTHER_TITLE";
    public static final String PAGE_ERROR_OTHER_CONTENT = "PAGE_ERROR_OTHER_CONTENT";
    public static final String PAGE_ERROR_403_TITLE = "PAGE_ERROR_403_TITLE";
    public static final String PAGE_ERROR_403_CONTENT = "PAGE_ERROR_403_CONTENT";
    public static final String PAGE_ERROR_404_TITLE = "PAGE_ERROR_404_TITLE";
    public static final String PAGE_ERROR_404_CONTENT = "PAGE_ERROR_404_CONTENT";
    public static final String PAGE_ERROR_500_TITLE = "PAGE_ERROR_500_TITLE";
    public static final String PAGE_ERROR_500_CONTENT = "PAGE_ERROR_500_CONTENT";

    public static final String BACK_HOME = "BACK_HOME";

    /**
     * Failure texts for add, edit and delete operations, plus a general one.
     */
    public static final String LOGIC_ADD_FAILED = "LOGIC_ADD_FAILED";
    public static final String LOGIC_EDIT_FAILED = "LOGIC_EDIT_FAILED";
    public static final String LOGIC_DEL_FAILED = "LOGIC_DEL_FAILED";
    public static final String LOGIC_ERROR = "LOGIC_ERROR";

    /**
     * Field-check texts; the 1 and 2 variants of FULL, MIN and MAX are separate keys, each looked
     * up on its own.
     */
    public static final String CHECK_NULL = "CHECK_NULL";
    public static final String CHECK_FULL1 = "CHECK_FULL1";
    public static final String CHECK_FULL2 = "CHECK_FULL2";
    public static final String CHECK_MIN1 = "CHECK_MIN1";
    public static final String CHECK_MIN2 = "CHECK_MIN2";
    public static final String CHECK_MAX1 = "CHECK_MAX1";
    public static final String CHECK_MAX2 = "CHECK_MAX2";

    /**
     * General notices. DomList shows TEXT_DATABASE_ERROR when a DBException occurs and
     * TEXT_LIST_EMPTY when the count is not positive.
     */
    public static final String TEXT_DATABASE_ERROR = "TEXT_DATABASE_ERROR";
    public static final String TEXT_WRONG_CAPTCHA = "TEXT_WRONG_CAPTCHA";
    public static final String TEXT_WRONG_REMOTE = "TEXT_WRONG_REMOTE";
    public static final String TEXT_NEED_LOGIN = "TEXT_NEED_LOGIN";
    public static final String TEXT_NO_AUTH = "TEXT_NO_AUTH";
    public static final String TEXT_NO_AUTH_ADDON = "TEXT_NO_AUTH_ADDON";
    public static final String TEXT_NO_FILE_PATH = "TEXT_NO_FILE_PATH";
    public static final String TEXT_ERROR = "TEXT_ERROR";
    public static final String TEXT_PROGRAM_LOCK = "TEXT_PROGRAM_LOCK";
    public static final String TEXT_LIST_EMPTY = "TEXT_LIST_EMPTY";
    public static final String TEXT_WRONG_LOGIN = "TEXT_WRONG_LOGIN";

    /**
     * Labels for the login form's title and its fields.
     */
    public static final String LOGIN_TITLE = "LOGIN_TITLE";
    public static final String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
    public static final String LOGIN_PASSWORD = "LOGIN_PASSWORD";
    public static final String LOGIN_CAPTCHA = "LOGIN_CAPTCHA";
    public static final String LOGIN_REMEMBER = "LOGIN_REMEMBER";

    /**
     * Passes PlatformLang.class to the LangPack constructor; the shared instance i is built
     * through this path.
     */
    public PlatformLang() {
        super(PlatformLang.class);
    }

    /**
     * Overrides LangPack's alternative() hook to return the locale configured in PlatformConst.
     */
    @Override
    protected Locale alternative() {
        return PlatformConst.getLocale();
    }
}
