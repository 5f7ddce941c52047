/*
 * Serves licence lists and deletions from an in-memory map over a local HttpServer. Each listed
 * licence carries only its LicenseGuid, because this stub ignores $expand. An OData service asked
 * for $expand=User would also return the expanded User inside each entity.
 */
package restservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the company server's REST service, for the two calls that RequestUtils makes at
 * logout: GET .../api/Licenses?$expand=User&$filter=User/UserName eq '<user>' lists that user's
 * licences, DELETE .../api/Licenses('<guid>') removes one. Each user name given holds one licence;
 * a request without the token it was started with gets 401.
 * Start: java stubs/restservice/RestServiceStub.java <port> <token> <user>...
 */
public class RestServiceStub {
    private static final Pattern PATH =
            Pattern.compile("/prestigeenterprise\\.services[^/]*/api/Licenses(?:\\('([^']*)'\\))?");
    private static final Pattern FILTER = Pattern.compile("\\$filter=User/UserName eq '(.*)'");

    /** licence guid -> user name */
    public final Map<String, String> licenses = new ConcurrentHashMap<>();
    public final HttpServer server;

    public RestServiceStub(int port, String token, String... users) throws IOException {
        for (String user : users)
            licenses.put(UUID.randomUUID().toString(), user);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, token);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private void handle(HttpExchange exchange, String token) throws IOException {
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
            return;
        }
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String method = exchange.getRequestMethod();
        if (!path.matches()) {
            exchange.sendResponseHeaders(404, -1);
        } else if (method.equals("DELETE") && path.group(1) != null) {
            exchange.sendResponseHeaders(licenses.remove(path.group(1)) != null ? 204 : 404, -1);
        } else if (method.equals("GET") && path.group(1) == null) {
            String query = exchange.getRequestURI().getQuery();
            Matcher filter = FILTER.matcher(query == null ? "" : query);
            String user = filter.find() ? filter.group(1).replace("''", "'") : null;
            StringJoiner value = new StringJoiner(",", "{\"value\":[", "]}");
            licenses.forEach((guid, owner) -> {
                if (owner.equals(user))
                    value.add("{\"LicenseGuid\":\"" + guid + "\"}");
            });
            byte[] body = value.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else {
            exchange.sendResponseHeaders(405, -1);
        }
    }

    public static void main(String[] args) throws IOException {
        RestServiceStub stub = new RestServiceStub(Integer.parseInt(args[0]), args[1],
                Arrays.copyOfRange(args, 2, args.length));
        System.out.println("REST service stand-in on 127.0.0.1:" + stub.server.getAddress().getPort()
                + ", licences " + stub.licenses);
    }
}
