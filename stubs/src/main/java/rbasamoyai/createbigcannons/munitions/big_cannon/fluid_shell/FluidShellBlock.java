// Stand-in for Create Big Cannons' FluidShellBlock: the fluid shell block; fired, it becomes a fluid shell projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell;

import com.simibubi.create.foundation.block.IBE;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import rbasamoyai.createbigcannons.index.CBCBlockEntities;
import rbasamoyai.createbigcannons.index.CBCDataComponents;
import rbasamoyai.createbigcannons.index.CBCEntityTypes;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

import java.util.List;

/**
 * Builds a fluid shell projectile from a held item stack or from the block infos of a loaded
 * cannon, copying the fuze, the tracer and the stored fluid onto it; the list form reads the fluid
 * only from the first block's NBT under FluidContent, so an empty list or missing NBT leaves the
 * projectile's empty default fluid.
 */
public class FluidShellBlock extends ProjectileBlock implements IBE<AbstractFluidShellBlockEntity> {
    public FluidShellBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<AbstractFluidShellBlockEntity> getBlockEntityClass() {
        return AbstractFluidShellBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AbstractFluidShellBlockEntity> getBlockEntityType() {
        return CBCBlockEntities.FLUID_SHELL.get();
    }

    public EntityType<? extends FluidShellProjectile> getAssociatedEntityType() {
        return CBCEntityTypes.FLUID_SHELL.get();
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, ItemStack stack) {
        FluidShellProjectile projectile = getAssociatedEntityType().create(level);
        projectile.setFuze(getFuzeFromItemStack(stack));
        projectile.setTracer(getTracerFromItemStack(stack));
        projectile.setFluidStack(EndFluidStack.readTag(
                stack.getOrDefault(CBCDataComponents.FLUID_CONTENT, CustomData.EMPTY).copyTag(), level.registryAccess()));
        return projectile;
    }

    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureBlockInfo> blocks) {
        FluidShellProjectile projectile = getAssociatedEntityType().create(level);
        projectile.setFuze(getFuzeFromBlocks(blocks, level.registryAccess()));
        projectile.setTracer(getTracerFromBlocks(blocks, level.registryAccess()));
        if (!blocks.isEmpty() && blocks.get(0).nbt() != null)
            projectile.setFluidStack(EndFluidStack.readTag(blocks.get(0).nbt().getCompound("FluidContent"),
                    level.registryAccess()));
        return projectile;
    }
}
