/*
 * Periodically verifies an application's license key and caches the outcome as one of the CODE_*
 * values in an atomic field. Each scheduled doTask run, and each getResult call that finds a
 * non-OK cached code, goes through refreshResult. refreshResult runs verifyAppKey only when it
 * wins the compare-and-set flag. verifyAppKey reads the key file through getAppKey and opens it
 * with the subclass's public key. It then checks the app code, expiry, MAC address, hardware
 * serial, port, the checkParams hook and finally the hardware token, stopping at the first
 * failure. Subclasses supply the app code and the public key.
 */
package com.caldavia.platform2.daemon;

import com.caldavia.framework2.crypto.BASE64;
import com.caldavia.framework2.crypto.TokenET99;
import com.caldavia.framework2.daemon.DaemonBase;
import com.caldavia.framework2.extend.HardwareInfo;
import com.caldavia.framework2.resource.ResPack;
import com.caldavia.framework2.tool.ToolDate;
import com.caldavia.framework2.tool.ToolStr;
import com.caldavia.platform2.PlatformApp;
import com.caldavia.platform2.PlatformConst;
import com.caldavia.platform2.PlatformParam;
import com.caldavia.platform2.lang.PlatformLang;
import com.caldavia.platform2.resource.ResPlatform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 平台自动校验守护进程父类模板.
 *
 */
public abstract class DaemonCheckBase extends DaemonBase {
    /** 校验结果:正常.*/
    public static final int CODE_OK = 0;
    /** 校验结果:未初始化.*/
    public static final int CODE_NOT_INITED = 1;
    /** 校验结果:空KEY.*/
    public static final int CODE_KEY_NULL = 2;
    /** 校验结果:空内容.*/
    public static final int CODE_CONTENT_NULL = 3;
    /** 校验结果:CODE不匹配.*/
    public static final int CODE_CODE_NOT_MATCH = 4;
    /** 校验结果:时间过期.*/
    public static final int CODE_TIME_EXPIRY = 5;
    /** 校验结果:TOKEN缺失.*/
    public static final int CODE_TOKEN_MISSING = 6;
    /** 校验结果:序列号不匹配.*/
    public static final int CODE_SN_NOT_MATCH = 7;
    /** 校验结果:PIN不匹配.*/
    public static final int CODE_PIN_NOT_MATCH = 8;
    /** 校验结果:MAC地址不匹配.*/
    public static final int CODE_MAC_NOT_MATCH = 9;
    /** 校验结果:硬件序列号不匹配.*/
    public static final int CODE_HARDWARE_NOT_MATCH = 10;
    /** 校验结果:端口不匹配.*/
    public static final int CODE_PORT_NOT_MATCH = 11;
    /** 校验结果:参数值未通过.*/
    public static final int CODE_PARAM_UNVERIFY = 12;
    /** 状态码*/
    private final AtomicInteger code = new AtomicInteger(CODE_NOT_INITED);
    /** 锁*/
    private final AtomicBoolean lock = new AtomicBoolean(false);

    /** 父类构造*/
    public DaemonCheckBase() {
        super();
    }

    /** 带自定义时程的父类构造*/
    public DaemonCheckBase(String schedule) {
        super(schedule);
    }

    /** 计划任务*/
    protected void doTask() {
        refreshResult();
    }

    /**
     * 校验结果说明.
     *
     * @param res 语言包资源
     * @return 校验结果说明
     */
    public String getResult(ResPlatform res) {
        // A cached OK is returned without re-verifying, while any other cached code triggers a
        // fresh check, so a key file added later is picked up by the next query.
        int code2 = code.get();
        if (code2 != 0) code2 = refreshResult();
        switch (code2) {
            // null means there is nothing to report; callers get text only for a failure.
            case CODE_OK: return null;
            case CODE_NOT_INITED: return res.getLangStr("TOKEN_NOT_INITED");
            case CODE_KEY_NULL: return res.getLangStr("TOKEN_KEY_NULL");
            case CODE_CONTENT_NULL: return res.getLangStr("TOKEN_CONTENT_NULL");
            case CODE_CODE_NOT_MATCH: return res.getLangStr("TOKEN_CODE_NOT_MATCH");
            case CODE_TIME_EXPIRY: return res.getLangStr("TOKEN_TIME_EXPIRY");
            case CODE_TOKEN_MISSING: return res.getLangStr("TOKEN_TOKEN_MISSING");
            case CODE_SN_NOT_MATCH: return res.getLangStr("TOKEN_SN_NOT_MATCH");
            case CODE_PIN_NOT_MATCH: return res.getLangStr("TOKEN_PIN_NOT_MATCH");
            case CODE_MAC_NOT_MATCH: return res.getLangStr("TOKEN_MAC_NOT_MATCH");
            case CODE_HARDWARE_NOT_MATCH: return res.getLangStr("TOKEN_HARDWARE_NOT_MATCH");
            case CODE_PORT_NOT_MATCH: return res.getLangStr("TOKEN_PORT_NOT_MATCH");
            case CODE_PARAM_UNVERIFY: return res.getLangStr("TOKEN_PARAM_UNVERIFY");
            // Codes outside the listed constants fall back to the generic unknown-error text.
            default: return res.getLangStr("TOKEN_UNKNOW_ERROR");
        }
    }

    /**
     * 校验结果说明.
     *
     * @param loc 地区
     * @return 校验结果说明
     */
    public String getResult(Locale loc) {
        // Same flow as the ResPlatform variant, but the text comes from the platform language map
        // for one locale.
        int code2 = code.get();
        if (code2 != 0) code2 = refreshResult();
        switch (code2) {
            case CODE_OK: return null;
            case CODE_NOT_INITED: return PlatformLang.i.map(loc).get("TOKEN_NOT_INITED");
            case CODE_KEY_NULL: return PlatformLang.i.map(loc).get("TOKEN_KEY_NULL");
            case CODE_CONTENT_NULL: return PlatformLang.i.map(loc).get("TOKEN_CONTENT_NULL");
            case CODE_CODE_NOT_MATCH: return PlatformLang.i.map(loc).get("TOKEN_CODE_NOT_MATCH");
            case CODE_TIME_EXPIRY: return PlatformLang.i.map(loc).get("TOKEN_TIME_EXPIRY");
            case CODE_TOKEN_MISSING: return PlatformLang.i.map(loc).get("TOKEN_TOKEN_MISSING");
            case CODE_SN_NOT_MATCH: return PlatformLang.i.map(loc).get("TOKEN_SN_NOT_MATCH");
            case CODE_PIN_NOT_MATCH: return PlatformLang.i.map(loc).get("TOKEN_PIN_NOT_MATCH");
            case CODE_MAC_NOT_MATCH: return PlatformLang.i.map(loc).get("TOKEN_MAC_NOT_MATCH");
            case CODE_HARDWARE_NOT_MATCH: return PlatformLang.i.map(loc).get("TOKEN_HARDWARE_NOT_MATCH");
            case CODE_PORT_NOT_MATCH: return PlatformLang.i.map(loc).get("TOKEN_PORT_NOT_MATCH");
            case CODE_PARAM_UNVERIFY: return PlatformLang.i.map(loc).get("TOKEN_PARAM_UNVERIFY");
            default: return PlatformLang.i.map(loc).get("TOKEN_UNKNOW_ERROR");
        }
    }

    /**
     * 校验结果说明.
     *
     * @param locs 地区
     * @return 校验结果说明
     */
    public String getResult(Enumeration<Locale> locs) {
        // Same flow again, with the language map chosen from a list of locales.
        int code2 = code.get();
        if (code2 != 0) code2 = refreshResult();
        switch (code2) {
            case CODE_OK: return null;
            case CODE_NOT_INITED: return PlatformLang.i.map(locs).get("TOKEN_NOT_INITED");
            case CODE_KEY_NULL: return PlatformLang.i.map(locs).get("TOKEN_KEY_NULL");
            case CODE_CONTENT_NULL: return PlatformLang.i.map(locs).get("TOKEN_CONTENT_NULL");
            case CODE_CODE_NOT_MATCH: return PlatformLang.i.map(locs).get("TOKEN_CODE_NOT_MATCH");
            case CODE_TIME_EXPIRY: return PlatformLang.i.map(locs).get("TOKEN_TIME_EXPIRY");
            case CODE_TOKEN_MISSING: return PlatformLang.i.map(locs).get("TOKEN_TOKEN_MISSING");
            case CODE_SN_NOT_MATCH: return PlatformLang.i.map(locs).get("TOKEN_SN_NOT_MATCH");
            case CODE_PIN_NOT_MATCH: return PlatformLang.i.map(locs).get("TOKEN_PIN_NOT_MATCH");
            case CODE_MAC_NOT_MATCH: return PlatformLang.i.map(locs).get("TOKEN_MAC_NOT_MATCH");
            case CODE_HARDWARE_NOT_MATCH: return PlatformLang.i.map(locs).get("TOKEN_HARDWARE_NOT_MATCH");
            case CODE_PORT_NOT_MATCH: return PlatformLang.i.map(locs).get("TOKEN_PORT_NOT_MATCH");
            case CODE_PARAM_UNVERIFY: return PlatformLang.i.map(locs).get("TOKEN_PARAM_UNVERIFY");
            default: return PlatformLang.i.map(locs).get("TOKEN_UNKNOW_ERROR");
        }
    }

    /**
     * 刷新校验结果.
     *
     * @return 结果代码
     */
    public int refreshResult() {
        // The log line is written before the flag check, so a call that skips verification still
        // logs.
        echoLog("start to verify application " + getAppCode());
        // If another thread is already verifying, this call skips the work and returns whatever
        // code is stored, which may be the previous result or CODE_NOT_INITED.
        if (lock.compareAndSet(false, true)) {
            code.set(verifyAppKey());
            lock.set(false);
        }
        return code.get();
    }

    /**
     * 授权密钥验证.
     *
     * @return 结果代码
     */
    private synchronized int verifyAppKey() {
        PlatformApp.AppKey appKey = getAppKey();
        // getAppKey returns null when the key file is absent, has fewer than two lines, or cannot
        // be read.
        if (appKey == null) return CODE_KEY_NULL;
        PlatformApp.AppKey.AppKeyContent appKeyContent = appKey.getContent(getPublicKey());
        if (appKeyContent == null) return CODE_CONTENT_NULL;
        // The PIN is masked in the debug log, and the other fields are printed as they are.
        echoLog("verify code=" + appKeyContent.code
               + ",expiry=" + appKeyContent.expiry
               + ",PID=" + appKeyContent.pid
               + ",SN=" + appKeyContent.sn
               + ",PIN=" + (appKeyContent.pin == null ? null : "******")
               + ",MAC=" + appKeyContent.mac
               + ",HARDWARE=" + appKeyContent.hardware
               + ",PORT=" + appKeyContent.port);
        // Calling equals on the expected code means a null code in the key content fails the match
        // instead of throwing.
        if (!getAppCode().equals(appKeyContent.code)) return CODE_CODE_NOT_MATCH;
        // A null expiry means no time limit. The order of these checks decides which code is
        // reported when several conditions fail.
        if ((appKeyContent.expiry != null) && (ToolDate.parseParam(appKeyContent.expiry, true) < ToolDate.now())) return CODE_TIME_EXPIRY;
        if (appKeyContent.mac != null) {
            // The MAC is uppercased and reduced to hex digits, so "00-1a-2B-3c-4D-5e" becomes
            // "001A2B3C4D5E" before it is compared with the local interfaces.
            String mac = appKeyContent.mac.toUpperCase();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length(); i++) {
                char c = mac.charAt(i);
                if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F')) sb.append(c);
            }
            mac = sb.toString();
            if (!getTestMac(mac)) return CODE_MAC_NOT_MATCH;
        }
        // A null hardware serial in the key leaves the machine unrestricted.
        if ((appKeyContent.hardware != null) && (!appKeyContent.hardware.equals(HardwareInfo.getSerial()))) return CODE_HARDWARE_NOT_MATCH;
        // A port of 0 in the key accepts any platform port.
        if ((appKeyContent.port != 0) && (appKeyContent.port != PlatformParam.getPort())) return CODE_PORT_NOT_MATCH;

        {//ResPack用参数验证
            // A fresh ResPack is created for each check and disposed in finally, whether
            // checkParams passes, fails or throws.
            ResPack res = new ResPack();
            try {
                if (!checkParams(res, appKeyContent.params)) return CODE_PARAM_UNVERIFY;
            } finally {
                res.disposeRes();
            }
        }

        // The token check comes last, so it runs only after all the key-content checks have
        // passed.
        return verifyToken(appKeyContent);
    }

    /**
     * ResPack用参数验证.
     *
     * @param res 资源包
     * @param params 参数列表
     * @return 是否通过
     */
    protected boolean checkParams(ResPack res, String[] params) {
        // By default every parameter list passes; subclasses override this to reject keys by their
        // params.
        return true;
    }

    /**
     * 是否匹配本机MAC地址.
     *
     * @param mac MAC地址
     * @return 是否匹配
     */
    private static boolean getTestMac(String mac) {
        // Any exception while listing the local MAC addresses counts as no match.
        try {
            for (String obj : HardwareInfo.getMacAddress()) {
                if (ToolStr.equals(mac, obj, false)) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 加密锁验证.
     *
     * @param appKeyContent 内容
     * @return 结果代码
     */
    private synchronized static int verifyToken(PlatformApp.AppKey.AppKeyContent appKeyContent) {
        // A key without a pid needs no hardware token and passes at this stage.
        if (appKeyContent.pid != null) {
            TokenET99 token = new TokenET99(appKeyContent.pid, appKeyContent.pin, false);
            // When no token device is present, CODE_TOKEN_MISSING is returned before any open
            // attempt.
            if (token.tokenCount() == 0) return CODE_TOKEN_MISSING;
            // The SN and PIN checks run only when the key carries both values and the first token
            // opens; the token is closed in finally on every return from the block.
            if ((appKeyContent.sn != null) && (appKeyContent.pin != null) && token.tokenOpen(1)) {
                try {
                    if ((appKeyContent.sn != null) && !ToolStr.equals(appKeyContent.sn, token.tokenSN(), false)) return CODE_SN_NOT_MATCH;
                    if ((appKeyContent.pin != null) && !token.tokenVerify()) return CODE_PIN_NOT_MATCH;
                } finally {
                    token.tokenClose();
                }
            }
        }
        return CODE_OK;
    }

    /** 获取授权密钥.*/
    public PlatformApp.AppKey getAppKey() {
        PlatformApp.AppKey appKey = null;
        // For example, app code "APP1" resolves to <base dir>/key/APP1.key.
        String str = PlatformParam.getBaseDirPath() + File.separator + "key" + File.separator + getAppCode() + ".key";
        File file = new File(str);
        if (file.exists()) {
            BufferedReader buffer;
            try {
                buffer = new BufferedReader(new FileReader(str));
                try {
                    // The first line holds the signature and the second the Base64 data; both are
                    // trimmed, and any further lines are ignored.
                    String sign = buffer.readLine();
                    String data = buffer.readLine();
                    if ((sign != null) && (data != null)) {
                        PlatformApp.AppKey newAppKey = new PlatformApp.AppKey();
                        newAppKey.sign = sign.trim();
                        try {
                            newAppKey.data = BASE64.decode(data.trim());
                        } catch (IllegalArgumentException ex) {
                            // Data that is not Base64 stays null, which verification reports as
                            // CODE_CONTENT_NULL.
                        }
                        appKey = newAppKey;
                    }
                } finally {
                    // The reader is closed even when building the key fails partway.
                    buffer.close();
                }
            } catch (IOException ex) {
                // An I/O failure is logged and appKey stays null, so verification reports
                // CODE_KEY_NULL.
                Logger.getLogger(PlatformApp.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return appKey;
    }

    /** 获取CODE.*/
    protected abstract String getAppCode();

    /** 获取公钥.*/
    protected abstract String getPublicKey();

    /** 获取参数值.*/
    protected static String getParam(String[] params, int idx) {
        // A null array or an index past the end gives null, so the typed overloads fall back to
        // their default.
        if ((params == null) || (idx >= params.length)) return null;
        return params[idx];
    }

    /** 获取参数值.*/
    protected static boolean getParam(String[] params, int idx, boolean defVal) {
        // Each typed overload parses the raw string with ToolStr and returns defVal when the value
        // is absent.
        return ToolStr.parseBoolean(getParam(params, idx), defVal);
    }

    /** 获取参数值.*/
    protected static short getParam(String[] params, int idx, short defVal) {
        return ToolStr.parseShort(getParam(params, idx), defVal);
    }

    /** 获取参数值.*/
    protected static int getParam(String[] params, int idx, int defVal) {
        return ToolStr.parseInt(getParam(params, idx), defVal);
    }

    /** 获取参数值.*/
    protected static long getParam(String[] params, int idx, long defVal) {
        return ToolStr.parseLong(getParam(params, idx), defVal);
    }

    /** 获取参数值.*/
    protected static float getParam(String[] params, int idx, float defVal) {
        return ToolStr.parseFloat(getParam(params, idx), defVal);
    }

    /** 获取参数值.*/
    protected static double getParam(String[] params, int idx, double defVal) {
        return ToolStr.parseDouble(getParam(params, idx), defVal);
    }

    /**
     * 显示调试日志.
     *
     * @param log 日志内容
     * @return 日志内容
     */
    private static String echoLog(String log) {
        // Output appears only in debug mode; the message is returned unchanged either way.
        if (PlatformConst.getDebug()) {
            String dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            System.out.println("[" + dt + " DAEMON CHECK]" + log);
        }
        return log;
    }
}
