/*
 * serve counts the calls in flight and the time of the last answer, which stop waits on, and hands
 * each exchange to answer. answer parses form or multipart fields, checks the user and password
 * hash (getServer, auth) or a session hash that auth issued, maps the request path under root
 * through file, which refuses paths outside it, and dispatches on the script name. Every answer is
 * 200 with its outcome in CydeRel-Result (1 on success, a negative code otherwise, -10 on any
 * exception), and put writes chunks by position after checking each chunk's MD5 and the quota.
 */
package com.cyderel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the online drive (the "OD protocol" of onlinedrive/OnlineDriveWebServices) on this
 * machine: HTTPS with stubs/onlinedrive/server-cert.pem, one account, a quota in KB, and the
 * files themselves under a folder of its own. Every call is a POST answered with a
 * CydeRel-Result header; uploads arrive in chunks into "name.incomplete", renamed on the last
 * chunk, so an interrupted upload resumes at its size.
 */
public class OnlineDriveServer {

    public final File root;
    public final long quotaKb;
    /** Stored paths listed under another name (a hostile server), for tests. */
    public final Map<String, String> listedAs = new ConcurrentHashMap<>();
    private final String user;
    private final String passwordHash;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final HttpsServer server;
    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastAnswer;

    public OnlineDriveServer(File root, String user, String password, long quotaKb) throws Exception {
        this.root = root;
        this.user = user;
        this.quotaKb = quotaKb;
        this.passwordHash = hex(MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-16LE")));
        root.mkdirs();
        File dir = new File(System.getProperty("user.dir"), "stubs/onlinedrive");
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(new File(dir, "server-cert.pem").toPath()));
        String pem = new String(Files.readAllBytes(new File(dir, "server-key.pem").toPath()), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("od", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)), new char[0], new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, new char[0]);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
    }

    public OnlineDriveServer start() {
        server.start();
        return this;
    }

    /** Stops once no call has come for quietMs: the client retries a call forever while it is down. */
    public void stop(long quietMs) throws InterruptedException {
        for (int i = 0; i < 1000 && (inFlight.get() > 0 || System.currentTimeMillis() - lastAnswer < quietMs); i++) Thread.sleep(20);
        server.stop(0);
    }

    /** Host and port for the certificate's name (the setting cyderel.od.host). */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastAnswer = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        byte[] body = new byte[0];
        int result;
        try {
            Map<String, Object> in = fields(ex);
            String call = ex.getRequestURI().getPath();
            String userName = ex.getRequestHeaders().getFirst("CydeRel-UserName");
            if (call.endsWith("/getServer.php") || call.endsWith("/auth.php")) {
                result = user.equals(userName) && passwordHash.equals(ex.getRequestHeaders().getFirst("CydeRel-PasswordHash")) ? 1 : -5;
                if (result == 1 && call.endsWith("/getServer.php")) out.put("CydeRel-ServerIdentifier", "od1");
                if (result == 1 && call.endsWith("/auth.php")) {
                    String session = UUID.randomUUID().toString();
                    sessions.add(session);
                    out.put("CydeRel-SessionHash", session);
                }
            } else if (!user.equals(userName) || !sessions.contains(ex.getRequestHeaders().getFirst("CydeRel-SessionHash"))) {
                result = -2;
            } else if (call.endsWith("/getQuota.php")) {
                out.put("CydeRel-Quota", String.valueOf(quotaKb));
                out.put("CydeRel-Usage", String.valueOf((usage(root) + 1023) / 1024));
                result = 1;
            } else {
                String path = (String) (in.containsKey("FilePath") ? in.get("FilePath") : in.containsKey("RequestFilePath") ? in.get("RequestFilePath") : in.get("RequestPath"));
                // The app percent-encodes folder names ("%20" for a space); a raw "+" or a "%" not
                // starting an escape stays as it is.
                if (path != null) path = URLDecoder.decode(path.replace("+", "%2B").replaceAll("%(?![0-9A-Fa-f]{2})", "%25"), "UTF-8");
                File f = file(path);
                if (f == null) {
                    result = -4;
                } else if (call.endsWith("/folderCreate.php")) {
                    result = f.mkdirs() || f.isDirectory() ? 1 : -4;
                } else if (call.endsWith("/folderRemove.php") || call.endsWith("/fileRemove.php")) {
                    result = f.delete() ? 1 : -4;
                } else if (call.endsWith("/folderList.php")) {
                    result = f.isDirectory() ? 1 : -4;
                    if (result == 1) body = gzip(listing(path, f));
                } else if (call.endsWith("/pathGetInfo.php")) {
                    result = f.exists() ? 1 : -4;
                    if (result == 1) body = ("<reply><path>" + xml(path) + "</path><type>" + (f.isDirectory() ? 1 : 2) + "</type><size>" + f.length()
                            + "</size><time>" + f.lastModified() / 1000 + "</time></reply>").getBytes(StandardCharsets.UTF_8);
                } else if (call.endsWith("/fileGetChunk.php")) {
                    result = f.isFile() ? 1 : -4;
                    if (result == 1) {
                        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
                            long pos = Long.parseLong((String) in.get("RequestChunkPosition"));
                            body = new byte[(int) Math.max(0, Math.min(Long.parseLong((String) in.get("RequestChunkSize")), r.length() - pos))];
                            r.seek(pos);
                            r.readFully(body);
                        }
                        out.put("CydeRel-ChunkSize", String.valueOf(body.length));
                        out.put("CydeRel-ChunkHash", hex(MessageDigest.getInstance("MD5").digest(body)));
                    }
                } else if (call.endsWith("/filePutChunk.php")) {
                    result = put(f, in);
                } else {
                    result = -4;
                }
            }
        } catch (Exception e) {
            result = -10;
        }
        out.put("CydeRel-Result", String.valueOf(result));
        out.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One chunk at its position into "name.incomplete"; the last one names the file. */
    private int put(File f, Map<String, Object> in) throws Exception {
        File part = new File(f.getPath() + ".incomplete");
        byte[] chunk = (byte[]) in.get("ChunkContent");
        long pos = Long.parseLong((String) in.get("ChunkPosition"));
        if (!hex(MessageDigest.getInstance("MD5").digest(chunk)).equals(in.get("ChunkHash"))) return -10;
        if (pos > part.length()) return -5;
        if ((usage(root) + pos + chunk.length - part.length()) / 1024 > quotaKb) return -3;
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(part, "rw")) {
            r.setLength(pos);
            r.seek(pos);
            r.write(chunk);
        }
        long time = in.containsKey("ModifyTime") ? Long.parseLong((String) in.get("ModifyTime")) * 1000 : System.currentTimeMillis();
        part.setLastModified(time);
        if ("1".equals(in.get("LastChunk"))) {
            f.delete();
            if (!part.renameTo(f)) return -10;
            f.setLastModified(time);
        }
        return 1;
    }

    private File file(String path) throws IOException {
        if (path == null) return null;
        File f = new File(root, path).getCanonicalFile();
        return f.getPath().startsWith(root.getCanonicalPath()) ? f : null;
    }

    private static long usage(File f) {
        long sum = 0;
        File[] children = f.listFiles();
        if (children == null) return f.length();
        for (File c : children) sum += usage(c);
        return sum;
    }

    private byte[] listing(String path, File dir) {
        StringBuilder s = new StringBuilder("<directory><path>").append(xml(path)).append("</path>");
        File[] children = dir.listFiles();
        for (File c : children == null ? new File[0] : children) {
            if (c.getName().endsWith(".incomplete")) continue;
            if (c.isDirectory()) {
                String[] inner = c.list();
                s.append("<dir name=\"").append(xml(c.getName())).append("\" isempty=\"").append(inner == null || inner.length == 0 ? 1 : 0).append("\"/>");
            } else {
                s.append("<file name=\"").append(xml(listedAs.getOrDefault(path + "/" + c.getName(), c.getName()))).append("\" size=\"").append(c.length()).append("\" time=\"").append(c.lastModified() / 1000).append("\"/>");
            }
        }
        return s.append("</directory>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Form fields, or for multipart the text parts as strings and ChunkContent as bytes. */
    private static Map<String, Object> fields(HttpExchange ex) throws IOException {
        Map<String, Object> map = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) map.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
            return map;
        }
        byte[] boundary = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, boundary, 0);
        while (at >= 0) {
            int head = at + boundary.length + 2;
            int next = indexOf(data, boundary, head);
            int split = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            if (next < 0 || split < 0) break;
            String headers = new String(data, head, split - head, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            byte[] value = java.util.Arrays.copyOfRange(data, split + 4, next);
            map.put(name, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            at = next;
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(data);
        }
        return bytes.toByteArray();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
