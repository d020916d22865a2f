package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.equipment.goggles.GoggleOverlayRenderer;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Appends mixed-potion lines to the goggle tooltip of a fluid tank block entity.
 *
 * <p>Wraps the {@code IHaveGoggleInformation::addToGoggleTooltip} call in
 * {@code GoggleOverlayRenderer.renderOverlay} and, after it returns, appends the tank's potion lines,
 * each indented by four spaces. The tooltip counts as added if the original call added something or
 * any potion line was appended.
 */
@Mixin(GoggleOverlayRenderer.class)
public class GoggleOverlayTankMixin {

    @WrapOperation(
            method = "renderOverlay",
            at = @At(value = "INVOKE",
                    target = "Lcom/simibubi/create/api/equipment/goggles/IHaveGoggleInformation;addToGoggleTooltip(Ljava/util/List;Z)Z",
                    remap = false),
            remap = false)
    private static boolean createPotionAlchemy$appendMixedPotion(IHaveGoggleInformation instance, List<Component> tooltip, boolean isPlayerSneaking, Operation<Boolean> original) {
        // The original call runs first so that the potion lines come after the tank's own tooltip
        // lines.
        boolean b = original.call(instance, tooltip, isPlayerSneaking);
        if (instance instanceof FluidTankBlockEntity tank) {
            List<Component> lines = NeoForgeFluidStackAdapter.tankGoggleLines(tank);
            for (Component line : lines) {
                // The four spaces indent each potion line under the tank's lines.
                tooltip.add(net.minecraft.network.chat.Component.literal("    ").append(line));
            }
            // An empty potion list leaves the original result as it is, so a tank with nothing to
            // show does not force the overlay open.
            if (!lines.isEmpty()) {
                return true;
            }
        }
        return b;
    }
}
