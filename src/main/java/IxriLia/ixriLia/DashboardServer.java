package IxriLia.ixriLia;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Serves the dashboard page, the stats JSON and the kick endpoint on the JDK's HTTP server. Access
 * rules are read from the live config on every request.
 */
public class DashboardServer {

    private static final String TEXT = "text/plain; charset=UTF-8";

    private final IxriLia plugin;
    private final DashboardConfig config;
    /**
     * Must be set before start, since handle calls it on every stats request.
     */
    private StatsCollector collector;
    private HtmlBuilder htmlBuilder;
    private HttpServer server;

    /**
     * Requests per IP within rateLimitMinute; cleared when a new minute starts.
     */
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();
    private volatile long rateLimitMinute;

    public DashboardServer(IxriLia plugin, DashboardConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void setCollector(StatsCollector collector) {
        this.collector = collector;
    }

    public void setHtmlBuilder(HtmlBuilder htmlBuilder) {
        this.htmlBuilder = htmlBuilder;
    }

    /**
     * Binds to the port the config gives now, on all addresses; a failure is logged, not thrown,
     * so the rest of the plugin keeps running.
     */
    public void start() {
        int port = config.getPort();
        try {
            // A backlog of 0 makes the JDK use its system default.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            // One context catches every path; handle routes by exact path.
            server.createContext("/", this::handle);
            server.start();
        } catch (IOException e) {
            // Cleared so a later stop does nothing after a failed bind.
            server = null;
            plugin.getLogger().severe("Webserver konnte nicht auf Port " + port + " starten: " + e.getMessage());
        }
    }

    public void stop() {
        // A delay of 0 closes at once without waiting for open exchanges.
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * Checks blacklist, whitelist, rate limit and password in that order, then routes.
     */
    private void handle(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        List<String> whitelist = config.getIpWhitelist();
        // && binds tighter than ||: the blacklist always denies, and the whitelist only applies
        // when it is not empty. Both compare the literal address text, such as 127.0.0.1.
        if (config.getIpBlacklist().contains(ip) || !whitelist.isEmpty() && !whitelist.contains(ip)) {
            send(ex, 403, TEXT, "Zugriff verweigert");
        } else if (overRateLimit(ip)) {
            send(ex, 429, TEXT, "Zu viele Anfragen");
        } else if (config.isPasswordEnabled() && !hasPassword(ex)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Dashboard\"");
            send(ex, 401, TEXT, "Passwort erforderlich");
        } else {
            // The method is not checked, and paths must match exactly, so "/index.html" or
            // "/api/stats/" gives 404.
            switch (ex.getRequestURI().getPath()) {
                case "/" -> send(ex, 200, "text/html; charset=UTF-8", htmlBuilder.buildPage());
                case "/api/stats" -> send(ex, 200, "application/json; charset=UTF-8", collector.buildJson());
                case "/api/kick" -> kick(ex);
                default -> send(ex, 404, TEXT, "Nicht gefunden");
            }
        }
    }

    /**
     * The page always sends the password for a kick, so it is required even when password-enabled
     * is false. The kick itself runs on the server thread.
     */
    private void kick(HttpExchange ex) throws IOException {
        if (!hasPassword(ex)) {
            send(ex, 401, TEXT, "Falsches Passwort");
            return;
        }
        String name = queryParam(ex, "player");
        if (name == null || name.isEmpty()) {
            send(ex, 400, TEXT, "Kein Spieler angegeben");
            return;
        }
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            send(ex, 404, TEXT, "Spieler " + name + " ist nicht online");
            return;
        }
        // The 200 reply is sent before the task runs, so the player may already be gone when the
        // kick happens.
        Bukkit.getScheduler().runTask(plugin, () -> player.kick(Component.text("Vom Dashboard gekickt")));
        send(ex, 200, TEXT, name + " gekickt");
    }

    /**
     * Fixed one-minute windows: the count per IP starts again at every full minute.
     */
    private boolean overRateLimit(String ip) {
        // Example: 125000 ms gives minute 2, and every request up to 179999 ms shares that window.
        long minute = System.currentTimeMillis() / 60_000;
        if (minute != rateLimitMinute) {
            rateLimitMinute = minute;
            requestCounts.clear();
        }
        // The count includes this request, so with a limit of 3 the fourth request in a window
        // gets 429.
        return requestCounts.merge(ip, 1, Integer::sum) > config.getRateLimitPerMinute();
    }

    /**
     * Basic auth whose password equals the configured one; the user name is ignored.
     */
    private boolean hasPassword(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // The prefix is case-sensitive; "basic " is refused.
        if (auth == null || !auth.startsWith("Basic ")) return false;
        String decoded;
        try {
            // Drops the six characters "Basic ". Invalid Base64 counts as no password.
            decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Splits at the first colon, so the password itself may contain colons. A token without
        // any colon fails.
        int colon = decoded.indexOf(':');
        return colon >= 0 && decoded.substring(colon + 1).equals(config.getPassword());
    }

    private static String queryParam(HttpExchange ex, String key) {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key are skipped, and the first match wins. The
            // value is URL-decoded, so "+" becomes a space.
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The length is in bytes, not characters: "läuft" is 6 bytes.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
