// Stand-in for NeoForge's NeoForgeMod: the fluid types of the empty fluid, water and lava.
package net.neoforged.neoforge.common;

import net.neoforged.neoforge.fluids.FluidType;

/**
 * Plain FluidType constants here; NeoForge registers these and exposes registry holders instead.
 */
public final class NeoForgeMod {
    public static final FluidType EMPTY_TYPE = new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.air").density(0).viscosity(0).canSwim(false));
    public static final FluidType WATER_TYPE = new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.water").canExtinguish(true).canDrown(true).canHydrate(true));
    public static final FluidType LAVA_TYPE = new FluidType(FluidType.Properties.create()
            .descriptionId("block.minecraft.lava").lightLevel(15).density(3000).viscosity(6000));

    private NeoForgeMod() {}
}
