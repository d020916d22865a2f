// Stand-in for Minecraft's Language: the current translations, read once from every assets/<namespace>/lang/en_us.json
// on the class path (the stand-in Minecraft's and each mod's), as NeoForge's server loads them.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public abstract class Language {
    private static final Language INSTANCE = fromMap(loadClassPath());

    public static Language getInstance() {
        return INSTANCE;
    }

    private static Map<String, String> loadClassPath() {
        Map<String, String> translations = new HashMap<>();
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                URI uri = assets.toURI();
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null;
                     Stream<Path> namespaces = Files.list(Path.of(uri))) {
                    for (Path namespace : namespaces.toList()) {
                        Path file = namespace.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(file)) continue;
                        try (Reader reader = Files.newBufferedReader(file)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                // Values are stored exactly as read. Minecraft's loader rewrites
                                // %d and %f placeholders to %s, which this stub does not, so
                                // MutableComponent shows a key with such a placeholder as its raw
                                // pattern.
                                translations.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return translations;
    }

    private static Language fromMap(Map<String, String> translations) {
        return new Language() {
            public String getOrDefault(String key, String fallback) {
                return translations.getOrDefault(key, fallback);
            }

            public boolean has(String key) {
                return translations.containsKey(key);
            }
        };
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }
}
