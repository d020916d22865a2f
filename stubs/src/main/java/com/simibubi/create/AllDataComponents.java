// Stand-in for Create's AllDataComponents: the data components Create puts on stacks, registered under create:.
package com.simibubi.create;

import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class AllDataComponents {
    public static final DataComponentType<PotionFluid.BottleType> POTION_FLUID_BOTTLE_TYPE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("create", "potion_fluid_bottle_type"),
            DataComponentType.<PotionFluid.BottleType>builder().persistent(PotionFluid.BottleType.CODEC).build());

    private AllDataComponents() {}
}
