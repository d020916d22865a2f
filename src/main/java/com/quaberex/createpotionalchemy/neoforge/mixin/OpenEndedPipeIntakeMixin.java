/*
 * Targets OpenEndedPipe but declares no fields, methods or injections, so it alters nothing in
 * that class.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.simibubi.create.content.fluids.OpenEndedPipe;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = OpenEndedPipe.class, remap = false)
public abstract class OpenEndedPipeIntakeMixin {

}
