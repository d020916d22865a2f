// Stand-in for Create Diesel Generators' CDGDataComponents: the data components its items carry, registered under createdieselgenerators:.
package com.jesz.createdieselgenerators;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

public final class CDGDataComponents {
    public static final DataComponentType<SimpleFluidContent> FLUID_CONTENTS = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("createdieselgenerators", "fluid_contents"),
            DataComponentType.<SimpleFluidContent>builder().persistent(SimpleFluidContent.CODEC).build());

    private CDGDataComponents() {}
}
