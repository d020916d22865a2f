// Stand-in for Create's GoggleOverlayRenderer: the goggle tooltip of the block looked at through goggles; it is built, not drawn.
package com.simibubi.create.content.equipment.goggles;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;

import java.util.ArrayList;
import java.util.List;

public class GoggleOverlayRenderer {
    public static void renderOverlay(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !GogglesItem.isWearingGoggles(mc.player)
                || !(mc.hitResult instanceof BlockHitResult hit)
                || !(mc.level.getBlockEntity(hit.getBlockPos()) instanceof IHaveGoggleInformation info))
            return;
        List<Component> tooltip = new ArrayList<>();
        info.addToGoggleTooltip(tooltip, mc.player.isShiftKeyDown());
    }
}
