package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Transfers between a vessel and a held container: mixed potion buckets, flasks,
 * utility fluid buckets and bottles, empty buckets, vials and bottles.
 */
public final class VesselFilling {

    private VesselFilling() {
    }

    /** Moves fluid between {@code vessel} and {@code source}, in whichever direction the
     *  source calls for.  Returns whether anything happened. */
    public static boolean fill(ItemStack vessel, ItemStack source, Player player) {
        boolean creative = player.getAbilities().instabuild;
        // Every branch below is limited by this capacity.
        int capacity = MixingFlaskItem.capacityOf(vessel);

        if (source.getItem() instanceof MixedPotionBucketItem) {
            if (creative) {
                // Creative mode copies the bucket's custom data into a full vessel and never
                // drains the bucket.
                MixingFlaskItem.setContents(vessel, NeoForgeFluidStackAdapter.mixedPotionStack(capacity,
                        source.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                                .copyTag()));
                return true;
            }
            return MixingFlaskItem.drainBucketInto(vessel, source, player);
        }
        if (source.getItem() instanceof MixingFlaskItem) {
            FluidStack inFlask = MixingFlaskItem.contents(source);
            if (!inFlask.isEmpty()) {
                // Draining the flask comes first. Only if nothing pours does the flask try to draw
                // from the vessel.
                if (creative && inFlask.getAmount() >= capacity) {
                    // Creative fills the vessel straight from a flask that holds enough.
                    MixingFlaskItem.setContents(vessel, inFlask.copyWithAmount(capacity));
                    return true;
                }
                if (MixingFlaskItem.pourFlaskInto(source, vessel, player))
                    return true;
            }
            return MixingFlaskItem.drawIntoFlask(vessel, source, player);
        }
        UtilityAmmo plain = UtilityAmmo.inBucket(source);
        if (plain != null) {
            // A bucket replaces the contents, capped at the vessel's capacity.
            PotionBacktankItem.setFluid(vessel, new FluidStack(plain.fluid(),
                    Math.min(UtilityAmmo.BUCKET_MB, capacity)));
            if (!creative) {
                source.shrink(1);
                // The empty bucket goes back only outside creative, after one filled bucket is
                // used up.
                handBack(player, new ItemStack(Items.BUCKET));
            }
            return true;
        }
        UtilityAmmo bottled = UtilityAmmo.inBottle(source);
        if (bottled != null) {
            FluidStack held = PotionBacktankItem.fluidOf(vessel);
            if (!held.isEmpty() && UtilityAmmo.of(held) != bottled)
                return false; // fluids never mix
            int already = held.isEmpty() ? 0 : held.getAmount();
            // Each bottle adds 250 mB, capped at capacity. With 900 in a 1000 vessel that gives
            // 1000; a full vessel stays the same and is refused.
            int amount = Math.min(capacity, already + 250);
            if (amount <= already)
                return false; // already full
            PotionBacktankItem.setFluid(vessel, new FluidStack(bottled.fluid(), amount));
            if (!creative) {
                source.shrink(1);
                handBack(player, new ItemStack(Items.GLASS_BOTTLE));
            }
            player.playSound(SoundEvents.BOTTLE_EMPTY, 0.8f, 1.0f);
            return true;
        }
        // Empty containers draw out of the vessel.
        if (source.is(Items.BUCKET))
            return MixingFlaskItem.drawBucketOut(vessel, source, player);
        // Vials trade only with a flask; other vessels fall through to the bottle handling.
        if (vessel.getItem() instanceof MixingFlaskItem) {
            // A flask trades with vials: empty vials draw out, potion vials pour in.
            if (source.is(ModItems.VIAL.get()))
                return MixingFlaskItem.drawVialOut(vessel, source, player);
            if (source.is(ModItems.POTION_VIAL.get()))
                return MixingFlaskItem.drainVialInto(vessel, source, player);
        }
        if (source.is(Items.GLASS_BOTTLE))
            return MixingFlaskItem.drawBottleOut(vessel, source, player);
        // Anything not matched above is passed on as a possible filled bottle, and that call
        // decides the result.
        return MixingFlaskItem.drainBottleInto(vessel, source, player);
    }

    /** Hands back a replacement stack: into the inventory if it fits, else on the ground. */
    static void handBack(Player player, ItemStack stack) {
        // An empty stack is skipped. If it doesn't fit in the inventory, it is dropped on the
        // ground instead.
        if (!stack.isEmpty() && !player.getInventory().add(stack))
            player.drop(stack, false);
    }
}
