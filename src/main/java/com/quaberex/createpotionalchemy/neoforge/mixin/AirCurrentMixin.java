/*
 * Runs at the start of every AirCurrent tick. It works out which way the air actually moves and a
 * heat or cold sign from the fan's processing zone, then passes these to GasAirCurrents.report
 * along with the source position, bounds, speed and a pulling flag. A current that is not fully
 * set up, or whose source has no world, is skipped for that tick.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.GasAirCurrents;
import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.processing.AllFanProcessingTypes;
import com.simibubi.create.content.kinetics.fan.processing.FanProcessingType;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reports Create's fan air current to the gas runtime each tick, with its flow direction,
 * speed and temper.  This mixin contains no gas simulation itself.
 */
@Mixin(AirCurrent.class)
public abstract class AirCurrentMixin {
    @Inject(method = "tick", at = @At("HEAD"), remap = false)
    private void createPotionAlchemy$reportToGas(final CallbackInfo ci) {
        final AirCurrent self = (AirCurrent) (Object) this;
        // A missing source, bounds or direction, or a reach of zero or less, means the current has
        // no region to report, so nothing is sent.
        if (self.source == null || self.bounds == null || self.direction == null
                || self.maxDistance <= 0f) {
            return;
        }
        final Level level = self.source.getAirCurrentWorld();
        if (level == null) {
            return;
        }
        // A pushing fan blows along its facing. A pulling fan draws air back toward itself, so the
        // opposite direction is used. The negated pushing flag passed next tells the gas runtime
        // it is suction.
        final Direction flow = self.pushing
                ? self.direction : self.direction.getOpposite();
        GasAirCurrents.report(level, self.source.getAirCurrentPos(), self.bounds, flow,
                self.source.getSpeed(), !self.pushing, createPotionAlchemy$temper(self));
    }

    /**
     * Returns the first match from the samples at 0.5, 1.5 and 2.5 blocks. Blasting or smoking
     * gives 1, splashing or haunting gives -1, and 0 means none of the three matched. For example,
     * nothing at 0.5 and splashing at 1.5 gives -1, even if blasting sits at 2.5.
     */
    private static int createPotionAlchemy$temper(final AirCurrent current) {
        // These float steps are exact in binary, so the loop runs exactly three times.
        for (float distance = 0.5f; distance <= 2.5f; distance += 1.0f) {
            final FanProcessingType type = current.getTypeAt(distance);
            if (type == AllFanProcessingTypes.BLASTING
                    || type == AllFanProcessingTypes.SMOKING) {
                return 1;
            }
            if (type == AllFanProcessingTypes.SPLASHING
                    || type == AllFanProcessingTypes.HAUNTING) {
                return -1;
            }
        }
        return 0;
    }
}
