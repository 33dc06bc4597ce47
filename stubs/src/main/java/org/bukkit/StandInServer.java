// Stand-in for the Paper server: the host's main. Starts the server with the plugin from the
// classpath and reads console lines until "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bukkit.command.CommandSender;

public final class StandInServer {

    private StandInServer() {
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("plugins"));
        server.enablePlugin();
        CommandSender console = System.out::println;
        System.out.println("Console: join NAME | chat NAME TEXT | quit NAME | <command> | stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty()) continue;
            // join, chat and quit need a name; without one the line is taken as a command
            switch (parts.length > 1 ? parts[0] : "") {
                case "join" -> server.join(parts[1]);
                case "chat" -> server.chat(parts[1], parts.length > 2 ? parts[2] : "");
                case "quit" -> {
                    if (!server.quit(server.getPlayerExact(parts[1]))) System.out.println("No player " + parts[1] + " is online");
                }
                default -> server.dispatchCommand(console, line);
            }
        }
        server.shutdown();
    }
}
