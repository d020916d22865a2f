/*
 * Combines two resolved mixed potions, or re-encodes one under a new bottle type, always producing
 * wrapped NBT built by MixedPotionData. blendWrapped refuses to mix potions that differ in
 * impurity or catalyst, or in gas type when both are gas bottles. Otherwise it merges their
 * compositions and keeps the stored potion's flags. canMergeInStorage compares the two unwrapped
 * payloads for exact equality.
 */
package com.quaberex.createpotionalchemy.potion;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public final class MixedPotionProcessor {
    private MixedPotionProcessor() {
    }

    /**
     * Returns empty when the potions are incompatible, or when MixedPotionComposition.combine
     * yields nothing.
     */
    public static Optional<CompoundTag> blendWrapped(Resolved storedPotion, Resolved incomingPotion) {
        if (storedPotion.bottleType() == BottleType.GAS
                && incomingPotion.bottleType() == BottleType.GAS
                && storedPotion.gasType() != incomingPotion.gasType()) {
            return Optional.empty();
        }
        if (storedPotion.impure() != incomingPotion.impure()) {
            return Optional.empty();
        }
        if (storedPotion.catalystKind() != incomingPotion.catalystKind()) {
            return Optional.empty();
        }
        BottleType bottleType = BottleType.combine(storedPotion.bottleType(), incomingPotion.bottleType());
        // The stored potion's gas type is kept only when the combined bottle is GAS; any other
        // bottle gets REGULAR.
        GasType gasType = bottleType == BottleType.GAS ? storedPotion.gasType() : GasType.REGULAR;
        return MixedPotionComposition.combine(List.of(storedPotion.composition(), incomingPotion.composition()))
                .map(combined -> MixedPotionData.wrap(MixedPotionData.createPayload(
                        bottleType, combined, gasType, storedPotion.impure(), storedPotion.catalystKind())));
    }

    /**
     * Returns empty when wrappedData holds no composition. Impurity and catalyst are carried over,
     * and the gas type is kept only when the new bottle type is GAS.
     */
    public static Optional<CompoundTag> withBottleType(CompoundTag wrappedData, BottleType bottleType) {
        GasType gasType = bottleType == BottleType.GAS
                ? MixedPotionData.readGasType(wrappedData)
                : GasType.REGULAR;
        return MixedPotionData.readComposition(wrappedData)
                .map(composition -> MixedPotionData.wrap(MixedPotionData.createPayload(
                        bottleType, composition, gasType, MixedPotionData.readImpure(wrappedData),
                        MixedPotionData.readCatalystKind(wrappedData))));
    }

    /**
     * Any difference in any payload field, including sources, prevents merging; wrapped and bare
     * payloads are both accepted.
     */
    public static boolean canMergeInStorage(CompoundTag firstWrapped, CompoundTag secondWrapped) {
        return MixedPotionData.unwrap(firstWrapped).equals(MixedPotionData.unwrap(secondWrapped));
    }

    /**
     * The shorter constructors default impure to false and catalystKind to NONE.
     */
    public record Resolved(BottleType bottleType, MixedPotionComposition composition, GasType gasType,
                           boolean impure, CatalystKind catalystKind) {
        public Resolved(BottleType bottleType, MixedPotionComposition composition, GasType gasType, boolean impure) {
            this(bottleType, composition, gasType, impure, CatalystKind.NONE);
        }

        public Resolved(BottleType bottleType, MixedPotionComposition composition, GasType gasType) {
            this(bottleType, composition, gasType, false, CatalystKind.NONE);
        }
    }
}
