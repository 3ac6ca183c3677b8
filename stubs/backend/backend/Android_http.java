// Host plumbing for tests and the start command (not the app's server): the app POSTs through
// HttpURLConnection without setDoOutput(true), which Android's own implementation allows and the
// JDK's refuses. Under Robolectric the JDK's is used, so "http" URLs get a connection that turns
// output on when the app asks for the request body, and otherwise hands every call to the JDK's.
// A device runs one app at a time, while one test JVM opens the sockets of many screens: socket.io's
// OkHttp client holds a dispatcher slot per open websocket (5 per host by default), so the tests'
// client allows more.
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;

public class Android_http extends HttpURLConnection {

    static boolean installed;

    /** Once per JVM: http URLs opened after this behave as on Android. */
    public static synchronized void install() throws IOException {
        if (installed) return;
        final URL jdk = new URL("http://127.0.0.1/"); // keeps the JDK's own http handler
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new Android_http(u, (HttpURLConnection) new URL(jdk, u.toString()).openConnection());
                }
            });
        } catch (Error set_by_another_sandbox) {
            // the JVM-wide factory is already in place
        }
        okhttp3.Dispatcher d = new okhttp3.Dispatcher();
        d.setMaxRequests(256);
        d.setMaxRequestsPerHost(256);
        okhttp3.OkHttpClient sockets = new okhttp3.OkHttpClient.Builder().dispatcher(d).build();
        io.socket.client.IO.setDefaultOkHttpWebSocketFactory(sockets);
        io.socket.client.IO.setDefaultOkHttpCallFactory(sockets);
        installed = true;
    }

    final HttpURLConnection c;

    Android_http(URL u, HttpURLConnection c) {
        super(u);
        this.c = c;
    }

    @Override public OutputStream getOutputStream() throws IOException {
        c.setDoOutput(true);
        return c.getOutputStream();
    }
    @Override public void connect() throws IOException { c.connect(); }
    @Override public void disconnect() { c.disconnect(); }
    @Override public boolean usingProxy() { return c.usingProxy(); }
    @Override public InputStream getInputStream() throws IOException { return c.getInputStream(); }
    @Override public InputStream getErrorStream() { return c.getErrorStream(); }
    @Override public int getResponseCode() throws IOException { return c.getResponseCode(); }
    @Override public String getResponseMessage() throws IOException { return c.getResponseMessage(); }
    @Override public void setRequestMethod(String m) throws java.net.ProtocolException { c.setRequestMethod(m); }
    @Override public String getRequestMethod() { return c.getRequestMethod(); }
    @Override public void setDoOutput(boolean b) { c.setDoOutput(b); }
    @Override public boolean getDoOutput() { return c.getDoOutput(); }
    @Override public void setDoInput(boolean b) { c.setDoInput(b); }
    @Override public void setUseCaches(boolean b) { c.setUseCaches(b); }
    @Override public void setConnectTimeout(int t) { c.setConnectTimeout(t); }
    @Override public void setReadTimeout(int t) { c.setReadTimeout(t); }
    @Override public void setInstanceFollowRedirects(boolean b) { c.setInstanceFollowRedirects(b); }
    @Override public void setChunkedStreamingMode(int n) { c.setChunkedStreamingMode(n); }
    @Override public void setFixedLengthStreamingMode(int n) { c.setFixedLengthStreamingMode(n); }
    @Override public void setRequestProperty(String k, String v) { c.setRequestProperty(k, v); }
    @Override public void addRequestProperty(String k, String v) { c.addRequestProperty(k, v); }
    @Override public String getRequestProperty(String k) { return c.getRequestProperty(k); }
    @Override public String getHeaderField(String k) { return c.getHeaderField(k); }
    @Override public String getHeaderField(int n) { return c.getHeaderField(n); }
    @Override public String getHeaderFieldKey(int n) { return c.getHeaderFieldKey(n); }
    @Override public Map<String, List<String>> getHeaderFields() { return c.getHeaderFields(); }
    @Override public String getContentType() { return c.getContentType(); }
    @Override public int getContentLength() { return c.getContentLength(); }
    @Override public String getContentEncoding() { return c.getContentEncoding(); }
}
