/*
 * The constructor publishes the indexes and starts the server at once; publish keeps each module's
 * XML in the index map, so later file changes reach /idx only after another publish, while file
 * GETs read the disk each time. Both paths answer 404 for anything unknown, and file paths
 * resolving outside root are refused.
 */
package com.cyderel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the virus-definition update mirror, on this machine. It serves a folder holding
 * one sub-folder per module (as stubs/mavapi/mirror): GET /idx/{module}.info.gz gives the module
 * index as published by {@link #publish()} (size and SHA-256 of each file), and GET /{name}.gz
 * the file's bytes as they are on disk when asked for.
 */
public class UpdateMirror {
    private final Path root;
    private final HttpServer server;
    private final Map<String, String> index = new ConcurrentHashMap<>();

    public UpdateMirror(Path root) throws Exception {
        this.root = root;
        publish();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Rewrites every module index from the files as they are now. */
    public void publish() throws Exception {
        List<Path> modules;
        try (Stream<Path> s = Files.list(root)) {
            modules = s.filter(Files::isDirectory).collect(Collectors.toList());
        }
        for (Path module : modules) {
            StringBuilder xml = new StringBuilder("<UPDATE>\n<MODULE NAME=\"" + module.getFileName() + "\">\n");
            List<Path> files;
            try (Stream<Path> s = Files.walk(module)) {
                files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path file : files) {
                byte[] bytes = Files.readAllBytes(file);
                String sha = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
                xml.append("<FILE><NAME value=\"").append(root.relativize(file).toString().replace('\\', '/'))
                        .append("\"/><FILESIZE value=\"").append(bytes.length).append("\"/><ZIPSIZE value=\"")
                        .append(bytes.length).append("\"/><CHECKSUM type=\"FILE\" algorithm=\"SHA256\" value=\"")
                        .append(sha).append("\"/></FILE>\n");
            }
            index.put(module.getFileName().toString(), xml.append("</MODULE>\n</UPDATE>\n").toString());
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.startsWith("/idx/") && path.endsWith(".info.gz")) {
            String xml = index.get(path.substring(5, path.length() - 8));
            if (xml != null) body = xml.getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".gz")) {
            Path file = root.resolve(path.substring(1, path.length() - 3)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (body != null) os.write(body);
        }
    }
}
