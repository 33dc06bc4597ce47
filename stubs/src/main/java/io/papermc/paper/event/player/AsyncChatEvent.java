// Stand-in for the Paper server API: a chat message, fired off the server thread.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public class AsyncChatEvent {

    private final Player player;
    private final Component message;

    public AsyncChatEvent(Player player, Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public Component message() {
        return message;
    }
}
