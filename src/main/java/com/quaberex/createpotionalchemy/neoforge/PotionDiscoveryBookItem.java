package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.PatentToasts;
import com.quaberex.createpotionalchemy.neoforge.client.PotionDiscoveryScreen;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.PatentPage;
import com.quaberex.createpotionalchemy.potion.net.PotionPatentActionPacket;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The potion codex: opens the discovery book AND doubles as the player's patent notebook.
 *
 * <p>Right-click a potion stack onto this book (or the book onto a potion) in an inventory —
 * the recipe is written down as a {@link PatentPage} and a patent toast flashes.
 */
public class PotionDiscoveryBookItem extends Item {

    public PotionDiscoveryBookItem(Properties properties) {
        super(properties);
    }

    // Notebook mode: a secondary (right) click between the book and a brew records a page.
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack codex, ItemStack carried, Slot slot,
                                            ClickAction action, Player player, SlotAccess access) {
        // Only a right click writes a page; a left click falls through to normal stack handling.
        return action == ClickAction.SECONDARY && write(carried, player);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack codex, Slot slot, ClickAction action, Player player) {
        // Mirror case: the codex is carried and the click lands on the potion in the slot.
        return action == ClickAction.SECONDARY && write(slot.getItem(), player);
    }

    /**
     * Record {@code vessel}'s recipe if it has a composition; returns whether the notebook
     * consumed the click. The client plays the sound, shows the toast and sends the page to
     * the server; the server records it and syncs the notebook.
     */
    private static boolean write(ItemStack vessel, Player player) {
        Optional<MixedPotionComposition> brew = PotionPatentNetwork.compositionOf(vessel);
        if (brew.isEmpty()) return false;
        // Both sides run this click; the client gives the immediate feedback and packet, while the
        // server records the page itself.
        if (player.level().isClientSide) {
            player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8f, 1.1f);
            PatentToasts.noted(brew.get());
            PacketDistributor.sendToServer(PotionPatentActionPacket.notePage(PatentPage.of(brew.get())));
        } else if (player instanceof ServerPlayer noting) {
            PatentPage page = PatentPage.of(brew.get());
            PotionPatentNotebook.note(noting, page);
            PotionPatentNetwork.sendNotebook(noting); // sync the notebook to the client
            noting.displayClientMessage(Component.translatable(
                    "message.create_potioneering.patent.noted", page.chemical()), true);
        }
        // Returns true on both sides so neither the client prediction nor the server swaps the
        // stacks.
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) {
            PotionDiscoveryScreen.open();
        } else if (player instanceof ServerPlayer serverPlayer) {
            // The server rescans the inventory on use so potions held before discovery tracking
            // still count.
            PotionDiscovery.scanInventory(serverPlayer);
        }
        // sidedSuccess swings the arm on the client only.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
