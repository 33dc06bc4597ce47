// Stand-in for the Paper server API: a loaded chunk; the plugin only counts them.
package org.bukkit;

public class Chunk {
}
