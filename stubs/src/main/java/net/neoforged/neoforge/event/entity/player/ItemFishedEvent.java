// Stand-in for NeoForge's ItemFishedEvent: posted with the loot a player reels in; cancelling keeps it from being given.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;
import java.util.List;

public class ItemFishedEvent extends PlayerEvent implements ICancellableEvent {
    private final List<ItemStack> stacks;

    public ItemFishedEvent(List<ItemStack> stacks, FishingHook hook) {
        super(hook.getPlayerOwner());
        this.stacks = stacks;
    }
}
