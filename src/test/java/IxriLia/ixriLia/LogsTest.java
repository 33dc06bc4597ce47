/*
 * Checks the three logs in the stats JSON: chat messages, TPS samples and joins and quits. Each
 * test fetches through the harness's strict parser, so bad escaping fails the test.
 */
package IxriLia.ixriLia;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogsTest extends PluginHarness {

    @Test
    void chatLogKeepsNewestMessagesInOrderAsValidJson() throws Exception {
        start("");
        server.join("Alex");
        server.join("Steve");
        // Quotes, a backslash, a newline and a tab all have to be escaped, or the strict parse in
        // stats fails.
        server.chat("Alex", "Sag \"hi\" \\ ok\nzweite Zeile\tTab");
        server.chat("Steve", "zweite");

        JsonNode chat = stats().get("chatLog");
        assertEquals(2, chat.size());
        assertEquals("Alex", chat.get(0).get("player").asText());
        assertEquals("Sag \"hi\" \\ ok\nzweite Zeile\tTab", chat.get(0).get("message").asText());
        assertEquals("zweite", chat.get(1).get("message").asText());
        assertTrue(chat.get(1).get("t").asLong() > 0);

        // Trimming happens on the next add. With three messages and size 2, the oldest one is
        // dropped, leaving zweite and dritte.
        reconfigure("chat-log-size: 2\n");
        server.chat("Alex", "dritte");
        chat = stats().get("chatLog");
        assertEquals(2, chat.size());
        assertEquals("zweite", chat.get(0).get("message").asText());
        assertEquals("dritte", chat.get(1).get("message").asText());
    }

    @Test
    void tpsHistoryKeepsAtMostTheConfiguredSamples() throws Exception {
        start("tps-history-size: 2\n");
        await(() -> stats().get("tpsHistory").size() == 2);
        // A new sample is taken every 20 ticks, about once a second, so after this sleep at least
        // one more would have been added if the cap did not hold.
        Thread.sleep(1500);

        JsonNode history = stats().get("tpsHistory");
        assertEquals(2, history.size());
        for (JsonNode sample : history) {
            double v = sample.get("v").asDouble();
            assertTrue(v > 10 && v <= 20, "tps " + v);
        }
    }

    @Test
    void joinAndQuitAreLoggedAndOnlinePlayersCarryPlaytime() throws Exception {
        start("");
        server.join("Alex");
        server.quit(server.join("Bob"));

        // Waiting for playtime of at least one second proves that playtime grows while the player
        // stays online.
        await(() -> stats().get("players").size() == 1
                && stats().get("players").get(0).get("playtimeSeconds").asLong() >= 1);
        JsonNode stats = stats();
        assertEquals("Alex", stats.get("players").get(0).get("name").asText());
        List<String> log = new ArrayList<>();
        stats.get("joinLeaveLog").forEach(e -> log.add(e.get("player").asText() + " " + e.get("type").asText()));
        // Bob's quit is logged, but only Alex remains in players.
        assertEquals(List.of("Alex JOIN", "Bob JOIN", "Bob QUIT"), log);
    }
}
