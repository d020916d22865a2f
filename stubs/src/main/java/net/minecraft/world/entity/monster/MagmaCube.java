// Stand-in for Minecraft's MagmaCube: a fire-proof slime.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class MagmaCube extends Slime {
    public MagmaCube(EntityType<? extends MagmaCube> type, Level level) {
        super(type, level);
    }

    /** The magma cube loot table: a cube bigger than tiny drops up to one magma cream. */
    protected void dropFromLootTable(DamageSource source, boolean hitByPlayer) {
        if (!isTiny() && random.nextInt(4) == 0) spawnAtLocation(new ItemStack(Items.MAGMA_CREAM));
    }
}
