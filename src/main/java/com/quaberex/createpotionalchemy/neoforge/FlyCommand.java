/*
 * Registers a /fly command for permission level 2 with three forms: no argument flips the caller's
 * own flight permission, a boolean sets it for the caller, and a boolean followed by a player
 * selector sets it for the selected players. Every form ends in set, which updates each player's
 * abilities and reports the result to the source.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /fly}: toggles or sets the {@code mayfly} ability for players
 * outside creative and spectator mode. Requires permission level 2.
 */
public final class FlyCommand {

    private FlyCommand() {
    }

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("fly")
                .requires(source -> source.hasPermission(2))
                .executes(context -> toggle(context.getSource()))
                .then(Commands.argument("allowed", BoolArgumentType.bool())
                        .executes(context -> set(context.getSource(),
                                List.of(context.getSource().getPlayerOrException()),
                                BoolArgumentType.getBool(context, "allowed")))
                        .then(Commands.argument("players", EntityArgument.players())
                                .executes(context -> set(context.getSource(),
                                        EntityArgument.getPlayers(context, "players"),
                                        BoolArgumentType.getBool(context, "allowed"))))));
    }

    /**
     * Fails with a syntax exception when the source is not a player, such as the server console.
     */
    private static int toggle(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        return set(source, List.of(player), !player.getAbilities().mayfly);
    }

    private static int set(CommandSourceStack source, Collection<ServerPlayer> players, boolean allowed) {
        for (ServerPlayer player : players) {
            // creative and spectator players are left untouched
            if (player.isCreative() || player.isSpectator())
                continue;
            player.getAbilities().mayfly = allowed;
            // Clearing flying as well keeps a player who is in mid-air from staying airborne once
            // flight is disallowed.
            if (!allowed)
                player.getAbilities().flying = false; // stop any current flight
            // Sends the changed abilities to the player's client.
            player.onUpdateAbilities();
        }
        String state = allowed ? "on" : "off";
        // The message and return value count every player passed in, including creative and
        // spectator players that the loop skipped.
        if (players.size() == 1) {
            ServerPlayer only = players.iterator().next();
            // The true flag also broadcasts the feedback to other operators.
            source.sendSuccess(() -> Component.literal("Flight " + state + " for " + only.getGameProfile().getName()), true);
        } else {
            source.sendSuccess(() -> Component.literal("Flight " + state + " for " + players.size() + " players"), true);
        }
        return players.size();
    }
}
