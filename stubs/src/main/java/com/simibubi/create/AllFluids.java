// Stand-in for Create's AllFluids: Create's fluids, registered under create:.
package com.simibubi.create;

import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class AllFluids {
    public static final RegistryEntry<PotionFluid> POTION = new RegistryEntry<>(Registry.register(BuiltInRegistries.FLUID,
            ResourceLocation.fromNamespaceAndPath("create", "potion"), new PotionFluid()));

    private AllFluids() {}
}
