// Stand-in for Create Diesel Generators' block entity types: the canister and oil barrel, registered under createdieselgenerators: (their blocks are not stood in).
package com.jesz.createdieselgenerators;

import com.jesz.createdieselgenerators.content.canister.CanisterBlockEntity;
import com.jesz.createdieselgenerators.content.oil_barrel.OilBarrelBlockEntity;
import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

import java.util.Set;

public final class CDGBlockEntityTypes {
    /**
     * Both types here are built with an empty set of valid blocks, so isValid is false for every
     * block state; in Create Diesel Generators each type lists its block.
     */
    public static final RegistryEntry<BlockEntityType<CanisterBlockEntity>> CANISTER = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("createdieselgenerators", "canister"),
                    new BlockEntityType<>((pos, state) -> new CanisterBlockEntity(CDGBlockEntityTypes.CANISTER.get(), pos, state), Set.of())));

    public static final RegistryEntry<BlockEntityType<OilBarrelBlockEntity>> OIL_BARREL = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("createdieselgenerators", "oil_barrel"),
                    new BlockEntityType<>((pos, state) -> new OilBarrelBlockEntity(CDGBlockEntityTypes.OIL_BARREL.get(), pos, state), Set.of())));

    private CDGBlockEntityTypes() {}
}
