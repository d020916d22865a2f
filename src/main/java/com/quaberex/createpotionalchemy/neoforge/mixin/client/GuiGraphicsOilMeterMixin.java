package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.OilCoating;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws an oil charge meter over item slots after the regular item decorations: a 13-px black track
 * with a fill coloured by {@link OilCoating#meterColor}. Only stacks for which
 * {@link OilCoating#hasMeter} is true show it.
 */
@Mixin(GuiGraphics.class)
public abstract class GuiGraphicsOilMeterMixin {

    @Inject(method = "renderItemDecorations(Lnet/minecraft/client/gui/Font;Lnet/minecraft/world/item/ItemStack;IILjava/lang/String;)V", at = @At("TAIL"))
    private void createPotionAlchemy$oilMeter(Font pFont, ItemStack pStack, int pXOffset, int pYOffset, String pText, CallbackInfo ci) {
        if (!OilCoating.hasMeter(pStack)) return;

        GuiGraphics gg = (GuiGraphics) (Object) this;
        // The charge fraction is mapped to 0 to 13 pixels, filling the full 13-px track; a
        // fraction of 0.5 rounds 6.5 to 7.
        int i = Math.round(OilCoating.chargeFraction(pStack) * 13.0F);
        // Offset 11 puts the meter near the bottom of the 16-px slot.
        int j = pYOffset + 11;
        // Black 2px track, then a 1px coloured fill proportional to the charge.
        gg.fill(RenderType.guiOverlay(), pXOffset + 2,     j,     pXOffset + 15,     j + 2, -16777216);
        // The fill is drawn after the track so it paints over it, and at 1px it covers only the
        // top row of the 2px track.
        gg.fill(RenderType.guiOverlay(), pXOffset + 2,     j,     pXOffset + 2 + i,  j + 1, OilCoating.meterColor(pStack));
    }
}
