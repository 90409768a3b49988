// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// Front listener for one public port (http, or https with the stand-in's keystore). The JDK's HttpServer answers
// 400 to any request target starting with "//", and the app calls "//api/news/home", "//api/users/useravata", ...
// So each connection's first request line gets its leading slashes collapsed, "Connection: close" (one request per
// connection) and the original scheme (X-Stub-Scheme) added, and is then piped unchanged to the internal HttpServer;
// the reply's header names that the app reads by exact name get their case back, and it says "Connection: close" too.
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class Relay extends Thread {
    private final ServerSocket listener;
    private final int target;
    private final String scheme;

    Relay(ServerSocket listener, int target, String scheme) {
        super("relay-" + scheme);
        this.listener = listener;
        this.target = target;
        this.scheme = scheme;
    }

    @Override
    public void run() {
        while (true) {
            try {
                final Socket client = listener.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }).start();
            } catch (IOException e) {
                BackendServer.log(scheme + " accept failed: " + e);
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket s = new Socket(InetAddress.getByName("127.0.0.1"), target)) {
            final InputStream in = new BufferedInputStream(c.getInputStream());
            String head = readHead(in);
            if (head == null) {
                return;
            }
            final OutputStream up = s.getOutputStream();
            up.write(rewrite(head).getBytes(StandardCharsets.ISO_8859_1));
            final Socket server = s;
            Thread body = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pump(in, up);
                        server.shutdownOutput();
                    } catch (IOException e) {
                        // connection closed after the reply
                    }
                }
            });
            body.setDaemon(true);
            body.start();
            InputStream down = new BufferedInputStream(s.getInputStream());
            String reply = readHead(down);
            if (reply == null) {
                return;
            }
            // The JDK writes header names as "Xxxx"; the app reads "authKey" and "Set-Cookie" by their exact names.
            reply = reply.replace("\r\nAuthkey:", "\r\nauthKey:").replace("\r\nSet-cookie:", "\r\nSet-Cookie:");
            // the connection ends with this reply: say so, or the app's client keeps it for its next request
            if (!reply.toLowerCase().contains("\r\nconnection:")) {
                reply += "\r\nConnection: close";
            }
            OutputStream out = c.getOutputStream();
            out.write((reply + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            pump(down, out);
        } catch (IOException e) {
            // client went away or TLS handshake failed: nothing to answer
        }
    }

    /** Request line and headers up to the blank line (without it), or null at end of stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int last4 = 0;
        int ch;
        while ((ch = in.read()) >= 0) {
            b.write(ch);
            last4 = (last4 << 8) | ch;
            if (last4 == 0x0D0A0D0A) {
                String s = b.toString("ISO-8859-1");
                return s.substring(0, s.length() - 4);
            }
        }
        return null;
    }

    private String rewrite(String head) {
        String[] lines = head.split("\r\n");
        StringBuilder sb = new StringBuilder();
        String[] first = lines[0].split(" ", 3);
        if (first.length == 3) {
            sb.append(first[0]).append(' ').append(first[1].replaceFirst("^/+", "/")).append(' ').append(first[2]);
        } else {
            sb.append(lines[0]);
        }
        sb.append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            String l = lines[i].toLowerCase();
            if (!l.startsWith("connection:") && !l.startsWith("keep-alive:") && !l.startsWith("x-stub-scheme:")) {
                sb.append(lines[i]).append("\r\n");
            }
        }
        sb.append("Connection: close\r\nX-Stub-Scheme: ").append(scheme).append("\r\n\r\n");
        return sb.toString();
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }
}
