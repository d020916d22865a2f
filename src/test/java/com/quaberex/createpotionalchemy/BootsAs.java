package com.quaberex.createpotionalchemy;

import net.neoforged.api.distmarker.Dist;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The side and compat mods that a test class boots the stand-in host with (the same as its StandInServer.get call).
 * JUnit links a test class, and with it the Minecraft classes it names, before its first line runs; Mixin must know
 * the side and mods before such a class loads, so {@link MixinSideListener} reads this first. Unmarked: a dedicated
 * server without compat mods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@interface BootsAs {
    /**
     * The side; it must match the argument the class passes to StandInServer.get.
     */
    Dist value();

    /**
     * Mod ids of the compat mods to boot with; the default, empty, boots none.
     */
    String[] mods() default {};
}
