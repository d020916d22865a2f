// Stand-in for Ponder's PonderIndex: the list of ponder plugins mods have added.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.registration.PonderPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();

    private PonderIndex() {}

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    public static void forEachPlugin(Consumer<PonderPlugin> action) {
        PLUGINS.forEach(action);
    }
}
