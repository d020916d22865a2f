// Stand-in for Create's AllBlocks: the Create blocks the mod names, registered under create: with their block items.
package com.simibubi.create;

import com.simibubi.create.content.fluids.drain.ItemDrainBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.GlassFluidPipeBlock;
import com.simibubi.create.content.fluids.pipes.SmartFluidPipeBlock;
import com.simibubi.create.content.fluids.spout.SpoutBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlock;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlock;
import com.simibubi.create.content.processing.basin.BasinBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.tterrag.registrate.util.entry.BlockEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class AllBlocks {
    public static final BlockEntry<BasinBlock> BASIN = register("basin", new BasinBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<BlazeBurnerBlock> BLAZE_BURNER = register("blaze_burner", new BlazeBurnerBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<FluidPipeBlock> FLUID_PIPE = register("fluid_pipe", new FluidPipeBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<FluidTankBlock> FLUID_TANK = register("fluid_tank", new FluidTankBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<GlassFluidPipeBlock> GLASS_FLUID_PIPE = register("glass_fluid_pipe", new GlassFluidPipeBlock(BlockBehaviour.Properties.of()));
    /**
     * A plain Block here, where Create's hose pulley has a block class of its own with a block
     * entity.
     */
    public static final BlockEntry<Block> HOSE_PULLEY = register("hose_pulley", new Block(BlockBehaviour.Properties.of()));
    public static final BlockEntry<ItemDrainBlock> ITEM_DRAIN = register("item_drain", new ItemDrainBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<MechanicalMixerBlock> MECHANICAL_MIXER = register("mechanical_mixer", new MechanicalMixerBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<MechanicalPressBlock> MECHANICAL_PRESS = register("mechanical_press", new MechanicalPressBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<SmartFluidPipeBlock> SMART_FLUID_PIPE = register("smart_fluid_pipe", new SmartFluidPipeBlock(BlockBehaviour.Properties.of()));
    public static final BlockEntry<SpoutBlock> SPOUT = register("spout", new SpoutBlock(BlockBehaviour.Properties.of()));

    private AllBlocks() {}

    private static <T extends Block> BlockEntry<T> register(String name, T block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("create", name);
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        // Each block gets a plain BlockItem with default properties under its own id, whatever
        // item class Create gives it.
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return new BlockEntry<>(block);
    }
}
