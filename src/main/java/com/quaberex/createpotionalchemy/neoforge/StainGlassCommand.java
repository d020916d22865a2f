/*
 * Registers an operator-only `/stainglass <color>` command that tints the glass container in the
 * player's main hand. The command first checks the held stack against a fixed list of bottles,
 * vials, flasks and potions. It then removes the tint for "clear", or turns a dye name or hex code
 * into a 24-bit RGB value and stores it through StainedGlass.stain. A vanilla glass bottle is
 * swapped for the mod's potion bottle variant before any colour is applied. Each path returns 1 on
 * success and 0 on a reported failure, as Brigadier expects.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "create_potioneering")
public final class StainGlassCommand {

    private StainGlassCommand() {}

    /**
     * Offers every dye name plus "clear" as suggestions; hex codes are not suggested, but any
     * typed word is still passed on to stain.
     */
    private static final SuggestionProvider<CommandSourceStack> COLOURS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(
                    Stream.concat(
                            Arrays.stream(DyeColor.values()).map(c -> c.getName()),
                            Stream.of("clear")),
                    builder);

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The argument is a single unquoted word, and hasPermission(2) hides the command from
        // sources below operator level 2.
        event.getDispatcher().register(
                Commands.literal("stainglass")
                        .requires(s -> s.hasPermission(2))
                        .then(Commands.argument("color", StringArgumentType.word())
                                .suggests(COLOURS)
                                .executes(ctx -> stain(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "color")))));
    }

    /**
     * MixingFlaskItem is matched by class with instanceof, so any subclass of it also counts as
     * stainable; every other entry must be exactly that item.
     */
    private static boolean stainable(ItemStack stack) {
        return stack.is(Items.GLASS_BOTTLE)
                || stack.is(ModItems.POTION_BOTTLE_VARIANT.get())
                || stack.is(ModItems.VIAL.get())
                || stack.is(ModItems.POTION_VIAL.get())
                || stack.getItem() instanceof MixingFlaskItem
                || stack.is(Items.POTION)
                || stack.is(Items.SPLASH_POTION)
                || stack.is(Items.LINGERING_POTION)
                || stack.is(ModItems.GAS_POTION.get())
                || stack.is(ModItems.OIL_POTION.get());
    }

    /**
     * getPlayerOrException throws CommandSyntaxException when the source is not a player, for
     * example the server console.
     */
    private static int stain(CommandSourceStack source, String colourName)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty() || !stainable(held)) {
            source.sendFailure(Component.literal(
                    "Hold a bottle, vial or flask to stain."));
            return 0;
        }

        // "clear" is matched ignoring case and is handled before the bottle swap, so clearing a
        // vanilla glass bottle leaves it vanilla.
        if (colourName.equalsIgnoreCase("clear")) {
            StainedGlass.stain(held, null);
            source.sendSuccess(() -> Component.literal("Washed the glass plain."), false);
            return 1;
        }

        // The replacement keeps the stack size, and held is reassigned so the tint below lands on
        // the stack now in the player's hand rather than the discarded one.
        if (held.is(Items.GLASS_BOTTLE)) {
            ItemStack plain = new ItemStack(ModItems.POTION_BOTTLE_VARIANT.get(), held.getCount());
            player.setItemInHand(InteractionHand.MAIN_HAND, plain);
            held = plain;
        }

        Integer tint;
        // Dye names are lowercased first, so "RED" finds red; a null default means an unknown name
        // falls through to hex parsing.
        DyeColor dye = DyeColor.byName(colourName.toLowerCase(Locale.ROOT), null);
        if (dye != null) {
            // The mask keeps only the low 24 bits, dropping any alpha byte from the dye's diffuse
            // colour.
            tint = dye.getTextureDiffuseColor() & 0xFFFFFF;
        } else {
            try {
                // Every "#" is stripped before parsing base 16, so "ff8000" gives 0xFF8000 and
                // "1ff8000" is masked down to 0xFF8000 as well.
                tint = Integer.parseInt(colourName.replace("#", ""), 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                source.sendFailure(Component.literal(
                        "No dye called \"" + colourName + "\". Use a dye name, a hex code, or clear."));
                return 0;
            }
        }
        StainedGlass.stain(held, tint);
        // Unboxed copy for the lambda to capture; %06X then prints 0xFF8000 as "#FF8000".
        int shown = tint;
        // The false argument keeps the message from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(
                String.format("Stained the glass #%06X.", shown)), false);
        return 1;
    }
}
