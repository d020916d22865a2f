// Stand-in for FML's ModList: answers isLoaded from the launcher's list of loaded mods ("create" is always among them).
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /**
     * A fixed starting set; FML knows only the mods actually found.
     */
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge", "create", "create_potioneering"));

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Called by the launcher (or a test) to mark a mod as loaded. */
    public void setLoaded(String modId, boolean isLoaded) {
        if (isLoaded) loaded.add(modId);
        else loaded.remove(modId);
    }
}
