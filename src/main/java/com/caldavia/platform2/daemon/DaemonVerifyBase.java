/*
 * Concrete verifier that takes its name, app code and public key from the constructor. It
 * schedules itself at a minute derived from the code and verifies once at construction.
 */
package com.caldavia.platform2.daemon;

/**
 * 平台开发用自动校验守护进程父类模板.
 *
 */
public class DaemonVerifyBase extends DaemonCheckBase {
    /** 守护进程名称.*/
    private final String name;
    /** 平台代码.*/
    private final String appCode;
    /** 平台公钥.*/
    private final String publicKey;

    /** 构造函数.*/
    public DaemonVerifyBase(Class<? extends DaemonVerifyBase> cls, String code, String key) {
        // The schedule's first field is |hashCode| % 60; for example, hashCode -125 gives 125 % 60
        // = 5 and the schedule "5 * * * *".
        super(Math.abs(code.hashCode()) % 60 + " * * * *");
        name = cls.getName();
        appCode = code;
        publicKey = key;
        // This runs only after the fields are set, because refreshResult reads appCode and
        // publicKey through the overridden getters.
        refreshResult();
    }

    /**
     * 守护进程名称.
     *
     * @return 守护进程名称
     */
    public String getName() {
        return name;
    }

    /**
     * 平台代码.
     *
     * @return 平台代码
     */
    @Override
    protected String getAppCode() {
        return appCode;
    }

    /**
     * 平台公钥.
     *
     * @return 平台公钥
     */
    @Override
    protected String getPublicKey() {
        return publicKey;
    }
}
