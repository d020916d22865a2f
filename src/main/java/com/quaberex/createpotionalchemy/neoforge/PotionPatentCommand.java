/*
 * Registers the /potionpatent command tree and sends each subcommand to a handler whose int return
 * is the Brigadier result count. The name and held subcommands take the key of the mixed brew in
 * the player's hands from PotionPatentNetwork.heldKey. Name files that key and held looks it up in
 * PotionPatentData. List reads the register directly. Revoke needs permission level 2 and goes
 * through PotionPatentNetwork so connected clients drop the patent too. Player-only handlers throw
 * CommandSyntaxException when run from a non-player source such as the console.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.PotionPatent;
import com.quaberex.createpotionalchemy.potion.PotionPatentData;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /potionpatent} — name the held brew, inspect it, list the register and strike
 * {@link PotionPatent}s off it.
 */
@EventBusSubscriber(modid = "create_potioneering")
public final class PotionPatentCommand {
    private PotionPatentCommand() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Both arguments are greedy strings, so they take the rest of the input, spaces included,
        // and each must stay the last node of its branch.
        event.getDispatcher().register(Commands.literal("potionpatent")
                .then(Commands.literal("name")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(ctx -> file(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("held")
                        .executes(ctx -> held(ctx.getSource())))
                .then(Commands.literal("list")
                        .executes(ctx -> list(ctx.getSource())))
                .then(Commands.literal("revoke")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("key", StringArgumentType.greedyString())
                                .executes(ctx -> revoke(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "key")))))
        );
    }

    private static int file(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<String> key = PotionPatentNetwork.heldKey(player);
        if (key.isEmpty()) {
            source.sendFailure(Component.literal("Hold the mixture you mean to name."));
            return 0;
        }
        // PotionPatentNetwork.file already tells the player the office's answer, so no message is
        // sent here.
        PotionPatentData.Result result = PotionPatentNetwork.file(player, key.get(), name);
        // The count is 1 only for FILED. TAKEN and REFUSED both give 0, so command blocks and
        // execute chains see a failed filing.
        return result.filing() == PotionPatentData.Filing.FILED ? 1 : 0;
    }

    private static int held(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<String> key = PotionPatentNetwork.heldKey(player);
        if (key.isEmpty()) {
            source.sendFailure(Component.literal("Nothing brewed in hand."));
            return 0;
        }

        // The lookup uses the server's register, not a client copy. A key with no entry is
        // reported as unpatented rather than failing.
        Optional<PotionPatent> patent = PotionPatentData.get(source.getServer()).byKey(key.get());
        source.sendSuccess(() -> Component.literal("key: " + key.get()), false);
        source.sendSuccess(() -> patent.map(p -> Component.literal(
                "patented as \"" + p.name() + "\" by " + p.discovererName()))
                .orElse(Component.literal("unpatented")), false);
        return 1;
    }

    private static int list(CommandSourceStack source) {
        Map<String, PotionPatent> patents = PotionPatentData.get(source.getServer()).patents();
        if (patents.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No patents filed."), false);
            return 0;
        }

        patents.values().forEach(patent -> source.sendSuccess(() -> Component.literal(
                patent.name() + "  (" + patent.discovererName() + ")  " + patent.key()), false));
        // The result is the number of patents listed, so a register of three entries sends three
        // lines and returns 3. An empty register returns 0 even though its message is sent as a
        // success.
        return patents.size();
    }

    private static int revoke(CommandSourceStack source, String key) {
        // A false return means no patent was under the key, and nothing was broadcast.
        if (!PotionPatentNetwork.revoke(source.getServer(), key)) {
            source.sendFailure(Component.literal("No patent filed under that key."));
            return 0;
        }
        // Passing true lets other operators see the revocation and writes it to the server log.
        source.sendSuccess(() -> Component.literal("Patent struck off."), true);
        return 1;
    }
}
