// Stand-in for NeoForge's AddReloadListenerEvent: posted when server data is (re)loaded; collects the reload listeners to run.
package net.neoforged.neoforge.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import java.util.ArrayList;
import java.util.List;

public class AddReloadListenerEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void addListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners added, in order, for the launcher to run. */
    public List<PreparableReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
