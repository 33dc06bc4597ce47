/*
 * Tracks per-player play time and a bounded join/quit log from Bukkit join and quit events, and
 * renders that log as JSON. A join stores the session start in epoch seconds. A quit moves the
 * elapsed seconds into a running total, so getTotalPlaytime adds any open session on top. The log
 * is guarded by synchronizing on its deque, while the two time maps are concurrent.
 */
package IxriLia.ixriLia;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlaytimeTracker implements Listener {

    /**
     * Seconds from finished sessions, keyed by player name; merge adds each new session to the
     * stored sum.
     */
    private final Map<String, Long> accumulated = new ConcurrentHashMap<>();
    /**
     * Epoch second when the current session began; an entry exists only between a join and the
     * matching quit.
     */
    private final Map<String, Long> sessionStart = new ConcurrentHashMap<>();

    private final Deque<JoinLeaveEntry> joinLeaveLog = new ArrayDeque<>();
    private final DashboardConfig config;

    public PlaytimeTracker(DashboardConfig config) {
        this.config = config;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        String name = event.getPlayer().getName();
        sessionStart.put(name, Instant.now().getEpochSecond());
        addLog(name, "JOIN");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        String name = event.getPlayer().getName();
        // Yields null when no join was recorded, for example when the player was already online
        // before the listener was registered; no time is credited then, but the quit is still
        // logged.
        Long start = sessionStart.remove(name);
        if (start != null) {
            long session = Instant.now().getEpochSecond() - start;
            accumulated.merge(name, session, Long::sum);
        }
        addLog(name, "QUIT");
    }

    private record JoinLeaveEntry(String player, String type, long timestamp) {}

    /**
     * Trims from the oldest end down to chat-log-size, which is re-read on each add, so lowering
     * the setting shrinks the log at the next event; with a size of 50 and 51 entries, the first
     * entry is dropped.
     */
    private void addLog(String name, String type) {
        long ts = Instant.now().getEpochSecond();
        synchronized (joinLeaveLog) {
            joinLeaveLog.addLast(new JoinLeaveEntry(name, type, ts));
            while (joinLeaveLog.size() > config.getChatLogSize()) joinLeaveLog.pollFirst();
        }
    }

    /**
     * For example, 600 stored seconds plus a session begun 120 seconds ago returns 720.
     */
    public long getTotalPlaytime(String name) {
        long base = accumulated.getOrDefault(name, 0L);
        Long start = sessionStart.get(name);
        if (start != null) base += Instant.now().getEpochSecond() - start;
        return base;
    }

    /**
     * Copies the log under the lock and builds the JSON outside it; an empty log yields [].
     */
    public String joinLeaveJson() {
        List<JoinLeaveEntry> snapshot;
        synchronized (joinLeaveLog) {
            snapshot = new ArrayList<>(joinLeaveLog);
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < snapshot.size(); i++) {
            if (i > 0) sb.append(",");
            JoinLeaveEntry e = snapshot.get(i);
            sb.append("{\"player\":\"").append(esc(e.player())).append("\",\"type\":\"")
                    .append(e.type()).append("\",\"t\":").append(e.timestamp()).append("}");
        }
        return sb.append("]").toString();
    }

    private String esc(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
