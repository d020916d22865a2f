// Stand-in for NeoForge's IClientFluidTypeExtensions: a fluid type's client look (textures, tint, fog); defaults are white and unset.
package net.neoforged.neoforge.client.extensions.common;

import com.mojang.blaze3d.shaders.FogShape;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import org.joml.Vector3f;
import java.util.Map;
import java.util.WeakHashMap;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() { };

    /** The extensions the fluid type hands out from initializeClient (asked once per type), or the defaults. */
    static IClientFluidTypeExtensions of(FluidType type) {
        synchronized (Cache.BY_TYPE) {
            // The stub calls initializeClient lazily, once per type on the first lookup, and keeps
            // the result in a weak cache. NeoForge calls it while the FluidType is being built. If
            // initializeClient hands nothing out, the lookup gives DEFAULT.
            return Cache.BY_TYPE.computeIfAbsent(type, t -> {
                IClientFluidTypeExtensions[] out = {DEFAULT};
                t.initializeClient(e -> out[0] = e);
                return out[0];
            });
        }
    }

    static IClientFluidTypeExtensions of(Fluid fluid) {
        return of(fluid.getFluidType());
    }

    static IClientFluidTypeExtensions of(FluidState state) {
        return of(state.getType());
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    default int getTintColor(FluidStack stack) {
        return getTintColor();
    }

    default int getTintColor(FluidState state, BlockAndTintGetter getter, BlockPos pos) {
        return getTintColor();
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getStillTexture(FluidStack stack) {
        return getStillTexture();
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }

    default ResourceLocation getOverlayTexture() {
        return null;
    }

    default ResourceLocation getRenderOverlayTexture(Minecraft mc) {
        return null;
    }

    default Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorldAmount,
                                    Vector3f fluidFogColor) {
        return fluidFogColor;
    }

    default void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance, float partialTick, float nearDistance,
                                 float farDistance, FogShape shape) {
    }

    final class Cache {
        private static final Map<FluidType, IClientFluidTypeExtensions> BY_TYPE = new WeakHashMap<>();

        private Cache() {
        }
    }
}
