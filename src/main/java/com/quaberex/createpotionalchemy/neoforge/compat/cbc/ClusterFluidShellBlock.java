/*
 * Fluid shell block whose block entity type and projectile entity type are supplied from outside,
 * letting one class back several cluster shell variants. The suppliers are stored and called only
 * when a type is needed, which breaks the cycle between block and block entity registration. Each
 * getProjectile overload creates a projectile of the supplied type, sets fuze and tracer, and
 * moves the stored fluid onto it: from the item's fluid content component when fired as an item,
 * or from the first block's saved tank data when fired from assembled blocks.
 */
package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import rbasamoyai.createbigcannons.index.CBCDataComponents;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.AbstractFluidShellBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellProjectile;

/**
 * {@link FluidShellBlock} pointed at supplied block entity and projectile types.
 */
public class ClusterFluidShellBlock extends FluidShellBlock {

    private final Supplier<BlockEntityType<? extends AbstractFluidShellBlockEntity>> blockEntityType;
    private final Supplier<EntityType<? extends FluidShellProjectile>> entityType;

    public ClusterFluidShellBlock(BlockBehaviour.Properties properties,
                                  Supplier<BlockEntityType<? extends AbstractFluidShellBlockEntity>> blockEntityType,
                                  Supplier<EntityType<? extends FluidShellProjectile>> entityType) {
        super(properties);
        this.blockEntityType = blockEntityType;
        this.entityType = entityType;
    }

    @Override
    public BlockEntityType<? extends AbstractFluidShellBlockEntity> getBlockEntityType() {
        // Resolved on every call, so the answer is whatever the registry holder behind the
        // supplier currently gives.
        return this.blockEntityType.get();
    }

    @Override
    public EntityType<? extends FluidShellProjectile> getAssociatedEntityType() {
        return this.entityType.get();
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, ItemStack stack) {
        FluidShellProjectile projectile = this.getAssociatedEntityType().create(level);
        projectile.setFuze(getFuzeFromItemStack(stack));
        projectile.setTracer(getTracerFromItemStack(stack));
        // Carry the item's stored fluid over to the projectile.
        CompoundTag fluidTag = stack.getOrDefault(CBCDataComponents.FLUID_CONTENT, CustomData.EMPTY).copyTag();
        // With CustomData.EMPTY as the default, an item lacking the fluid component still yields a
        // tag, an empty one, to decode; copyTag hands the decoder a copy so the item's own data is
        // left untouched.
        projectile.setFluidStack(EndFluidStack.readTag(fluidTag, level.registryAccess()));
        return projectile;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, List<StructureTemplate.StructureBlockInfo> blocks) {
        FluidShellProjectile projectile = this.getAssociatedEntityType().create(level);
        projectile.setFuze(getFuzeFromBlocks(blocks, level.registryAccess()));
        projectile.setTracer(getTracerFromBlocks(blocks, level.registryAccess()));
        // Only the first block's saved data is read, and only when there is a block and it has
        // data; otherwise setFluidStack is never called here.
        if (!blocks.isEmpty() && blocks.get(0).nbt() != null) {
            // The saved compound under FluidContent is loaded through a temporary FluidTank sized
            // to the fluid shell capacity, reusing the tank's own NBT format instead of parsing it
            // by hand.
            FluidTank fakeTank = new FluidTank(AbstractFluidShellBlockEntity.getFluidShellCapacity());
            fakeTank.readFromNBT(level.registryAccess(), blocks.get(0).nbt().getCompound("FluidContent"));
            FluidStack fluidStack = fakeTank.getFluid();
            // The NeoForge stack is converted into an EndFluidStack that keeps its fluid, amount
            // and component patch; an empty tank maps to EndFluidStack.EMPTY.
            projectile.setFluidStack(fluidStack.isEmpty() ? EndFluidStack.EMPTY
                    : new EndFluidStack(fluidStack.getFluid(), fluidStack.getAmount(),
                    fluidStack.getComponentsPatch()));
        }
        return projectile;
    }
}
