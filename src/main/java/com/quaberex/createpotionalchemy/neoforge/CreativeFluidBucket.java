/*
 * Handles creative-mode right clicks on fluid-handling blocks so buckets work with the addon's
 * fluids, whose payload lives in data components. onRightClickBlock lets through only creative
 * players on the server and finds the block's fluid handler. It then hands off to fillBucket for
 * an empty bucket, or to pourBucket for a filled bucket of an addon fluid. Both paths copy
 * CUSTOM_DATA and POTION_CONTENTS between bucket and fluid so the mixed-potion payload survives
 * the transfer, and both cancel the event only when they actually acted.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Creative-mode bucket use for the addon's fluids on blocks with a fluid handler: an empty bucket
 * fills from our fluid tanks, and one of our filled buckets pours its contents back in.
 * Non-creative players are untouched.
 */
public final class CreativeFluidBucket {

    private CreativeFluidBucket() {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = event.getLevel();
        // Client-side clicks are ignored so the transfer happens once, on the server; non-creative
        // players fall through to normal bucket handling.
        if (!player.isCreative() || level.isClientSide) {
            return;
        }

        // The handler is first looked up for the clicked face; blocks that expose one only without
        // a side are found by the second, side-less lookup.
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, event.getPos(),
                event.getFace());
        if (handler == null) {
            handler = level.getCapability(Capabilities.FluidHandler.BLOCK, event.getPos(), null);
        }
        if (handler == null) {
            return;
        }

        ItemStack held = event.getItemStack();
        // Only the plain empty bucket fills; a filled bucket qualifies for pouring only when its
        // fluid belongs to the addon, so vanilla and other mods' buckets keep their usual
        // behaviour.
        if (held.is(Items.BUCKET)) {
            fillBucket(event, player, level, handler);
        } else if (held.getItem() instanceof BucketItem bucket && ours(bucket.content)) {
            pourBucket(event, player, level, handler, held, bucket.content);
        }
    }

    /** Replaces the held bucket with a filled one of the first of our fluids found; the tank is not drained. */
    private static void fillBucket(PlayerInteractEvent.RightClickBlock event, Player player, Level level,
                                   IFluidHandler handler) {
        // Tanks are scanned in index order, and the first addon fluid that has a bucket item wins;
        // empty or foreign tanks are skipped.
        for (int i = 0; i < handler.getTanks(); i++) {
            FluidStack contained = handler.getFluidInTank(i);
            if (contained.isEmpty() || !ours(contained.getFluid())) {
                continue;
            }
            Item bucket = contained.getFluid().getBucket();
            // A fluid whose bucket is AIR has no bucket item to hand out, so the scan moves on to
            // the next tank.
            if (bucket == Items.AIR) {
                continue;
            }

            ItemStack filled = new ItemStack(bucket);
            // The payload is copied before the stack is put in hand, so the held bucket carries
            // the tank's potion data from the moment it appears.
            copyPayload(contained, filled);
            player.setItemInHand(event.getHand(), filled);
            level.playSound(null, event.getPos(), SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 1f, 1f);
            cancel(event);
            return;
        }
    }

    /** Fills one bucket's worth, with the bucket's payload, into the handler; the held bucket is kept. */
    private static void pourBucket(PlayerInteractEvent.RightClickBlock event, Player player, Level level,
                                   IFluidHandler handler, ItemStack held, Fluid bucketFluid) {
        // Always one full bucket volume (1000 units), carrying the bucket's custom data and potion
        // contents so the tank receives the same mixed potion the bucket holds.
        FluidStack poured = new FluidStack(bucketFluid, FluidType.BUCKET_VOLUME);
        CustomData payload = held.get(DataComponents.CUSTOM_DATA);
        if (payload != null) {
            poured.set(DataComponents.CUSTOM_DATA, payload);
        }
        PotionContents brew = held.get(DataComponents.POTION_CONTENTS);
        if (brew != null) {
            poured.set(DataComponents.POTION_CONTENTS, brew);
        }
        // The simulated fill checks acceptance first; if the handler takes nothing, the method
        // returns without sound or cancel and the click proceeds as usual. A handler that accepts
        // only part of the bucket still receives that part on EXECUTE.
        if (handler.fill(poured, IFluidHandler.FluidAction.SIMULATE) <= 0) {
            return;
        }
        handler.fill(poured, IFluidHandler.FluidAction.EXECUTE);

        level.playSound(null, event.getPos(), SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 1f, 1f);
        cancel(event);
    }

    private static void copyPayload(FluidStack from, ItemStack onto) {
        CustomData custom = from.get(DataComponents.CUSTOM_DATA);
        if (custom != null) {
            onto.set(DataComponents.CUSTOM_DATA, custom);
        }
        PotionContents brew = from.get(DataComponents.POTION_CONTENTS);
        if (brew != null) {
            onto.set(DataComponents.POTION_CONTENTS, brew);
        }
    }

    /**
     * Cancelling with a SUCCESS result keeps the block's own use and the bucket item's default
     * behaviour from running after this handler.
     */
    private static void cancel(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Ownership is decided by the fluid's registry namespace alone, so every fluid registered
     * under "create_potioneering" counts.
     */
    private static boolean ours(Fluid fluid) {
        return BuiltInRegistries.FLUID.getKey(fluid).getNamespace().equals("create_potioneering");
    }
}
