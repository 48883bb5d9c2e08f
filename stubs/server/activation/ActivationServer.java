package activation;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.player.zaltv.config.ServerConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's activation (licence) server, which cannot be had: it listens on this
 * machine, reads each activation request the app posts and always refuses it, with result 2 and
 * a message that names the code it got. Nothing it answers lets a code pass.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=activation.ActivationServer -Dexec.classpathScope=test [-Dactivation.port=PORT]
 */
public final class ActivationServer {

    private final HttpServer server;

    private ActivationServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static ActivationServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The JSON key of the code is the one the app's own configuration gives.
        final String codeKey = new ServerConfig(null, null).prefix;
        server.createContext("/", exchange -> {
            String code = "";
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                JsonObject request = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
                if (request.has(codeKey)) {
                    code = request.get(codeKey).getAsString();
                }
            } catch (RuntimeException malformed) {
                code = "";
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("result", 2);
            reply.addProperty("invalidMessage", "The activation code \"" + code + "\" is not valid.");
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return new ActivationServer(server);
    }

    /** The address the app posts to, for the setting "activation.server.url". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/activate";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ActivationServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("activation.port", 8700));
        System.out.println("Activation server listening at " + server.url());
    }
}
