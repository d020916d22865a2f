package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A sticky potion. Thrown like a splash potion, it flies as a {@link MixedPotionProjectile} in
 * sticky mode: it sticks where it lands (riding an entity it hits), puffs its cloud every half
 * second and fades after ten seconds.
 */
public class StickyPotionItem extends Item {

    public StickyPotionItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The pitch is 0.4 divided by a random 0.8 to 1.2, so it falls between about 0.33 and 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SPLASH_POTION_THROW,
                SoundSource.PLAYERS, 0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        // Only the server spawns the projectile. Both sides consume the item below.
        if (!level.isClientSide) {
            // This must run before consume, because throwAs copies one potion from the stack.
            throwAs(level, player, stack, MixedPotionProjectile.MODE_STICKY);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        // Players with infinite materials keep the stack whole.
        stack.consume(1, player);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * Throws one of the stack as a mixed potion projectile in the given mode, from the thrower's
     * eyes with the splash potion's arc and speed.
     */
    static void throwAs(Level level, Player player, ItemStack stack, int mode) {
        // Also used by RemotePotionItem with MODE_REMOTE. The projectile is spawned at the
        // player's x and z, 0.1 block below eye height.
        MixedPotionProjectile projectile = new MixedPotionProjectile(level,
                player.getX(), player.getEyeY() - 0.1, player.getZ());
        projectile.setOwner(player);
        // The projectile carries its own single copy. The caller shrinks the stack afterwards, so
        // the stack must still hold the potion here.
        projectile.setItem(stack.copyWithCount(1));
        projectile.setMode(mode);
        // The -20 raises the aim by 20 degrees, 0.5 is the speed and 1.0 the spread.
        projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), -20.0F, 0.5F, 1.0F);
        level.addFreshEntity(projectile);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Mixed potions list their contents. Anything else falls back to the plain potion
        // description.
        if (!MixedPotionItemTooltip.append(stack, tooltip)) {
            PotionDescriptionTooltip.append(stack, tooltip);
        }
        tooltip.add(Component.literal("Sticks where it lands and releases its cloud for a while")
                .withStyle(ChatFormatting.GRAY));
    }
}
