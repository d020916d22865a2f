/*
 * Registers two argument-less commands that share one handler, chosen by a boolean flag. The
 * handler needs a player source: from the console, getPlayerOrException throws
 * CommandSyntaxException, which Brigadier reports as a command failure.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Dev commands for the codex: {@code /unlockallpotions} (fill the grid) and
 * {@code /wipepotionprogress} (reset to just the vanilla-known state).
 * Both require permission level 2.
 */
public final class PotionDiscoveryCommands {

    private PotionDiscoveryCommands() {}

    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("unlockallpotions")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> run(ctx.getSource(), true)));

        event.getDispatcher().register(Commands.literal("wipepotionprogress")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> run(ctx.getSource(), false)));
    }

    /**
     * The unlock flag true unlocks everything, and false wipes progress.
     */
    private static int run(CommandSourceStack source, boolean unlock) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (unlock) {
            PotionDiscovery.unlockAll(player);
            source.sendSuccess(() -> Component.literal("Unlocked all potions in the codex."), false);
        } else {
            PotionDiscovery.wipe(player);
            source.sendSuccess(() -> Component.literal("Wiped your potion discovery progress."), false);
        }
        // Returns 1 as the success count. Passing false to sendSuccess keeps the message from
        // being broadcast to other operators.
        return 1;
    }
}
