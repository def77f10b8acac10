// Stand-in for the event server of shared/API.md: attendees from a CSV file, leads in memory per
// event and user; lead_export writes the CSV it would mail, named for the user's email, to OUTBOX.
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventServer {

    private final HttpServer http;
    private final Path outbox;
    private final Map<String, String[]> byToken = new HashMap<>(), byCode = new HashMap<>();
    private final Map<String, Set<String>> leads = new HashMap<>();

    public EventServer(int port, Path data, Path outbox) throws IOException {
        this.outbox = outbox;
        List<String> lines = Files.readAllLines(data);
        for (String line : lines.subList(1, lines.size())) {
            String[] a = line.split(",");
            byToken.put(a[1], a);
            byCode.put(a[2], a);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        byte[] body = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(Map<String, String> form) throws IOException {
        String[] user = byToken.get(form.get("token"));
        if (user == null) return failure(1, "Unknown token");
        Set<String> mine = leads.computeIfAbsent(form.get("event") + "/" + user[0], key -> new LinkedHashSet<>());
        switch (String.valueOf(form.get("action"))) {
            case "lead_get_all":
                return "{\"error\":0,\"error_name\":\"\",\"result\":\"\",\"results\":[" + String.join(",", mine) + "]}";
            case "lead_export":
                StringBuilder csv = new StringBuilder("name,last name,company,position,email\n");
                for (String[] a : byCode.values()) if (mine.contains(a[0])) csv.append(String.join(",", List.of(a).subList(3, 8))).append('\n');
                Files.createDirectories(outbox);
                Files.writeString(outbox.resolve(user[7] + ".csv"), csv);
                return success("\"\"");
            case "attendee_get_qr_public":
                return success("{\"qr\":\"" + user[2] + "\"}");
            case "lead_add":
                String[] scanned = byCode.get(form.get("qr"));
                if (scanned == null) return failure(2, "Unknown badge code");
                mine.add(scanned[0]);
                return success("{\"id\":" + scanned[0] + "}");
            default:
                return failure(3, "Unknown action");
        }
    }

    private static String success(String result) {
        return "{\"error\":0,\"error_name\":\"\",\"result\":" + result + "}";
    }

    private static String failure(int error, String name) {
        return "{\"error\":" + error + ",\"error_name\":\"" + name + "\",\"result\":\"\"}";
    }
}
