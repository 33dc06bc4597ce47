// Stand-in for the Paper server API: a command from plugin.yml, run by its executor.
package org.bukkit.command;

public class PluginCommand extends Command {

    /**
     * Starts null, unlike Bukkit, where a command's executor defaults to its plugin.
     */
    private CommandExecutor executor;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    /** False when no executor is set or the executor returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
