/*
 * Runs the platform's mail sender against a local SMTP test server. start joins the five mail
 * settings with any extra lines and starts the platform. await waits for the n-th message and
 * returns it. stop ends the platform and blanks every setting, so the next start sees only its
 * own. The tests check the sender address and name, recipient, subject, HTML content type and
 * non-ASCII text, for both send and doSend. They also check that settings without a password send
 * nothing.
 */
package com.caldavia.platform2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlatformMailTest {

    private GreenMail mail;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Binding a socket to port 0 and closing it gives a free port number for the test server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // This account matches the user and password given to the platform in start.
        mail.setUser("noreply@caldavia.test", "mailer", "secret");
    }

    @After
    public void tearDown() {
        stop();
        mail.stop();
    }

    /** init adds to the settings of earlier inits; clear them so the next start reads only its own. */
    private static void stop() {
        PlatformParam.destroy();
        PlatformParam.getPropNames().forEach(name -> PlatformParam.getPropInstance().set(name, null));
    }

    private void start(String... extra) throws Exception {
        String[] lines = { "platform.mail.user=mailer", "platform.mail.password=secret",
                "platform.mail.address=noreply@caldavia.test", "platform.mail.server=127.0.0.1",
                "platform.mail.port=" + port };
        // The extra lines go after the base ones in one array.
        String[] all = new String[lines.length + extra.length];
        System.arraycopy(lines, 0, all, 0, lines.length);
        System.arraycopy(extra, 0, all, lines.length, extra.length);
        PlatformTestSupport.start(all);
    }

    private MimeMessage await(int count) {
        // Waits up to 10 seconds for count messages in total, then returns the latest one.
        assertTrue(mail.waitForIncomingEmail(10000, count));
        MimeMessage[] got = mail.getReceivedMessages();
        assertEquals(count, got.length);
        return got[count - 1];
    }

    private static void assertFrom(MimeMessage msg, String personal) throws Exception {
        InternetAddress from = (InternetAddress) msg.getFrom()[0];
        assertEquals("noreply@caldavia.test", from.getAddress());
        assertEquals(personal, from.getPersonal());
    }

    @Test
    public void sendsHtmlMailOverSmtp() throws Exception {
        // The name setting becomes the sender's personal name.
        start("platform.mail.name=Caldavia Mailer");
        assertTrue(PlatformMail.has());

        assertTrue(PlatformMail.send("ann@caldavia.test", "Welcome", "<b>Hi Ann</b>"));
        MimeMessage msg = await(1);
        assertFrom(msg, "Caldavia Mailer");
        assertEquals("ann@caldavia.test", msg.getAllRecipients()[0].toString());
        assertEquals("Welcome", msg.getSubject());
        assertTrue(msg.getContentType(), msg.getContentType().startsWith("text/html"));
        assertEquals("<b>Hi Ann</b>", GreenMailUtil.getBody(msg).trim());

        // The four-argument send overrides the sender name, and the Chinese subject and name must
        // survive encoding.
        assertTrue(PlatformMail.send("bob@caldavia.test", "标题", "<p>x</p>", "Bob 的助手"));
        msg = await(2);
        assertFrom(msg, "Bob 的助手");
        assertEquals("标题", msg.getSubject());

        // doSend returns nothing, so the test waits for the third message to arrive.
        PlatformMail.doSend("cy@caldavia.test", "Later", "<i>later</i>");
        msg = await(3);
        assertFrom(msg, "Caldavia Mailer");
        assertEquals("Later", msg.getSubject());
        PlatformMail.doSend("dee@caldavia.test", "Later2", "<i>later</i>", "Dee");
        assertFrom(await(4), "Dee");
    }

    @Test
    public void nameDefaultsToWebsiteAndIncompleteSettingsSendNothing() throws Exception {
        // With no mail name set, the website setting supplies the sender name.
        start("platform.website=Caldavia Site");
        assertTrue(PlatformMail.send("ann@caldavia.test", "t", "c"));
        assertFrom(await(1), "Caldavia Site");
        // Stopped here so the second start reads only its own settings; tearDown stops again
        // afterwards.
        stop();

        // The password line is left out, so the mail settings count as incomplete.
        PlatformTestSupport.start("platform.mail.user=mailer", "platform.mail.address=noreply@caldavia.test",
                "platform.mail.server=127.0.0.1", "platform.mail.port=" + port);
        assertFalse(PlatformMail.has());
        assertFalse(PlatformMail.send("ann@caldavia.test", "t", "c"));
        assertFalse(PlatformMail.send("ann@caldavia.test", "t", "c", "Ann"));
        PlatformMail.doSend("ann@caldavia.test", "t", "c");
        PlatformMail.doSend("ann@caldavia.test", "t", "c", "Ann");
        // Gives any stray send time to arrive; only the message from the first start may be there.
        Thread.sleep(300);
        assertEquals(1, mail.getReceivedMessages().length);
    }
}
