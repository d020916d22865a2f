/*
 * Sprays from a nozzle carried on a moving contraption. Each server tick, unless the context is
 * disabled, it turns the nozzle's facing through the contraption's rotation into a world
 * direction, puts the muzzle half a block ahead, and passes this to the shared pipe spray routine.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Sprays while the nozzle rides a contraption. */
public class NozzleMovementBehaviour implements MovementBehaviour {
    @Override
    public boolean isActive(MovementContext context) {
        return !context.disabled;
    }

    @Override
    public ItemStack canBeDisabledVia(MovementContext context) {
        return new ItemStack(AllBlocks.FLUID_PIPE.get());
    }

    @Override
    public void tick(MovementContext context) {
        // Client-side worlds never spray; only the server drains fluid and fires.
        if (!(context.world instanceof ServerLevel serverLevel) || context.disabled) return;
        BlockState state = context.state;
        if (!(state.getBlock() instanceof NozzleBlock)) return;

        Direction facing = state.getValue(NozzleBlock.FACING);
        // A facing normal such as north gives (0,0,-1); normalizing after rotation keeps it unit
        // length, so the 0.5 scale below is exactly half a block.
        Vec3 direction = context.rotation.apply(Vec3.atLowerCornerOf(facing.getNormal())).normalize();
        Vec3 origin = context.position.add(direction.scale(0.5));

        // The block behind the nozzle on the contraption feeds the spray.
        Set<BlockPos> intakes = Set.of(context.localPos.relative(facing.getOpposite()));
        // The intake position is in contraption-local coordinates, like localPos, not world
        // coordinates.
        PotionPipeMovementBehaviour.spray(context, serverLevel, intakes, origin, direction,
                ((NozzleBlock) state.getBlock()).sprayType());
    }
}
