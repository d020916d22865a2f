// Stand-in for Create Big Cannons' CBCEntityTypes: its projectile entity types, registered under createbigcannons:.
package rbasamoyai.createbigcannons.index;

import com.tterrag.registrate.util.entry.RegistryEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellProjectile;

public final class CBCEntityTypes {
    public static final RegistryEntry<EntityType<FluidShellProjectile>> FLUID_SHELL = new RegistryEntry<>(Registry.register(
            BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("createbigcannons", "fluid_shell"),
            EntityType.Builder.<FluidShellProjectile>of(FluidShellProjectile::new, MobCategory.MISC).build("fluid_shell")));

    private CBCEntityTypes() {}
}
