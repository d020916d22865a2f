// Stand-in for Create Big Cannons' ProjectileBlock: a munition block; reads the fuze and tracer off its item or its placed blocks.
package rbasamoyai.createbigcannons.munitions.big_cannon;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import rbasamoyai.createbigcannons.index.CBCDataComponents;

import java.util.List;

public abstract class ProjectileBlock extends Block {
    protected ProjectileBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(BlockStateProperties.FACING); // CBC's ProjectileBlock is a DirectionalBlock: the way the munition points
    }

    public abstract AbstractBigCannonProjectile getProjectile(Level level, ItemStack stack);

    public static ItemStack getFuzeFromItemStack(ItemStack stack) {
        return stack.getOrDefault(CBCDataComponents.FUZE, ItemContainerContents.EMPTY).copyOne();
    }

    public static boolean getTracerFromItemStack(ItemStack stack) {
        return stack.getOrDefault(CBCDataComponents.TRACER, false);
    }

    public static ItemStack getFuzeFromBlocks(List<StructureBlockInfo> blocks, HolderLookup.Provider registries) {
        if (blocks.isEmpty() || blocks.get(0).nbt() == null)
            return ItemStack.EMPTY;
        CompoundTag tag = blocks.get(0).nbt();
        return ItemStack.parseOptional(registries, tag.getCompound("Fuze"));
    }

    public static boolean getTracerFromBlocks(List<StructureBlockInfo> blocks, HolderLookup.Provider registries) {
        return !blocks.isEmpty() && blocks.get(0).nbt() != null && blocks.get(0).nbt().getBoolean("Tracer");
    }
}
