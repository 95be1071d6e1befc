/*
 * Stands in for the provider's web API at the names the app posts to (sip.service.example,
 * sip.voip-provider.example, voip.provider.example), port 48973, HTTP on this machine. Its users
 * are those of stubs/host/users.csv (number,password,credit). Each endpoint is one handle(path, ...)
 * that answers the request's form fields (POST body or query):
 * - /API/get_sip_contact.php: of the numbers in "contact" (a comma list), those that are its users:
 *   {"status":"1","message":...,"request":{"sipuser":list,"contacts":list}}, or status "0" when none is.
 * - /API/show_credit.php: [{"credit":...}] of the user "useralias" names, or [] for no such user.
 */
package com.dorrania.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    public static final int PORT = 48973;

    private final HttpServer server;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        handle("/API/get_sip_contact.php", ApiServer::sipContacts);
        handle("/API/show_credit.php", form -> {
            String[] user = users().get(form.getOrDefault("useralias", ""));
            return user == null ? "[]" : "[{\"credit\":" + JSONObject.quote(user[2]) + "}]";
        });
    }

    /** Answers requests for the path with what the function makes of their form fields, in place of an earlier answer. */
    public void handle(String path, Function<Map<String, String>, String> answer) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException firstAnswer) {
        }
        server.createContext(path, exchange -> {
            byte[] body = answer.apply(form(exchange)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The users file's lines, keyed by number: {number, password, credit}. */
    public static Map<String, String[]> users() {
        Map<String, String[]> users = new HashMap<String, String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/host/users.csv"))) {
                users.put(line.split(",")[0], line.split(","));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return users;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String sipContacts(Map<String, String> form) {
        Map<String, String[]> users = users();
        List<String> found = new ArrayList<String>();
        for (String number : form.getOrDefault("contact", "").split(",")) {
            if (users.containsKey(number)) {
                found.add(number);
            }
        }
        try {
            if (found.isEmpty()) {
                return new JSONObject().put("status", "0").put("message", "No SIP contacts").toString();
            }
            String list = String.join(",", found);
            return new JSONObject().put("status", "1").put("message", "SIP contacts found")
                    .put("request", new JSONObject().put("sipuser", list).put("contacts", list)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
