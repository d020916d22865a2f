// Stand-in for Minecraft's PreparableReloadListener: data that is read again on every data reload.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads this listener's data from the resource manager and takes it in. */
    void reload(ResourceManager resourceManager);
}
