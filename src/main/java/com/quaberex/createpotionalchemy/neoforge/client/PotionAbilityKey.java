/*
 * Registers a rebindable client key, defaulting to G, and turns each of its presses into one use
 * request sent to the server. The outer class listens on the mod bus and registers the mapping
 * with the Controls screen. The nested class listens for the end of each client tick, drains every
 * click queued on the mapping since the last tick, and sends one payload per click. Clicks made
 * while there is no player or no server connection are consumed and dropped.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.PotionAbilities;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Rebindable potion-ability activation key. Default: {@code G}.
 *
 * <p>Each press sends a use request to the server while the player is connected.</p>
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class PotionAbilityKey {

    /** Shown in the Controls screen under the mod's key category. */
    public static final KeyMapping POTION_ABILITY = new KeyMapping(
        "key.create_potioneering.potion_ability",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_G,
        "key.categories.create_potioneering");

    private PotionAbilityKey() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(POTION_ABILITY);
    }

    /**
     * No bus is named here, so this class subscribes to the default game bus, where client tick
     * events fire, rather than the mod bus used above.
     */
    @EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
    public static final class Press {
        private Press() {}

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            // Looping until consumeClick returns false sends one packet for each press, so three
            // presses within a single tick produce three requests.
            while (POTION_ABILITY.consumeClick()) {
                // Using continue instead of return still drains the queue, so presses made in a
                // menu or while disconnected do not fire later once in game.
                if (mc.player == null || mc.getConnection() == null) continue;
                PacketDistributor.sendToServer(new PotionAbilities.UsePayload());
            }
        }
    }
}
