/*
 * Immutable record holding the parameters of one spray stage.
 */
package com.quaberex.createpotionalchemy.potion;

public record SprayStage(int count, ImpactEffect effect, double radius, int durationTicks, int drainMb, int pierce, double knockback) { }
