/*
 * Gathers server, world and player state on the server thread and keeps only the newest result in
 * an atomic reference. Code on other threads, such as the JSON builder, reads that finished
 * snapshot instead of calling the Bukkit API itself. Updates begin only after start is called;
 * until the first run, get returns a fixed placeholder.
 */
package IxriLia.ixriLia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Collects Bukkit state on the server thread every 20 ticks and exposes
 * the latest snapshot for other threads to read.
 */
public class SnapshotCache {

    private final IxriLia plugin;
    private final PlaytimeTracker playtime;

    /**
     * Seeded with Snapshot.empty so get never returns null before the first collect has run.
     */
    private final AtomicReference<Snapshot> latest = new AtomicReference<>(Snapshot.empty());
    private BukkitTask task;

    public SnapshotCache(IxriLia plugin, PlaytimeTracker playtime) {
        this.plugin = plugin;
        this.playtime = playtime;
    }

    public void start() {
        // The first run comes after a 20-tick delay, then one run every 20 ticks, which is about
        // once per second at full speed.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::collect, 20L, 20L);
    }

    public void stop() {
        if (task != null) task.cancel();
    }

    public Snapshot get() {
        return latest.get();
    }

    private void collect() {
        // Index 0 is Paper's one-minute average. It can read slightly above 20, e.g. 20.03, and
        // that is capped to 20.0.
        double tps = Math.min(20.0, Bukkit.getServer().getTPS()[0]);
        int online = Bukkit.getOnlinePlayers().size();
        int maxPlayers = Bukkit.getMaxPlayers();

        List<WorldSnapshot> worlds = new ArrayList<>();
        for (World w : Bukkit.getWorlds()) {
            worlds.add(new WorldSnapshot(
                    w.getName(),
                    w.getEnvironment().name(),
                    w.getEntityCount(),
                    w.getLoadedChunks().length));
        }

        List<PlayerSnapshot> playerSnaps = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            playerSnaps.add(new PlayerSnapshot(
                    p.getName(),
                    p.getPing(),
                    p.getWorld().getName(),
                    p.getGameMode().name(),
                    p.getHealth(),
                    p.getLevel(),
                    playtime.getTotalPlaytime(p.getName())));
        }

        // Replaces the whole snapshot in one step, so a reader gets either the old one or the new
        // one, never a mix of both.
        latest.set(new Snapshot(tps, online, maxPlayers, worlds, playerSnaps));
    }

    public record Snapshot(double tps, int online, int maxPlayers,
                           List<WorldSnapshot> worlds, List<PlayerSnapshot> players) {
        static Snapshot empty() {
            return new Snapshot(20.0, 0, 0, List.of(), List.of());
        }
    }

    public record WorldSnapshot(String name, String environment, int entities, int loadedChunks) {}

    public record PlayerSnapshot(String name, int ping, String world, String gamemode,
                                 double health, int level, long playtimeSeconds) {}
}
