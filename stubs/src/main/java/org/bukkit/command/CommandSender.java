// Stand-in for the Paper server API: whoever runs a command, such as the console.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
