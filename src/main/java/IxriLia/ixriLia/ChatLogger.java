package IxriLia.ixriLia;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Keeps the newest chat-log-size chat messages as plain text for the dashboard.
 */
public class ChatLogger implements Listener {

    /**
     * ArrayDeque is not thread-safe; every access goes through synchronized(chatLog), since chat
     * events arrive off the server thread.
     */
    private final Deque<ChatEntry> chatLog = new ArrayDeque<>();
    private final DashboardConfig config;

    public ChatLogger(DashboardConfig config) {
        this.config = config;
    }

    private record ChatEntry(String player, String message, long timestamp) {}

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        // Plain text drops all styling, so only the typed characters are stored; quotes and
        // newlines are escaped later by StatsCollector.esc.
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        // Whole epoch seconds, sent as "t"; sub-second order is kept by position in the deque, not
        // by this value.
        ChatEntry entry = new ChatEntry(event.getPlayer().getName(), message, Instant.now().getEpochSecond());
        synchronized (chatLog) {
            // The limit is read on every message, so a smaller chat-log-size after a reload trims
            // the oldest entries at the next chat. With a size of 0 or less, every entry is
            // removed right after being added.
            chatLog.addLast(entry);
            while (chatLog.size() > config.getChatLogSize()) chatLog.pollFirst();
        }
    }

    /**
     * Oldest first; chat text may hold any character, so it goes through StatsCollector.esc.
     */
    public String toJson() {
        List<ChatEntry> snapshot;
        synchronized (chatLog) {
            // Copies under the lock so that building the JSON never holds up chat events.
            snapshot = new ArrayList<>(chatLog);
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < snapshot.size(); i++) {
            if (i > 0) sb.append(",");
            ChatEntry e = snapshot.get(i);
            sb.append("{\"player\":\"").append(StatsCollector.esc(e.player())).append("\",\"message\":\"")
                    .append(StatsCollector.esc(e.message())).append("\",\"t\":").append(e.timestamp()).append("}");
        }
        return sb.append("]").toString();
    }
}
