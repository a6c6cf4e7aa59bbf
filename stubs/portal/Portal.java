/*
 * Stand-in for the portal's updaters/user_login.php, which can't be had here: it answers the form
 * posts that Login sends, on the JDK's own HTTP server, and keeps accounts in memory while it runs.
 * On its own: java stubs/portal/Portal.java PORT
 */
package portal;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class Portal {
    private final Map<String, Map<String, String>> accounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new Portal().start(Integer.parseInt(args[0]));
    }

    /**
     * Serves on the given port of the loopback address, 0 for a free one, and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/updaters/user_login.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            byte[] reply = answer(form).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    /**
     * Closes the port; the accounts stay for the next start.
     */
    public void stop() {
        server.stop(0);
    }

    /**
     * The marker key that is present tells the path: register_user, user_login or android_s_t_login.
     * An empty new_app_key and new_app_name refuse the request.
     */
    private synchronized String answer(Map<String, String> form) {
        if (form.containsKey("register_user")) {
            String email = form.get("email_address");
            if (accounts.containsKey(email)) {
                return json("register_response", "This email address is already registered",
                        "new_app_key", "", "new_app_name", "");
            }
            form.put("app_key", newKey());
            accounts.put(email, form);
            return json("register_response", "Account created", "new_app_key", form.get("app_key"), "new_app_name", email);
        }
        Map<String, String> account = accounts.get(form.get("username"));
        if (form.containsKey("user_login")) {
            if (account == null || !account.get("password").equals(form.get("pass"))) {
                return json("login_response", "Wrong email address or password", "new_app_key", "", "new_app_name", "");
            }
            account.put("app_key", newKey());
        } else if (account == null || !account.get("app_key").equals(form.get("app_key"))) {
            return json("login_response", "Session expired. Please login", "new_app_key", "", "new_app_name", "");
        }
        return json("login_response", "Logged in", "new_app_key", account.get("app_key"),
                "new_app_name", account.get("email_address"));
    }

    private String newKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder key = new StringBuilder();
        for (byte b : bytes) {
            key.append(String.format("%02x", b));
        }
        return key.toString();
    }

    private static String json(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i++) {
            if (i > 0) {
                json.append(i % 2 == 1 ? ':' : ',');
            }
            json.append('"');
            for (char c : keysAndValues[i].toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            json.append('"');
        }
        return json.append('}').toString();
    }
}
