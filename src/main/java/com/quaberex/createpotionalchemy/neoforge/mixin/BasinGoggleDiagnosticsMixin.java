/*
 * Runs after Create has built the basin's goggle tooltip. It asks NeoForgeBasinHooks.diagnostics
 * for extra lines and, if there are any, adds a gray header and then each line indented by four
 * spaces. Anything thrown along the way is caught, so the tooltip keeps whatever had been added
 * before the failure.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.NeoForgeBasinHooks;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Appends the basin's alchemy diagnostics from {@link NeoForgeBasinHooks#diagnostics} to its
 * goggle tooltip; information only.
 */
@Mixin(BasinBlockEntity.class)
public abstract class BasinGoggleDiagnosticsMixin {

    @Inject(method = "addToGoggleTooltip", at = @At("RETURN"), cancellable = true, remap = false)
    private void createPotionAlchemy$gelDiagnostics(final List<Component> tooltip,
                                                     final boolean isPlayerSneaking,
                                                     final CallbackInfoReturnable<Boolean> cir) {
        try {
            final List<Component> lines = NeoForgeBasinHooks.diagnostics((BasinBlockEntity) (Object) this);
            // With no diagnostics, both the tooltip list and Create's return value stay untouched.
            if (lines.isEmpty()) {
                return;
            }
            tooltip.add(Component.literal("Alchemy Press:").withStyle(ChatFormatting.GRAY));
            for (final Component line : lines) {
                tooltip.add(Component.literal("    ").append(line));
            }
            // Overrides Create's result with true, so the caller is told tooltip content exists
            // even when Create's own method returned false.
            cir.setReturnValue(true);
        } catch (final Throwable ignored) {
            // diagnostics are optional; failures are ignored
        }
    }
}
