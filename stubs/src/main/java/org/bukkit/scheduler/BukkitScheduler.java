// Stand-in for the Paper server API: the server thread's tick loop, 20 ticks a second, and the
// tasks it runs; delays and periods count ticks.
package org.bukkit.scheduler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Runs registered tasks on one daemon thread that aims to tick every 50 ms, counting ticks in
 * currentTick; a one-shot task is removed before it runs, and a repeating one has its next tick
 * moved on by its period.
 */
public class BukkitScheduler {

    private static final long TICK_NANOS = 50_000_000L;
    /** How many recent ticks the measured TPS covers. */
    private static final int TPS_WINDOW = 100;

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    /** Start times of the recent ticks; guarded by synchronized(tickTimes). */
    private final Deque<Long> tickTimes = new ArrayDeque<>();
    private volatile boolean running;
    private Thread thread;
    private volatile long currentTick;

    private final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        Task(Runnable runnable, long delay, long period) {
            this.runnable = runnable;
            this.period = period;
            this.nextTick = currentTick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    /**
     * The plugin argument is ignored in this stub, while Bukkit throws for a disabled plugin.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, delay, period);
        tasks.add(task);
        return task;
    }

    /** Runs once, on the next tick. */
    public BukkitTask runTask(JavaPlugin plugin, Runnable runnable) {
        return runTaskTimer(plugin, runnable, 0, 0);
    }

    /** The rate the loop really ran at over its recent ticks; 20 until two ticks have run. */
    public double getRecentTps() {
        synchronized (tickTimes) {
            if (tickTimes.size() < 2) return 20.0;
            return (tickTimes.size() - 1) * 1e9 / (tickTimes.getLast() - tickTimes.getFirst());
        }
    }

    public void startTicking() {
        running = true;
        thread = new Thread(this::loop, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    public void stopTicking() {
        running = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            synchronized (tickTimes) {
                tickTimes.addLast(System.nanoTime());
                if (tickTimes.size() > TPS_WINDOW) tickTimes.pollFirst();
            }
            tick();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.nextTick > currentTick) continue;
            if (task.period > 0) task.nextTick += task.period;
            else tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
