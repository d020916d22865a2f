package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.mixin.client.PostChainAccessor;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side handling for the Kaleidoscope and Haze potions:
 * <p>
 * <ul>
 *   <li><b>Kaleidoscope</b>: installs the kaleidoscope post-process chain while the effect is held
 *       (and no shader pack is active) and feeds it a time uniform every frame.
 *   <li><b>Haze</b>: pulls the fog in close around the camera.
 * </ul>
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientVisionEffects {

	private static final ResourceLocation KALEIDOSCOPE_SHADER =
		ResourceLocation.fromNamespaceAndPath("create_potioneering", "shaders/post/kaleidoscope.json");

	/** The post chain this mod most recently installed, or {@code null} if none. */
	private static ResourceLocation activePostShader;

	private ClientVisionEffects() {}

	@SubscribeEvent
	public static void onRenderFog(net.neoforged.neoforge.client.event.ViewportEvent.RenderFog event) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null || !player.hasEffect(ModEffects.HAZE)) {
			return;
		}
		// Fog starts 4 blocks out and is solid by 14.
		event.setNearPlaneDistance(4.0f);
		event.setFarPlaneDistance(14.0f);
		// Cancelling makes the changed fog distances take effect; without it they are ignored.
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		ResourceLocation want = null;
		boolean kaleidoscope = player != null && player.hasEffect(ModEffects.KALEIDOSCOPE);
		// Never install the post chain while a shader pack is active; the effect is simply skipped.
		boolean shaderPack = IrisShaderCompat.shaderPackActive();
		if (player != null && !shaderPack) {
			if (kaleidoscope) {
				want = KALEIDOSCOPE_SHADER;
			}
		}
		// Runs every tick, before the early return, so the helper sees the effect turning off as
		// well as on.
		KaleidoscopeShaders.tick(mc, kaleidoscope && !shaderPack);
		// The game renderer's effect may have been replaced or cleared elsewhere, so check what is
		// really loaded before short-circuiting on "wanted == active".
		boolean reallyLoaded = mc.gameRenderer.currentEffect() != null;
		// Skip only when the wanted chain matches what was recorded and the renderer really has a
		// chain loaded exactly when one is wanted, so a chain cleared elsewhere gets reloaded.
		if (Objects.equals(want, activePostShader) && (want != null) == reallyLoaded) {
			return;
		}
		if (want != null) {
			mc.gameRenderer.loadEffect(want);
		} else if (reallyLoaded && activePostShader != null) {
			mc.gameRenderer.shutdownEffect();
		}
		// Recorded even when nothing was loaded, so the next tick compares against this tick's
		// wish.
		activePostShader = want;
	}

	/** Uploads the {@code CpaTime} uniform to every pass of the kaleidoscope chain each frame. */
	@SubscribeEvent
	public static void onRenderFrame(net.neoforged.neoforge.client.event.RenderFrameEvent.Pre event) {
		// The time uniform is only fed while this mod's kaleidoscope chain is the one it
		// installed.
		if (!KALEIDOSCOPE_SHADER.equals(activePostShader)) {
			return;
		}
		PostChain chain = Minecraft.getInstance().gameRenderer.currentEffect();
		// The chain may lack the accessor mixin, for instance if the renderer holds some other
		// chain, so the upload is skipped.
		if (!(chain instanceof PostChainAccessor accessor)) {
			return;
		}
		// Wrap every 20 seconds.
		float seconds = (System.currentTimeMillis() % 20_000L) / 1000.0f;
		for (PostPass pass : accessor.createPotionAlchemy$getPasses()) {
			// safeGetUniform lets passes that lack CpaTime be handled without a null check.
			pass.getEffect().safeGetUniform("CpaTime").set(seconds);
		}
	}
}
