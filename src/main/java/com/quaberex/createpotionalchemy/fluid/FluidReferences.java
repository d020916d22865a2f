/*
 * Holds four suppliers for a fluid's source, flowing form, block and bucket. They are set together
 * by bind once the objects exist, which lets the fluids take the holder in their constructors.
 * Each accessor calls its supplier on every access. Calling an accessor before bind throws a
 * NullPointerException from the unset field.
 */
package com.quaberex.createpotionalchemy.fluid;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FlowingFluid;

/**
 * Late-bound references to a fluid's source, flowing form, block and bucket,
 * bound after the fluids have been constructed.
 */
public final class FluidReferences {

    private Supplier<? extends FlowingFluid> source;
    private Supplier<? extends FlowingFluid> flowing;
    private Supplier<? extends Block> block;
    private Supplier<? extends Item> bucket;

    public void bind(
            Supplier<? extends FlowingFluid> source,
            Supplier<? extends FlowingFluid> flowing,
            Supplier<? extends Block> block,
            Supplier<? extends Item> bucket
    ) {
        // All four suppliers are replaced together; a later call to bind overwrites every earlier
        // binding.
        this.source = source;
        this.flowing = flowing;
        this.block = block;
        this.bucket = bucket;
    }

    public FlowingFluid source() {
        return source.get();
    }

    public FlowingFluid flowing() {
        return flowing.get();
    }

    public Block block() {
        return block.get();
    }

    public Item bucket() {
        return bucket.get();
    }
}
