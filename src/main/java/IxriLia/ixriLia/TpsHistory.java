package IxriLia.ixriLia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Samples the server's TPS on the server thread every 20 ticks and keeps the newest
 * tps-history-size samples for the dashboard's chart.
 */
public class TpsHistory {

    private final IxriLia plugin;
    private final DashboardConfig config;

    /**
     * ArrayDeque is not thread-safe; every access goes through synchronized(samples).
     */
    private final Deque<Double> samples = new ArrayDeque<>();
    private BukkitTask task;

    public TpsHistory(IxriLia plugin, DashboardConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void start() {
        // Waits 20 ticks before the first sample and then samples every 20 ticks, which is once a
        // second at full speed.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::sample, 20L, 20L);
    }

    public void stop() {
        if (task != null) task.cancel();
    }

    /**
     * Capped at 20 like SnapshotCache; a smaller size after reload trims the oldest samples here.
     */
    private void sample() {
        // Index 0 is the shortest averaging window Paper reports.
        double tps = Math.min(20.0, Bukkit.getServer().getTPS()[0]);
        synchronized (samples) {
            samples.addLast(tps);
            while (samples.size() > config.getTpsHistorySize()) samples.pollFirst();
        }
    }

    /**
     * Oldest first, each sample as {"v":19.98}; copies under the lock and builds outside it.
     */
    public String toJson() {
        List<Double> snapshot;
        synchronized (samples) {
            snapshot = new ArrayList<>(samples);
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < snapshot.size(); i++) {
            if (i > 0) sb.append(",");
            // Locale.ROOT always gives a decimal point; a German default locale would print
            // "19,98", which is not valid JSON.
            sb.append("{\"v\":").append(String.format(Locale.ROOT, "%.2f", snapshot.get(i))).append("}");
        }
        return sb.append("]").toString();
    }
}
