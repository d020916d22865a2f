/*
 * Registers the /magicslime command tree for sources with permission level 2. The base and magma
 * branches share one argument chain that ends in spawn, which checks the player, the variant name,
 * the effect id and the imbue entries in turn. Each failed check sends a failure message and
 * returns 0. The count and purge commands scan every loaded server level for live slimes that
 * carry magic state. The hungry command hands a 32-block radius to SlimeHusbandry. Each command
 * returns its count, or 1 or 0, as the result.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Testing/admin commands for the magic-slime system, op-level 2.
 *
 * <ul>
 *   <li>{@code /magicslime base <shiny> <effect>} — spawn a magic slime with that
 *       shiny and a single-effect imbue.</li>
 *   <li>{@code /magicslime magma <shiny> <effect>} — the same for a magic magma cube.</li>
 *   <li>{@code /magicslime count} — live magic-slime population across all levels.</li>
 *   <li>{@code /magicslime purge} — discard every magic slime (never splits, never drops).</li>
 *   <li>{@code /magicslime hungry} — make magic slimes within 32 blocks hungry.</li>
 * </ul>
 */
public final class MagicSlimeCommands {
    private MagicSlimeCommands() {}

    /**
     * Lowercased enum names are used for tab completion, matching the uppercase conversion done
     * when spawn parses the argument.
     */
    private static final List<String> SHINY_NAMES = Arrays.stream(ShinyVariant.values())
            .map(v -> v.name().toLowerCase(Locale.ROOT)).toList();

    public static void register(RegisterCommandsEvent event) {
        // Every subcommand inherits the permission check on the root literal.
        event.getDispatcher().register(Commands.literal("magicslime")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("base").then(shinyEffectNodes(false)))
                .then(Commands.literal("magma").then(shinyEffectNodes(true)))
                .then(Commands.literal("count").executes(ctx -> count(ctx.getSource())))
                .then(Commands.literal("purge").executes(ctx -> purge(ctx.getSource())))
                .then(Commands.literal("hungry").executes(ctx -> hungry(ctx.getSource()))));
    }

    private static int hungry(CommandSourceStack source) {
        if (!(source.getLevel() instanceof ServerLevel level)) return 0;
        // Counts hungry slimes around the command source's position within 32 blocks. The number
        // is both reported and returned as the command result.
        final int opened = SlimeHusbandry.openHunger(level, source.getPosition(), 32.0);
        source.sendSuccess(() -> Component.literal(opened + " magic slime(s) are now hungry."), true);
        return opened;
    }

    private static int count(CommandSourceStack source) {
        int total = 0;
        // Only entities loaded in each level are seen by this scan.
        for (ServerLevel level : source.getServer().getAllLevels()) {
            total += level.getEntities(
                    EntityTypeTest.forClass(Slime.class),
                    s -> s instanceof MagicSlimeAccess && s.isAlive()).size();
        }
        // The total is copied into a final local so the message lambda can capture it.
        final int shown = total;
        // Passing false keeps the count from being broadcast to other operators, unlike the hungry
        // and purge messages.
        source.sendSuccess(() -> Component.literal(shown + " magic slime(s) across all dimensions."), false);
        return total;
    }

    private static int purge(CommandSourceStack source) {
        int removed = 0;
        for (ServerLevel level : source.getServer().getAllLevels()) {
            // The matches are collected into a list before any discard, so the level is not
            // changed while it is being scanned.
            List<Slime> magic = level.getEntities(
                    EntityTypeTest.forClass(Slime.class),
                    s -> s instanceof MagicSlimeAccess && s.isAlive());
            for (Slime s : magic) {
                // discard removes the entity without a death, so death events, including the
                // abilities in onDeath, and drops do not happen.
                s.discard(); // never split — a purge must not multiply the population
                removed++;
            }
        }
        final int shown = removed;
        source.sendSuccess(() -> Component.literal("Purged " + shown + " magic slime(s) (no split)."), true);
        return removed;
    }

    private static RequiredArgumentBuilder<CommandSourceStack, String> shinyEffectNodes(boolean magma) {
        // word() accepts a single unquoted token for the variant name.
        return Commands.argument("shiny", StringArgumentType.word())
                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(SHINY_NAMES, b))
                .then(Commands.argument("effect", ResourceLocationArgument.id())
                        .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(
                                BuiltInRegistries.MOB_EFFECT.keySet(), b))
                        .executes(ctx -> spawn(ctx.getSource(), magma,
                                StringArgumentType.getString(ctx, "shiny"),
                                ResourceLocationArgument.getId(ctx, "effect"))));
    }

    private static int spawn(CommandSourceStack source, boolean magma, String shinyName, ResourceLocation effectId) {
        ServerPlayer player;
        try {
            // A source that is not a player, such as the console, cannot spawn, because the slime
            // is placed at the player's position.
            player = source.getPlayerOrException();
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Run this as a player."));
            return 0;
        }
        ServerLevel level = player.serverLevel();

        ShinyVariant shiny;
        try {
            // Matching ignores case, so "Cosmic" resolves to COSMIC. An unknown name throws, which
            // the catch turns into a failure message.
            shiny = ShinyVariant.valueOf(shinyName.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            source.sendFailure(Component.literal("Unknown shiny variant: " + shinyName
                    + " (use none/albino/glyphic/glowing/inverted/cosmic/prismatic/charged)"));
            return 0;
        }

        // Looks the id up as a registry key. An unregistered id gives an empty Optional, which
        // becomes null.
        var effect = BuiltInRegistries.MOB_EFFECT
                .getHolder(ResourceKey.create(Registries.MOB_EFFECT, effectId))
                .map(h -> (Holder<MobEffect>) h)
                .orElse(null);
        if (effect == null) {
            source.sendFailure(Component.literal("Unknown effect: " + effectId));
            return 0;
        }

        List<MixedPotionComposition.Entry> entries =
                SlimeImbue.singleEffectEntries(effect, 0);
        // An empty entry list is reported as an effect that cannot be imbued.
        if (entries.isEmpty()) {
            source.sendFailure(Component.literal("That effect can't be imbued: " + effectId));
            return 0;
        }

        // 250 mb imbue, generation 4
        Slime baby = SlimeImbue.spawnImbuedMagic(level, player.getX(), player.getY(), player.getZ(),
                magma, entries, 250, SlimeImbue.singleEffectColor(effect, 0),
                BottleType.REGULAR, shiny, 0,
                4);
        if (baby == null) {
            source.sendFailure(Component.literal("Failed to spawn the magic slime."));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Spawned "
                + (magma ? "magic magma cube" : "magic slime")
                + " [" + shiny.name().toLowerCase(Locale.ROOT) + "] with " + effectId), true);
        // Returns 1 for the one slime spawned.
        return 1;
    }

}
