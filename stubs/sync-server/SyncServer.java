// Stand-in for the app's sync server (not the real one): keeps the workouts and segments posted to
// it in memory and lists them on GET /workouts and GET /segments.
// Run with the JDK alone: java stubs/sync-server/SyncServer.java [port, default 8080]
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyncServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        for (String kind : List.of("workouts", "segments")) {
            List<String> items = Collections.synchronizedList(new ArrayList<>());
            server.createContext("/" + kind, exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                byte[] reply = new byte[0];
                int status = 200;
                switch (exchange.getRequestMethod()) {
                    case "POST" -> {
                        // A workout comes as one object, its segments as an array of them.
                        if (body.startsWith("[")) body = body.substring(1, body.length() - 1).trim();
                        if (!body.isEmpty()) items.add(body);
                        status = 201;
                    }
                    case "GET" -> {
                        synchronized (items) {
                            reply = ("[" + String.join(",", items) + "]").getBytes(StandardCharsets.UTF_8);
                        }
                        exchange.getResponseHeaders().set("Content-Type", "application/json");
                    }
                    default -> status = 405;
                }
                exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
        }
        server.start();
        System.out.println("Sync server on http://localhost:" + port + "/");
    }
}
