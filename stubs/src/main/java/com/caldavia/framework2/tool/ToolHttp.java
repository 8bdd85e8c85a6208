/* Working replacement for the framework library platform2 is written on, which no registry serves; written from its callers here. */
package com.caldavia.framework2.tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ToolHttp {

    /** code is the HTTP status, or -1 with ex set when the request failed; text is the reply body. */
    public static class HttpResponse {
        public int code;
        public String text;
        public Exception ex;
    }

    private ToolHttp() {
    }

    /**
     * POSTs params as a form (application/x-www-form-urlencoded) and reads the reply body, both in
     * charset (UTF-8 when null). timeoutMs bounds connecting and each read; 0 means no limit.
     */
    public static HttpResponse post(String url, Map<String, String> params, Charset charset, int timeoutMs) {
        Charset cs = charset == null ? StandardCharsets.UTF_8 : charset;
        HttpResponse res = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(e.getKey(), cs)).append('=');
                    if (e.getValue() != null) body.append(URLEncoder.encode(e.getValue(), cs));
                }
            }
            byte[] data = body.toString().getBytes(cs);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + cs.name());
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            res.code = conn.getResponseCode();
            InputStream in = res.code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    is.transferTo(buf);
                }
            }
            res.text = new String(buf.toByteArray(), cs);
        } catch (Exception ex) {
            res.code = -1;
            res.text = null;
            res.ex = ex;
        } finally {
            if (conn != null) conn.disconnect();
        }
        return res;
    }
}
