// Stand-in for the Paper server API: the static facade over the one running Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static volatile Server server;

    private Bukkit() {
    }

    /**
     * Overwrites any earlier server, so each test's Server takes over; real Bukkit throws once one
     * is set.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static int getMaxPlayers() {
        return server.getMaxPlayers();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static String getVersion() {
        return server.getVersion();
    }

    public static Component motd() {
        return server.motd();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }
}
