/*
 * Launches the Python API server script on a free local port, waits until it accepts connections,
 * then sends the JVM's plain-HTTP traffic to it by setting http.proxyHost and http.proxyPort. A
 * daemon thread copies the process's merged output into a synchronized list, which lastCode scans
 * for printed SMS codes. answering temporarily redirects the proxy properties to an in-process
 * HttpServer with a fixed status, and restores the previous values when closed.
 */
package testing;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the API server stand-in (stubs/server/api_server.py, the README's command) on a free port
 * and points the JVM's HTTP proxy at it, so the app's http test.* hosts reach it.
 */
public final class ApiServer implements AutoCloseable {

    public final int port;
    private final Process process;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private ApiServer(int port, Process process) {
        this.port = port;
        this.process = process;
    }

    public static ApiServer start(String... options) throws Exception {
        int port;
        // Port 0 makes the OS pick a free port; the socket is closed right away so the script can
        // bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<String> command = new ArrayList<>(List.of("python3", "stubs/server/api_server.py", String.valueOf(port)));
        command.addAll(List.of(options));
        // Merging stderr into stdout lets the single reader thread capture every line the script
        // prints.
        ApiServer server = new ApiServer(port, new ProcessBuilder(command).redirectErrorStream(true).start());
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    server.output.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon reader never keeps the JVM alive after the tests finish.
        reader.setDaemon(true);
        reader.start();
        // Tries to connect up to 100 times, 50 ms apart (about 5 seconds); if the script never
        // listens, start still returns normally.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /** Until closed, the app's http hosts reach a server that answers every request with this status and no JSON. */
    public static AutoCloseable answering(int status) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] page = "Server Error".getBytes();
            exchange.sendResponseHeaders(status, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        http.start();
        // The previous values are kept so closing restores an ApiServer proxy that was already
        // active, or clears the properties if none was set.
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        return () -> {
            http.stop(0);
            if (host == null) System.clearProperty("http.proxyHost"); else System.setProperty("http.proxyHost", host);
            if (port == null) System.clearProperty("http.proxyPort"); else System.setProperty("http.proxyPort", port);
        };
    }

    /** The latest SMS code the server printed for the phone, or null. */
    public String lastCode(String phone) {
        String code = null;
        Pattern pattern = Pattern.compile("SMS code for " + phone + ": (\\d{4})");
        // Iterating a synchronized list needs this manual lock, because the reader thread may
        // append lines meanwhile.
        synchronized (output) {
            for (String line : output) {
                Matcher m = pattern.matcher(line);
                // Every line is checked and later matches overwrite earlier ones, so codes 1234
                // then 5678 yield "5678".
                if (m.find()) {
                    code = m.group(1);
                }
            }
        }
        return code;
    }

    @Override
    public void close() {
        process.destroy();
        // The properties are cleared, not restored to what they were before start.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
