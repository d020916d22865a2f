// Stand-in for Create Big Cannons' CBCBlockEntities: its block entity types, registered under createbigcannons:.
package rbasamoyai.createbigcannons.index;

import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlockEntity;

import java.util.Set;

public final class CBCBlockEntities {
    public static final RegistryEntry<BlockEntityType<FluidShellBlockEntity>> FLUID_SHELL = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("createbigcannons", "fluid_shell"),
                    new BlockEntityType<>((pos, state) -> new FluidShellBlockEntity(CBCBlockEntities.FLUID_SHELL.get(), pos, state),
                            Set.of(CBCBlocks.FLUID_SHELL.get()))));

    private CBCBlockEntities() {}
}
