// Stand-in for Minecraft's GameRules: the level's rule values, each at its default until set.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", () -> new BooleanValue(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public <T extends Value<T>> T getRule(Key<T> key) {
        @SuppressWarnings("unchecked")
        T value = (T) rules.computeIfAbsent(key, k -> k.factory.get());
        return value;
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Supplier<T> factory;

        Key(String id, Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        public void set(boolean value, MinecraftServer server) {
            // Ignores the server; vanilla also runs the rule's change callback with it.
            this.value = value;
        }
    }
}
