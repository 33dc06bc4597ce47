package IxriLia.ixriLia;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the plugin in the stand-in server the way the host does, with its data folder in a
 * temporary directory, and talks to the dashboard over HTTP.
 */
abstract class PluginHarness {

    /**
     * One client is shared by all tests.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    @TempDir
    Path pluginsFolder;
    Server server;
    IxriLia plugin;
    int port;

    /** Writes a config with a free port and the given lines, then enables the plugin. */
    void start(String configLines) throws IOException {
        port = freePort();
        // The port line always comes first; configLines only add settings.
        writeConfig("port: " + port + "\n" + configLines);
        server = new Server(pluginsFolder.toFile());
        plugin = (IxriLia) server.enablePlugin();
    }

    /** Rewrites config.yml and re-reads it, as an admin edit and reload does. */
    void reconfigure(String configLines) throws IOException {
        writeConfig("port: " + port + "\n" + configLines);
        // Uses reloadConfig, not /dashboardreload, so the web server keeps its port; that is why
        // the same port is written again.
        plugin.reloadConfig();
    }

    void writeConfig(String content) throws IOException {
        Path file = pluginsFolder.resolve("IxriLia/config.yml");
        // The IxriLia data folder does not exist before the first enable.
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    @AfterEach
    void shutdown() {
        // A test that has already shut down sets server to null, so onDisable does not run twice.
        if (server != null) server.shutdown();
    }

    /** GET on 127.0.0.1; a non-null password is sent as the page's kick button sends it. */
    HttpResponse<String> get(int port, String path, String password) throws IOException, InterruptedException {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
        if (password != null) {
            // The user name is left empty, since the server ignores it.
            String token = Base64.getEncoder().encodeToString((":" + password).getBytes(StandardCharsets.UTF_8));
            request.header("Authorization", "Basic " + token);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return get(port, path, null);
    }

    /** /api/stats, parsed strictly, so invalid JSON fails the test. */
    JsonNode stats() throws IOException, InterruptedException {
        HttpResponse<String> response = get("/api/stats");
        assertEquals(200, response.statusCode());
        // Jackson rejects unescaped control characters in strings by default, so a raw newline
        // fails here.
        return new ObjectMapper().readTree(response.body());
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds for the server thread to have done its part. */
    static void await(Check check) throws Exception {
        // Exceptions thrown by the check are not caught, so they fail the test at once instead of
        // being retried.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            if (check.holds()) return;
            Thread.sleep(100);
        }
        fail("condition not met within ten seconds");
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            // Port 0 lets the OS choose. The socket is closed before returning, so the plugin can
            // bind the port.
            return socket.getLocalPort();
        }
    }
}
