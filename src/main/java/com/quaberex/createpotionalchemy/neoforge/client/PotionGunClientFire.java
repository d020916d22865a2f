package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.PotionBacktankItem;
import com.quaberex.createpotionalchemy.neoforge.PotionGunFire;
import com.quaberex.createpotionalchemy.neoforge.PotionGunItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Gun trigger, client side. Attack is the fire button, so vanilla's attack and its swing are cancelled
 * while a potion gun is held in the main hand; the tick handler tracks the attack key's down-edge so
 * single-shot guns fire once per press, automatic guns fire while held, and sustained guns keep firing.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class PotionGunClientFire {
    /**
     * Attack-key state from the previous tick. It is updated before any early return, so a press
     * registers only on the tick the key goes down.
     */
    private static boolean wasDown;

    private PotionGunClientFire() {}

    @SubscribeEvent
    public static void onWeaponKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Only a gun in the main hand takes over attack. A gun held only in the off hand leaves
        // normal attacking alone.
        if (event.isAttack() && mc.player.getMainHandItem().getItem() instanceof PotionGunItem) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        // Using a gun (either hand) doesn't swing the arm.
        if (event.isUseItem() && mc.player.getItemInHand(event.getHand()).getItem() instanceof PotionGunItem) {
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // An open screen counts as released. Closing a screen while still holding attack therefore
        // registers as a new press.
        boolean down = mc.screen == null && mc.options.keyAttack.isDown();
        boolean pressed = down && !wasDown;
        wasDown = down;
        if (player == null || !down) return;

        if (player.getMainHandItem().getItem() instanceof PotionGunItem gun
                && !gun.reloading(player.level(), player.getMainHandItem())) {
            // Sustained guns fire every tick the key is down. They skip the press edge and the
            // fluid check, leaving those to the server.
            if (gun.sustained()) {
                GunAnimation.advance(true);
                GunAnimation.hold(gun.recoilStrength());
                PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
                return;
            }
            if (!gun.automatic() && !pressed) return;
            // Needs fluid in the gun itself or in the worn backtank.
            boolean backtank = !PotionBacktankItem.fluidOf(player.getMainHandItem()).isEmpty()
                    || !PotionBacktankItem.fluidOf(player.getItemBySlot(EquipmentSlot.CHEST)).isEmpty();
            if (!backtank) return;
            // Starting the cooldown locally makes reloading() true on the next ticks, so automatic
            // guns don't send a fire packet every tick.
            if (gun.clientPredictsCooldown()) {
                gun.beginCooldown(player.level(), player.getMainHandItem());
            }
            GunAnimation.kick(gun.recoilStrength());
            PacketDistributor.sendToServer(new PotionGunFire.FirePayload(true));
        }
    }
}
