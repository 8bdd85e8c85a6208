package com.caldavia.platform2;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp of src/main/webapp in an embedded Jetty on a free port of 127.0.0.1, with its base dir
 * in a new temporary dir, and HTTP clients that keep their cookies and do not follow redirects.
 */
public class WebTestSupport {

    public final Server server = new Server();
    public final File base;
    public final String url;

    public WebTestSupport() throws Exception {
        base = Files.createTempDirectory("platform").toFile();
        // Set before server.start so the webapp sees the temporary base dir when it starts.
        System.setProperty("platform.base", base.getPath());
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        WebAppContext context = new WebAppContext("src/main/webapp", "/");
        // Classes on the test classpath take precedence over the webapp's own, so the webapp loads
        // the same classes as the tests and static state such as the memory pools is shared.
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        // The port is only known after start, because the connector was given none and binds a
        // free one.
        url = "http://127.0.0.1:" + connector.getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public static HttpClient client() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    public HttpResponse<String> get(HttpClient client, String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(url + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts the form of name, value, name, value, ... */
    public HttpResponse<String> post(HttpClient client, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are taken two at a time and a trailing unpaired name is dropped. Only values are
        // URL-encoded: ("a", "x y", "b") gives "a=x+y".
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create(url + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }
}
