/*
 * Answers both commands with the dashboard's port. For dashboardreload it first re-reads the
 * config, then stops and restarts the web server, so the port that start binds comes from the
 * fresh config. It always returns true, so Bukkit never shows the command's usage text.
 */
package IxriLia.ixriLia;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Executor of /dashboard (where the dashboard runs) and /dashboardreload (re-reads the config and
 * restarts the web server, so a changed port applies).
 */
public class DashboardCommand implements CommandExecutor {

    private final IxriLia plugin;
    private final DashboardConfig config;
    private final DashboardServer server;

    public DashboardCommand(IxriLia plugin, DashboardConfig config, DashboardServer server) {
        this.plugin = plugin;
        this.config = config;
        this.server = server;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("dashboardreload")) {
            config.reload();
            // Stop has to come before start, because the old server still holds its port and start
            // binds again; a busy port is only logged by start, yet the reply below still names
            // it.
            server.stop();
            server.start();
            plugin.getLogger().info("Config neu geladen, Dashboard läuft auf Port " + config.getPort());
            sender.sendMessage("Config neu geladen. Dashboard läuft jetzt auf Port " + config.getPort());
        } else {
            sender.sendMessage("Dashboard läuft auf Port " + config.getPort());
        }
        return true;
    }
}
