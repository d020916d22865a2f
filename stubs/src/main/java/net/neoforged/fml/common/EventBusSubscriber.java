// Stand-in for FML's EventBusSubscriber: the launcher registers the marked class's static listeners on the named bus and sides.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    Bus bus() default Bus.GAME;

    enum Bus {
        /** NeoForge's game bus, NeoForge.EVENT_BUS. */
        GAME,
        /** The mod's own bus, given to its constructor. */
        MOD
    }
}
