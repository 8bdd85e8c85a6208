/*
 * Checks the licence-key verifier's messages, the daemon pool's choice of run minute and the
 * hardware information the framework reports. The messages test builds its request as a dynamic
 * proxy, so no servlet container is needed. The pool test relies on constructing DaemonVerifyBase
 * subclasses to register tasks, then restarts the pool. The @After stop keeps a pool from running
 * on into the next test.
 */
package com.caldavia.platform2.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldavia.framework2.daemon.DaemonPool;
import com.caldavia.framework2.extend.HardwareInfo;
import com.caldavia.platform2.PlatformParam;
import com.caldavia.platform2.resource.ResPlatform;
import example.NoteApp;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Test;

public class DaemonVerifyBaseTest {

    @After
    public void stopPool() {
        DaemonPool.stop();
    }

    @Test
    public void reportsMissingThenInvalidKey() throws Exception {
        File base = Files.createTempDirectory("platform").toFile();
        PlatformParam.setBaseDirPath(base.getPath());
        // Answers getLocales with simplified Chinese and every other call with "UTF-8", which is
        // enough for ResPlatform to read the request's locale and encoding.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (p, m, a) -> m.getName().equals("getLocales")
                        ? Collections.enumeration(List.of(Locale.SIMPLIFIED_CHINESE)) : "UTF-8");
        ResPlatform res = new ResPlatform(req, null);
        DaemonVerifyBase check = new DaemonVerifyBase(DaemonVerifyBase.class, "demo.lock", NoteApp.PUBLIC_KEY);

        // No key file exists yet under base/key/demo.lock.key, so every locale form reports it
        // missing; the request form resolves to Chinese.
        assertEquals("the licence key file is missing", check.getResult(Locale.ENGLISH));
        assertEquals("授权密钥文件不存在", check.getResult(res));
        assertEquals("授权密钥文件不存在", check.getResult(Collections.enumeration(List.of(Locale.CHINA))));

        File key = new File(base, "key/demo.lock.key");
        key.getParentFile().mkdirs();
        // A file with a single base64 line still counts as missing, so the file needs two lines
        // before it is checked at all.
        Files.write(key.toPath(), "c2lnbg==\n".getBytes());
        assertEquals("the licence key file is missing", check.getResult(Locale.ENGLISH));
        // Two lines that are not base64 and two base64 lines whose signature does not verify
        // against the public key are both reported as invalid.
        Files.write(key.toPath(), "not a sign\nnot base64!\n".getBytes());
        assertEquals("the licence key is not valid", check.getResult(Locale.ENGLISH));
        Files.write(key.toPath(), "c2lnbg==\nZGF0YQ==\n".getBytes());
        assertEquals("the licence key is not valid", check.getResult(Locale.ENGLISH));
        assertEquals("授权密钥无效", check.getResult(res));
        // From a locale list the first supported locale wins: German is skipped and English is
        // used.
        assertEquals("the licence key is not valid",
                check.getResult(Collections.enumeration(List.of(Locale.GERMAN, Locale.ENGLISH))));
    }

    @Test
    public void poolRunsTaskAtTheCodesMinute() throws Exception {
        // Searches codes t0, t1, ... for one whose absolute hash modulo 60 equals the current
        // minute and one 30 minutes away; at minute 17, for example, due maps to 17 and other to
        // 47. Only the due task may run within five seconds. One retry is allowed because the
        // minute can change between picking the codes and the pool's run.
        for (int attempt = 0; ; attempt++) {
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            String due = null, other = null;
            for (int i = 0; due == null || other == null; i++) {
                int m = Math.abs(("t" + i).hashCode()) % 60;
                if (m == minute) due = "t" + i;
                if (m == (minute + 30) % 60) other = "t" + i;
            }
            CountDownLatch ranOther = latched(other), ranDue = latched(due);
            // Stops and restarts the pool so it picks up the two newly constructed tasks.
            DaemonPool.stop();
            DaemonPool.start(true);
            boolean ran = ranDue.await(5, TimeUnit.SECONDS);
            assertEquals(1, ranOther.getCount());
            if (ran) return;
            assertTrue("did not run at minute " + minute, attempt == 0);
        }
    }

    private static CountDownLatch latched(String code) {
        CountDownLatch ran = new CountDownLatch(1);
        new DaemonVerifyBase(DaemonVerifyBase.class, code, NoteApp.PUBLIC_KEY) {
            @Override
            protected void doTask() {
                ran.countDown();
            }
        };
        return ran;
    }

    @Test
    public void hardwareInfoShowsThisMachine() throws Exception {
        Set<String> macs = new HashSet<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = ni.getHardwareAddress();
            // %0NX with N equal to twice the byte count keeps leading zeros: six bytes give twelve
            // uppercase hex digits.
            if (mac != null && mac.length > 0) macs.add(String.format("%0" + 2 * mac.length + "X", new BigInteger(1, mac)));
        }
        assertEquals(macs, new HashSet<>(Arrays.asList(HardwareInfo.getMacAddress())));

        String serial = null;
        // Expects the first non-empty value of board_serial and product_serial, and null when
        // neither can be read or both are empty.
        for (String name : new String[]{"board_serial", "product_serial"}) {
            try {
                serial = new String(Files.readAllBytes(Paths.get("/sys/class/dmi/id", name))).trim();
            } catch (IOException ex) {
                serial = "";
            }
            if (!serial.isEmpty()) break;
            serial = null;
        }
        assertEquals(serial, HardwareInfo.getSerial());
    }
}
