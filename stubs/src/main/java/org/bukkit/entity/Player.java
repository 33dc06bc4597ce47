// Stand-in for the Paper server API: an online player with plain fields (survival, 20 health).
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.World;

public class Player {

    private final String name;
    private final World world;
    private final GameMode gameMode = GameMode.SURVIVAL;
    private final double health = 20.0;
    private final int level = 0;
    private final int ping = 0;

    public Player(String name, World world) {
        this.name = name;
        this.world = world;
    }

    public String getName() {
        return name;
    }

    public int getPing() {
        return ping;
    }

    public World getWorld() {
        return world;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public double getHealth() {
        return health;
    }

    public int getLevel() {
        return level;
    }

    /** Takes the player off the server, which fires the quit event. */
    public void kick(Component reason) {
        Bukkit.getServer().quit(this);
    }
}
