/*
 * Registers an operator-only command that sets or clears the scale override on the Sable sublevel
 * a player is standing on. Both branches run through resolve, which finds the player's vehicle and
 * reports why it failed, and then through SableVehicleScale. A null UUID coming back from
 * SableVehicleScale means the pose could not be read. Each handler returns 1 on success and 0 on
 * failure, and replies to the sender in both cases.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableCloak;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableVehicleScale;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /sablescale <n>} and {@code /sablescale reset} &mdash; set or clear the
 * pose scale override of the Sable sublevel the command sender stands on.
 * Requires operator permission.
 */
public final class SableScaleCommands {

    private SableScaleCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        // Permission level 2 limits the command to operators. Brigadier rejects a scale outside
        // 0.1 to 4.0 before apply runs, so apply never sees such a value.
        event.getDispatcher().register(Commands.literal("sablescale")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reset").executes(SableScaleCommands::reset))
                .then(Commands.argument("scale", FloatArgumentType.floatArg(0.1F, 4.0F))
                        .executes(ctx -> apply(ctx, FloatArgumentType.getFloat(ctx, "scale")))));
    }

    private static int apply(CommandContext<CommandSourceStack> ctx, float scale) {
        Object vehicle = resolve(ctx);
        // resolve has already sent the failure message, so this only returns the failing result.
        if (vehicle == null) {
            return 0;
        }
        // A null id means the override could not be stored because the sublevel's pose was
        // unreadable.
        UUID id = SableVehicleScale.setOverride(vehicle, scale);
        if (id == null) {
            ctx.getSource().sendFailure(Component.literal("The sublevel pose could not be read"));
            return 0;
        }
        // The true flag also broadcasts the success message to other operators.
        ctx.getSource().sendSuccess(
                () -> Component.literal("Sublevel " + id + " pose scale set to " + scale), true);
        return 1;
    }

    private static int reset(CommandContext<CommandSourceStack> ctx) {
        Object vehicle = resolve(ctx);
        if (vehicle == null) {
            return 0;
        }
        UUID id = SableVehicleScale.clearOverride(vehicle);
        if (id == null) {
            ctx.getSource().sendFailure(Component.literal("The sublevel pose could not be read"));
            return 0;
        }
        ctx.getSource().sendSuccess(
                () -> Component.literal("Sublevel " + id + " pose scale reverts to 1"), true);
        return 1;
    }

    private static Object resolve(CommandContext<CommandSourceStack> ctx) {
        // A sender with no player entity, such as the console or a command block, fails here.
        if (!(ctx.getSource().getEntity() instanceof ServerPlayer player)) {
            ctx.getSource().sendFailure(Component.literal("Only a player stands on a sublevel"));
            return null;
        }
        Object vehicle = SableCloak.vehicleOf(player);
        // The message is sent here, but null is still returned so that callers can stop without
        // sending a second message.
        if (vehicle == null) {
            ctx.getSource().sendFailure(Component.literal("You are not standing on a Sable sublevel"));
        }
        return vehicle;
    }
}
