/*
 * Sends one JSON POST to the cloud and returns the status code with the body text. The URL is the
 * connect.baseUrl property followed by "service/method", with no slash added after the base, so
 * the base must end with "/". For example, a base ending in "/" with "push" and "register" gives
 * base + "push/register".
 */
package com.bd.android.connect.network;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Answer of the Connect cloud to one request. */
public class RemoteResponse {
  /**
   * The HTTP status; callers treat only 200 as success.
   */
  public final int code;
  public final String body;

  public RemoteResponse(int code, String body) {
    this.code = code;
    this.body = body;
  }

  /**
   * POSTs params as JSON to &lt;connect.baseUrl&gt;&lt;service&gt;/&lt;method&gt;; the Connect cloud's
   * address is the system property connect.baseUrl.
   */
  public static RemoteResponse request(String service, String method, JSONObject params) throws IOException {
    String base = System.getProperty("connect.baseUrl");
    // Without the property an IOException is thrown, which callers handle like a network failure.
    if (base == null)
      throw new IOException("no Connect server set (connect.baseUrl)");
    HttpURLConnection connection = (HttpURLConnection) new URL(base + service + "/" + method).openConnection();
    try {
      // Connecting and reading may each take up to 30 seconds.
      connection.setConnectTimeout(30000);
      connection.setReadTimeout(30000);
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = connection.getOutputStream()) {
        out.write(params.toString().getBytes(StandardCharsets.UTF_8));
      }
      int code = connection.getResponseCode();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      // For status 400 and above, the body is read from the error stream. That stream can be null,
      // so the loop checks for it, and try-with-resources accepts a null resource.
      try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream; the loop also stops if a read returns 0.
        for (int n; in != null && (n = in.read(buffer)) > 0; )
          body.write(buffer, 0, n);
      }
      // The body is always decoded as UTF-8, whatever charset the response declares.
      return new RemoteResponse(code, body.toString("UTF-8"));
    } finally {
      // disconnect runs in finally, even when writing or reading throws.
      connection.disconnect();
    }
  }
}
