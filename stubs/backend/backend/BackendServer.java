// Stand-in for the app's server (not available), for tests and the start command: a JDK HTTP
// server (config, comm, pix and cdn calls) and a netty-socketio server (the socket.io node) on free
// loopback ports. start() also sets the system properties the app reads for its fixed addresses
// (vibolive.config_server, vibolive.http_server, vibolive.node_server, vibolive.rtmp_server).
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    static BackendServer running;
    public final Backend_State state = new Backend_State();
    public int http_port, socket_port;
    HttpServer http;
    SocketIOServer io;
    ExecutorService pool;
    Http_Handlers handlers;
    public Socket_Handlers sockets;
    byte[] placeholder;

    /** Starts the stand-in once per JVM (class loader) and points the app's settings at it. */
    public static synchronized BackendServer start() {
        if (running != null) return running;
        try {
            Android_http.install();
            BackendServer b = new BackendServer();
            InetAddress lo = InetAddress.getLoopbackAddress();
            try (ServerSocket free = new ServerSocket(0, 1, lo)) {
                b.socket_port = free.getLocalPort();
            }
            Configuration conf = new Configuration();
            conf.setHostname("127.0.0.1");
            conf.setPort(b.socket_port);
            b.io = new SocketIOServer(conf);
            b.sockets = new Socket_Handlers(b.state, b.io);
            b.io.start();
            b.http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
            b.http_port = b.http.getAddress().getPort();
            b.pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            b.http.setExecutor(b.pool);
            b.http.createContext("/", b::serve);
            b.http.start();
            b.state.http_base = "http://127.0.0.1:" + b.http_port;
            b.handlers = new Http_Handlers(b.state, "http://127.0.0.1:" + b.socket_port);
            b.handlers.sockets = b.sockets;
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            b.placeholder = png.toByteArray();
            System.setProperty("vibolive.config_server", b.state.http_base);
            System.setProperty("vibolive.http_server", b.state.http_base);
            System.setProperty("vibolive.node_server", "http://127.0.0.1:" + b.socket_port);
            System.setProperty("vibolive.rtmp_server", b.state.rtmp_base);
            running = b;
            return b;
        } catch (Exception e) {
            throw new RuntimeException("backend stand-in did not start", e);
        }
    }

    /** The running stand-in's state (starts it if needed). */
    public static Backend_State state() { return start().state; }

    public synchronized void stop() {
        http.stop(0);
        io.stop();
        pool.shutdownNow();
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
    }

    public String http_base() { return state.http_base; }

    public String node_base() { return "http://127.0.0.1:" + socket_port; }

    void serve(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath(), type = "text/plain; charset=utf-8";
            byte[] out;
            // Pictures; /vi/<id>/0.jpg is a help video's thumbnail (the plain placeholder).
            if (path.startsWith("/ml_cdn/") || path.startsWith("/vbl_cdn/") || path.startsWith("/vi/")) {
                synchronized (state) {
                    out = state.files.getOrDefault(path, placeholder);
                }
                type = "image/png";
            } else {
                Map<String, String> p = form(x.getRequestURI().getRawQuery());
                p.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                String body;
                if (path.equals("/mlhandler/res/g_m_c_b_rules")) {
                    type = "text/html; charset=utf-8";
                    body = "<html><body><h3>Coins</h3><p>1 coin = " + state.coin_rate + " " + state.currency
                            + "</p><p>100 coins = " + String.format(Locale.US, "%.2f", 100 * Double.parseDouble(state.coin_rate))
                            + " " + state.currency + "</p></body></html>";
                } else {
                    String sub = path.replaceFirst("^/(mlhandler|ml_handler|e_d_p_handler/conf)/", "");
                    body = sub.equals(path) ? "" : handlers.handle(sub, p);
                }
                out = body.getBytes(StandardCharsets.UTF_8);
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            if (out.length > 0) x.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                x.sendResponseHeaders(200, -1);
            } catch (Exception ignored) {
            }
        } finally {
            x.close();
        }
    }

    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
