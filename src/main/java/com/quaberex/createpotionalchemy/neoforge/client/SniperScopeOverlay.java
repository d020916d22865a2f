package com.quaberex.createpotionalchemy.neoforge.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Draws the scope texture over a centred square and fills the margins around
 * it with the frame colour, both fading in with the scope's engagement. Once
 * the scope is mostly raised, the selected magnification is shown below.
 */
public class SniperScopeOverlay implements LayeredDraw.Layer {
    private static final int FRAME_RGB = 0x311E0A;

    @Override
    public void render(GuiGraphics graphics, DeltaTracker tracker) {
        Minecraft mc = Minecraft.getInstance();
        float engagement = SniperScope.engagement();
        // Nothing is drawn while the scope is almost fully stowed, when the GUI is hidden or when
        // no player exists.
        if (engagement <= 0.01f || mc.options.hideGui || mc.player == null) {
            return;
        }

        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        // The lens is the largest centred square; e.g. at 427x240 it is 240 wide with 93px side
        // bars.
        int lens = Math.min(width, height);
        int left = (width - lens) / 2;
        int top = (height - lens) / 2;

        // Tint the texture's alpha by the engagement, then reset the colour.
        RenderSystem.enableBlend();
        graphics.setColor(1f, 1f, 1f, engagement);
        graphics.blit(SniperScope.SCOPE_TEXTURE, left, top, 0.0f, 0.0f, lens, lens, lens, lens);
        graphics.setColor(1f, 1f, 1f, 1f);

        // Match the surrounding frame colour to the texture's alpha fade.
        int frame = Mth.ceil(engagement * 255.0f) << 24 | FRAME_RGB;
        // Only one pair of margins is ever non-zero, because the lens fills the shorter axis.
        if (top > 0) {
            graphics.fill(RenderType.guiOverlay(), 0, 0, width, top, frame);
            graphics.fill(RenderType.guiOverlay(), 0, top + lens, width, height, frame);
        }
        if (left > 0) {
            graphics.fill(RenderType.guiOverlay(), 0, top, left, top + lens, frame);
            graphics.fill(RenderType.guiOverlay(), left + lens, top, width, top + lens, frame);
        }

        RenderSystem.disableBlend();

        if (engagement > 0.6f) {
            String magnification = String.format("%.1fx", SniperScope.selectedZoom());
            int labelW = mc.font.width(magnification);
            int labelY = top + lens - Math.max(10, lens / 12);
            // Text fades in over engagement 0.6..1.0, e.g. 0.8 gives alpha ceil(0.5 * 255) = 128.
            int textAlpha = Mth.ceil(Mth.clamp((engagement - 0.6f) / 0.4f, 0.0f, 1.0f) * 255.0f) << 24;
            graphics.drawString(
                    mc.font,
                    Component.literal(magnification),
                    (width - labelW) / 2,
                    labelY,
                    textAlpha | 0xC8D4E8, false);
        }
    }
}
