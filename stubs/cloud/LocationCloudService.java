// Stand-in for the location cloud service that sendLocationToCloud posts to (it cannot be had):
// a small HTTP server on localhost answering one AppConstant status digit per upload, and the
// monthly fee. Users register on the service's web site, so they are given at its start or by a
// test's call. Payment is a billing check: every user is unpaid unless a test's own call says so.
// Run: java -cp target/classes cloud.LocationCloudService [port] [name:phone ...]
package cloud;

import com.solmetia.vehicle.util.AppConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationCloudService {
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    private final Map<String, Byte> payments = new ConcurrentHashMap<>();
    private final Map<String, String> locations = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocationCloudService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/rest/locationreceiverservice", exchange -> answer(exchange, new byte[]{receive(query(exchange))}));
        server.createContext("/PaymentServlet", exchange -> answer(exchange, AppConstant.DEFAULT_PAYMENT.getBytes(StandardCharsets.US_ASCII)));
        server.start();
    }

    public void register(String name, String phone) {
        phones.put(name, phone);
    }

    /** A test's own call: marks a user AppConstant.USER_SUCCESS (paid) or USER_DELAYED_PAYMENT. */
    public void setPayment(String name, byte status) {
        payments.put(name, status);
    }

    /** The last location the user uploaded as "locX,locY", or null. */
    public String lastLocation(String name) {
        return locations.get(name);
    }

    public void stop() {
        server.stop(0);
    }

    private byte receive(Map<String, String> query) {
        String name = query.get("username");
        if (name == null || !phones.containsKey(name)) {
            return AppConstant.USER_NOT_FOUND;
        }
        if (!phones.get(name).equals(query.get("phone"))) {
            return AppConstant.USER_PHONE_NOT_FOUND;
        }
        byte status = payments.getOrDefault(name, AppConstant.USER_NOT_PAID);
        if (status == AppConstant.USER_SUCCESS) {
            locations.put(name, query.get("locX") + "," + query.get("locY"));
        }
        return status;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        LocationCloudService service = new LocationCloudService(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":", 2);
            service.register(user[0], user[1]);
        }
        System.out.println("location cloud service on http://localhost:" + service.server.getAddress().getPort());
    }
}
