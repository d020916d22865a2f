/*
 * Checks the potion core: building compositions from effect entries, merging and diluting them,
 * colour mixing, concentration, bottling into item stacks, display names, reaction and patent
 * keys, and trigger seals and blending. The server is started once before any test so the
 * composition code can resolve effect ids. PotionPatents holds static state, so every test runs
 * against an empty patent table. The single helper builds most inputs: one effect at 3600 ticks
 * taking up the whole volume given.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionColorMixer;
import com.quaberex.createpotionalchemy.potion.PotionEffectSymbols;
import com.quaberex.createpotionalchemy.potion.PotionPatent;
import com.quaberex.createpotionalchemy.potion.PotionPatents;
import com.quaberex.createpotionalchemy.potion.PotionReactionKey;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The potion core (potion/): mixing, colour, concentration, bottling, names, keys, patents and triggers. */
class PotionCoreTest {
    private static final String SPEED = "minecraft:speed";
    private static final String JUMP = "minecraft:jump_boost";
    private static final String HASTE = "minecraft:haste";

    @BeforeAll
    static void boot() {
        // Only the side effect of starting the shared server is wanted here; compositions resolve
        // effect ids, and an unknown id yields no composition at all.
        StandInServer.get();
    }

    @AfterEach
    void clearPatents() {
        // Without this reset, a patent put by one test would rename the matching potion in later
        // tests, so "Potion of Speed" would come out as "Zoom".
        PotionPatents.replaceAll(Map.of());
    }

    private static MixedPotionComposition single(String effect, int mb) {
        // orElseThrow fails the calling test at once if of() refuses the input, for example when
        // the volume is 0 or the effect id is unknown.
        return MixedPotionComposition.of(List.of(new Entry(effect, 0, 3600)), mb).orElseThrow();
    }

    @Test
    void mixingMergesPerEffectDropsTracesAndKeepsWater() {
        // Water is carried beside the effect entries rather than as an entry, so this composition
        // has 250 mB of speed and 250 mB of water.
        MixedPotionComposition speed = single(SPEED, 250).addWater(250);
        // Entries are merged by effect id: speed 250 + 250 = 500 mB and jump 500 mB give two
        // entries, while the 250 mB of water passes through.
        MixedPotionComposition mix = MixedPotionComposition.combine(List.of(speed, single(SPEED, 250), single(JUMP, 500))).orElseThrow();
        assertEquals(2, mix.entries().size());
        assertEquals(500, mix.entries().stream().filter(e -> e.effectId().equals(SPEED)).findFirst().orElseThrow().amountMb());
        assertEquals(250, mix.waterMb());

        // a timed lot worth under one tick of the whole is dropped as a trace
        MixedPotionComposition traced = MixedPotionComposition.of(List.of(new Entry(SPEED, 0, 3600, 999_999),
                new Entry(JUMP, 0, 100, 1)), 1_000_000).orElseThrow();
        assertEquals(List.of(SPEED), traced.entries().stream().map(Entry::effectId).toList());

        // drawing one effect back out leaves the other
        MixedPotionComposition left = mix.reduceComponent(JUMP, 500).orElseThrow();
        assertEquals(List.of(SPEED), left.entries().stream().map(Entry::effectId).toList());
        // Emptying the only effect yields an empty Optional, not a composition with no entries.
        assertTrue(single(JUMP, 250).reduceComponent(JUMP, 250).isEmpty(), "nothing left is no composition");
    }

    @Test
    void unknownOrEmptyInputMakesNoComposition() {
        // Each case is refused: no entries, an effect id that does not resolve, zero volume,
        // nothing to combine, and a null composition passed to bottling.
        assertTrue(MixedPotionComposition.of(List.of(), 250).isEmpty());
        assertTrue(MixedPotionComposition.of(List.of(new Entry("create_potioneering:no_such_effect", 0, 100)), 250).isEmpty());
        assertTrue(MixedPotionComposition.of(List.of(new Entry(SPEED, 0, 100)), 0).isEmpty());
        assertTrue(MixedPotionComposition.combine(List.of()).isEmpty());
        assertTrue(MixedPotionBottling.bottle(BottleType.REGULAR, null, 250).isEmpty());
    }

    @Test
    void colourMixesTheEffectColoursByVolumeAndWaterShiftsIt() {
        // Masking with 0xFFFFFF keeps only the RGB bytes, dropping any alpha bits before the
        // colours are weighed.
        int speedRgb = MobEffects.MOVEMENT_SPEED.value().getColor() & 0xFFFFFF;
        int jumpRgb = MobEffects.JUMP.value().getColor() & 0xFFFFFF;
        MixedPotionComposition mix = MixedPotionComposition.combine(List.of(single(SPEED, 250), single(JUMP, 750))).orElseThrow();
        // The expected colour comes straight from the mixer, with each effect's colour weighted by
        // its volume (250 and 750 mB), so the composition must give exactly the mixer's answer.
        assertEquals(PotionColorMixer.mix(List.of(new PotionColorMixer.ColorContribution(speedRgb, 250),
                new PotionColorMixer.ColorContribution(jumpRgb, 750)), 0), mix.color());
        // Adding 1000 mB of water must shift the colour away from the undiluted mix.
        assertNotEquals(mix.color(), mix.addWater(1000).color());
    }

    @Test
    void concentratingBoilsWaterFirstThenLengthensUpToTheCap() {
        MixedPotionComposition watered = single(SPEED, 1000).addWater(200);
        // 1000 mB of effect and 200 mB of water make 1200 mB; the expected 80 mB matches a tenth
        // of that whole (120 mB) coming off the water alone.
        MixedPotionComposition once = watered.concentrate(0.1, 1.0, 2.0);
        assertEquals(80, once.waterMb(), "water boils off first");
        assertEquals(3600, once.entries().get(0).durationTicks(), "effects untouched while water remains");

        MixedPotionComposition boiled = single(SPEED, 1000);
        // Twenty passes with no water: durations must lengthen, but never past 7200 ticks, twice
        // the 3600 base, which matches the 2.0 argument.
        for (int i = 0; i < 20; i++) boiled = boiled.concentrate(0.5, 1.0, 2.0);
        long duration = boiled.entries().get(0).durationTicks();
        assertTrue(duration > 3600, "durations grow");
        assertTrue(duration <= 7200, "capped at twice the base");
    }

    @Test
    void bottlingAShareWritesEffectsNameAndDataForEveryShape() {
        MixedPotionComposition mix = MixedPotionComposition.combine(List.of(single(SPEED, 500), single(JUMP, 500))).orElseThrow();
        // Only a 250 mB share of the 1000 mB mix is bottled; the read-back further down checks the
        // stored volume is the share, not the whole.
        ItemStack regular = MixedPotionBottling.bottle(BottleType.REGULAR, mix, 250).orElseThrow();
        assertTrue(regular.is(Items.POTION));
        PotionContents contents = regular.get(DataComponents.POTION_CONTENTS);
        List<String> effects = new ArrayList<>();
        // getRegisteredName gives the namespaced id such as "minecraft:speed", so the list
        // compares directly with the constants.
        for (MobEffectInstance e : contents.getAllEffects()) effects.add(e.getEffect().getRegisteredName());
        // Both lists are sorted so the order in which effects sit on the stack does not matter.
        assertEquals(List.of(SPEED, JUMP).stream().sorted().toList(), effects.stream().sorted().toList());
        assertEquals(mix.displayName(BottleType.REGULAR), regular.getHoverName().getString());
        // The stack keeps the composition in its data, so the full mix can be read back from the
        // bottle.
        MixedPotionComposition back = MixedPotionBottleData.readComposition(regular).orElseThrow();
        assertEquals(2, back.entries().size());
        assertEquals(250, back.entries().stream().mapToInt(Entry::amountMb).sum());

        assertTrue(MixedPotionBottling.bottle(BottleType.SPLASH, mix, 250).orElseThrow().is(Items.SPLASH_POTION));
        assertTrue(MixedPotionBottling.bottle(BottleType.LINGERING, mix, 250).orElseThrow().is(Items.LINGERING_POTION));
        // Gas bottles take a GasType as well, and the type is read back from the stack's data.
        ItemStack gas = MixedPotionBottling.bottle(BottleType.GAS, mix, 250, GasType.DENSE).orElseThrow();
        assertEquals(GasType.DENSE, MixedPotionBottleData.readGasType(gas));
    }

    @Test
    void displayNamesAreFormulaSingleEffectOrPatent() {
        MixedPotionComposition mix = MixedPotionComposition.combine(List.of(single(SPEED, 250), single(JUMP, 750))).orElseThrow();
        // A multi-effect mix with no patent is named by its formula followed by the bottle's word;
        // the no-argument form gives the regular "Potion" name.
        assertEquals(mix.formula() + " Potion", mix.displayName());
        assertEquals(mix.formula() + " Splash Potion", mix.displayName(BottleType.SPLASH));
        assertEquals("Potion of Speed", single(SPEED, 250).displayName(BottleType.REGULAR));
        assertEquals("Dense Gas Potion of Speed", single(SPEED, 250).displayName(BottleType.GAS, GasType.DENSE));
        // each effect's symbol starts with its English name's initial
        String haste = PotionEffectSymbols.symbol(HASTE), speed = PotionEffectSymbols.symbol(SPEED);
        assertTrue(haste.startsWith("H") && speed.startsWith("S"), haste + " " + speed);
        // Speed is listed first, yet the formula puts haste's symbol first, so symbol order does
        // not follow the order of the inputs.
        assertEquals(haste + speed + " Potion", MixedPotionComposition.combine(List.of(single(SPEED, 250), single(HASTE, 250))).orElseThrow().displayName());

        // The patent is keyed by the patent key of this exact mix; once it is stored, the formula
        // is replaced by the patent name and the bottle and gas prefixes stay.
        PotionPatents.put(new PotionPatent(PotionReactionKey.forPatent(mix), "Hopscotch", "", UUID.randomUUID(), "Alex", 0L));
        assertEquals("Hopscotch", mix.displayName(BottleType.REGULAR));
        assertEquals("Splash Hopscotch", mix.displayName(BottleType.SPLASH));
        assertEquals("Lingering Gas Hopscotch", mix.displayName(BottleType.GAS, GasType.LINGERING), "patents name gas bottles too");
    }

    @Test
    void reactionKeyCountsWaterAndPatentKeyDoesNot() {
        MixedPotionComposition plain = single(SPEED, 250);
        MixedPotionComposition diluted = plain.addWater(250);
        // The patent key ignores water, so a diluted potion shares the plain one's patent, while
        // the composition key counts water and tells them apart.
        assertEquals(PotionReactionKey.forPatent(plain), PotionReactionKey.forPatent(diluted));
        assertNotEquals(PotionReactionKey.forComposition(plain), PotionReactionKey.forComposition(diluted));

        PotionPatents.put(new PotionPatent(PotionReactionKey.forPatent(plain), "Zoom", "", UUID.randomUUID(), "Alex", 0L));
        assertEquals("Zoom", PotionPatents.byKey(PotionReactionKey.forPatent(plain)).orElseThrow().name());
        // A watered mix still finds the patent and gets the "Diluted" prefix before its name.
        assertEquals("Diluted Zoom", PotionPatents.nameOf(diluted).orElseThrow());
        assertTrue(PotionPatents.nameOf(single(JUMP, 250)).isEmpty());
        // A null key finds nothing, with no exception.
        assertTrue(PotionPatents.byKey(null).isEmpty());
    }

    @Test
    void sealingBehindATriggerAndBlendingBlocks() {
        MixedPotionComposition speed = single(SPEED, 250);
        CompoundTag plain = MixedPotionData.createPayload(BottleType.REGULAR, speed);
        // The regular speed payload is wrapped behind a STRIKE trigger with a count of 2, which
        // makes it dormant.
        CompoundTag sealed = TriggerBlockData.seal(plain, PotionTrigger.STRIKE, 2, false, 0);
        assertTrue(TriggerBlockData.isDormant(sealed));
        TriggerBlockData.Seal seal = TriggerBlockData.readSeal(sealed).orElseThrow();
        assertEquals(PotionTrigger.STRIKE, seal.trigger());
        assertEquals(2, seal.count());
        // Stripping every seal brings back a payload that is no longer dormant.
        assertFalse(TriggerBlockData.isDormant(TriggerBlockData.stripSeals(sealed)));

        // Decomposing the sealed 250 mB payload gives a part that holds one sealed block and no
        // loose plain effects.
        TriggerBlending.Part blockPart = TriggerBlending.decompose(sealed, 250).orElseThrow();
        assertEquals(1, blockPart.blocks().size());
        TriggerBlending.Part plainPart = TriggerBlending.Part.ofPlain(single(JUMP, 250));
        // A plain jump part and the sealed speed block are blended into one regular payload.
        CompoundTag blended = TriggerBlending.blend(plainPart, blockPart, BottleType.REGULAR, GasType.REGULAR).orElseThrow();
        // The blend is 500 mB (250 + 250) and splits back into the same one sealed block plus jump
        // as the plain part, so blending does not dissolve the seal.
        TriggerBlending.Part split = TriggerBlending.decompose(blended, 500).orElseThrow();
        assertEquals(1, split.blocks().size());
        assertEquals(JUMP, split.plain().entries().get(0).effectId());
        // An empty tag holds no payload and decomposes to nothing.
        assertTrue(TriggerBlending.decompose(new CompoundTag(), 250).isEmpty());
    }
}
