// Stand-in for Registrate's BlockEntry: a registered block, with its default state.
package com.tterrag.registrate.util.entry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntry<T extends Block> extends RegistryEntry<T> {
    public BlockEntry(T block) {
        super(block);
    }

    public BlockState getDefaultState() {
        return get().defaultBlockState();
    }
}
