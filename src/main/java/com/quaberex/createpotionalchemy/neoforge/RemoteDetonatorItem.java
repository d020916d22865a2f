/*
 * Using the detonator plays a click and returns success on both sides, while only the server looks
 * up and detonates projectiles. The stack is never used up, so the detonator can be fired again at
 * once.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Sets off every remote potion its user has thrown that is loaded in the user's level.
 */
public class RemoteDetonatorItem extends Item {

    public RemoteDetonatorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.STONE_BUTTON_CLICK_ON,
                SoundSource.PLAYERS, 0.6F, 1.4F);
        // Only the server searches and detonates. The owner is compared by identity with this
        // player entity, and only projectiles in remote mode are picked.
        if (level instanceof ServerLevel server) {
            // Collected first: detonating removes the projectile from the level.
            List<? extends MixedPotionProjectile> rounds = server.getEntities(
                    ModEntities.MIXED_POTION_PROJECTILE.get(),
                    round -> round.isRemote() && round.getOwner() == player);
            for (MixedPotionProjectile round : rounds) {
                round.detonate();
            }
        }
        // sidedSuccess gives the client a success that swings the arm and gives the server a
        // consume result.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
