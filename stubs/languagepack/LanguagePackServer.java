package languagepack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;

import tesseract.TessReader;

/**
 * Stand-in for the language-pack server behind MainActivity's download address (the tessdata
 * repository on raw.githubusercontent.com and github.com): a local HTTP server hands out the
 * .traineddata files of the machine's tessdata folder, and https requests for those two hosts are
 * sent to it. Every other https address goes to the JDK's own handler.
 */
public final class LanguagePackServer {
    /** Set once the server runs; a System property, as Robolectric may load this class twice. */
    private static final String PORT = "languagepack.port";

    public static synchronized void route() {
        if (System.getProperty(PORT) != null) {
            return;
        }
        try {
            final File tessdata = TessReader.tessdataDir();
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String path = exchange.getRequestURI().getPath();
                    File file = new File(tessdata, path.substring(path.lastIndexOf('/') + 1));
                    if (file.getName().endsWith(".traineddata") && file.isFile()) {
                        exchange.sendResponseHeaders(200, file.length());
                        try (OutputStream out = exchange.getResponseBody()) {
                            Files.copy(file.toPath(), out);
                        }
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                    exchange.close();
                }
            });
            server.start();
            final int port = server.getAddress().getPort();
            // made before the factory is installed, so it keeps the JDK's https handler
            final URL jdkHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if (!protocol.equals("https")) {
                        return null;
                    }
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            if (url.getHost().equals("raw.githubusercontent.com")
                                    || url.getHost().equals("github.com")) {
                                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                            }
                            return new URL(jdkHttps, url.toExternalForm()).openConnection();
                        }
                    };
                }
            });
            System.setProperty(PORT, String.valueOf(port));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
