package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.CreatePotionAlchemy;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The mod's entry point. NeoForge constructs it once with the mod event bus and the mod's
 * container; the constructor registers every part of the mod on the bus it belongs to.
 */
@Mod(CreatePotionAlchemy.MOD_ID)
public final class CreatePotionAlchemyNeoForge {
    /**
     * True only while the mod itself breaks the extra blocks of an area-breaking effect, so the
     * block-break trigger does not fire again for each of them.
     */
    private static boolean aoeBreaking;

    public CreatePotionAlchemyNeoForge(IEventBus modBus, ModContainer container) {
        ModEffects.register(modBus);
        ModPotions.register(modBus);
        CreatePotionAlchemyConfig.register(container);

        NeoForge.EVENT_BUS.addListener(ModBrewing::register);
    }

    public static boolean isAoeBreaking() {
        return aoeBreaking;
    }
}
