// Stand-in for the app's online server, which can't be had here: a small working replacement that
// keeps its users in memory. HTTPS on 127.0.0.1:443 (api.example and leaderboard.example) with the
// self-signed certificate that server.sh makes with keytool.
// Run: java AppServer.java <dir holding server.p12>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    static final int PAGE_SIZE = 100;
    static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static class User {
        int id;
        String passcode, name, avatar;
        int score, vcourse;
    }

    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        String dir = args.length > 0 ? args[0] : ".";
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir + "/server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", AppServer::handle);
        https.start();
        System.out.println("listening on 127.0.0.1:443");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String page = path.substring(path.lastIndexOf('/') + 1);
        String body;
        int status = 200;
        synchronized (users) {
            switch (page) {
                case "new_user_v4.php": body = newUser(p); break;
                case "edituser.php": body = editUser(p); break;
                case "editavatar.php": body = editAvatar(p); break;
                case "get_passcode.php": body = getPasscode(p); break;
                case "sync_user.php": body = syncUser(p); break;
                case "getscores_v5.php": body = getScores(p); break;
                default: status = 404; body = "[]";
            }
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + p + " -> " + body);
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(p.getOrDefault(name, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static User known(Map<String, String> p) {
        return users.get(intParam(p, "userid"));
    }

    static String newUser(Map<String, String> p) {
        User u = new User();
        u.id = users.size() + 1;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        u.passcode = code.toString();
        u.name = p.getOrDefault("username", "");
        u.score = intParam(p, "score");
        u.avatar = p.getOrDefault("avatar", ".");
        users.put(u.id, u);
        return "[{\"userid\": " + u.id + ", \"passcode\": " + quote(u.passcode) + "}]";
    }

    static String editUser(Map<String, String> p) {
        User u = known(p);
        if (u == null) return "[]";
        u.name = p.getOrDefault("username", u.name);
        u.score = intParam(p, "score");
        u.avatar = p.getOrDefault("avatar", u.avatar);
        return "[{\"userid\": " + u.id + "}]";
    }

    static String editAvatar(Map<String, String> p) {
        User u = known(p);
        if (u == null) return "[]";
        u.avatar = p.getOrDefault("useravatar", u.avatar);
        return "[{\"userid\": " + u.id + "}]";
    }

    static String getPasscode(Map<String, String> p) {
        User u = known(p);
        return u == null ? "[]" : "[{\"passcode\": " + quote(u.passcode) + "}]";
    }

    static String syncUser(Map<String, String> p) {
        User u = known(p);
        if (u == null || !u.passcode.equals(p.get("passcode"))) return "[]";
        return "[" + userJson(u, ", \"vcourse\": " + u.vcourse) + "]";
    }

    static String getScores(Map<String, String> p) {
        User me = known(p);
        if (me != null) {
            me.score = intParam(p, "score");
            me.name = p.getOrDefault("name", me.name);
            me.avatar = p.getOrDefault("avatar", me.avatar);
            me.vcourse = intParam(p, "vocabcourse");
        }
        List<User> ranked = new ArrayList<>(users.values());
        ranked.sort(Comparator.comparingInt((User u) -> -u.score).thenComparingInt(u -> u.id));
        String personal = me == null ? "[]" : "[{\"rank\": " + (ranked.indexOf(me) + 1) + "}]";
        int from = Math.max(0, intParam(p, "page")) * PAGE_SIZE;
        StringBuilder rows = new StringBuilder("[");
        for (int i = from; i < Math.min(ranked.size(), from + PAGE_SIZE); i++) {
            if (i > from) rows.append(", ");
            rows.append(userJson(ranked.get(i), ""));
        }
        return "[" + personal + ", " + rows.append("]") + "]";
    }

    static String userJson(User u, String extra) {
        return "{\"userid\": " + u.id + ", \"name\": " + quote(u.name) + ", \"score\": " + u.score
            + ", \"avatar\": " + quote(u.avatar) + extra + "}";
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
