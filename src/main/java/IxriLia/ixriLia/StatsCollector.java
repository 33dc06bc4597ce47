/*
 * Builds the dashboard's JSON document by hand. It draws on JVM memory and uptime, the server MOTD
 * and version, the latest cached snapshot, and JSON fragments from the TPS history, chat log and
 * join/leave log. Player and world figures come from the snapshot rather than from Bukkit, so they
 * all belong to the same collect run. Free-text strings pass through esc before they are quoted,
 * and the first flag places commas between array elements.
 */
package IxriLia.ixriLia;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.Locale;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;

public class StatsCollector {

    private final TpsHistory tpsHistory;
    private final ChatLogger chatLogger;
    private final PlaytimeTracker playtimeTracker;
    private final SnapshotCache snapshotCache;

    public StatsCollector(TpsHistory tpsHistory, ChatLogger chatLogger,
                          PlaytimeTracker playtimeTracker, SnapshotCache snapshotCache) {
        this.tpsHistory = tpsHistory;
        this.chatLogger = chatLogger;
        this.playtimeTracker = playtimeTracker;
        this.snapshotCache = snapshotCache;
    }

    public String buildJson() {
        MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
        // Turns bytes into whole mebibytes by truncating division, e.g. 536,870,912 bytes gives
        // 512. A max of -1, which means the heap limit is undefined, gives 0.
        long usedMem = mem.getHeapMemoryUsage().getUsed() / 1024 / 1024;
        long maxMem = mem.getHeapMemoryUsage().getMax() / 1024 / 1024;
        // Cuts uptime from milliseconds to whole seconds, e.g. 90,500 becomes 90.
        long uptime = ManagementFactory.getRuntimeMXBean().getUptime() / 1000;

        @SuppressWarnings("deprecation")
        String motd = PlainTextComponentSerializer.plainText().serialize(Bukkit.motd());
        String version = Bukkit.getVersion();
        SnapshotCache.Snapshot snap = snapshotCache.get();

        StringBuilder sb = new StringBuilder("{");

        // Locale.ROOT keeps the decimal point valid JSON regardless of server locale
        sb.append("\"tps\":").append(String.format(Locale.ROOT, "%.2f", snap.tps())).append(",");
        sb.append("\"usedMemMB\":").append(usedMem).append(",");
        sb.append("\"maxMemMB\":").append(maxMem).append(",");
        sb.append("\"uptimeSeconds\":").append(uptime).append(",");
        sb.append("\"onlinePlayers\":").append(snap.online()).append(",");
        sb.append("\"maxPlayers\":").append(snap.maxPlayers()).append(",");
        sb.append("\"version\":\"").append(esc(version)).append("\",");
        sb.append("\"motd\":\"").append(esc(motd)).append("\",");

        // These fragments are appended without quotes, so each one must already be a complete JSON
        // value, such as an array.
        sb.append("\"tpsHistory\":").append(tpsHistory.toJson()).append(",");
        sb.append("\"chatLog\":").append(chatLogger.toJson()).append(",");
        sb.append("\"joinLeaveLog\":").append(playtimeTracker.joinLeaveJson()).append(",");

        sb.append("\"worlds\":[");
        boolean first = true;
        for (SnapshotCache.WorldSnapshot w : snap.worlds()) {
            // The first flag puts commas only between objects: two worlds give {...},{...}, and no
            // worlds give an empty array.
            if (!first) sb.append(",");
            first = false;
            sb.append("{\"name\":\"").append(esc(w.name())).append("\",");
            sb.append("\"environment\":\"").append(w.environment()).append("\",");
            sb.append("\"entities\":").append(w.entities()).append(",");
            sb.append("\"loadedChunks\":").append(w.loadedChunks()).append("}");
        }
        sb.append("],");

        sb.append("\"players\":[");
        first = true;
        for (SnapshotCache.PlayerSnapshot p : snap.players()) {
            if (!first) sb.append(",");
            first = false;
            sb.append("{\"name\":\"").append(esc(p.name())).append("\",");
            sb.append("\"ping\":").append(p.ping()).append(",");
            sb.append("\"world\":\"").append(esc(p.world())).append("\",");
            sb.append("\"gamemode\":\"").append(p.gamemode()).append("\",");
            // Writes one decimal, e.g. full health 20.0 stays 20.0 and 7.25 becomes 7.3.
            sb.append("\"health\":").append(String.format(Locale.ROOT, "%.1f", p.health())).append(",");
            sb.append("\"level\":").append(p.level()).append(",");
            sb.append("\"playtimeSeconds\":").append(p.playtimeSeconds()).append("}");
        }
        sb.append("]}");

        return sb.toString();
    }

    /**
     * Escapes backslash, double quote, newline, carriage return and tab, and turns null into an
     * empty string. Backslashes are replaced first so the backslashes added by the later
     * replacements are not doubled again, e.g. the text a"b becomes a\"b.
     */
    static String esc(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\t", "\\t");
    }
}
