// Stand-in for Minecraft's ItemEntity: a dropped item stack in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        item = stack;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    /** The touching player picks up what fits once the pickup delay is over (ItemEntityPickupEvent.Post follows); an emptied item is removed. */
    public void playerTouch(Player player) {
        // No ItemEntityPickupEvent.Pre or owner check here, unlike the real item.
        if (level() == null || level().isClientSide() || pickupDelay > 0 || item.isEmpty()) return;
        ItemStack before = item.copy();
        player.getInventory().add(item);
        if (item.getCount() == before.getCount()) return;
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, before));
        if (item.isEmpty()) discard();
    }

    public void tick() {
        super.tick();
        // A real item also despawns after 6000 ticks; this one never does.
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
    }
}
