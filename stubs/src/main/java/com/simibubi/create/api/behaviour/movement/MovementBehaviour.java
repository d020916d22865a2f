// Stand-in for Create's MovementBehaviour: what a block does while it rides a contraption, registered per block.
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public interface MovementBehaviour {
    SimpleRegistry<Block, MovementBehaviour> REGISTRY = SimpleRegistry.create();

    default boolean isActive(MovementContext context) {
        return !context.disabled;
    }

    /** The item that, placed in a contraption controls filter, switches this behaviour off. */
    default ItemStack canBeDisabledVia(MovementContext context) {
        return new ItemStack(context.state.getBlock());
    }

    default void tick(MovementContext context) {}
}
