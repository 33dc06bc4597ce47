/*
 * Drives the running plugin over HTTP and checks the page language, the stats JSON, the kick
 * endpoint and the access checks. Every reconfigure rewrites the whole config, so a setting from
 * an earlier step falls back to its default.
 */
package IxriLia.ixriLia;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DashboardServerTest extends PluginHarness {

    @Test
    void pageFollowsLanguageAndStatsShowPlayersAndWorlds() throws Exception {
        start("");
        HttpResponse<String> page = get("/");
        assertTrue(page.headers().firstValue("Content-Type").orElse("").startsWith("text/html"));
        assertTrue(page.body().contains("<html lang='de'") && page.body().contains("Online Spieler"));

        server.join("Alex");
        server.join("Steve");
        // Stats can lag behind the joins, so the test polls until both players show.
        await(() -> stats().get("players").size() == 2);
        JsonNode stats = stats();
        assertEquals(2, stats.get("onlinePlayers").asInt());
        List<String> worlds = new ArrayList<>();
        stats.get("worlds").forEach(w -> worlds.add(w.get("name").asText()));
        assertEquals(List.of("world", "world_nether", "world_the_end"), worlds);
        assertEquals(404, get("/nothing").statusCode());

        // Nothing is restarted, so the next page request already reflects the re-read language.
        reconfigure("language: en\n");
        String english = get("/").body();
        assertTrue(english.contains("Online Players") && english.contains("prompt('Dashboard password:')")
                && english.contains("' kicked'") && !english.contains("Fehler"));
    }

    @Test
    void kickNeedsPasswordAndAnOnlinePlayer() throws Exception {
        start("");
        server.join("Alex");
        server.join("Steve");

        // The kick endpoint checks the password even though password-enabled is off, so a missing
        // or wrong header gives 401.
        assertEquals(401, get(port, "/api/kick?player=Alex", null).statusCode());
        assertEquals(401, get(port, "/api/kick?player=Alex", "falsch").statusCode());
        // The password is checked before the player parameter, which is why this request needs the
        // right password to reach the 400.
        assertEquals(400, get(port, "/api/kick", "changeme").statusCode());
        assertEquals(404, get(port, "/api/kick?player=Ghost", "changeme").statusCode());
        // The 200 is sent before the kick task runs on the server thread, hence the wait below.
        assertEquals(200, get(port, "/api/kick?player=Alex", "changeme").statusCode());

        await(() -> Bukkit.getPlayerExact("Alex") == null);
        assertEquals(1, Bukkit.getOnlinePlayers().size());
        assertTrue(stats().get("joinLeaveLog").toString().contains("{\"player\":\"Alex\",\"type\":\"QUIT\""));
    }

    @Test
    void accessRulesApplyOnEveryRequest() throws Exception {
        // Seven requests span at most two minute windows, so one window goes past the limit; a new
        // window only lowers the count, so the first three always pass.
        start("rate-limit-per-minute: 3\n");
        List<Integer> statuses = new ArrayList<>();
        for (int i = 0; i < 7; i++) statuses.add(get("/").statusCode());
        assertEquals(List.of(200, 200, 200), statuses.subList(0, 3));
        assertTrue(statuses.contains(429), statuses.toString());

        reconfigure("ip-blacklist: [127.0.0.1]\n");
        assertEquals(403, get("/").statusCode());
        reconfigure("ip-whitelist: [10.1.2.3]\n");
        // A non-empty whitelist that lacks the client's address refuses it.
        assertEquals(403, get("/").statusCode());
        reconfigure("ip-whitelist: [10.1.2.3, 127.0.0.1]\n");
        // The rate limit of 3 is gone after the rewrite, so these extra requests get no 429.
        assertEquals(200, get("/").statusCode());

        reconfigure("password-enabled: true\npassword: geheim\n");
        HttpResponse<String> denied = get("/api/stats");
        assertEquals(401, denied.statusCode());
        assertTrue(denied.headers().firstValue("WWW-Authenticate").orElse("").startsWith("Basic"));
        // The old default password no longer matches once geheim is configured.
        assertEquals(401, get(port, "/", "changeme").statusCode());
        assertEquals(200, get(port, "/api/stats", "geheim").statusCode());
    }
}
