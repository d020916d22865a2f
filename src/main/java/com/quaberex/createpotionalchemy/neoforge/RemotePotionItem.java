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
 * A remote potion. Thrown like a splash potion, it flies as a {@link MixedPotionProjectile} in
 * remote mode: it sits where it lands until its thrower's {@link RemoteDetonatorItem} sets it off,
 * or goes off by itself after ten seconds.
 */
public class RemotePotionItem extends Item {

    public RemotePotionItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The pitch is 0.4 divided by a random 0.8 to 1.2, so it falls between about 0.33 and 0.5.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SPLASH_POTION_THROW,
                SoundSource.PLAYERS, 0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        // Only the server spawns the projectile. The client still consumes the item, so the hand
        // updates at once.
        if (!level.isClientSide) {
            StickyPotionItem.throwAs(level, player, stack, MixedPotionProjectile.MODE_REMOTE);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        // Players with infinite materials keep the stack whole.
        stack.consume(1, player);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Mixed potions list their contents. Anything else falls back to the plain potion
        // description.
        if (!MixedPotionItemTooltip.append(stack, tooltip)) {
            PotionDescriptionTooltip.append(stack, tooltip);
        }
        tooltip.add(Component.literal("Set it off with a Remote Detonator")
                .withStyle(ChatFormatting.GRAY));
    }
}
