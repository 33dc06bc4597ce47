/*
 * Wires up a Bukkit plugin that serves a server-statistics dashboard. onEnable builds the config,
 * registers the playtime and chat listeners and starts the TPS and snapshot timers. It then gives
 * a stats collector and an HTML builder to the dashboard server before starting it. The dashboard
 * and dashboardreload commands share one executor, and onDisable stops the timers and then the
 * server.
 */
package IxriLia.ixriLia;

import org.bukkit.plugin.java.JavaPlugin;

public final class IxriLia extends JavaPlugin {

    private DashboardConfig dashboardConfig;
    private DashboardServer dashboardServer;
    private TpsHistory tpsHistory;
    private ChatLogger chatLogger;
    private PlaytimeTracker playtimeTracker;
    private SnapshotCache snapshotCache;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder if it is absent, so DashboardConfig has
        // a real file to read.
        saveDefaultConfig();
        dashboardConfig = new DashboardConfig(this);

        playtimeTracker = new PlaytimeTracker(dashboardConfig);
        chatLogger = new ChatLogger(dashboardConfig);
        getServer().getPluginManager().registerEvents(playtimeTracker, this);
        getServer().getPluginManager().registerEvents(chatLogger, this);

        // TPS-History + Snapshot cache
        tpsHistory = new TpsHistory(this, dashboardConfig);
        tpsHistory.start();

        // Needs playtimeTracker to exist already, because each snapshot reads player playtime from
        // it.
        snapshotCache = new SnapshotCache(this, playtimeTracker);
        snapshotCache.start();

        StatsCollector statsCollector = new StatsCollector(tpsHistory, chatLogger, playtimeTracker, snapshotCache);

        dashboardServer = new DashboardServer(this, dashboardConfig);
        dashboardServer.setCollector(statsCollector);
        dashboardServer.setHtmlBuilder(new HtmlBuilder(dashboardConfig));
        dashboardServer.start();

        DashboardCommand cmd = new DashboardCommand(this, dashboardConfig, dashboardServer);
        getCommand("dashboard").setExecutor(cmd);
        getCommand("dashboardreload").setExecutor(cmd);

        getLogger().info("ServerStats Dashboard gestartet auf Port " + dashboardConfig.getPort());
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that failed before these fields were assigned.
        if (tpsHistory != null) tpsHistory.stop();
        if (snapshotCache != null) snapshotCache.stop();
        if (dashboardServer != null) dashboardServer.stop();
        getLogger().info("ServerStats Dashboard gestoppt.");
    }
}
