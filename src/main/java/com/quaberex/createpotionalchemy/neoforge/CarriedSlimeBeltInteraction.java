/*
 * Handles a right-click on a Create belt or depot that holds a carried baby slime item, when the
 * player's hand is empty or holds a bucket. The server either fills the bucket with the slime's
 * data or spawns the slime beside a belt or above a depot, then removes the item from the block.
 * Both sides then swing the hand and cancel the event. Any exception ends the handling, leaving
 * the click uncancelled.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.logistics.depot.DepotBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-click a belt or depot holding a carried baby slime item, with an empty hand or a
 * bucket, to take it off: a bucket catches it as a slime bucket, an empty hand releases the
 * slime into the world.
 */
public final class CarriedSlimeBeltInteraction {
    private CarriedSlimeBeltInteraction() {}

    /**
     * Event entry point. On a belt the slime is released beside the belt; on a depot it is
     * released one block above.
     */
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        // Any other held item returns early, so ordinary item use on belts and depots is not
        // intercepted.
        if (!held.isEmpty() && !held.is(Items.BUCKET)) return;
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        try {
            if (level.getBlockState(pos).getBlock() instanceof BeltBlock
                    && level.getBlockEntity(pos) instanceof BeltBlockEntity belt) {

                // A multi-block belt keeps its items in the controller's inventory; belt.index is
                // this segment's offset along it, which selects the stack over the clicked block.
                BeltBlockEntity controller = belt.getControllerBE();
                BeltInventory inventory = controller == null ? null : controller.getInventory();
                TransportedItemStack transported = inventory == null ? null : inventory.getStackAtOffset(belt.index);
                if (transported == null || !transported.stack.is(ModItems.CARRIED_BABY_SLIME.get())) return;
                // Only the server changes the item, but the client still reaches finish so the
                // swing and cancellation match on both sides.
                if (level instanceof ServerLevel server) {
                    // The release spot is the centre of the neighbouring block clockwise from the
                    // belt's movement; for a belt moving north the escape side is east, so x gains
                    // 1. A non-horizontal direction adds no offset.
                    Direction escape = belt.getMovementFacing().getClockWise();
                    boolean horizontal = escape.getAxis().isHorizontal();
                    act(server, event, transported.stack,
                            pos.getX() + 0.5 + (horizontal ? escape.getStepX() : 0),
                            pos.getY() + 0.1,
                            pos.getZ() + 0.5 + (horizontal ? escape.getStepZ() : 0));
                    // Clearing the transported stack takes the item off the belt; setChanged and
                    // sendData on the controller save the change and push it to clients.
                    transported.stack = ItemStack.EMPTY;
                    controller.setChanged();
                    controller.sendData();
                }
                finish(event);
                return;
            }
            // Not a belt: look for a depot behaviour at the clicked block instead.
            DepotBehaviour depot = BlockEntityBehaviour.get(level, pos, DepotBehaviour.TYPE);
            if (depot != null && depot.getHeldItemStack().is(ModItems.CARRIED_BABY_SLIME.get())) {
                if (level instanceof ServerLevel server) {
                    // On a depot the slime appears at the centre of the block above it.
                    act(server, event, depot.getHeldItemStack(), pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
                    // The held item is removed only after act has read its data.
                    depot.removeHeldItem();
                }
                finish(event);
            }
        } catch (Throwable ignored) {
            // leave the click to vanilla handling
        }
    }

    /**
     * Carries out the removal with the click's hand: a bucket becomes a slime bucket and nothing
     * spawns, while an empty hand spawns the slime at the given spot.
     */
    private static void act(ServerLevel server, PlayerInteractEvent.RightClickBlock event,
                            ItemStack carried, double x, double y, double z) {
        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        ItemStack held = event.getItemStack();
        if (held.is(Items.BUCKET)) {
            CarriedSlimeData data = carried.get(ModDataComponents.CARRIED_SLIME.get());
            // Without data the bucket is the regular slime kind and carries no component.
            boolean magma = data != null && data.magma();
            ItemStack bucket = new ItemStack(magma ? ModItems.MAGIC_MAGMA_SLIME_BUCKET.get()
                    : ModItems.MAGIC_SLIME_BUCKET.get());
            if (data != null) bucket.set(ModDataComponents.CARRIED_SLIME.get(), data);
            // swap the empty bucket for the filled one, keeping any remaining empty buckets
            player.setItemInHand(hand, ItemUtils.createFilledResult(held, player, bucket));
        } else {
            // A stack lacking the data component spawns a random baby through spawnFromItem.
            CarriedBabySlime.spawnFromItem(server, x, y, z, carried);
        }
    }

    /**
     * Cancelling stops vanilla block use from also running; sidedSuccess reports success on the
     * client and consume on the server.
     */
    private static void finish(PlayerInteractEvent.RightClickBlock event) {
        event.getEntity().swing(event.getHand());
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(event.getLevel().isClientSide));
    }
}
