package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.PatentClientData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.PatentPage;
import com.quaberex.createpotionalchemy.potion.PotionPatent;
import com.quaberex.createpotionalchemy.potion.PotionPatentData;
import com.quaberex.createpotionalchemy.potion.PotionPatents;
import com.quaberex.createpotionalchemy.potion.PotionReactionKey;
import com.quaberex.createpotionalchemy.potion.net.PotionNotebookPacket;
import com.quaberex.createpotionalchemy.potion.net.PotionPatentActionPacket;
import com.quaberex.createpotionalchemy.potion.net.PotionPatentSyncPacket;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The server side of the patent register: filing, describing and revoking patents,
 * the player's notebook actions, and the broadcast that keeps every client's idea of
 * the register level with the server's.
 *
 * <p>The heart of it is {@link #heldKey(ServerPlayer)} — the bridge from
 * "a mixed potion in your hand" to {@code PotionReactionKey.forPatent(...)}. The
 * composition may be bottled, held as fluid in a backtank, or a plain potion item;
 * from any of those we get back to a {@link MixedPotionComposition} and so to its key.
 */
@EventBusSubscriber(modid = "create_potioneering")
public final class PotionPatentNetwork {
    /**
     * Holds only static handlers and the login subscriber, so it is never instantiated.
     */
    private PotionPatentNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must agree on this registrar version string; changing it makes clients on the
        // old value incompatible.
        PayloadRegistrar patents = event.registrar("1");
        patents.playToServer(PotionPatentActionPacket.TYPE, PotionPatentActionPacket.CODEC,
                PotionPatentNetwork::handleAction);
        patents.playToClient(PotionPatentSyncPacket.TYPE, PotionPatentSyncPacket.CODEC,
                PotionPatentNetwork::handleSync);
        patents.playToClient(PotionNotebookPacket.TYPE, PotionNotebookPacket.CODEC,
                PotionPatentNetwork::handleNotebook);
    }

    // ------------------------------------------------------------------
    //  From the hand to the key.
    // ------------------------------------------------------------------

    public static Optional<String> heldKey(ServerPlayer player) {
        // Both hands, main hand first.
        for (ItemStack stack : new ItemStack[]{player.getMainHandItem(), player.getOffhandItem()}) {
            // The main hand is checked before the offhand, so a brew in the main hand always wins
            // over one in the offhand.
            Optional<MixedPotionComposition> composition = compositionOf(stack);
            if (composition.isPresent()) {
                return composition.map(PotionReactionKey::forPatent);
            }
        }
        return Optional.empty();
    }

    /** The mixed composition a stack carries: bottled, as backtank fluid, or as a plain potion item. */
    public static Optional<MixedPotionComposition> compositionOf(ItemStack stack) {
        // Guards against null and empty stacks, so callers may pass any hand slot.
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }

        // Order matters: the bottle data comes first, then backtank fluid, then plain potion
        // items, and the first form that yields a composition is used.
        Optional<MixedPotionComposition> bottled = MixedPotionBottleData.readComposition(stack);
        if (bottled.isPresent()) {
            return bottled;
        }

        FluidStack fluid = PotionBacktankItem.fluidOf(stack);
        // A backtank whose fluid does not resolve to a composition still falls through to the
        // potion-item check below.
        if (!fluid.isEmpty()) {
            Optional<MixedPotionComposition> brewed = CreatePotionFluidAccess.resolve(fluid)
                    .map(resolved -> resolved.composition());
            if (brewed.isPresent()) {
                return brewed;
            }
        }

        // A quarter bucket is the volume used to turn a potion item into fluid, for example 1000 /
        // 4 = 250 mB; only the composition is kept, so the amount does not affect the key.
        return CreatePotionFluidAccess.potionItemToMixedFluid(stack, FluidType.BUCKET_VOLUME / 4)
                .flatMap(CreatePotionFluidAccess::resolve)
                .map(resolved -> resolved.composition());
    }

    // ------------------------------------------------------------------
    //  From the desk to the register.
    // ------------------------------------------------------------------

    private static void handleAction(PotionPatentActionPacket packet, IPayloadContext context) {
        // The work runs on the main thread, because the attachments and saved data touched here
        // are not safe to change from the network thread.
        context.enqueueWork(() -> {
            // Actions from anything other than a live server player are dropped silently.
            if (!(context.player() instanceof ServerPlayer player) || player.getServer() == null) {
                return;
            }
            // Action codes are 0 to file, 1 to describe, 2 to note the held brew, 3 to forget, 4
            // to toggle a star and 5 to rewrite a page; any other code is ignored.
            switch (packet.action()) {
                case 0 -> {
                    // No key means the brew in hand; a given key is only filed if the player has noted it.
                    final String reaction = packet.key();
                    if (reaction.isEmpty()) {
                        withHeld(player, key -> file(player, key, packet.text()));
                    } else {
                        // A client can only file a key it has already noted, so it cannot patent
                        // keys it never brewed.
                        boolean held = PotionPatentNotebook.noted(player).stream()
                                .anyMatch(page -> page.key().equals(reaction));
                        if (held) {
                            file(player, reaction, packet.text());
                        }
                    }
                }
                // The permission check for describing lives in describe itself.
                case 1 -> describe(player, packet.key(), packet.text());
                case 2 -> heldPage(player).ifPresent(page -> {
                    PotionPatentNotebook.note(player, page);
                    sendNotebook(player);
                });
                case 3 -> {
                    // The key is not checked against the notebook here, because forgetting a
                    // missing key does nothing; the notebook is still resent.
                    PotionPatentNotebook.forget(player, packet.key());
                    sendNotebook(player);
                }
                case 4 -> {
                    // Starring accepts any key, including one with no page.
                    PotionPatentNotebook.star(player, packet.key());
                    sendNotebook(player);
                }
                case 5 -> {
                    // Rewrite the page under this key with the given text and colour; key and text are bounded,
                    // and only a key the player has already noted can be written.
                    final String page = packet.key();
                    // The limits on the key (1 to 512 characters) and text (at most 128) stop an
                    // oversized packet from growing the saved attachment.
                    if (!page.isEmpty() && page.length() <= 512
                            && packet.text().length() <= 128
                            && PotionPatentNotebook.noted(player).stream()
                                    .anyMatch(had -> had.key().equals(page))) {
                        PotionPatentNotebook.note(player, new PatentPage(packet.key(), packet.text(), packet.color()));
                        sendNotebook(player);
                    }
                }
                default -> { }
            }
        });
    }

    /**
     * Shows the "nothing held" message when neither hand holds a brew, and otherwise passes the
     * key on.
     */
    private static void withHeld(ServerPlayer player, Consumer<String> work) {
        Optional<String> key = heldKey(player);
        if (key.isEmpty()) {
            // Nothing brewed in either hand.
            player.displayClientMessage(Component.translatable("message.create_potioneering.patent.nothing_held"), true);
            return;
        }
        work.accept(key.get());
    }

    /** Set a patent's description. Only its discoverer or an operator may write it; the text is trimmed and
     * capped at 240 characters, and the updated patent is broadcast. */
    public static void describe(ServerPlayer player, String reaction, String description) {
        MinecraftServer server = player.getServer();
        PotionPatentData office = PotionPatentData.get(server);
        Optional<PotionPatent> patent = office.byKey(reaction);
        if (patent.isEmpty()) {
            return;
        }
        // The discoverer may always edit their own description; anyone else needs permission level
        // 2.
        boolean discoverer = patent.get().discoverer().equals(player.getUUID());
        if (!discoverer && !player.hasPermissions(2)) {
            player.displayClientMessage(Component.translatable("message.create_potioneering.patent.not_yours",
                    patent.get().discovererName()), true);
            return;
        }
        // A null description is treated as empty and cleared rather than rejected.
        String text = description == null ? "" : description.trim();
        // The text is trimmed before the cap, so the 240-character limit applies to the visible
        // text.
        if (text.length() > PotionPatent.MAX_DESCRIPTION) {
            text = text.substring(0, PotionPatent.MAX_DESCRIPTION);
        }
        Optional<PotionPatent> written = office.describe(reaction, text);
        // The broadcast happens only if the office accepted the write; filed() is reused as an
        // upsert for the change.
        written.ifPresent(p -> broadcast(server, PotionPatentSyncPacket.filed(p)));
    }

    /** The brew in the player's hand as something the notebook can keep. */
    public static Optional<PatentPage> heldPage(ServerPlayer player) {
        // This scans the hands in the same order as heldKey, so the page and the key come from the
        // same stack.
        for (ItemStack stack : new ItemStack[]{player.getMainHandItem(), player.getOffhandItem()}) {
            Optional<MixedPotionComposition> composition = compositionOf(stack);
            if (composition.isPresent()) {
                return composition.map(PatentPage::of);
            }
        }
        return Optional.empty();
    }

    /** Send the player their notebook pages and starred keys. */
    public static void sendNotebook(ServerPlayer player) {
        // The lists are copied so the packet does not hold the live attachment collections.
        PacketDistributor.sendToPlayer(player,
                new PotionNotebookPacket(List.copyOf(PotionPatentNotebook.noted(player)),
                        List.copyOf(PotionPatentNotebook.starred(player))));
    }

    private static void handleNotebook(PotionNotebookPacket packet, IPayloadContext context) {
        // This runs on the client main thread, replacing the local notebook in full.
        context.enqueueWork(() -> PatentClientData.setNotebook(packet.noted(), packet.starred()));
    }

    /** File {@code reaction} under {@code name}, tell the filer the office's answer, and broadcast the patent if it took. */
    public static PotionPatentData.Result file(ServerPlayer player, String reaction, String name) {
        // A key with fewer than two parts is no reaction and cannot be patented.
        if (reaction.split(";").length < 2) {
            // For example, "a" splits to 1 part and is refused, while "a;b" splits to 2 parts and
            // is allowed; the filer gets the "single" message.
            player.displayClientMessage(Component.translatable("message.create_potioneering.patent.single"), true);
            return new PotionPatentData.Result(PotionPatentData.Filing.REFUSED, null);
        }

        MinecraftServer server = player.getServer();
        PotionPatentData office = PotionPatentData.get(server);
        // The overworld game time is recorded as the filing time, whatever dimension the player is
        // in.
        PotionPatentData.Result result = office.claim(reaction, name,
                player.getUUID(), player.getGameProfile().getName(),
                server.overworld().getGameTime());

        switch (result.filing()) {
            case FILED -> {
                // Only a new filing is broadcast; taken or refused outcomes reach the filer alone.
                broadcast(server, PotionPatentSyncPacket.filed(result.patent()));
                player.displayClientMessage(Component.translatable(
                                "message.create_potioneering.patent.filed", result.patent().name()),
                        true);
            }
            case TAKEN -> player.displayClientMessage(Component.translatable(
                            "message.create_potioneering.patent.taken", result.patent().name(),
                            result.patent().discovererName()),
                    true);
            // The 32 is passed as the argument to the refusal message.
            case REFUSED -> player.displayClientMessage(Component.translatable(
                            "message.create_potioneering.patent.refused",
                            32),
                    true);
            default -> {
            }
        }
        return result;
    }

    /** Strike the patent keyed {@code reaction} off the register.  ops-only over in the command. */
    public static boolean revoke(MinecraftServer server, String reaction) {
        // Clients are told only when something was actually removed, so revoking an unknown key
        // sends nothing.
        if (!PotionPatentData.get(server).revoke(reaction)) {
            return false;
        }
        broadcast(server, PotionPatentSyncPacket.revoke(reaction));
        return true;
    }

    // ------------------------------------------------------------------
    //  From the register to each client's idea of it.
    // ------------------------------------------------------------------

    private static void broadcast(MinecraftServer server, PotionPatentSyncPacket packet) {
        // The packet goes to every connected player, one at a time.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, packet);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.getServer() == null) {
            return;
        }

        MinecraftServer server = player.getServer();
        PotionPatentData office = PotionPatentData.get(server);

        // The joiner always gets the full register, and so does everyone else when seen() says so.
        if (office.seen(player.getUUID(), player.getGameProfile().getName())) {
            // The office's answer calls for a resync of everyone.
            broadcast(server, PotionPatentSyncPacket.everything(office.patents().values()));
        } else {
            // Otherwise only the joining player needs the register.
            PacketDistributor.sendToPlayer(player,
                    PotionPatentSyncPacket.everything(office.patents().values()));
        }
        // The notebook is sent after the register, to the joiner only.
        sendNotebook(player);
    }

    private static void handleSync(PotionPatentSyncPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A whole-register packet replaces the client map entirely, in packet order; updates
            // are put first and removals applied after.
            if (packet.whole()) {
                Map<String, PotionPatent> everything = new LinkedHashMap<>();
                for (PotionPatentSyncPacket.Entry entry : packet.patents()) {
                    everything.put(entry.key(), entry.toPatent());
                }
                PotionPatents.replaceAll(everything);
                return;
            }

            packet.patents().forEach(entry -> PotionPatents.put(entry.toPatent()));
            packet.revoked().forEach(PotionPatents::remove);
        });
    }
}
