// Stand-in for NeoForge's FluidType: the shared properties of a fluid (name key, density; the other properties are kept on the builder).
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

public class FluidType {
    public static final int BUCKET_VOLUME = 1000;

    private final String descriptionId;
    private final int density;

    /**
     * Only the id and density reach the type; NeoForge's FluidType also keeps viscosity, light
     * level and the swim, drown, extinguish and hydrate flags, with getters.
     */
    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.density = properties.density;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDescription(FluidStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public int getDensity() {
        return density;
    }

    public int getDensity(FluidStack stack) {
        return getDensity();
    }

    public boolean isLighterThanAir() {
        return density <= 0;
    }

    /** Hands the type's client look to the consumer (the default type has none). */
    public void initializeClient(java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions> consumer) {
    }

    public static final class Properties {
        /**
         * Unset, the id stays this fixed value, where NeoForge builds it from the registry name.
         */
        private String descriptionId = "fluid_type";
        private int density = 1000;
        private int viscosity = 1000;
        private int lightLevel;
        private boolean canSwim = true;
        private boolean canDrown;
        private boolean canExtinguish;
        private boolean canHydrate;

        private Properties() {}

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            descriptionId = id;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties lightLevel(int lightLevel) {
            this.lightLevel = lightLevel;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }

        public Properties canHydrate(boolean canHydrate) {
            this.canHydrate = canHydrate;
            return this;
        }
    }
}
