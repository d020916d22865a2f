/*
 * Handles right-clicking a magic slime with a gel treat that has no gel data, on the server. It
 * copies one treat, gives the copy the slime's gel mixture and places it in the hand or inventory,
 * or drops it. It then cancels the event with SUCCESS, so the click is not handled any further.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Using a gel treat (condensed gel, chocolate gel bar or cake) without gel
 * data on a magic slime gives one treat the slime's gel data.
 */
public final class GelSlimeInteraction {
    private GelSlimeInteraction() {}

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide) return;
        ItemStack held = event.getItemStack();
        // A treat that already has gel data is left alone, so a treat is not imbued twice.
        if (held.isEmpty() || held.has(ModDataComponents.GEL_DATA.get())) return;
        if (!isGelTreat(held)) return;
        // The target must be a Slime and also implement MagicSlimeAccess.
        if (!(event.getTarget() instanceof Slime slime) || !(slime instanceof MagicSlimeAccess)) return;
        GelData mixture = SlimeImbue.gelDataOf(slime);
        // A slime with an empty mixture gives nothing, and the held stack is not changed.
        if (mixture.entries().isEmpty()) return;

        Player player = event.getEntity();
        InteractionHand hand = event.getHand();
        // One item is imbued per interaction.
        ItemStack remainder = held.copyWithCount(1);
        remainder.set(ModDataComponents.GEL_DATA.get(), mixture);
        held.shrink(1);
        // If that was the last treat, the imbued one takes its place in the same hand; otherwise
        // it goes to the inventory or is dropped when the inventory is full.
        if (held.isEmpty()) {
            player.setItemInHand(hand, remainder);
        } else if (!player.getInventory().add(remainder)) {
            player.drop(remainder, false);
        }
        player.swing(hand);
        // Cancelling with SUCCESS ends the interaction with this result, so the slime's own
        // handling does not run.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    private static boolean isGelTreat(ItemStack stack) {
        return stack.is(ModItems.CONDENSED_GEL.get())
                || stack.is(ModItems.CHOCOLATE_GEL_BAR.get())
                || stack.is(ModItems.CHOCOLATE_GEL_CAKE.get());
    }
}
