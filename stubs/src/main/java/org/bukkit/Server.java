// Stand-in for the Paper server: holds the worlds, the online players, the scheduler's tick loop
// and the plugin manager, and does the host's part for one plugin (load, enable, disable).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File pluginsFolder;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = List.of(
            new World("world", World.Environment.NORMAL),
            new World("world_nether", World.Environment.NETHER),
            new World("world_the_end", World.Environment.THE_END));
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final int maxPlayers = 20;
    private final Component motd = Component.text("A Minecraft Server");
    private JavaPlugin plugin;

    /** Becomes the server that Bukkit's static methods answer for, and starts the tick loop. */
    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        Bukkit.setServer(this);
        scheduler.startTicking();
    }

    /** Loads the plugin that plugin.yml on the classpath names and calls its onEnable. */
    public JavaPlugin enablePlugin() throws IOException {
        plugin = JavaPlugin.load(this, pluginsFolder);
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plugin, stops the tick loop and forgets the listeners. */
    public void shutdown() {
        if (plugin != null) plugin.onDisable();
        scheduler.stopTicking();
        pluginManager.clear();
    }

    public Player join(String name) {
        Player player = new Player(name, worlds.get(0));
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        System.out.println(name + " joined the game");
        return player;
    }

    /** Fired off the server thread, as Paper fires its chat event. */
    public void chat(String name, String text) {
        Player player = getPlayerExact(name);
        if (player == null) {
            System.out.println("No player " + name + " is online");
            return;
        }
        pluginManager.callEvent(new AsyncChatEvent(player, Component.text(text)));
    }

    /** Takes the player off the online list and fires the quit event; false if not online. */
    public boolean quit(Player player) {
        if (player == null || !players.remove(player)) return false;
        pluginManager.callEvent(new PlayerQuitEvent(player));
        System.out.println(player.getName() + " left the game");
        return true;
    }

    /** Runs the plugin.yml command that the line names, with the rest of the line as arguments. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        PluginCommand command = plugin == null ? null : plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        return command.execute(sender, parts[0], args);
    }

    public double[] getTPS() {
        // One value only; Paper's getTPS gives three averages (1, 5 and 15 minutes).
        return new double[] {scheduler.getRecentTps()};
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public String getVersion() {
        return "Paper stand-in (MC: 1.21)";
    }

    public Component motd() {
        return motd;
    }

    public Player getPlayerExact(String name) {
        for (Player player : players) {
            // Matches names case-sensitively; Bukkit's getPlayerExact ignores case.
            if (player.getName().equals(name)) return player;
        }
        return null;
    }
}
