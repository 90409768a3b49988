// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// Listens on 127.0.0.1:80 (http) and :443 (https, the keystore's key) with the same handlers (through Relay, see
// there why); the system properties stub.httpPort / stub.httpsPort move the ports. Images (img.* hosts,
// *.png/.jpg/.jpeg) get a placeholder PNG or an uploaded file, *.apk a small fixed body; everything else goes to
// the API areas (one Area class each). One log line per request and the SMS codes go to standard output.
// GET /stub/fail?path=P (a test's call) makes the next request for path P answer 503.
// Usage: java -cp <android-all jar>:<classes> stubserver.BackendServer seed.json keystore.p12 password
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {
    private static final byte[] APK = "PK stand-in apk of the backend stand-in\n".getBytes(StandardCharsets.US_ASCII);

    private final Store store;
    private final byte[] placeholder;
    // paths whose next request answers 503, as a server or network failure (set by a test through /stub/fail)
    private final Set<String> failing = new HashSet<>();
    private final List<Area> areas = Arrays.asList(new UsersArea(), new CompanyArea(), new VersionArea(),
            new FavoritesArea(), new NewsArea(), new AdsArea(), new NoticeArea(), new ShopsArea(),
            new PushMessageArea(), new OrdersArea(), new RecordsArea(), new ProductsArea(), new MyProductArea(),
            new AgentsArea(), new DistrictsArea(), new IndexArea());

    BackendServer(Store store) throws Exception {
        this.store = store;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3F, 0x7F, 0xBF));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        placeholder = out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        start(args[0], args[1], args[2]);
    }

    /** Starts both listeners and returns; their threads keep the JVM running until it is killed. */
    public static void start(String seed, String keystore, String pass) throws Exception {
        System.setProperty("java.awt.headless", "true");
        InetAddress local = InetAddress.getByName("127.0.0.1");
        int httpPort = Integer.getInteger("stub.httpPort", 80);
        int httpsPort = Integer.getInteger("stub.httpsPort", 443);

        // internal plain server on a free port; the two public ports reach it through Relay
        HttpServer server = HttpServer.create(new InetSocketAddress(local, 0), 50);
        server.createContext("/", new BackendServer(new Store(seed)));
        // one thread: the store is never touched concurrently
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
        int internal = server.getAddress().getPort();

        char[] pw = pass.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        new Relay(new ServerSocket(httpPort, 50, local), internal, "http").start();
        new Relay(ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, local), internal, "https").start();
        log("backend stand-in listening on 127.0.0.1:" + httpPort + " (http) and 127.0.0.1:" + httpsPort + " (https)");
    }

    @Override
    public void handle(HttpExchange ex) {
        String scheme = ex.getRequestHeaders().getFirst("X-Stub-Scheme");
        String line = ex.getRequestMethod() + " " + scheme + "://" + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI();
        Request req = null;
        try {
            req = new Request(ex, store);
            if (req.lpath.equals("/stub/fail")) {
                failing.add(req.param("path").toLowerCase());
                req.send(200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (failing.remove(req.lpath)) {
                req.send(503, "text/plain; charset=utf-8", "failure set by a test".getBytes(StandardCharsets.UTF_8));
            } else if (!serveFile(req)) {
                boolean done = false;
                for (Area a : areas) {
                    if (a.handle(req)) {
                        done = true;
                        break;
                    }
                }
                if (!done) {
                    req.send(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
            log(line + " -> " + req.status);
        } catch (Exception e) {
            log(line + " -> error " + e);
            e.printStackTrace(System.out);
            try {
                if (req == null || req.status == 0) {
                    ex.sendResponseHeaders(500, -1);
                }
            } catch (Exception ignored) {
                // connection already gone
            }
        } finally {
            ex.close();
        }
    }

    /** Images and APK downloads; false when the request is not one. */
    private boolean serveFile(Request req) throws Exception {
        if (!req.method.equals("GET")) {
            return false;
        }
        if (req.lpath.endsWith(".apk")) {
            req.send(200, "application/vnd.android.package-archive", APK);
            return true;
        }
        if (req.host.startsWith("img.") || req.lpath.endsWith(".png") || req.lpath.endsWith(".jpg")
                || req.lpath.endsWith(".jpeg")) {
            byte[] uploaded = store.uploads.get(req.lpath);
            req.send(200, "image/png", uploaded != null ? uploaded : placeholder);
            return true;
        }
        return false;
    }

    static void log(String s) {
        System.out.println(s);
        System.out.flush();
    }
}
