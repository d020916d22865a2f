// The bootstrap of the stand-in host's Mixin service: names the service class; nothing else to prepare.
package standin.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public final class StandInMixinBootstrap implements IMixinServiceBootstrap {
    public String getName() {
        return "StandIn";
    }

    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    public void bootstrap() {
    }
}
