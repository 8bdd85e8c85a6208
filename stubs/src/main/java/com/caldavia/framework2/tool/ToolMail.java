/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.tool;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Mail over SMTP (javax.mail) with named accounts. */
public final class ToolMail {
    private static final Logger LOG = Logger.getLogger(ToolMail.class.getName());
    private static final Map<String, Config> CONFIGS = new ConcurrentHashMap<>();
    private static final String TIMEOUT_MS = "60000";

    /** An SMTP account: login, sender address and display name, server and port (text). */
    public static class Config {
        public String username;
        public String password;
        public String address;
        public String server;
        public boolean ssl;
        public String port;
        public String personal;
    }

    private ToolMail() {
    }

    public static void init(String name, Config config) {
        CONFIGS.put(name, config);
    }

    public static void remove(String name) {
        CONFIGS.remove(name);
    }

    public static boolean has(String name) {
        return CONFIGS.containsKey(name);
    }

    /** A copy of the named account with another display name; null when there is no such account. */
    public static Config copy(String name, String personal) {
        Config from = CONFIGS.get(name);
        if (from == null) return null;
        Config config = new Config();
        config.username = from.username;
        config.password = from.password;
        config.address = from.address;
        config.server = from.server;
        config.ssl = from.ssl;
        config.port = from.port;
        config.personal = personal;
        return config;
    }

    /** Sends with the named account; false when there is none or sending failed. */
    public static boolean send(String name, String to, String title, String content, String subtype) {
        Config config = CONFIGS.get(name);
        if (config == null) {
            LOG.warning("no mail account named " + name);
            return false;
        }
        return send(config, to, title, content, subtype);
    }

    /**
     * Sends content as text/&lt;subtype&gt; (e.g. "html", "plain") in UTF-8 to the addresses in to
     * (comma separated). False when sending failed; the failure is logged.
     */
    public static boolean send(Config config, String to, String title, String content, String subtype) {
        try {
            Properties props = new Properties();
            props.setProperty("mail.smtp.host", config.server);
            if (config.port != null) props.setProperty("mail.smtp.port", config.port);
            props.setProperty("mail.smtp.auth", "true");
            props.setProperty("mail.smtp.ssl.enable", Boolean.toString(config.ssl));
            props.setProperty("mail.smtp.connectiontimeout", TIMEOUT_MS);
            props.setProperty("mail.smtp.timeout", TIMEOUT_MS);
            props.setProperty("mail.smtp.writetimeout", TIMEOUT_MS);
            MimeMessage msg = new MimeMessage(Session.getInstance(props));
            msg.setFrom(new InternetAddress(config.address, config.personal, "UTF-8"));
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            msg.setSubject(title, "UTF-8");
            msg.setText(content, "UTF-8", subtype);
            msg.setSentDate(new Date());
            Transport.send(msg, config.username, config.password);
            return true;
        } catch (Exception ex) {
            LOG.log(Level.WARNING, "mail to " + to + " failed", ex);
            return false;
        }
    }

    /** send(name, ...) on a thread of its own. */
    public static void doSend(String name, String to, String title, String content, String subtype) {
        new Thread(() -> send(name, to, title, content, subtype), "ToolMail").start();
    }

    /** send(config, ...) on a thread of its own. */
    public static void doSend(Config config, String to, String title, String content, String subtype) {
        new Thread(() -> send(config, to, title, content, subtype), "ToolMail").start();
    }
}
