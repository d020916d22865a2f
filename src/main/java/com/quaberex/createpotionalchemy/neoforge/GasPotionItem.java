package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ThrowablePotionItem;
import net.minecraft.world.level.Level;

/**
 * A gas bottle. It is thrown like a splash potion, as a vanilla thrown potion carrying this
 * stack, but is neither a splash nor a lingering potion: on impact the thrown-potion mixin seeds
 * a lingering gas cloud in place of the vanilla splash.
 */
public class GasPotionItem extends ThrowablePotionItem {

    public GasPotionItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * This item is not a splash potion item, so the throw sound is played here before the throw. A
     * null player lets everyone hear it, thrower included.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The splash potion's throw sound, at its volume and pitch spread.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SPLASH_POTION_THROW,
                SoundSource.PLAYERS, 0.5F, 0.4F / (level.getRandom().nextFloat() * 0.4F + 0.8F));
        return super.use(level, player, hand);
    }
}
