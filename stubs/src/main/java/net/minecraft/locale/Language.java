// Stand-in for Minecraft's Language: the current translations. No language files are loaded here, so it starts
// empty (a translatable text reads as its key); a test can inject one that knows some keys.
package net.minecraft.locale;

import java.util.Map;

public abstract class Language {
    private static volatile Language instance = fromMap(Map.of());

    public static Language getInstance() {
        return instance;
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
