// Stand-in for Create Diesel Generators' entity types: the chemical sprayer's projectile, registered under createdieselgenerators:.
package com.jesz.createdieselgenerators;

import com.jesz.createdieselgenerators.content.tools.ChemicalSprayerProjectileEntity;
import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class CDGEntityTypes {
    public static final RegistryEntry<EntityType<ChemicalSprayerProjectileEntity>> CHEMICAL_SPRAYER_PROJECTILE = new RegistryEntry<>(
            Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("createdieselgenerators", "chemical_sprayer_projectile"),
                    EntityType.Builder.<ChemicalSprayerProjectileEntity>of(ChemicalSprayerProjectileEntity::new, MobCategory.MISC)
                            .build("chemical_sprayer_projectile")));

    private CDGEntityTypes() {}
}
