/*
 * Checks the plugin's lifecycle: enabling without a config writes the bundled one and serves on
 * its port, shutdown frees that port, and /dashboardreload moves the web server to a newly
 * configured port.
 */
package IxriLia.ixriLia;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LifecycleTest extends PluginHarness {

    @Test
    void enableWritesDefaultConfigRegistersCommandsAndServesUntilDisabled() throws Exception {
        // No config is written first, so the plugin serves on 8080 from the bundled config.
        server = new Server(pluginsFolder.toFile());
        plugin = (IxriLia) server.enablePlugin();

        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(pluginsFolder.resolve("IxriLia/config.yml")));
        }
        assertNotNull(plugin.getCommand("dashboard").getExecutor());
        assertNotNull(plugin.getCommand("dashboardreload").getExecutor());
        assertEquals(200, get(8080, "/", null).statusCode());

        server.shutdown();
        server = null;
        // Binding 8080 succeeds only if shutdown released the port; otherwise this throws and the
        // test fails.
        new ServerSocket(8080).close();
    }

    @Test
    void dashboardTellsThePortAndReloadMovesTheServer() throws Exception {
        start("");
        List<String> replies = new ArrayList<>();
        CommandSender console = replies::add;
        server.dispatchCommand(console, "dashboard");
        assertTrue(replies.get(0).contains(String.valueOf(port)), replies.get(0));

        int oldPort = port;
        port = freePort();
        // writeConfig is used instead of reconfigure, which would write the old port back.
        writeConfig("port: " + port + "\nlanguage: en\n");
        server.dispatchCommand(console, "dashboardreload");

        assertTrue(replies.get(1).contains(String.valueOf(port)), replies.get(1));
        assertTrue(get("/").body().contains("<html lang='en'"));
        // Nothing listens on the old port after the reload, so the connection is refused.
        assertThrows(ConnectException.class, () -> get(oldPort, "/", null));
    }
}
