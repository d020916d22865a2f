/*
 * Filled magic-slime bucket item, plus the handler that fills one. Using the empty bucket on a
 * size-1 magic slime stores the slime's CarriedSlimeData on a new bucket and removes the slime
 * from the world. Using a filled bucket on a block spawns a baby from that data, or a random baby
 * when there is none, then hands back an empty bucket unless the player is in creative. The glint,
 * name and tooltip all read the same data component.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * A bucketed baby magic slime. Filling the bucket removes the slime and stores its
 * data on the item; using the bucket on a block releases it again (or a random baby
 * if the bucket carries no data). Not stackable.
 */
public class MagicSlimeBucketItem extends Item {
    /**
     * Chooses the slime kind only for random spawns, because carried data spawns from its own
     * stored state.
     */
    private final boolean magma;

    public MagicSlimeBucketItem(boolean magma, Properties properties) {
        // Forces a stack size of 1, whatever properties are passed in.
        super(properties.stacksTo(1));
        this.magma = magma;
    }

    public boolean isMagma() {
        return magma;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        ItemStack stack = context.getItemInHand();
        // Null when the bucket carries no slime data, which triggers the random-baby path below.
        CarriedSlimeData carried = stack.get(ModDataComponents.CARRIED_SLIME.get());

        if (level instanceof ServerLevel serverLevel) {
            // The slime appears in the block next to the clicked face, centred on x and z and
            // standing on that block's floor.
            BlockPos placePos = context.getClickedPos().relative(context.getClickedFace());
            double x = placePos.getX() + 0.5;
            double y = placePos.getY();
            double z = placePos.getZ() + 0.5;
            Slime baby = carried != null
                    ? CarriedBabySlime.spawnFromData(serverLevel, x, y, z, carried)
                    : SlimeImbue.spawnRandomBaby(serverLevel, x, y, z, magma);
            // If the spawn fails, the bucket is left untouched and the click passes on.
            if (baby == null) return InteractionResult.PASS;
            if (carried == null) {
                // Only freshly generated babies are made hungry at once. Carried slimes keep
                // whatever state their data restores.
                SlimeHusbandry.openHungerNow(baby);
            }

            // One bucket consumed, one empty bucket back (except in creative)
            Player player = context.getPlayer();
            // Without a player the bucket is still consumed, but the empty bucket is handed to no
            // one.
            if (player == null || !player.getAbilities().instabuild) {
                stack.shrink(1);
                ItemStack emptyBucket = new ItemStack(Items.BUCKET);
                if (player != null) {
                    // With the usual single-item stack the hand is emptied and gets the bucket. If
                    // items remain, the bucket goes to the inventory, or is dropped when the
                    // inventory is full.
                    if (stack.isEmpty()) {
                        player.setItemInHand(context.getHand(), emptyBucket);
                    } else if (!player.getInventory().add(emptyBucket)) {
                        player.drop(emptyBucket, false);
                    }
                }
            }
        }
        // On the client this returns SUCCESS so the hand swings. The server returns CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    // --- display ---

    @Override
    public boolean isFoil(ItemStack stack) {
        // Shiny-bearing bottled slimes shimmer like the enchantment glint
        CarriedSlimeData carried = stack.get(ModDataComponents.CARRIED_SLIME.get());
        // Glints when the carried slime is shiny, and otherwise keeps any glint the base item
        // would show.
        return (carried != null && carried.shinyVariant().isShiny()) || super.isFoil(stack);
    }

    @Override
    public Component getName(ItemStack stack) {
        CarriedSlimeData carried = stack.get(ModDataComponents.CARRIED_SLIME.get());
        if (carried == null) return super.getName(stack);
        Component base = Component.translatable("item.create_potioneering.bucket_of",
                carried.descriptor());
        // Shiny-bearing bottles read in their variant color
        ChatFormatting color = carried.shinyVariant().nameColor();
        // A variant with no name colour leaves the name unstyled.
        return color != null ? base.copy().withStyle(color) : base;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        CarriedSlimeData carried = stack.get(ModDataComponents.CARRIED_SLIME.get());
        if (carried == null) return;
        // Non-shiny slimes add no shiny line at all.
        if (carried.shinyVariant().isShiny()) {
            // A shiny never shows as "Shiny: None" — none only ever arrives as absence
            ChatFormatting color = carried.shinyVariant().nameColor();
            // The enum name is lowercased, so COSMIC shows as "Shiny: cosmic". Aqua is used when
            // the variant has no colour.
            tooltip.add(Component.literal("Shiny: " + carried.shinyVariant().name()
                    .toLowerCase(Locale.ROOT))
                    .withStyle(color != null ? color : ChatFormatting.AQUA));
        }
        // Generation 0 is hidden, and the line appears only from generation 1 upward.
        if (carried.generation() > 0) {
            tooltip.add(Component.literal("Generation " + carried.generation()).withStyle(ChatFormatting.DARK_GRAY));
        }
        // Show the carried imbue
        for (Component line : SlimeImbue.imbueTooltip(carried.imbue())) {
            // Appends each line describing the carried imbue, in order.
            tooltip.add(line);
        }
    }

    /**
     * Empty bucket right-click on a baby magic slime: stores the slime in a filled
     * bucket and removes it from the world.
     */
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract e) {
        ItemStack held = e.getItemStack();
        // Only a plain empty bucket, aimed at a baby (size 1) slime that carries magic state, is
        // handled. Anything else is left to normal interaction.
        if (!held.is(Items.BUCKET)) return;
        if (!(e.getTarget() instanceof Slime slime)) return;
        if (!(slime instanceof MagicSlimeAccess) || slime.getSize() != 1) return;

        Player player = e.getEntity();
        Level level = e.getLevel();
        // The world changes on the server only. Both sides still swing and cancel, so the vanilla
        // interaction does not also run.
        if (!level.isClientSide) {
            boolean isMagma = slime instanceof MagmaCube;
            ItemStack filled = new ItemStack(isMagma ? ModItems.MAGIC_MAGMA_SLIME_BUCKET.get()
                    : ModItems.MAGIC_SLIME_BUCKET.get());
            // The slime's data is read before discard, so it is captured while the entity is still
            // intact.
            filled.set(ModDataComponents.CARRIED_SLIME.get(), CarriedBabySlime.dataOf(slime));
            slime.discard(); // the bucket holds the slime now
            // createFilledResult consumes one empty bucket and gives back the filled one. In
            // creative it keeps the empty bucket and adds the filled one to the inventory.
            player.setItemInHand(e.getHand(), ItemUtils.createFilledResult(held, player, filled));
        }
        player.swing(e.getHand());
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }
}
