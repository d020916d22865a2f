package com.quaberex.createpotionalchemy;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.launcher.LauncherDiscoveryListener;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import standin.mixin.MixinAgent;

/** Before JUnit links a test class: tells the stand-in host's Mixin agent the side and mods it boots with ({@link BootsAs}). */
public class MixinSideListener implements LauncherDiscoveryListener {
    @Override
    public void launcherDiscoveryStarted(LauncherDiscoveryRequest request) {
        for (ClassSelector selector : request.getSelectorsByType(ClassSelector.class)) {
            BootsAs boot = selector.getJavaClass().getAnnotation(BootsAs.class);
            // Mods are marked loaded before the agent starts. A selected class without BootsAs
            // starts the agent for the server side with no extra mods.
            if (boot != null) for (String mod : boot.mods()) ModList.get().setLoaded(mod, true);
            MixinAgent.start(boot != null && boot.value() == Dist.CLIENT);
        }
    }
}
