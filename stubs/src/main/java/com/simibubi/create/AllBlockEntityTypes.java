// Stand-in for Create's AllBlockEntityTypes: the block entity types of the Create blocks here, registered under create:.
package com.simibubi.create;

import com.simibubi.create.content.fluids.drain.ItemDrainBlockEntity;
import com.simibubi.create.content.fluids.pipes.SmartFluidPipeBlockEntity;
import com.simibubi.create.content.fluids.spout.SpoutBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.Set;

public final class AllBlockEntityTypes {
    /**
     * Each type is put straight into the built-in registry when this class loads, not through
     * Registrate's deferred registration as in Create.
     */
    public static final RegistryEntry<BlockEntityType<FluidTankBlockEntity>> FLUID_TANK = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "fluid_tank"),
                    new BlockEntityType<>((pos, state) -> new FluidTankBlockEntity(AllBlockEntityTypes.FLUID_TANK.get(), pos, state),
                            Set.of(AllBlocks.FLUID_TANK.get()))));

    public static final RegistryEntry<BlockEntityType<BasinBlockEntity>> BASIN = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "basin"),
                    new BlockEntityType<>((pos, state) -> new BasinBlockEntity(AllBlockEntityTypes.BASIN.get(), pos, state),
                            Set.of(AllBlocks.BASIN.get()))));

    public static final RegistryEntry<BlockEntityType<MechanicalMixerBlockEntity>> MECHANICAL_MIXER = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "mechanical_mixer"),
                    new BlockEntityType<>((pos, state) -> new MechanicalMixerBlockEntity(AllBlockEntityTypes.MECHANICAL_MIXER.get(), pos, state),
                            Set.of(AllBlocks.MECHANICAL_MIXER.get()))));

    public static final RegistryEntry<BlockEntityType<MechanicalPressBlockEntity>> MECHANICAL_PRESS = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "mechanical_press"),
                    new BlockEntityType<>((pos, state) -> new MechanicalPressBlockEntity(AllBlockEntityTypes.MECHANICAL_PRESS.get(), pos, state),
                            Set.of(AllBlocks.MECHANICAL_PRESS.get()))));

    public static final RegistryEntry<BlockEntityType<ItemDrainBlockEntity>> ITEM_DRAIN = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "item_drain"),
                    new BlockEntityType<>((pos, state) -> new ItemDrainBlockEntity(AllBlockEntityTypes.ITEM_DRAIN.get(), pos, state),
                            Set.of(AllBlocks.ITEM_DRAIN.get()))));

    public static final RegistryEntry<BlockEntityType<SpoutBlockEntity>> SPOUT = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "spout"),
                    new BlockEntityType<>((pos, state) -> new SpoutBlockEntity(AllBlockEntityTypes.SPOUT.get(), pos, state),
                            Set.of(AllBlocks.SPOUT.get()))));

    public static final RegistryEntry<BlockEntityType<SmartFluidPipeBlockEntity>> SMART_FLUID_PIPE = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "smart_fluid_pipe"),
                    new BlockEntityType<>((pos, state) -> new SmartFluidPipeBlockEntity(AllBlockEntityTypes.SMART_FLUID_PIPE.get(), pos, state),
                            Set.of(AllBlocks.SMART_FLUID_PIPE.get()))));

    private AllBlockEntityTypes() {}
}
