// Stand-in for the app's backend server (not served by any registry): a loopback HTTP server that
// serves the files of a folder (with Range requests), takes the push token and answers the
// auto-download list.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * GET /files/NAME serves NAME from the folder (Range "bytes=a-" or "bytes=a-b" gives 206);
 * POST /api/device/token keeps the JSON body's Token and answers whether it is non-empty;
 * GET /api/autodownload?PushId=P lists the folder's files as DownloadStarter.startDownload's
 * parameters, each download URL carrying PushId=P.
 */
public final class BackendServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final File folder;
    private volatile Consumer<String> log = line -> { };
    private volatile int errorCode;
    private volatile int chunkDelayMs;
    private volatile String token;

    public BackendServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(threads);
        server.start();
    }

    /** The base address, e.g. http://127.0.0.1:PORT. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Each request, as "METHOD /path?query" and its Range header if any, goes to log. */
    public void setLog(Consumer<String> log) {
        this.log = log;
    }

    /** A non-zero code answers every request with it (and an empty body); 0 serves again. */
    public void answerErrors(int code) {
        errorCode = code;
    }

    /** Sleeps this long after each 16 KB of a file, so a download takes a while. */
    public void slowDown(int chunkDelayMs) {
        this.chunkDelayMs = chunkDelayMs;
    }

    /** The last token received, or null. */
    public String token() {
        return token;
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        log.accept(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (range != null ? " Range: " + range : ""));
        try {
            if (errorCode != 0) {
                exchange.sendResponseHeaders(errorCode, -1);
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, new File(folder, path.substring("/files/".length())));
            } else if (path.equals("/api/device/token") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                token = new JSONObject(body).optString("Token");
                send(exchange, String.valueOf(!token.isEmpty()));
            } else if (path.equals("/api/autodownload")) {
                send(exchange, autoDownloads(exchange.getRequestURI().getQuery()));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException | JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private String autoDownloads(String query) throws JSONException {
        String pushId = query != null && query.startsWith("PushId=") ? query.substring(7) : "";
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        JSONArray list = new JSONArray();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            list.put(new JSONObject()
                    .put("categoryId", name)
                    .put("toolMDBId", "")
                    .put("directory", "")
                    .put("login", "0")
                    .put("contentId", String.valueOf(i + 1))
                    .put("url", url() + "/files/" + name + "?PushId=" + pushId)
                    .put("name", name)
                    .put("showNotification", false)
                    .put("thumbUrl", ""));
        }
        return list.toString();
    }

    private void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = RANGE.matcher(range != null ? range : "");
        boolean partial = matcher.matches();
        if (partial) {
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(partial ? 206 : 200, end < start ? -1 : end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[16384];
            for (long left = end - start + 1; left > 0; ) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, n);
                left -= n;
                out.flush();
                if (chunkDelayMs > 0) {
                    Thread.sleep(chunkDelayMs);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
