// Stand-in for Create's PotionFluid: the fluid that carries a potion (its contents and bottle type as stack components).
package com.simibubi.create.content.fluids.potion;

import com.mojang.serialization.Codec;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllFluids;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

import java.util.Locale;

public class PotionFluid extends Fluid {
    private static final FluidType TYPE = new PotionFluidType(FluidType.Properties.create().descriptionId("fluid.create.potion"));

    @Override
    public FluidType getFluidType() {
        return TYPE;
    }

    @Override
    public boolean isSource(FluidState state) {
        return true;
    }

    public static FluidStack of(int amount, PotionContents potionContents, BottleType bottleType) {
        FluidStack fluidStack = new FluidStack(AllFluids.POTION.get(), amount);
        addPotionToFluidStack(fluidStack, potionContents);
        fluidStack.set(AllDataComponents.POTION_FLUID_BOTTLE_TYPE, bottleType);
        return fluidStack;
    }

    public static FluidStack addPotionToFluidStack(FluidStack fs, PotionContents potionContents) {
        if (potionContents == PotionContents.EMPTY) {
            fs.remove(DataComponents.POTION_CONTENTS);
            return fs;
        }
        fs.set(DataComponents.POTION_CONTENTS, potionContents);
        return fs;
    }

    public enum BottleType implements StringRepresentable {
        REGULAR, SPLASH, LINGERING;

        public static final Codec<BottleType> CODEC = Codec.of(BottleType::getSerializedName,
                o -> BottleType.valueOf(((String) o).toUpperCase(Locale.ROOT)));

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static class PotionFluidType extends FluidType {
        public PotionFluidType(Properties properties) {
            super(properties);
        }

        /** Named as the potion item of the fluid's bottle type is: "Potion of Haste", "Splash Potion of Haste". */
        @Override
        public Component getDescription(FluidStack stack) {
            Item bottle = PotionFluidHandler.itemFromBottleType(
                    stack.getOrDefault(AllDataComponents.POTION_FLUID_BOTTLE_TYPE, BottleType.REGULAR)).asItem();
            return Component.translatable(Potion.getName(stack.getOrDefault(DataComponents.POTION_CONTENTS,
                    PotionContents.EMPTY).potion(), bottle.getDescriptionId() + ".effect."));
        }
    }
}
