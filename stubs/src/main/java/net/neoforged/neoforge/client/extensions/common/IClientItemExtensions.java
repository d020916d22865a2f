// Stand-in for NeoForge's IClientItemExtensions: client-side rendering hooks of an item (nothing is drawn here).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import java.util.Map;
import java.util.WeakHashMap;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() { };

    /** The extensions the item hands out from initializeClient (asked once per item), or the defaults. */
    static IClientItemExtensions of(Item item) {
        synchronized (Cache.BY_ITEM) {
            return Cache.BY_ITEM.computeIfAbsent(item, i -> {
                IClientItemExtensions[] out = {DEFAULT};
                i.initializeClient(e -> out[0] = e);
                return out[0];
            });
        }
    }

    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.getItem());
    }

    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        Minecraft mc = Minecraft.getInstance();
        // A new renderer on every call here; NeoForge returns the item renderer's shared one.
        return new BlockEntityWithoutLevelRenderer(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
    }

    final class Cache {
        private static final Map<Item, IClientItemExtensions> BY_ITEM = new WeakHashMap<>();

        private Cache() {
        }
    }
}
