// Stand-in for a Keycloak server: answers every request under /realms/ as the token endpoint, with a new token each time.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.UUID;

public class KeycloakStub {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/realms/", exchange -> {
            byte[] body = ("{\"access_token\": \"" + UUID.randomUUID() + "\", \"expires_in\": 300}").getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
