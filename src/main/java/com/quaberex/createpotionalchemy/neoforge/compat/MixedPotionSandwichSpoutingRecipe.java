/*
 * Turns a mixed-potion fluid into a potion bottle for sandwich spouting. matches accepts a
 * non-empty stack of the mixed-potion fluid type whose custom data carries a mixed-potion marker.
 * assemble reads the composition from that same custom data and hands it to the shared bottling
 * helper. The recipe holds no state, so one shared instance serves every lookup and the serializer
 * encodes nothing.
 */
package com.quaberex.createpotionalchemy.neoforge.compat;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeFluidStackAdapter;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.fluids.FluidStack;

import someassemblyrequired.recipe.SandwichSpoutingRecipe;

/**
 * Sandwich spouting recipe for mixed potion fluids: 250 mB of a fluid carrying mixed-potion
 * composition data becomes one regular bottle via {@link MixedPotionBottling#bottle}.
 */
public final class MixedPotionSandwichSpoutingRecipe extends SandwichSpoutingRecipe {

    /**
     * Must stay declared before SERIALIZER: creating the Serializer initializes its unit codecs,
     * which capture INSTANCE, so the reverse order would leave them holding null.
     */
    public static final MixedPotionSandwichSpoutingRecipe INSTANCE = new MixedPotionSandwichSpoutingRecipe();

    public static final RecipeSerializer<MixedPotionSandwichSpoutingRecipe> SERIALIZER = new Serializer();

    @Override
    public boolean matches(FluidStack fluidStack) {
        // The null and empty checks come first so the fluid-type and custom-data lookups after
        // them never receive a missing stack; the fluid type alone is not enough, since the data
        // must also mark a mixed potion.
        return fluidStack != null
                && !fluidStack.isEmpty()
                && CompatFluidsNeoForge.isMixedPotionFluid(fluidStack.getFluid())
                && MixedPotionData.isMixedPotion(NeoForgeFluidStackAdapter.customData(fluidStack));
    }

    @Override
    public int getAmountRequired(FluidStack fluidStack) {
        // Fixed amount, independent of how much fluid the stack holds; it equals the 250 passed to
        // the bottling call in assemble, so with a 1000 stack four spoutings would be needed to
        // use it up.
        return 250;
    }

    @Override
    public ItemStack assemble(FluidStack fluidStack) {
        CompoundTag data = NeoForgeFluidStackAdapter.customData(fluidStack);
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(data);
        // The composition is read again here rather than carried over from matches; data that
        // cannot be read gives an empty stack instead of a bottle.
        if (composition.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // An empty Optional from bottling also falls back to ItemStack.EMPTY, so assemble never
        // returns null.
        return MixedPotionBottling.bottle(
                        BottleType.REGULAR,
                        composition.get(),
                        250
                )
                .orElse(ItemStack.EMPTY);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    private static final class Serializer implements RecipeSerializer<MixedPotionSandwichSpoutingRecipe> {
        /**
         * Unit codecs read and write no fields: any recipe entry of this type decodes to the
         * shared INSTANCE, and network sync sends no payload for it.
         */
        private static final MapCodec<MixedPotionSandwichSpoutingRecipe> CODEC =
                MapCodec.unit(INSTANCE);

        private static final StreamCodec<RegistryFriendlyByteBuf, MixedPotionSandwichSpoutingRecipe> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public MapCodec<MixedPotionSandwichSpoutingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, MixedPotionSandwichSpoutingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
