// Stand-in for Create's AllBlockEntityTypes: the block entity types of the Create blocks here, registered under create:.
package com.simibubi.create;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.Set;

public final class AllBlockEntityTypes {
    public static final RegistryEntry<BlockEntityType<FluidTankBlockEntity>> FLUID_TANK = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "fluid_tank"),
                    new BlockEntityType<>((pos, state) -> new FluidTankBlockEntity(AllBlockEntityTypes.FLUID_TANK.get(), pos, state),
                            Set.of(AllBlocks.FLUID_TANK.get()))));

    public static final RegistryEntry<BlockEntityType<BasinBlockEntity>> BASIN = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "basin"),
                    new BlockEntityType<>((pos, state) -> new BasinBlockEntity(AllBlockEntityTypes.BASIN.get(), pos, state),
                            Set.of(AllBlocks.BASIN.get()))));

    private AllBlockEntityTypes() {}
}
