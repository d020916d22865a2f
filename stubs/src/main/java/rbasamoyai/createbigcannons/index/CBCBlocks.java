// Stand-in for Create Big Cannons' CBCBlocks: the Create Big Cannons blocks the mod names, registered under createbigcannons:.
package rbasamoyai.createbigcannons.index;

import com.tterrag.registrate.util.entry.BlockEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlockItem;

public final class CBCBlocks {
    public static final BlockEntry<FluidShellBlock> FLUID_SHELL = register("fluid_shell",
            new FluidShellBlock(BlockBehaviour.Properties.of()));

    private CBCBlocks() {}

    private static BlockEntry<FluidShellBlock> register(String name, FluidShellBlock block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("createbigcannons", name);
        Registry.register(BuiltInRegistries.BLOCK, id, block);
        Registry.register(BuiltInRegistries.ITEM, id, new FluidShellBlockItem(block, new Item.Properties()));
        return new BlockEntry<>(block);
    }
}
