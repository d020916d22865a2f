package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.behaviour.DirectBeltInputBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * The carry system: a size-1 baby slime is packed into a {@link ModItems#CARRIED_BABY_SLIME}
 * item that can be carried, placed back into the world, and moved along belts like any item.
 */
public final class CarriedBabySlime {
    private CarriedBabySlime() {}

    /** Ticks a dropped carried-slime item waits on a belt before releasing its slime. */
    private static final int BELT_GRACE_TICKS = 20;

    /** Snapshot a baby slime into portable data. */
    public static CarriedSlimeData dataOf(Slime slime) {
        // Only a MagmaCube instance is recorded as magma; every other slime is restored as the
        // plain magic slime type.
        boolean magma = slime instanceof MagmaCube;
        // Slimes without MagicSlimeAccess carry color 0, shiny ordinal 0 and generation 0, so they
        // come back with those defaults.
        int color = slime instanceof MagicSlimeAccess access ? access.colorArgb() : 0;
        int shiny = slime instanceof MagicSlimeAccess access ? access.shiny().ordinal() : 0;
        int gen = slime instanceof MagicSlimeAccess access ? access.generation() : 0;
        CompoundTag imbue = SlimeImbue.imbueRoot(slime);
        return new CarriedSlimeData(magma, slime.getSize(), color, shiny, gen, imbue);
    }

    /** A carriable item for this baby slime (about to be discarded by the caller). */
    public static ItemStack toItem(Slime slime) {
        ItemStack stack = new ItemStack(ModItems.CARRIED_BABY_SLIME.get());
        stack.set(ModDataComponents.CARRIED_SLIME.get(), dataOf(slime));
        return stack;
    }

    /**
     * Release the carried baby back into the world. Without the data component a random baby
     * is spawned instead.
     */
    public static Slime spawnFromItem(ServerLevel level, double x, double y, double z, ItemStack stack) {
        CarriedSlimeData data = stack.get(ModDataComponents.CARRIED_SLIME.get());
        if (data == null) {
            // A bare carried-baby stack with no data component: spawn a random baby rather
            // than leaving the item stranded.
            Slime baby = SlimeImbue.spawnRandomBaby(level, x, y, z, false);
            if (baby != null) SlimeHusbandry.openHungerNow(baby);
            return baby;
        }
        return spawnFromData(level, x, y, z, data);
    }

    public static Slime spawnFromData(ServerLevel level, double x, double y, double z, CarriedSlimeData data) {
        // The entity type is picked only from the magma flag, so a carried vanilla slime is always
        // restored as a magic slime.
        EntityType<? extends Slime> type = data.magma() ? ModEntities.MAGIC_MAGMA_SLIME.get() : ModEntities.MAGIC_SLIME.get();
        Slime slime = type.create(level);
        // Creation can fail and yield null; callers treat null as "nothing spawned" and keep the
        // item.
        if (slime == null) return null;
        slime.moveTo(x, y, z, level.random.nextFloat() * 360.0F, 0.0F);
        // Sizes of 0 or below are raised to 1, so data with a bad size still yields a valid slime.
        slime.setSize(Math.max(1, data.size()), true);
        // Restored slimes never despawn, matching an item that was kept on purpose.
        slime.setPersistenceRequired();
        SlimeImbue.restoreImbue(slime, data.imbue());
        if (slime instanceof MagicSlimeAccess access) {
            access.setColorArgb(data.color());
            access.setShiny(ShinyVariant.byId(data.shiny()));
            access.setGeneration(data.generation());
        }
        level.addFreshEntity(slime);
        return slime;
    }

    /**
     * Slime tick hook: a size-1 magic slime standing on a belt block is turned into its carried
     * item, which is inserted onto the belt or dropped in place when the belt refuses it.
     */
    public static void onSlimeTick(EntityTickEvent.Post event) {
        // Only magic slimes are packed; vanilla slimes on belts are left alone.
        if (!(event.getEntity() instanceof Slime slime) || !(slime instanceof MagicSlimeAccess)) return;
        if (!(slime.level() instanceof ServerLevel level) || !slime.isAlive()) return;
        // Riding or ridden slimes are skipped so packing never breaks a mount.
        if (slime.getSize() != 1 || slime.isPassenger() || slime.isVehicle()) return;
        // The modulo spreads the belt check to one tick in five; a slime only has to stand still
        // for up to 4 ticks before it is caught.
        if (slime.tickCount % 5 != 0) return; // only check every 5 ticks
        BlockPos under = slime.blockPosition().below();
        if (!isBelt(level, under)) return;
        ItemStack stack = toItem(slime);
        // Insert straight onto the belt; a refused insertion falls through to an ordinary drop.
        if (!insertOntoBelt(level, under, stack)) {
            // The drop sits 0.1 above the slime's feet with no motion so it stays on the belt
            // block rather than bouncing off.
            ItemEntity drop = new ItemEntity(level, slime.getX(), slime.getY() + 0.1, slime.getZ(), stack);
            drop.setDeltaMovement(0, 0, 0);
            // The pickup delay of 10 ticks keeps a nearby player from grabbing it the instant it
            // appears.
            drop.setPickUpDelay(10);
            level.addFreshEntity(drop);
        }
        // The slime is discarded in both branches, so once the stack is built it lives only as the
        // belt item or the drop.
        slime.discard();
    }

    /** Inserts the stack onto the belt from above through Create's direct belt input. */
    private static boolean insertOntoBelt(ServerLevel level, BlockPos under, ItemStack stack) {
        try {
            var input = BlockEntityBehaviour.get(level, under, DirectBeltInputBehaviour.TYPE);
            if (input == null || !input.canInsertFromSide(Direction.UP)) return false;
            // A copy is passed so the original stack stays whole if insertion is refused; only a
            // fully accepted stack (empty remainder) counts as success.
            return input.handleInsertion(stack.copy(), Direction.UP, false).isEmpty();
        } catch (Throwable t) {
            return false; // the caller falls back to dropping the item
        }
    }

    /**
     * Item tick hook: a dropped carried baby slime item releases its slime, first waiting a
     * short grace period while it sits on a belt; the item is discarded once the slime spawned.
     */
    public static void onItemTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof ItemEntity item) || !(item.level() instanceof ServerLevel level)) return;
        if (!item.isAlive() || !item.getItem().is(ModItems.CARRIED_BABY_SLIME.get())) return;
        BlockPos under = item.blockPosition().below();
        // The 20-tick grace only applies while the item is above a belt; off a belt it releases on
        // its first tick.
        if (isBelt(level, under) && item.tickCount < BELT_GRACE_TICKS) return;
        // If spawning fails the item stays and is retried on the next tick.
        if (spawnFromItem(level, item.getX(), item.getY(), item.getZ(), item.getItem()) != null) {
            item.discard();
        }
    }

    public static boolean isBelt(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof BeltBlock;
    }
}
