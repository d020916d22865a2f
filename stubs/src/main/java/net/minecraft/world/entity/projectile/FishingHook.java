// Stand-in for Minecraft's FishingHook: a fishing bobber owned by a player, counting down to a fish's bite while in water.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
    }

    /** Ticks until a fish comes near, then until it bites. */
    private int timeUntilLured;
    private int timeUntilHooked;

    /** In water, a fish comes near after 100 to 600 ticks and bites 20 to 80 ticks later (nothing is caught here); then the wait starts over. */
    public void tick() {
        super.tick();
        if (level().isClientSide() || !isInWater()) return;
        if (timeUntilHooked > 0) timeUntilHooked--;
        else if (timeUntilLured > 0) {
            if (--timeUntilLured == 0) timeUntilHooked = 20 + random.nextInt(61);
        } else timeUntilLured = 100 + random.nextInt(501);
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
