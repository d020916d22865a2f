/*
 * Registers a chat command, usable at permission level 2, that seals the mixed potion carried by
 * the player's main-hand item behind a named trigger. Every branch of the argument tree ends in
 * apply, which rejects non-player sources, resolves the trigger id, checks the requested On or
 * While form, then hands off to sealHeld. sealHeld tries the holder kinds in a fixed order (mixing
 * flask, mixed-potion bucket, mixed-potion bottle, then plain potion). Each path unwraps the mix
 * tag, runs it through TriggerBlockData.seal with the trigger settings and writes the wrapped
 * result back, and any path that finds no mix returns false, which apply reports as a failure.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * {@code /potiontrigger <trigger> [count] [on|while [bankSeconds]]} — seals the
 * mixed potion in the player's main-hand item behind a trigger.
 * {@code count} is passed to the seal in every form; in While form a bank
 * length in seconds is sealed as well (default one hour).
 * Requires permission level 2.
 */
public final class TriggerCommands {

    /** While bank in seconds when none is given. */
    private static final int DEFAULT_BANK_SECONDS = 3600;

    private TriggerCommands() {}

    public static void register(RegisterCommandsEvent event) {
        // Suggestions list the id of every PotionTrigger value, but the argument is a free word,
        // so an id outside that list still parses and is rejected later in apply.
        SuggestionProvider<CommandSourceStack> triggers =
                (ctx, builder) -> SharedSuggestionProvider.suggest(
                        Arrays.stream(PotionTrigger.values()).map(PotionTrigger::id), builder);

        // A bare trigger runs with count 1 in On form, and "on" after a count behaves like giving
        // the count alone. For example, "potiontrigger x 3 while" calls apply(ctx, 3, true, 3600),
        // while "potiontrigger x 3 while 60" seals a 60-second bank. The on and while literals are
        // only reachable after a count, which is limited to 1–64; bankSeconds is limited to
        // 1–86400.
        event.getDispatcher().register(
                Commands.literal("potiontrigger")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("trigger", StringArgumentType.word())
                                .suggests(triggers)
                                .executes(ctx -> apply(ctx, 1, false, DEFAULT_BANK_SECONDS))
                                // `<trigger> <count>`, optionally followed by `on` or `while [bankSeconds]`.
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                        .executes(ctx -> apply(ctx, count(ctx), false,
                                                DEFAULT_BANK_SECONDS))
                                        .then(Commands.literal("on")
                                                .executes(ctx -> apply(ctx, count(ctx), false,
                                                        DEFAULT_BANK_SECONDS)))
                                        .then(Commands.literal("while")
                                                .executes(ctx -> apply(ctx, count(ctx), true,
                                                        DEFAULT_BANK_SECONDS))
                                                .then(Commands.argument("bankSeconds",
                                                        IntegerArgumentType.integer(1, 86400))
                                                        .executes(ctx -> apply(ctx, count(ctx), true,
                                                                IntegerArgumentType.getInteger(
                                                                        ctx, "bankSeconds")))))))
        );
    }

    private static int count(CommandContext<CommandSourceStack> ctx) {
        // Valid only in branches beneath the count argument, because only those branches have
        // parsed it.
        return IntegerArgumentType.getInteger(ctx, "count");
    }

    /**
     * Returns 1 on success and 0 on every failure path, and each failure sends its own message to
     * the source.
     */
    private static int apply(CommandContext<CommandSourceStack> ctx,
                             int count, boolean whileMode, int bankSeconds) {
        // Console and command-block sources have no player entity, so they stop here.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.literal("Only a player holds a potion to seal"));
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "trigger");
        Optional<PotionTrigger> onTrigger = PotionTrigger.byId(id);
        if (onTrigger.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("Unknown trigger: " + id));
            return 0;
        }
        PotionTrigger trigger = onTrigger.get();
        // The trigger must support the requested form.
        if (whileMode ? !trigger.whileSupported() : !trigger.onSupported()) {
            ctx.getSource().sendFailure(Component.literal(
                    trigger.id() + " has no " + (whileMode ? "While" : "On") + " form"));
            return 0;
        }
        // On form carries no bank; only While form seals the bank length.
        int bank = whileMode ? bankSeconds : 0;
        // Only the main hand is read; an item in the off hand is never sealed.
        ItemStack held = player.getMainHandItem();
        if (!sealHeld(player, held, trigger, count, whileMode, bank)) {
            ctx.getSource().sendFailure(Component.literal(
                    "The held item carries no potion mix to seal"));
            return 0;
        }
        // For count 3 the message ends in " ×3", and for count 1 the suffix is left off. Passing
        // true also broadcasts the message to other operators.
        ctx.getSource().sendSuccess(
                () -> Component.literal("Sealed the held mix behind " + trigger.displayName(whileMode)
                        + (count > 1 ? " ×" + count : "")),
                true);
        return 1;
    }

    /** Seals whatever mixed potion the held item carries. True when there was a mix. */
    private static boolean sealHeld(ServerPlayer player, ItemStack held, PotionTrigger trigger,
                                    int count, boolean whileMode, int bankSeconds) {
        // An empty hand holds no mix, so the apply caller reports the failure.
        if (held.isEmpty()) return false;
        // Flask: rewrite the carried mix tag in place, the amount is kept.
        if (held.getItem() instanceof MixingFlaskItem) {
            FluidStack stored = MixingFlaskItem.contents(held);
            // The tag is read before the emptiness check, but it is only used once the flask is
            // known to hold a mixed potion.
            CompoundTag tag = NeoForgeFluidStackAdapter.customData(stored);
            if (stored.isEmpty() || !MixedPotionData.isMixedPotion(tag)) return false;
            CompoundTag sealed = TriggerBlockData.seal(MixedPotionData.unwrap(tag),
                    trigger, count, whileMode, bankSeconds);
            // The stored amount is reused, so only the mix tag changes and the fill level stays
            // the same.
            MixingFlaskItem.setContents(held, NeoForgeFluidStackAdapter
                    .mixedPotionStack(stored.getAmount(), MixedPotionData.wrap(sealed)));
            return true;
        }
        // Mixed-potion bucket: replace its custom data with the sealed mix.
        if (held.is(CompatFluidsNeoForge.mixedPotionBucket())) {
            CompoundTag payload = MixedPotionBucketHandler.payloadOf(held);
            // A null payload means the bucket carries no readable mix.
            if (payload == null) return false;
            CompoundTag sealed = TriggerBlockData.seal(MixedPotionData.unwrap(payload),
                    trigger, count, whileMode, bankSeconds);
            held.set(DataComponents.CUSTOM_DATA,
                    CustomData.of(MixedPotionData.wrap(sealed)));
            return true;
        }
        // Mixed-potion bottle: read the mix from a single-bottle copy, seal it, re-dress the bottle.
        if (MixedPotionBottleData.has(held)) {
            // Emptying works on a one-item copy, so reading out the fluid never alters the held
            // stack itself.
            ItemStack carried = held.copyWithCount(1);
            Optional<FluidStack> carrying = MixedPotionBottleEmptying.empty(carried, true)
                    .map(pair -> pair.getFirst());
            if (carrying.isEmpty()) return false;
            CompoundTag tag = NeoForgeFluidStackAdapter.customData(carrying.get());
            // The emptied fluid must still carry a mixed-potion tag; otherwise nothing is sealed.
            if (!MixedPotionData.isMixedPotion(tag)) return false;
            CompoundTag sealed = TriggerBlockData.seal(MixedPotionData.unwrap(tag),
                    trigger, count, whileMode, bankSeconds);
            // The bottle is rewritten with the amount that emptying reported, so a partly filled
            // bottle keeps its volume.
            TriggerBottles.sealBottle(held, MixedPotionData.wrap(sealed),
                    carrying.get().getAmount());
            return true;
        }
        // A plain potion in hand: convert 250 mB of it to a mix, seal it, then bottle it.
        Optional<FluidStack> fluid = CreatePotionFluidAccess.potionItemToMixedFluid(held, 250);
        // Every check in this path runs before held.shrink, so a failure here or below consumes no
        // potion.
        if (fluid.isEmpty()) return false;
        CompoundTag tag = NeoForgeFluidStackAdapter.customData(fluid.get());
        Optional<MixedPotionComposition> comp = MixedPotionData.readComposition(tag);
        // A converted fluid with no readable composition cannot be bottled, so the path stops.
        if (comp.isEmpty()) return false;
        BottleType bottleType = MixedPotionData.readBottleType(tag);
        GasType gas = MixedPotionData.readGasType(tag);
        // The bottle's look comes from the unsealed composition, bottle type and gas read from the
        // tag, with the 250 mB volume used for the conversion.
        Optional<ItemStack> bottled = MixedPotionBottling.bottle(bottleType, comp.get(), 250, gas);
        if (bottled.isEmpty()) return false;
        // Sealing still starts from the tag of the converted fluid, so the trigger settings attach
        // to the same mix that was bottled.
        CompoundTag sealed = TriggerBlockData.seal(MixedPotionData.unwrap(tag),
                trigger, count, whileMode, bankSeconds);
        ItemStack sealedBottle = bottled.get();
        TriggerBottles.sealBottle(sealedBottle, MixedPotionData.wrap(sealed), 250);
        // Consume one held potion for one sealed bottle.
        held.shrink(1);
        // When the stack held a single potion, the sealed bottle takes its slot. Otherwise the
        // bottle goes to the inventory, or is dropped at the player when the inventory cannot take
        // it.
        if (held.isEmpty()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, sealedBottle);
        } else if (!player.getInventory().add(sealedBottle)) {
            player.drop(sealedBottle, false);
        }
        return true;
    }
}
