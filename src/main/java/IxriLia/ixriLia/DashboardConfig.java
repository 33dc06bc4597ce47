/*
 * Reads dashboard settings through the plugin's getConfig() on every call, so values read after
 * reload() reflect the re-read file without rebuilding this object, and each getter falls back to
 * a default when its key is absent.
 */
package IxriLia.ixriLia;

import java.util.List;

public class DashboardConfig {

    private final IxriLia plugin;

    public DashboardConfig(IxriLia plugin) {
        this.plugin = plugin;
    }

    /**
     * Only re-reads the file; because every getter reads on demand, nothing else has to be
     * refreshed.
     */
    public void reload() {
        plugin.reloadConfig();
    }

    public int getPort()                  { return plugin.getConfig().getInt("port", 8080); }
    public boolean isPasswordEnabled()    { return plugin.getConfig().getBoolean("password-enabled", false); }
    public String getPassword()           { return plugin.getConfig().getString("password", "changeme"); }
    public int getRefreshInterval()       { return plugin.getConfig().getInt("refresh-interval-seconds", 3); }
    /**
     * The list getters take no default; for a missing key Bukkit's getStringList gives an empty
     * list.
     */
    public List<String> getIpWhitelist()  { return plugin.getConfig().getStringList("ip-whitelist"); }
    public List<String> getIpBlacklist()  { return plugin.getConfig().getStringList("ip-blacklist"); }
    public int getChatLogSize()           { return plugin.getConfig().getInt("chat-log-size", 50); }
    public int getTpsHistorySize()        { return plugin.getConfig().getInt("tps-history-size", 60); }
    public int getRateLimitPerMinute()    { return plugin.getConfig().getInt("rate-limit-per-minute", 120); }
    public String getLanguage()           { return plugin.getConfig().getString("language", "de"); }
}
