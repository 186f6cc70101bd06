/*
 * The constructor starts an HTTPS server on a free loopback port and a loopback proxy socket whose
 * accept loop runs on a daemon thread. Each proxy client gets its own tunnel thread, which
 * discards the CONNECT request up to the first run of four CR/LF bytes, answers 200 and then
 * copies bytes both ways to the HTTPS server. handle routes by path, takes the URL-decoded text
 * after the first '=' of the raw query as the request value, and keeps the latest report request
 * in lastReportRequest. The TLS context is built once per JVM and shared by every instance, so
 * useAsProxy works only after a constructor has run. Calls go constructor, useAsProxy, then stop,
 * which clears the proxy properties, restores the saved socket factory and closes both servers.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's report and update servers, which can't be had here. It serves HTTPS on
 * 127.0.0.1 with a certificate for their host names that keytool makes once per run, and is reached
 * through a CONNECT proxy named in the JVM's https.proxyHost/https.proxyPort, so the app's URLs stay
 * as written; the JVM's HTTPS connections trust that certificate while the stand-in runs.
 * - /prg/report.php?xml=: a report page built from the request (birth data and settings; no
 *   astrology is computed), URL-encoded, LZMA-compressed and base64-encoded as the app decodes it.
 * - /lite/chkupdate.php?data={"version":"N"}: the pages, js and css of an update folder (its
 *   version in the file "version") when that version is newer than N; else version "0".
 */
public class StubServer {
    private static final String[] REPORT_FIELDS = {"NAME", "SEX", "DAY", "MONTH", "YEAR", "TIME24HR", "CORR", "PLACE",
            "LONG", "LONGDIR", "LAT", "LATDIR", "TZONE", "TZONEDIR", "LANGUAGE", "CHARTSTYLE", "CHARTBORDERSTYLE",
            "AYANAMSA", "DASASYSTEM", "PARYANTHARSTART", "PARYANTHAREND", "FAVMARPERIOD", "BHAVABALAMETHOD",
            "SUNRISEMETHOD", "BHAVATYPE", "EMAIL", "DVID", "VER", "LANG"};

    private static final String HOSTS = "SAN=dns:reports.example,dns:www.update-server.example";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    private static SSLContext tls;

    private final HttpsServer https;
    private final ServerSocket proxy;
    private final File updateFolder;
    private SSLSocketFactory trusted;
    public String lastReportRequest;

    /** updateFolder may be null: then there is never an update. */
    public StubServer(File updateFolder) throws IOException {
        this.updateFolder = updateFolder;
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(this::accept);
    }

    /** A key pair and certificate for the served host names, as both key and trust material. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls == null) {
            File store = new File(Files.createTempDirectory("stub-tls").toFile(), "server.p12");
            try {
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keyalg", "RSA", "-alias", "server", "-dname", "CN=stand-in", "-ext", HOSTS, "-validity", "2",
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                        .redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, PASSWORD);
                }
                KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                km.init(keys, PASSWORD);
                TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tm.init(keys);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
                tls = context;
            } catch (GeneralSecurityException e) {
                throw new IOException("no TLS key for the stand-in: " + e, e);
            }
        }
        return tls;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** Each proxy connection: read the CONNECT request, answer it, then relay bytes to the HTTPS server. */
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0; ) {
                ends = (b == '\r' || b == '\n') ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    server.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException ignored) {
                }
            });
            in.transferTo(server.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    /** Points the JVM's HTTPS connections at this server and has them trust its certificate. */
    public StubServer useAsProxy() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
        trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return this;
    }

    public void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (trusted != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int code = 200;
        if (path.equals("/prg/report.php")) {
            lastReportRequest = value;
            body = report(value).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/lite/chkupdate.php")) {
            body = update(value).getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&") : "";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String report(String xml) throws IOException {
        String name = tag(xml, "NAME").trim();
        if (name.isEmpty()) {
            return "{\"status\":\"0\",\"msg\":\"The birth data has no name.\"}";
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head>"
                + "<body style=\"font-family:sans-serif\"><h2>Horoscope of " + html(name) + "</h2>"
                + "<h3>Section [WINDOW_LOCATION]</h3><table>");
        for (String field : REPORT_FIELDS) {
            page.append("<tr><td>").append(field).append("</td><td>").append(html(tag(xml, field))).append("</td></tr>");
        }
        page.append("</table>")
                .append("<button onclick=\"IReportWindow.ShowTileScreen()\">Sections</button>")
                .append("<button onclick=\"IReportWindow.ShowDataEntryScreen()\">New horoscope</button>")
                .append("<button onclick=\"IReportWindow.PrintPDFReport()\">PDF</button>")
                .append("<button onclick=\"Android.getAdsDetails('full_report_offer')\">Offer</button>")
                .append("<p><a href=\"https://www.reportshop.example/py/buy.php?section=[WINDOW_LOCATION]\">Buy the full report</a></p>")
                .append("</body></html>");
        String msg = Base64.getEncoder().encodeToString(lzma(URLEncoder.encode(page.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8)));
        return "{\"status\":\"1\",\"msg\":\"" + msg + "\"}";
    }

    /** 5 property bytes (lc/lp/pb, dictionary size little-endian), then raw LZMA with an end marker. */
    private static byte[] lzma(byte[] data) throws IOException {
        LZMA2Options options = new LZMA2Options();
        options.setDictSize(1 << 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((options.getPb() * 5 + options.getLp()) * 9 + options.getLc());
        for (int i = 0; i < 4; i++) {
            out.write((options.getDictSize() >>> (8 * i)) & 0xFF);
        }
        try (LZMAOutputStream lzma = new LZMAOutputStream(out, options, true)) {
            lzma.write(data);
        }
        return out.toByteArray();
    }

    private static String encoded(File file) throws IOException {
        return file.isFile() ? URLEncoder.encode(Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())), "UTF-8") : "";
    }

    /** "names":[...],"content":[...] of the files in one subfolder of the update folder. */
    private String files(String kind) throws IOException {
        String[] names = new File(updateFolder, kind).list();
        names = names == null ? new String[0] : names;
        Arrays.sort(names);
        StringBuilder list = new StringBuilder(), content = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            list.append(i > 0 ? "," : "").append('"').append(names[i]).append('"');
            content.append(i > 0 ? "," : "").append('"').append(encoded(new File(updateFolder, kind + "/" + names[i]))).append('"');
        }
        return "\"" + kind + "_names\":[" + list + "],\"" + kind + "_content\":[" + content + "]";
    }

    private String update(String data) throws IOException {
        Matcher m = Pattern.compile("\"version\"\\s*:\\s*\"(\\d+)\"").matcher(data);
        int appVersion = m.find() ? Integer.parseInt(m.group(1)) : 0;
        File versionFile = updateFolder == null ? null : new File(updateFolder, "version");
        int version = versionFile != null && versionFile.isFile()
                ? Integer.parseInt(new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim()) : 0;
        if (version <= appVersion) {
            return "{\"version\":\"0\",\"dataentry_content\":\"\",\"getquote_content\":\"\","
                    + "\"js_names\":[],\"js_content\":[],\"css_names\":[],\"css_content\":[]}";
        }
        return "{\"version\":\"" + version + "\",\"dataentry_content\":\"" + encoded(new File(updateFolder, "dataentry.html"))
                + "\",\"getquote_content\":\"" + encoded(new File(updateFolder, "getquote.html")) + "\","
                + files("js") + "," + files("css") + "}";
    }
}
