// Stand-in for Minecraft's ResourceManager: the resource packs; here the class path's assets/<namespace>/<path> files.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
    /** Resources read from the class path (the mod jar's assets). */
    ResourceManager CLASS_PATH = location -> {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    };

    /** The resources under a directory that pass the filter; the class-path manager finds single files only, so it lists none. */
    default Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        return Map.of();
    }
}
