// Stand-in for Minecraft's FluidTags: the vanilla fluid tags the mod names, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    public static final TagKey<Fluid> WATER = TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace("water"))
            .add(Fluids.WATER, Fluids.FLOWING_WATER);
    public static final TagKey<Fluid> LAVA = TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace("lava"))
            .add(Fluids.LAVA, Fluids.FLOWING_LAVA);

    private FluidTags() {}
}
