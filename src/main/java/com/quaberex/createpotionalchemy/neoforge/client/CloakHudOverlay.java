package com.quaberex.createpotionalchemy.neoforge.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

/**
 * HUD hint shown while the viewer is Cloaked: a small "Cloaked" badge top-left. Also prunes
 * {@link CloakFade} every few seconds.
 */
public final class CloakHudOverlay implements LayeredDraw.Layer {

	private static final int MARGIN = 4;
	private static long lastPruneMs;

	@Override
	public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
		long now = System.currentTimeMillis();
		// Pruning rides on HUD rendering and runs at most once every 5 seconds, before the early
		// returns so it still happens when the badge is hidden.
		if (now - lastPruneMs > 5000) {
			lastPruneMs = now;
			CloakFade.prune();
		}

		Minecraft mc = Minecraft.getInstance();
		if (mc.options.hideGui || mc.player == null || !ClientCloak.viewerCloaked()) {
			return;
		}

		String label = "Cloaked";
		int width = mc.font.width(label);
		// The box is 6 px wider than the text and 13 px tall, leaving a 3 px pad around the label.
		graphics.fill(MARGIN, MARGIN, MARGIN + width + 6, MARGIN + 13, 0x66101020);
		graphics.drawString(mc.font, label, MARGIN + 3, MARGIN + 3, 0xFFB0C4E8);
	}
}
