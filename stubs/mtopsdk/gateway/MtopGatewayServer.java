// Stand-in for the mtop gateway's HTTP entry (rest/api3.do) that the app's own HTTP mtop channel
// (com.taobao.cli) posts to: listens on loopback and hands each request (api, v, data, sid) to
// MtopGateway. The app finds it through its "mtop_gateway" setting, set to url(). It also serves
// the files that the mtop upload stand-in keeps (keep), at /files/.
package mtopsdk.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class MtopGatewayServer implements Runnable {
    private static final String PATH = "/rest/api3.do";
    private static final String FILES = "/files/";
    private static final Map<String, byte[]> sFiles = new HashMap<String, byte[]>();
    private static MtopGatewayServer sFileServer;
    private final ServerSocket socket;

    private MtopGatewayServer(ServerSocket socket) {
        this.socket = socket;
    }

    /**
     * Starts listening on 127.0.0.1 at the port (0 for any free one).
     */
    public static MtopGatewayServer start(int port) throws IOException {
        MtopGatewayServer server = new MtopGatewayServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread thread = new Thread(server, "mtop-gateway");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    /**
     * The address to put in the "mtop_gateway" setting.
     */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + PATH;
    }

    /**
     * Keeps an uploaded file; the URL that serves it (the first file starts a server for them).
     */
    public static synchronized String keep(byte[] content) throws IOException {
        if (sFileServer == null) {
            sFileServer = start(0);
        }
        String name = java.util.UUID.randomUUID().toString();
        sFiles.put(name, content);
        return "http://127.0.0.1:" + sFileServer.socket.getLocalPort() + FILES + name;
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "mtop-gateway-call").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    length = Integer.parseInt(line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String target = requestLine.length > 1 ? requestLine[1] : "";
            int query = target.indexOf('?');
            Map<String, String> params = new HashMap<String, String>();
            if (query >= 0) {
                parseForm(target.substring(query + 1), params);
                target = target.substring(0, query);
            }
            parseForm(new String(body, "UTF-8"), params);
            OutputStream out = client.getOutputStream();
            byte[] file;
            synchronized (MtopGatewayServer.class) {
                file = target.startsWith(FILES) ? sFiles.get(target.substring(FILES.length())) : null;
            }
            if (file != null) {
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(file);
            } else if (!PATH.equals(target)) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            } else {
                MtopGateway gateway = MtopGateway.getInstance();
                byte[] answer = gateway.call(params.get("api"), params.get("v"), params.get("data"), gateway.userOf(params.get("sid")));
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: " + answer.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(answer);
            }
            out.flush();
        } catch (IOException e) {
            // the app gave up on the call
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
