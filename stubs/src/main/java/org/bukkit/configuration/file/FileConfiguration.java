// Stand-in for the Paper server API: a flat YAML config, read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    /**
     * Top-level keys only: unlike Bukkit, a dotted path is not followed into nested sections.
     */
    private final Map<String, Object> values;

    private FileConfiguration(Map<String, Object> values) {
        this.values = values == null ? Map.of() : values;
    }

    /** An absent or unreadable file gives an empty config, so every getter falls back to its default. */
    public static FileConfiguration load(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new FileConfiguration(new Yaml().load(reader));
        } catch (IOException | RuntimeException e) {
            System.err.println("Could not read " + file + ": " + e.getMessage());
            return new FileConfiguration(null);
        }
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number n ? n.intValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean b ? b : def;
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }

    /** Empty when the key is absent or not a list. */
    public List<String> getStringList(String path) {
        return values.get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
