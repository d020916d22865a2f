// Stand-in for Minecraft's EnderMan: a monster that keeps the block it carries and looks creepy while it has a target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EnderMan extends Monster {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    private net.minecraft.world.level.block.state.BlockState carriedBlock;

    public void setCarriedBlock(net.minecraft.world.level.block.state.BlockState state) {
        carriedBlock = state;
    }

    /** Creepy (staring, mouth open) while it has a target. */
    public boolean isCreepy() {
        return getTarget() != null;
    }
}
