// Stand-in for Create Big Cannons' DropMortarShellBlock: a mortar shell block; fired, it becomes a mortar shell projectile.
package rbasamoyai.createbigcannons.munitions.big_cannon.drop_mortar_shell;

import com.simibubi.create.foundation.block.IBE;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.ProjectileBlock;

public abstract class DropMortarShellBlock extends ProjectileBlock implements IBE<FuzedBlockEntity> {
    protected DropMortarShellBlock(Properties properties) {
        super(properties);
    }

    @Override
    public Class<FuzedBlockEntity> getBlockEntityClass() {
        return FuzedBlockEntity.class;
    }

    public abstract EntityType<? extends DropMortarShellProjectile> getAssociatedEntityType();

    public DropMortarShellProjectile getDropMortarProjectile(Level level, ItemStack stack) {
        DropMortarShellProjectile projectile = getAssociatedEntityType().create(level);
        projectile.setFuze(getFuzeFromItemStack(stack));
        projectile.setTracer(getTracerFromItemStack(stack));
        return projectile;
    }

    @Override
    public AbstractBigCannonProjectile getProjectile(Level level, ItemStack stack) {
        return getDropMortarProjectile(level, stack);
    }
}
