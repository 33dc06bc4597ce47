// Stand-in for the Paper server API: a world with plain fields.
package org.bukkit;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final Chunk[] loadedChunks = new Chunk[0];

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** The stand-in has no mobs or items: its entities are the online players in this world. */
    public int getEntityCount() {
        return (int) Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).count();
    }

    /**
     * Always empty here, while Paper returns the chunks the world has loaded.
     */
    public Chunk[] getLoadedChunks() {
        return loadedChunks;
    }
}
