/*
 * Casting a PostChain to this interface returns its passes field, the list of PostPass objects the
 * chain holds.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import java.util.List;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a {@link PostChain}'s passes. */
@Mixin(PostChain.class)
public interface PostChainAccessor {
    @Accessor("passes")
    List<PostPass> createPotionAlchemy$getPasses();
}
