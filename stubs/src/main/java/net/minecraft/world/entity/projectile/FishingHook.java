// Stand-in for Minecraft's FishingHook: a fishing bobber owned by a player.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    public Player getPlayerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }

    /** The owning player's fishing hook is this one while it exists. */
    public void setOwner(net.minecraft.world.entity.Entity owner) {
        super.setOwner(owner);
        if (owner instanceof Player player) player.fishing = this;
    }

    public void remove(RemovalReason reason) {
        Player player = getPlayerOwner();
        if (player != null && player.fishing == this) player.fishing = null;
        super.remove(reason);
    }
}
