/*
 * Registers Ponder storyboards for the mixed-potion features and builds each scene as a timed
 * script of world edits, overlays and particle effects. registerScenes binds each builder method
 * to a component id and a structure name. Each builder starts from scene(), which sets title, base
 * plate and zoom, then reveals blocks and steps through instructions, with every idle call moving
 * the scene clock forward. Tank contents are written straight into tank block entities through
 * fillTower, fillBlock and emptyTank, and stack() turns the static MixedPotionComposition
 * constants into mixed-potion fluid. The particle helpers tint ENTITY_EFFECT particles with a
 * composition colour to show steam, rounds, gas and oil.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.content.fluids.pipes.SmartFluidPipeBlockEntity;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.simibubi.create.content.fluids.spout.SpoutBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlock;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import java.util.List;
import java.util.function.IntFunction;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Stateless plugin: everything except getModId and registerScenes is static, and builders reach
 * Ponder as method references, so no instance fields carry data between scenes. The static
 * constants are the only shared state, and every scene only reads them.
 */
public final class CreatePotionAlchemyPonderPlugin implements PonderPlugin {
    /**
     * Vanilla item ids in the minecraft namespace; the bottle and splash/lingering scenes hang off
     * these items' Ponder entries rather than off a block.
     */
    private static final ResourceLocation POTION = ResourceLocation.withDefaultNamespace("potion");
    private static final ResourceLocation SPLASH_POTION =
            ResourceLocation.withDefaultNamespace("splash_potion");
    /**
     * Component ids in the create namespace built through create(). A static method may be called
     * from a static initializer, so these fields resolve during class initialisation.
     */
    private static final ResourceLocation FLUID_TANK = create("fluid_tank");
    private static final ResourceLocation BASIN = create("basin");
    private static final ResourceLocation ITEM_DRAIN = create("item_drain");
    private static final ResourceLocation HOSE_PULLEY = create("hose_pulley");
    private static final ResourceLocation SMART_FLUID_PIPE = create("smart_fluid_pipe");

    /**
     * Single-effect compositions from composition(): one entry at amplifier 0 and 1000 units, with
     * a total of 1000. Because composition() calls orElseThrow, an empty result from
     * MixedPotionComposition.of fails class initialisation, and then no builder in this class can
     * run.
     */
    private static final MixedPotionComposition SWIFTNESS =
            composition("minecraft:speed", 0, 3600L, 1000);
    private static final MixedPotionComposition HEALING =
            composition("minecraft:instant_health", 0, 1L, 1000);
    private static final MixedPotionComposition NAUSEA =
            composition("minecraft:nausea", 0, 1800L, 1000);
    private static final MixedPotionComposition LEVITATION =
            composition("minecraft:levitation", 0, 200L, 1000);
    /**
     * Built from NAUSEA and LEVITATION, so it must stay below both. Static fields initialise top
     * to bottom, and moving this above them would hand null to combine(), where List.of throws
     * NullPointerException.
     */
    private static final MixedPotionComposition NAUSEA_LEVITATION = combine(NAUSEA, LEVITATION);
    private static final MixedPotionComposition LEAPING =
            composition("minecraft:jump_boost", 0, 3600L, 1000);
    private static final MixedPotionComposition BLINDNESS_C =
            composition("minecraft:blindness", 0, 1200L, 1000);
    private static final MixedPotionComposition POISON_C =
            composition("minecraft:poison", 0, 900L, 1000);
    /**
     * Blend shown as the oil mix in oilDemo and coatedSword. It follows the same top-to-bottom
     * rule as NAUSEA_LEVITATION and needs BLINDNESS_C and POISON_C declared above it.
     */
    private static final MixedPotionComposition OIL_MIX = combine(BLINDNESS_C, POISON_C);
    private static final MixedPotionComposition INVISIBILITY_C =
            composition("minecraft:invisibility", 0, 3600L, 1000);
    /**
     * Shown as the bottle over the armor depot in oilDemo, so the armor step displays a different
     * blend from the weapon steps.
     */
    private static final MixedPotionComposition ARMOR_MIX = combine(INVISIBILITY_C, SWIFTNESS);
    private static final MixedPotionComposition STRENGTH =
            composition("minecraft:strength", 0, 3600L, 1000);
    /**
     * End state of the mixing tower in tankMixing, written in one step after the strength pump
     * line appears.
     */
    private static final MixedPotionComposition STRENGTH_HEALING =
            combine(STRENGTH, HEALING);
    private static final MixedPotionComposition SWIFTNESS_HEALING =
            combine(SWIFTNESS, HEALING);
    /**
     * Three-way blend chained through two combine() calls. potionItems bottles it, and DILUTED
     * starts from it, so changing it also changes both concentration fluids.
     */
    private static final MixedPotionComposition SWIFTNESS_HEALING_LEAPING =
            combine(SWIFTNESS_HEALING, LEAPING);
    /**
     * Result of addWater(1000) on the three-way blend. The concentration scene uses it for the
     * input tank and for the steam colour.
     */
    private static final MixedPotionComposition DILUTED =
            SWIFTNESS_HEALING_LEAPING.addWater(1000);
    /**
     * Derived from DILUTED, not from the blend directly, so the output tank in concentration() is
     * computed from the same fluid the input tank holds. The three numbers are passed to
     * concentrate() as literals.
     */
    private static final MixedPotionComposition CONCENTRATED =
            DILUTED.concentrate(0.3, 0.8, 4.0);

    @Override
    public String getModId() {
        // Same namespace that potioneering() builds ids in, so the nozzle, gas and oil entries
        // registered below belong to this plugin.
        return "create_potioneering";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // Each addStoryBoard call pairs a component id with a structure name and a builder. A
        // component may receive several storyboards, as FLUID_TANK and BASIN do further down.
        helper.addStoryBoard(POTION, "mixed_potion_items",
                CreatePotionAlchemyPonderPlugin::potionItems);
        helper.addStoryBoard(SPLASH_POTION, "mixed_potion_splash_lingering",
                CreatePotionAlchemyPonderPlugin::splashLingering);
        helper.addStoryBoard(FLUID_TANK, "mixed_potion_tank_mixing",
                CreatePotionAlchemyPonderPlugin::tankMixing);
        helper.addStoryBoard(BASIN, "mixed_potion_concentration",
                CreatePotionAlchemyPonderPlugin::concentration);
        helper.addStoryBoard(ITEM_DRAIN, "mixed_potion_item_drains",
                CreatePotionAlchemyPonderPlugin::itemDrains);
        helper.addStoryBoard(HOSE_PULLEY, "mixed_potion_open_pipes",
                CreatePotionAlchemyPonderPlugin::openPipes);
        helper.addStoryBoard(SMART_FLUID_PIPE, "mixed_potion_filtering",
                CreatePotionAlchemyPonderPlugin::filtering);
        // Reaction walkthrough on both mixing containers.
        for (ResourceLocation component : new ResourceLocation[] { FLUID_TANK, BASIN }) {
            // reactionUnstable reuses the tank-mixing structure because it places its tanks and
            // pumps at the same five positions as tankMixing. Its own scene id is set inside the
            // builder.
            helper.addStoryBoard(component, "mixed_potion_tank_mixing",
                    CreatePotionAlchemyPonderPlugin::reactionUnstable);
            // The stabilize scene needs a different layout, with basin, mixer and an output tank
            // in a row, so it gets its own structure name.
            helper.addStoryBoard(component, "potion_reaction_stabilize",
                    CreatePotionAlchemyPonderPlugin::reactionStabilize);
        }
        // Reduction demo lives on the fluid tank and the blaze burner (secondary index) block.
        helper.addStoryBoard(FLUID_TANK, "mixed_potion_tank_boiling",
                CreatePotionAlchemyPonderPlugin::tankBoiling);
        // The same builder is registered again under the blaze burner id, so both entries open one
        // boiling scene.
        helper.addStoryBoard(create("blaze_burner"), "mixed_potion_tank_boiling",
                CreatePotionAlchemyPonderPlugin::tankBoiling);
        // One delivery demo per nozzle so every nozzle carries the tab.
        for (SprayType type : SprayType.values()) {
            // One registration per SprayType constant, all sharing the nozzles builder and
            // structure. A new constant therefore gains a storyboard here without editing this
            // method. The path comes from ModBlocks.nozzleName and is placed in the
            // create_potioneering namespace.
            helper.addStoryBoard(potioneering(ModBlocks.nozzleName(type)),
                    "mixed_potion_nozzles",
                    CreatePotionAlchemyPonderPlugin::nozzles);
        }
        // Scenes for the gas and oil fluids, keyed to their liquid block entries.
        helper.addStoryBoard(potioneering("gas_potion"), "mixed_potion_gas_oil",
                CreatePotionAlchemyPonderPlugin::gasOil);
        // The gas and oil ids each get two storyboards: the shared creation scene first, then a
        // demo for that type.
        helper.addStoryBoard(potioneering("gas_potion"), "gas_cloud_demo",
                CreatePotionAlchemyPonderPlugin::gasDemo);
        helper.addStoryBoard(potioneering("oil_potion"), "mixed_potion_gas_oil",
                CreatePotionAlchemyPonderPlugin::gasOil);
        helper.addStoryBoard(potioneering("oil_potion"), "oil_coating_demo",
                CreatePotionAlchemyPonderPlugin::oilDemo);
    }

    private static void tankMixing(SceneBuilder builder, SceneBuildingUtil util) {
        // Source tanks are single blocks filled with fillTank, while the target tankC is a
        // two-high tower handled by fillTower. Pump rotation and a coloured line mark each
        // transfer, and the levels are set directly in the order the texts describe.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_tank_mixing",
                "Mixing potion fluids in tanks");
        BlockPos tankA = new BlockPos(0, 1, 0);
        BlockPos tankB = new BlockPos(4, 1, 0);
        BlockPos tankC = new BlockPos(2, 1, 4);
        BlockPos pumpA = new BlockPos(0, 1, 2);
        BlockPos pumpB = new BlockPos(4, 1, 2);

        // layersFrom(1) reveals everything above the base plate at once, dropping in from above.
        scene.world().showSection(util.select().layersFrom(1), Direction.DOWN);
        scene.idle(15);

        fillTank(scene, tankA, HEALING, 1.0, BottleType.REGULAR);
        scene.overlay().showOutlineWithText(util.select().position(tankA), 70)
                .text("This tank is filled with Potion of Healing.")
                .colored(PonderPalette.BLUE)
                .placeNearTarget();
        scene.idle(75);

        fillTank(scene, tankB, STRENGTH, 1.0, BottleType.REGULAR);
        scene.overlay().showOutlineWithText(util.select().position(tankB), 70)
                .text("This tank is filled with Potion of Strength.")
                .colored(PonderPalette.RED)
                .placeNearTarget();
        scene.idle(75);

        // Pipe healing into the tower, then drain tank A.
        scene.world().setKineticSpeed(util.select().position(pumpA), 64.0F);
        scene.effects().rotationSpeedIndicator(pumpA);
        scene.overlay().showLine(PonderPalette.BLUE, util.vector().centerOf(pumpA),
                util.vector().centerOf(tankC), 40);
        scene.idle(40);
        // Half-fills the tower with healing first. The later STRENGTH_HEALING fill at 1.0 then
        // reads as strength topping it up to two tanks' worth.
        fillTower(scene, tankC, 2, HEALING, 0.5, BottleType.REGULAR);
        // The source is cleared only after the target has been written, so the fluid is never
        // absent from both tanks at the same moment.
        emptyTank(scene, tankA);
        pointed(scene, 80,
                "The healing potion arrives first and sets the colour. The contents are still a pure Potion of Healing.",
                util.vector().centerOf(tankC));

        // Pipe strength in, then drain tank B.
        scene.world().setKineticSpeed(util.select().position(pumpB), 64.0F);
        scene.effects().rotationSpeedIndicator(pumpB);
        scene.overlay().showLine(PonderPalette.RED, util.vector().centerOf(pumpB),
                util.vector().centerOf(tankC), 40);
        scene.idle(40);
        fillTower(scene, tankC, 2, STRENGTH_HEALING, 1.0, BottleType.REGULAR);
        emptyTank(scene, tankB);
        // Spans tankC and the block above it, matching the two-high tower that fillTower filled.
        Selection tower = util.select().fromTo(tankC.getX(), tankC.getY(), tankC.getZ(),
                tankC.getX(), tankC.getY() + 1, tankC.getZ());
        scene.overlay().showOutlineWithText(tower, 115)
                .text("Both tanks drained into this one. It now holds two tanks' worth of fluid: 50% Potion of Strength and 50% Potion of Healing, blended into a single Mixed Potion.")
                .colored(PonderPalette.GREEN)
                .placeNearTarget();
        scene.idle(120);
        scene.overlay().showOutlineWithText(tower, 120)
                .text("With Engineer's Goggles on, the tank lists the blend's scientific name (a chemistry-style formula of each effect's symbol, like \"StIh Potion\"), then its bottle type, the total mB, and every effect's share, level, mB and duration.")
                .colored(PonderPalette.GREEN)
                .placeNearTarget();
        scene.idle(125);
        pointed(scene, 100,
                "Example: \"StIh Potion\" / Drinkable / 2000 mB total, then 50% Strength I - 1000 mB - 1:30 and 50% Instant Health I - 1000 mB. Instant effects list their hearts in place of a duration.",
                util.vector().centerOf(tankC.above()));
    }

    /** Nausea + Levitation converges into an unstable reaction precursor. */
    private static void reactionUnstable(SceneBuilder builder, SceneBuildingUtil util) {
        // Uses the same tank and pump positions as tankMixing so it can share that structure. Both
        // sources fill, both pumps start together, and the tower gets NAUSEA_LEVITATION at full
        // level before either source is emptied.
        CreateSceneBuilder scene = scene(builder, "potion_reaction_unstable",
                "Brewing an unstable reaction precursor");
        BlockPos tankA = new BlockPos(0, 1, 0);
        BlockPos tankB = new BlockPos(4, 1, 0);
        BlockPos tankC = new BlockPos(2, 1, 4);
        BlockPos pumpA = new BlockPos(0, 1, 2);
        BlockPos pumpB = new BlockPos(4, 1, 2);

        scene.world().showSection(util.select().layersFrom(1), Direction.DOWN);
        scene.idle(15);
        fillTank(scene, tankA, NAUSEA, 1.0, BottleType.REGULAR);
        fillTank(scene, tankB, LEVITATION, 1.0, BottleType.REGULAR);
        pointed(scene, 80,
                "Tank A holds Potion of Nausea and Tank B holds Potion of Levitation. Together they form a reaction pair.",
                util.vector().topOf(tankA));
        scene.world().setKineticSpeed(util.select().position(pumpA), 64.0F);
        scene.world().setKineticSpeed(util.select().position(pumpB), 64.0F);
        scene.effects().rotationSpeedIndicator(pumpA);
        scene.effects().rotationSpeedIndicator(pumpB);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().centerOf(pumpA),
                util.vector().centerOf(tankC), 40);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().centerOf(pumpB),
                util.vector().centerOf(tankC), 40);
        scene.idle(40);
        // Writes the combined composition in one step, because both pumps are shown running at
        // once.
        fillTower(scene, tankC, 2, NAUSEA_LEVITATION, 1.0, BottleType.REGULAR);
        emptyTank(scene, tankA);
        emptyTank(scene, tankB);
        pointed(scene, 90,
                "Pumped together in equal parts, the blend matches a reaction recipe: Tank C now holds Unstable Potion of Inversion.",
                util.vector().centerOf(tankC.above()));
        scene.overlay().showOutlineWithText(util.select().position(tankC), 80)
                .text("An unstable precursor keeps its mixed color and waits for heat to transform.")
                .colored(PonderPalette.RED)
                .placeNearTarget();
        scene.idle(90);
    }

    /** Heating + mixing an unstable reaction transforms it into the stable potion. */
    private static void reactionStabilize(SceneBuilder builder, SceneBuildingUtil util) {
        // The output here is a finished vanilla-style potion, not a mixed composition, so it goes
        // through the IntFunction overload of fillTower, with finishedInversion supplying the
        // stack.
        CreateSceneBuilder scene = scene(builder, "potion_reaction_stabilize",
                "Stabilizing a reaction with heat");
        BlockPos inputTank = new BlockPos(0, 1, 2);
        BlockPos pumpIn = new BlockPos(1, 1, 2);
        BlockPos basin = new BlockPos(2, 1, 2);
        BlockPos mixer = new BlockPos(2, 3, 2);
        BlockPos pumpOut = new BlockPos(3, 1, 2);
        BlockPos outputTank = new BlockPos(4, 1, 2);

        scene.world().showSection(util.select().layersFrom(1), Direction.DOWN);
        scene.idle(15);
        // inputTank is a two-high tower. emptyTower later clears both of its blocks with the same
        // height.
        fillTower(scene, inputTank, 2, NAUSEA_LEVITATION, 1.0, BottleType.REGULAR);
        pointed(scene, 80,
                "The Unstable Potion of Inversion is pumped into a basin over a fed Blaze Burner.",
                util.vector().centerOf(basin));
        scene.world().setKineticSpeed(util.select().position(pumpIn), 64.0F);
        // The mixer is switched on before the inlet pump's line is drawn, so the basin is already
        // working when the fluid is shown arriving.
        runMixer(scene, util, mixer);
        scene.effects().rotationSpeedIndicator(pumpIn);
        scene.overlay().showLine(PonderPalette.RED, util.vector().centerOf(pumpIn),
                util.vector().centerOf(basin), 40);
        scene.idle(40);
        // Two emptyTank calls, each idling 10 ticks, so this step holds the scene for 20 ticks.
        emptyTower(scene, inputTank, 2);
        pointed(scene, 80,
                "Heat and mixing complete the reaction. The unstable blend transforms.",
                util.vector().topOf(basin));
        scene.world().setKineticSpeed(util.select().position(pumpOut), 64.0F);
        scene.overlay().showLine(PonderPalette.GREEN, util.vector().centerOf(pumpOut),
                util.vector().centerOf(outputTank), 40);
        scene.idle(40);
        // The lambda receives the computed mB total, which is the full tower capacity at amount
        // 1.0, and finishedInversion wraps that amount in a regular potion fluid.
        fillTower(scene, outputTank, 2, 1.0, amount -> finishedInversion(amount));
        pointed(scene, 90,
                "The result is a stable, finished Potion of Inversion. Finished potions never blend back into mixed potion fluid.",
                util.vector().centerOf(outputTank.above()));
        scene.idle(30);
    }

    private static void tankBoiling(SceneBuilder builder, SceneBuildingUtil util) {
        // The tank is four blocks tall, from y 2 to y 5 above the burner, with the vent at y 6.
        // boilSteam's height math assumes exactly this layout, so moving the tank means changing
        // the constants there too.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_tank_boiling",
                "Diluting and concentrating in tanks");
        // Pull back further so the whole tall boiling setup fits the frame.
        scene.scaleSceneView(0.62F);
        BlockPos burner = new BlockPos(2, 1, 2);
        BlockPos tank = new BlockPos(2, 2, 2);
        BlockPos vent = new BlockPos(2, 6, 2);
        // The steam tint is taken from the healing composition so the vapour matches the fluid in
        // the tank.
        int color = HEALING.color();

        scene.world().showSection(util.select().layersFrom(1), Direction.DOWN);
        scene.idle(15);
        // One walkthrough: boil a single tank down in several bursts of heat,
        // lowering the level a step each time.
        fillTower(scene, tank, 4, HEALING, 1.0, BottleType.REGULAR);
        pointed(scene, 90,
                "Pumping water into a potion tank dilutes the mix. Every effect's share shrinks as the water share grows.",
                util.vector().centerOf(new BlockPos(2, 3, 2)));
        pointed(scene, 80,
                "A fed Blaze Burner beneath the tank boils it, and steam pressure builds inside.",
                util.vector().centerOf(burner));
        scene.overlay().showText(150)
                .text("An open pipe on top vents the steam. Water boils off first, then the effects concentrate, and durations strengthen as volume is spent.")
                .pointAt(util.vector().centerOf(vent))
                .placeNearTarget();
        // Tracks the level shown before each burst, so bubbles rise from the surface being boiled
        // away rather than from the level it drops to. The first pass uses 1.0.
        double current = 1.0;
        // Four falling fill fractions. Each pass bubbles at the old level, vents for 24 ticks,
        // then rewrites the tower at the new level. coloredSteam idles 24 ticks and fillTower
        // idles 10, so each pass takes 34 ticks and the loop takes 136.
        double[] levels = { 0.85, 0.7, 0.55, 0.42 };
        for (double level : levels) {
            boilSteam(scene, color, current, 24);
            coloredSteam(scene, util.vector().topOf(vent).add(0, 0.2, 0), color, 24);
            fillTower(scene, tank, 4, HEALING, level, BottleType.REGULAR);
            current = level;
        }
        scene.overlay().showOutlineWithText(util.select().position(vent), 110)
                .text("A sealed tank only holds pressure. Venting is required, and concentration needs a fed or superheated blaze.")
                .colored(PonderPalette.RED)
                .placeNearTarget();
        scene.idle(120);
    }

    /** Bubbles breaking the fluid surface and a vapour trail rising from it. */
    private static void boilSteam(CreateSceneBuilder scene, int color, double fluidFraction, int duration) {
        // Maps the fill fraction onto world height. The tank's floor is at y 2 and it is four
        // blocks tall, so fluidY = 2 + 4 × fraction; 0.85 gives 5.4.
        ColorParticleOption steam = tinted(color);
        double fluidY = 2.0 + 4.0 * fluidFraction;
        // Ceiling just under the vent block at y 6, used to clamp every emitter height.
        double top = 5.85;
        // Keeps at least 0.15 of spread even when the surface is at or above the ceiling. At
        // fraction 1.0, fluidY is 6.0 and 5.85 − 6.0 is negative, so the 0.15 floor applies.
        double gap = Math.max(0.15, top - fluidY);
        // Four corners and the centre of a square from 2.2 to 2.8 in x and z, all inside the tank
        // column at (2, y, 2).
        double[][] spots = { { 2.2, 2.2 }, { 2.8, 2.8 }, { 2.2, 2.8 }, { 2.8, 2.2 }, { 2.5, 2.5 } };
        for (int i = 0; i < spots.length; i++) {
            // Spreads the five emitters from just above the surface toward the ceiling in fifths
            // of the gap. At fraction 0.85 (fluidY 5.4, gap 0.45) the heights are 5.5, 5.59, 5.68,
            // 5.77 and 5.86, the last clamped to 5.85. At 1.0, every height clamps to 5.85.
            double y = Math.min(top, fluidY + 0.1 + gap * i / spots.length);
            scene.effects().emitParticles(new Vec3(spots[i][0], y, spots[i][1]),
                    scene.effects().simpleParticleEmitter(steam, new Vec3(0, 0.02, 0)), 1.3f, duration);
        }
    }

    /** A gas cloud expanding through a chamber and creeping through an opening. */
    private static void gasDemo(SceneBuilder builder, SceneBuildingUtil util) {
        // Cells light in pairs, floor first and then ceiling, in the first chamber. The pane block
        // is then replaced with air and two more cells light through the gap.
        CreateSceneBuilder scene = scene(builder, "gas_cloud_demo", "Gas clouds fill and creep");
        BlockPos pane = new BlockPos(3, 1, 2);
        // POISON_C's colour tints every mist particle in this scene.
        int color = POISON_C.color();

        scene.world().showSection(util.select().layersFrom(1), Direction.DOWN);
        scene.idle(15);
        // The cloud blooms inside the room, then creeps through the gap into the
        // second chamber once a block of its shell is removed.
        int duration = 120;
        // Later cells get shorter lifetimes (120, 110, 90 and 80 ticks are passed), while the
        // idles between the calls stagger their start times.
        gasFillCell(scene, color, new BlockPos(1, 1, 2), duration);
        scene.idle(8);
        gasFillCell(scene, color, new BlockPos(2, 1, 2), duration);
        scene.idle(8);
        gasFillCell(scene, color, new BlockPos(1, 2, 2), duration - 10);
        scene.idle(8);
        gasFillCell(scene, color, new BlockPos(2, 2, 2), duration - 10);
        pointed(scene, 85, "A gas cloud expands to fill its space. Every open block in the chamber fills, floor to ceiling, up to the potion's block budget.",
                util.vector().centerOf(new BlockPos(1, 2, 2)));
        // Breach the shell and let it creep into the adjoining chamber.
        scene.world().setBlock(pane, Blocks.AIR.defaultBlockState(), true);
        // Marks the emptied pane position so the breach is visible before the cloud moves through
        // it.
        scene.effects().indicateSuccess(pane);
        // Cells at x 3 and x 4 lie on the far side of the opened pane, so the creep runs in a
        // straight line along z 2.
        gasFillCell(scene, color, new BlockPos(3, 1, 2), duration - 30);
        scene.idle(12);
        gasFillCell(scene, color, new BlockPos(4, 1, 2), duration - 40);
        pointed(scene, 85, "Open a gap and the cloud creeps through it. Gas flows around corners and fills whole networks of connected rooms.",
                util.vector().centerOf(pane));
        text(scene, 90, "The potion's effects apply only while something stands inside the cloud. Step out and the effect window runs down.",
                25);
        text(scene, 80, "The gas potion's radius is its block budget: bigger radius, bigger volume filled.",
                25);
    }

    /**
     * Five emitters per block: two low corners drifting upward, two upper corners drifting
     * slightly down and inward, and a centre point rising, so the whole cell looks filled. The
     * colour conversion is the same one tinted() applies, forcing full alpha onto the RGB bits.
     */
    private static void gasFillCell(CreateSceneBuilder scene, int color, BlockPos cell, int duration) {
        ColorParticleOption mist = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT,
                0xFF000000 | (color & 0xFFFFFF));
        double x = cell.getX();
        double y = cell.getY();
        double z = cell.getZ();
        Vec3[][] spots = {
                { new Vec3(x + .25, y + .2, z + .25), new Vec3(0.01, 0.014, 0.01) },
                { new Vec3(x + .75, y + .2, z + .75), new Vec3(-0.01, 0.012, -0.01) },
                { new Vec3(x + .25, y + .65, z + .75), new Vec3(0.012, -0.006, -0.01) },
                { new Vec3(x + .75, y + .65, z + .25), new Vec3(-0.012, -0.006, 0.01) },
                { new Vec3(x + .5, y + .45, z + .5), new Vec3(0, 0.01, 0) } };
        for (Vec3[] spot : spots) {
            scene.effects().emitParticles(spot[0],
                    scene.effects().simpleParticleEmitter(mist, spot[1]), 1.4f, duration);
        }
    }

    /**
     * Walks an oil bottle through every kind of gear it can coat.
     */
    private static void oilDemo(SceneBuilder builder, SceneBuildingUtil util) {
        // Loose gear shows each coat kind first, and the spout-and-depot column is revealed last.
        CreateSceneBuilder scene = scene(builder, "oil_coating_demo", "Oil coatings for gear");
        BlockPos swordDepot = new BlockPos(0, 1, 2);
        BlockPos arrowDepot = new BlockPos(1, 1, 2);
        BlockPos shieldDepot = new BlockPos(3, 1, 2);
        BlockPos armorDepot = new BlockPos(4, 1, 2);

        // Everything except the spout/depot station (y 1-3) waits for a turn below.
        scene.world().showSection(util.select().layersFrom(1)
                .substract(util.select().fromTo(2, 1, 2, 2, 3, 2)), Direction.DOWN);
        scene.idle(15);
        // This control hint hovers above the spout column while it is still hidden. It shows an
        // OIL bottle of OIL_MIX, which bottle() replaces with a plain potion item if bottling
        // yields nothing.
        scene.overlay().showControls(util.vector().topOf(new BlockPos(2, 1, 2)).add(0, 0.6, 0), Pointing.DOWN, 50)
                .withItem(bottle(BottleType.OIL, OIL_MIX));
        text(scene, 80, "Right click an oil bottle onto weapons, armor, arrows, or shields to coat them. "
                + "The item's tooltip lists the coat's effects and how many charges remain.", 20);
        // Each item entity spawns a quarter block above its depot's top face with zero velocity,
        // so it settles onto it.
        scene.world().createItemEntity(util.vector().topOf(swordDepot).add(0, 0.25, 0), Vec3.ZERO,
                new ItemStack(Items.IRON_SWORD));
        pointed(scene, 85, "WEAPONS: every landed hit doses the target with the coat's effects "
                + "and spends one charge. Swords, axes, tridents, and any melee tool can carry a coat.",
                util.vector().topOf(swordDepot));
        scene.world().createItemEntity(util.vector().topOf(arrowDepot).add(0, 0.25, 0), Vec3.ZERO,
                new ItemStack(Items.ARROW, 16));
        pointed(scene, 85, "ARROWS: coated arrows carry the effects on the shot and apply them "
                + "where they land. The arrow itself is the charge.", util.vector().topOf(arrowDepot));
        scene.world().createItemEntity(util.vector().topOf(shieldDepot).add(0, 0.25, 0), Vec3.ZERO,
                new ItemStack(Items.SHIELD));
        pointed(scene, 85, "SHIELDS: attackers whose melee strikes you block get dosed with the "
                + "coat's effects. One charge per blocked hit.", util.vector().topOf(shieldDepot));
        scene.world().createItemEntity(util.vector().topOf(armorDepot).add(0, 0.25, 0), Vec3.ZERO,
                new ItemStack(Items.IRON_CHESTPLATE));
        // The armor step shows ARMOR_MIX, not OIL_MIX, as the bottle being applied.
        scene.overlay().showControls(util.vector().topOf(armorDepot).add(0, 0.6, 0), Pointing.DOWN, 50)
                .withItem(bottle(BottleType.OIL, ARMOR_MIX));
        pointed(scene, 95, "ARMOR: coat a worn piece, then crouch to activate. The effects pulse "
                + "into you while crouched, draining the coat's uses.",
                util.vector().topOf(armorDepot));
        // Spout/depot step comes last.
        BlockPos coatDepot = new BlockPos(2, 1, 2);
        // The spout sits two blocks above its depot. The column shown next, from (2,1,2) to
        // (2,3,2), holds depot, middle block and spout.
        BlockPos coatSpout = new BlockPos(2, 3, 2);
        scene.world().showSection(util.select().fromTo(2, 1, 2, 2, 3, 2), Direction.DOWN);
        // Reaches the spout's tank through its SmartFluidTankBehaviour. allowInsertion() is called
        // before the primary handler receives 1000 mB of OIL_MIX as an OIL fluid stack.
        scene.world().modifyBlockEntity(coatSpout, SpoutBlockEntity.class, be ->
                ((SmartFluidTankBehaviour) be.getBehaviour(SmartFluidTankBehaviour.TYPE))
                        .allowInsertion().getPrimaryHandler().setFluid(
                                stack(OIL_MIX, 1000, BottleType.OIL)));
        scene.idle(20);
        scene.world().createItemEntity(util.vector().topOf(coatDepot).add(0, 0.25, 0), Vec3.ZERO,
                new ItemStack(Items.IRON_SWORD));
        scene.idle(20);
        // Particles moving downward just below the spout centre show the pour. The 28-tick idle
        // after them outlasts this 24-tick emitter before the sword is swapped.
        scene.effects().emitParticles(util.vector().centerOf(coatSpout).add(0, -0.4, 0),
                scene.effects().simpleParticleEmitter(tinted(OIL_MIX.color()),
                        new Vec3(0, -0.25, 0)), 2.0f, 24);
        scene.idle(28);
        // Replaces the item of every iron-sword item entity in the scene with a coated sword. The
        // sword dropped on the sword depot earlier is also a plain IRON_SWORD stack, so it matches
        // this check as well.
        scene.world().modifyEntities(ItemEntity.class, ent -> {
            if (ent.getItem().is(Items.IRON_SWORD)) {
                ent.setItem(coatedSword());
            }
        });
        pointed(scene, 95, "A Spout holding oil fluid also coats gear set on the Depot beneath it, "
                + "one full coat per pour.", util.vector().topOf(coatDepot));
    }

    /** An iron sword already carrying one default oil coat, for the depot demo. */
    private static ItemStack coatedSword() {
        // Reads the coat's entries back from a bottled OIL_MIX stack, so the sword carries what
        // that bottle holds. The colour comes from the bottle's POTION_CONTENTS component when it
        // is present, and otherwise from OIL_MIX.color().
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ItemStack oil = bottle(BottleType.OIL, OIL_MIX);
        List<MixedPotionComposition.Entry> entries =
                MixedPotionBottleData.read(oil);
        var contents = oil.get(DataComponents.POTION_CONTENTS);
        int color = contents != null ? contents.getColor() : OIL_MIX.color();
        // The number of charges comes from OilCoating's default for the WEAPON kind.
        OilCoating.coat(sword, entries, color,
                OilCoating.defaultChargesFor(OilCoating.CoatKind.WEAPON));
        return sword;
    }

    /** One delivery demo per nozzle: fire the loaded potion at a wall and read the result. */
    private static void nozzles(SceneBuilder builder, SceneBuildingUtil util) {
        // A larger plate so every area demo sits in open space, clear of the tank.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_nozzles",
                "Nozzles turn potions into ammunition", 7);
        // Tank, pump and nozzle line up along z at x 3. Rounds then travel in +z from about z 2.8
        // toward the impact point near z 5.9.
        BlockPos tank = new BlockPos(3, 1, 0);
        BlockPos pump = new BlockPos(3, 1, 1);
        BlockPos nozzle = new BlockPos(3, 1, 2);
        // The slick row stays hidden until the OIL segment.
        scene.world().showSection(util.select().layersFrom(1).substract(
                util.select().fromTo(2, 1, 5, 4, 1, 5)), Direction.DOWN);
        scene.idle(15);
        // Half of a two-high tower, enough to show the tank as loaded.
        fillTower(scene, tank, 2, HEALING, 0.5, BottleType.REGULAR);
        pointed(scene, 80, "A nozzle fitted to an open pipe end forces its own delivery. "
                + "This Autocannon Nozzle fires potion rounds at the wall ahead.", util.vector().centerOf(nozzle));
        scene.world().setKineticSpeed(util.select().position(pump), 64.0F);
        scene.effects().rotationSpeedIndicator(pump);

        scene.idle(20);
        // Every round type is shown in the healing colour while the text names its rule.
        int color = HEALING.color();
        // Each demo: a round travels down the lane, then its impact plays out.
        demoShot(scene, color);
        // Each impact runs after demoShot has idled its own flight time. Each impact helper then
        // idles on its own: 12 ticks for regular, splash and lingering, 52 for gas, 15 for oil.
        impactRegular(scene, color);
        text(scene, 75, "REGULAR rounds apply their effects directly to whatever they strike. One target, full strength.", 25);
        demoShot(scene, color);
        impactSplash(scene, color);
        text(scene, 75, "SPLASH rounds burst on impact, applying the effects to everything in an area around the hit.", 25);
        demoShot(scene, color);
        impactLingering(scene, color);
        text(scene, 75, "LINGERING rounds leave a cloud at the impact that keeps applying effects to anything inside it.", 25);
        demoShot(scene, color);
        impactGas(scene, color);
        text(scene, 75, "GAS rounds bloom into a creeping cloud that floods the surrounding space, room by room.", 25);
        demoShot(scene, color);
        impactOil(scene, color);
        // Reveal the pre-laid film so the OIL rule lands on real slick film, not bare air.
        for (int x = 2; x <= 4; x++) {
            // Each slick block entity along x 2 to 4 at z 5 is given a HEALING bottle as OIL
            // before the row is revealed, so the film appears already loaded.
            scene.world().modifyBlockEntity(new BlockPos(x, 1, 5), OilSlickBlockEntity.class,
                    slick -> slick.setOil(bottle(BottleType.OIL, HEALING)));
        }
        Selection slickRow = util.select().fromTo(2, 1, 5, 4, 1, 5);
        scene.world().showSection(slickRow, Direction.DOWN);
        scene.idle(10);
        pointed(scene, 85, "OIL rounds lay a slick film across the ground where they land. "
                + "Anything that walks through the film picks up the potion effects, and that "
                + "piece of film is used up.", util.vector().centerOf(new BlockPos(3, 1, 5)));

        // The trajectory preview goes last.
        scene.overlay().showControls(util.vector().topOf(nozzle).add(0, 0.4, 0), Pointing.DOWN, 60)
                .withItem(AllItems.WRENCH.asStack());
        // Drawn after the wrench hint, so the dotted path appears while that hint is still
        // showing.
        trajectoryArc(scene, util);
        text(scene, 95, "Wear Engineer's Goggles and click a nozzle with a Wrench to toggle a "
                + "live trajectory preview. Dotted lines trace every round's flight and blast "
                + "radius for the loaded potion, lasting 40 seconds.", 20);
    }

    /** Where the demo rounds strike the wall. */
    private static final Vec3 IMPACT = new Vec3(3.5, 1.5, 5.9);

    /**
     * Walks a short-lived emitter down the lane at x 3.5, y 1.5. Each step places a 2-tick emitter
     * 0.5 further along z, starting at 2.8 and stopping before 5.8, then idles 2 ticks, so the
     * round appears to fly toward the wall. Each emitter also gives its particles a forward z
     * motion of 0.18.
     */
    private static void demoShot(CreateSceneBuilder scene, int color) {
        ColorParticleOption round = tinted(color);
        for (double z = 2.8; z < 5.8; z += 0.5) {
            scene.effects().emitParticles(new Vec3(3.5, 1.5, z),
                    scene.effects().simpleParticleEmitter(round, new Vec3(0, 0, 0.18)), 2.0f, 2);
            scene.idle(2);
        }
    }

    /**
     * The smallest impact: two 3-tick emitters at the wall with mirrored sideways motion, then a
     * 12-tick pause.
     */
    private static void impactRegular(CreateSceneBuilder scene, int color) {
        ColorParticleOption particle = tinted(color);
        // Two small sparks on a direct hit.
        scene.effects().emitParticles(IMPACT,
                scene.effects().simpleParticleEmitter(particle, new Vec3(0.1, 0.1, -0.06)), 2.0f, 3);
        scene.effects().emitParticles(IMPACT,
                scene.effects().simpleParticleEmitter(particle, new Vec3(-0.1, 0.08, -0.06)), 2.0f, 3);
        scene.idle(12);
    }

    /**
     * Six emitters at one point with different outward motions. Every offset has a negative z, so
     * the particles come back off the wall toward the viewer. The larger 6.0 argument makes it
     * denser than the other impacts.
     */
    private static void impactSplash(CreateSceneBuilder scene, int color) {
        ColorParticleOption particle = tinted(color);
        // A burst that scatters outward and up from the impact.
        for (Vec3 offset : new Vec3[] { new Vec3(0.22, 0.12, -0.1), new Vec3(-0.22, 0.12, -0.1),
                new Vec3(0.12, 0.26, -0.08), new Vec3(-0.12, 0.26, -0.08),
                new Vec3(0, 0.05, -0.24), new Vec3(0, 0.34, -0.05) }) {
            scene.effects().emitParticles(IMPACT,
                    scene.effects().simpleParticleEmitter(particle, offset), 6.0f, 2);
        }
        scene.idle(12);
    }

    /**
     * Reuses the splash burst, including its 12-tick idle, then starts three slow emitters lasting
     * 90 ticks at x 2.8, 3.5 and 4.2. No idle follows, so the cloud keeps running under the next
     * text.
     */
    private static void impactLingering(CreateSceneBuilder scene, int color) {
        impactSplash(scene, color);
        // Then a slow rising cloud lingers over the impact.
        ColorParticleOption particle = tinted(color);
        for (double dx : new double[] { -0.7, 0.0, 0.7 }) {
            scene.effects().emitParticles(new Vec3(3.5 + dx, 1.15, 5.4),
                    scene.effects().simpleParticleEmitter(particle, new Vec3(0, 0.02, 0)), 1.2f, 90);
        }
    }

    /**
     * A long 100-tick puff at the wall, then five cells around the impact lighting 8 ticks apart.
     * The creep phase adds 40 ticks after the first 12.
     */
    private static void impactGas(CreateSceneBuilder scene, int color) {
        ColorParticleOption particle = tinted(color);
        // A quick initial puff slowing as it expands.
        scene.effects().emitParticles(IMPACT,
                scene.effects().simpleParticleEmitter(particle, new Vec3(0, 0.02, -0.03)), 2.0f, 100);
        scene.idle(12);
        // Then it creeps out through the room: adjacent cells light up one after another.
        for (Vec3 cell : new Vec3[] { new Vec3(3.5, 1.5, 4.8), new Vec3(2.6, 1.5, 5.3),
                new Vec3(4.4, 1.5, 5.3), new Vec3(3.5, 2.4, 5.4), new Vec3(3.5, 1.5, 3.9) }) {
            scene.effects().emitParticles(cell,
                    scene.effects().simpleParticleEmitter(particle, new Vec3(0, 0.015, 0)), 1.4f, 80);
            scene.idle(8);
        }
    }

    /**
     * A 20-tick downward drip at the wall and a 50-tick low sheet at y 1.1 just in front of it,
     * with a 15-tick pause so the slick row can be revealed next.
     */
    private static void impactOil(CreateSceneBuilder scene, int color) {
        ColorParticleOption particle = tinted(color);
        // Blobs drip down from the impact toward the floor.
        scene.effects().emitParticles(IMPACT,
                scene.effects().simpleParticleEmitter(particle, new Vec3(0, -0.1, -0.02)), 2.5f, 20);
        // It lands as a sheet that spreads across the tiles.
        scene.effects().emitParticles(new Vec3(3.5, 1.1, 5.5),
                scene.effects().simpleParticleEmitter(particle, new Vec3(0.06, 0.005, -0.04)), 1.0f, 50);
        scene.idle(15);
    }

    /**
     * Builds an ENTITY_EFFECT particle option from a composition colour. color & 0xFFFFFF keeps
     * only the RGB bits, and OR-ing 0xFF000000 forces full alpha, so the particle is opaque
     * whatever alpha byte the input had.
     */
    private static ColorParticleOption tinted(int color) {
        return ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF000000 | (color & 0xFFFFFF));
    }

    /**
     * Five fixed points rising and falling along x 3.5. The loop stops one short of the end so
     * each segment joins point i to i + 1, giving four segments that each last 130 ticks.
     */
    private static void trajectoryArc(CreateSceneBuilder scene, SceneBuildingUtil util) {
        Vec3[] arc = { new Vec3(3.5, 1.55, 2.6), new Vec3(3.5, 1.66, 3.4), new Vec3(3.5, 1.68, 4.2),
                new Vec3(3.5, 1.58, 5.0), new Vec3(3.5, 1.4, 5.9) };
        for (int i = 0; i < arc.length - 1; i++) {
            scene.overlay().showLine(PonderPalette.BLUE, arc[i], arc[i + 1], 130);
        }
    }

    /** A Slime Ball dropped into a mixing basin turns the potion into oil. */
    private static void gasOil(SceneBuilder builder, SceneBuildingUtil util) {
        // Only the slime-ball step is animated. The mixer runs, the item drops onto the basin
        // under a matching control hint, and the text carries the conversion.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_gas_oil", "Creating oil potions");
        BlockPos basin = new BlockPos(2, 1, 2);
        BlockPos mixer = new BlockPos(2, 3, 2);

        scene.world().showSection(util.select().layersFrom(1), Direction.DOWN);
        scene.idle(15);
        runMixer(scene, util, mixer);
        scene.idle(10);
        // Offset +0.25 in x and raised 0.35 above the basin top so the ball lands inside the
        // basin, under the hint drawn at the same x.
        scene.world().createItemEntity(util.vector().topOf(basin).add(0.25, 0.35, 0), Vec3.ZERO,
                new ItemStack(Items.SLIME_BALL));
        scene.overlay().showControls(util.vector().topOf(basin).add(0.25, 0.6, 0), Pointing.DOWN, 55)
                .withItem(new ItemStack(Items.SLIME_BALL));
        pointed(scene, 90, "A Slime Ball converts it to the OIL type. Coat a weapon to deliver the "
                + "effects per hit, or spray slicks onto the ground.", util.vector().topOf(basin));
    }

    private static void potionItems(SceneBuilder builder, SceneBuildingUtil util) {
        // Places a brewing stand at runtime and shows only that block, then drops the three-effect
        // bottle above it as the item under discussion.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_items", "Mixed potion bottles keep composition data");
        BlockPos table = new BlockPos(2, 1, 2);
        scene.world().setBlock(table, Blocks.BREWING_STAND.defaultBlockState(), false);
        scene.world().showSection(util.select().position(table), Direction.DOWN);
        scene.idle(20);

        // bottle() falls back to a plain potion item when bottling is empty, so something always
        // appears on the stand.
        ItemStack mixed = bottle(BottleType.REGULAR, SWIFTNESS_HEALING_LEAPING);
        scene.world().createItemEntity(util.vector().topOf(table).add(0, 0.4, 0), Vec3.ZERO, mixed);
        text(scene, 80, "Bottled mixed potions use vanilla potion items with custom contents.", 20);
        text(scene, 80, "Their name is generated from the strongest effects and ratios, like SpJuIn Potion.", 20);
        text(scene, 90, "The bottle tooltip keeps the percentage, duration, instant heart value, and water lines, without mB.", 20);
    }

    private static void splashLingering(SceneBuilder builder, SceneBuildingUtil util) {
        // Gunpowder drops on the left of the basin (−0.25 x) and dragon's breath on the right
        // (+0.25 x), each under its own control hint, so the two inputs stay apart.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_splash_lingering", "Changing bottle form");
        BlockPos basin = new BlockPos(2, 1, 2);
        BlockPos mixer = new BlockPos(2, 3, 2);
        BlockPos burner = new BlockPos(2, 0, 2);

        // Basin, mixer and a kindled burner are placed by code. The shown section covers y 1 to 3
        // of that column, above the burner.
        scene.world().setBlock(basin, AllBlocks.BASIN.getDefaultState(), false);
        scene.world().setBlock(mixer, AllBlocks.MECHANICAL_MIXER.getDefaultState(), false);
        scene.world().setBlock(burner, litBurner(), false);
        scene.world().showSection(util.select().fromTo(2, 1, 2, 2, 3, 2), Direction.DOWN);
        runMixer(scene, util, mixer);
        scene.idle(20);

        scene.world().createItemEntity(util.vector().topOf(basin).add(-0.25, 0.35, 0), Vec3.ZERO,
                new ItemStack(Items.GUNPOWDER));
        scene.overlay().showControls(util.vector().topOf(basin).add(-0.25, 0.6, 0), Pointing.DOWN, 55)
                .withItem(new ItemStack(Items.GUNPOWDER));
        text(scene, 80, "Gunpowder converts regular mixed potion fluid into splash mixed potion fluid.", 20);

        scene.world().createItemEntity(util.vector().topOf(basin).add(0.25, 0.35, 0), Vec3.ZERO,
                new ItemStack(Items.DRAGON_BREATH));
        scene.overlay().showControls(util.vector().topOf(basin).add(0.25, 0.6, 0), Pointing.DOWN, 55)
                .withItem(new ItemStack(Items.DRAGON_BREATH));
        text(scene, 90, "Dragon breath converts splash mixed potion fluid into lingering mixed potion fluid.", 20);
    }

    private static void concentration(SceneBuilder builder, SceneBuildingUtil util) {
        // The input tank falls from full to half to empty around two steam bursts, and the output
        // tank then appears half full of CONCENTRATED.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_concentration", "Concentrating mixed potion fluid");
        BlockPos basin = new BlockPos(2, 1, 2);
        BlockPos mixer = new BlockPos(2, 3, 2);
        BlockPos burner = new BlockPos(2, 0, 2);
        BlockPos inputTank = new BlockPos(0, 1, 2);
        BlockPos outputTank = new BlockPos(4, 1, 2);

        // Both two-high tanks are built block by block with tank2. fillTower later joins each pair
        // into a multiblock through formMulti.
        tank2(scene, inputTank);
        tank2(scene, outputTank);
        scene.world().setBlock(basin, AllBlocks.BASIN.getDefaultState(), false);
        scene.world().setBlock(mixer, AllBlocks.MECHANICAL_MIXER.getDefaultState(), false);
        scene.world().setBlock(burner, litBurner(), false);
        scene.world().setBlock(new BlockPos(1, 1, 2), AllBlocks.GLASS_FLUID_PIPE.getDefaultState(), false);
        scene.world().setBlock(new BlockPos(3, 1, 2), AllBlocks.GLASS_FLUID_PIPE.getDefaultState(), false);
        scene.world().showSection(util.select().fromTo(0, 1, 2, 4, 3, 2), Direction.DOWN);
        fillTower(scene, inputTank, 2, DILUTED, 1.0, BottleType.REGULAR);
        scene.idle(20);

        pointed(scene, 90, "A Blaze Burner heats a basin of mixed potion fluid. Each heated pass boils some of the volume away as steam.", util.vector().centerOf(basin));
        runMixer(scene, util, mixer);
        // coloredSteam idles for its full 55-tick duration, so each drop in the input level
        // follows the steam burst before it.
        coloredSteam(scene, util.vector().topOf(basin), DILUTED.color(), 55);
        fillTower(scene, inputTank, 2, DILUTED, 0.50, BottleType.REGULAR);
        coloredSteam(scene, util.vector().topOf(basin), DILUTED.color(), 55);
        // Amount 0.00 takes the amount <= 0 branch in fillTower and clears the tank rather than
        // writing a 1 mB stack.
        fillTower(scene, inputTank, 2, DILUTED, 0.00, BottleType.REGULAR);
        // The output is shown at half the tower, against the input's full tower, to display the
        // volume cost the text describes.
        fillTower(scene, outputTank, 2, CONCENTRATED, 0.50, BottleType.REGULAR);
        pointed(scene, 100, "What stays behind is concentrated. Every effect keeps its strength while its duration climbs, rising with each pass toward a maximum concentration.", util.vector().centerOf(outputTank.above()));
        text(scene, 95, "The cost is volume. Boiling a full tank of dilute mix down leaves only a small amount of the stronger, longer lasting potion.", 20);
        text(scene, 95, "So it is a choice. Want more potion to bottle but shorter effects? Add Water. Want longer effects but less potion to bottle? Concentrate it.", 20);
    }

    private static void itemDrains(SceneBuilder builder, SceneBuildingUtil util) {
        // A drain, a glass pipe and a two-high tank sit in one row along x, and each bottle
        // dropped on the drain is followed by a rewrite of the tank.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_item_drains", "Pouring bottles into item drains");
        BlockPos drain = new BlockPos(2, 1, 2);
        BlockPos tank = new BlockPos(4, 1, 2);
        BlockPos pipe = new BlockPos(3, 1, 2);
        scene.world().setBlock(drain, AllBlocks.ITEM_DRAIN.getDefaultState(), false);
        scene.world().setBlock(pipe, AllBlocks.GLASS_FLUID_PIPE.getDefaultState(), false);
        tank2(scene, tank);
        scene.world().showSection(util.select().fromTo(2, 1, 2, 4, 2, 2), Direction.DOWN);
        scene.idle(20);

        scene.world().createItemEntity(util.vector().topOf(drain).add(0, 0.55, 0), Vec3.ZERO,
                bottle(BottleType.REGULAR, SWIFTNESS));
        text(scene, 75, "A mixed potion bottle poured into an item drain becomes mixed potion fluid again.", 20);
        // After the first bottle the tank is shown half full. The second fill rewrites the whole
        // tower at full level with the blended composition; it does not add to what was there.
        fillTower(scene, tank, 2, SWIFTNESS, 0.50, BottleType.REGULAR);
        scene.world().createItemEntity(util.vector().topOf(drain).add(0, 0.55, 0), Vec3.ZERO,
                bottle(BottleType.REGULAR, HEALING));
        fillTower(scene, tank, 2, SWIFTNESS_HEALING, 1.0, BottleType.REGULAR);
        text(scene, 85, "Draining another bottle into the same line blends it without losing the original component data.", 20);
    }

    private static void openPipes(SceneBuilder builder, SceneBuildingUtil util) {
        // The tank base is raised to y 2 so the hose pulley at the same height faces an iron
        // target one block lower and further along x.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_open_pipes", "Spraying mixed potion effects");
        BlockPos tank = new BlockPos(1, 2, 2);
        BlockPos pipe = new BlockPos(2, 2, 2);
        BlockPos hose = new BlockPos(3, 2, 2);
        BlockPos target = new BlockPos(4, 1, 2);
        tank2(scene, tank);
        scene.world().setBlock(pipe, AllBlocks.GLASS_FLUID_PIPE.getDefaultState(), false);
        scene.world().setBlock(hose, AllBlocks.HOSE_PULLEY.getDefaultState(), false);
        scene.world().setBlock(target, Blocks.IRON_BLOCK.defaultBlockState(), false);
        scene.world().showSection(util.select().fromTo(1, 1, 2, 4, 3, 2), Direction.DOWN);
        // SPLASH bottle type, so the tank holds splash mixed fluid while the spray is shown.
        fillTower(scene, tank, 2, SWIFTNESS_HEALING, 0.5, BottleType.SPLASH);
        scene.idle(25);
        // Steam is emitted just in front of and above the target block, tinted with the blend's
        // colour, and coloredSteam idles through its 60 ticks.
        coloredSteam(scene, util.vector().centerOf(target).add(-0.65, 0.45, 0), SWIFTNESS_HEALING.color(), 60);
        scene.overlay().showOutlineWithText(util.select().position(target), 80)
                .text("Open pipes and hoses apply the mixed potion's scaled durations and instant heart effects.")
                .colored(PonderPalette.BLUE)
                .placeNearTarget();
        scene.idle(90);
    }

    private static void filtering(SceneBuilder builder, SceneBuildingUtil util) {
        // Tank A half full feeds a smart pipe whose filter is set to a bottle of the same blend.
        // Tank B then fills completely.
        CreateSceneBuilder scene = scene(builder, "mixed_potion_filtering", "Filtering mixed potion fluid");
        BlockPos tankA = new BlockPos(0, 1, 2);
        BlockPos smartPipe = new BlockPos(2, 1, 2);
        BlockPos tankB = new BlockPos(4, 1, 2);
        tank2(scene, tankA);
        scene.world().setBlock(new BlockPos(1, 1, 2), AllBlocks.GLASS_FLUID_PIPE.getDefaultState(), false);
        scene.world().setBlock(smartPipe, AllBlocks.SMART_FLUID_PIPE.getDefaultState(), false);
        scene.world().setBlock(new BlockPos(3, 1, 2), AllBlocks.GLASS_FLUID_PIPE.getDefaultState(), false);
        tank2(scene, tankB);
        scene.world().showSection(util.select().fromTo(0, 1, 2, 4, 2, 2), Direction.DOWN);
        fillTower(scene, tankA, 2, SWIFTNESS_HEALING, 0.5, BottleType.REGULAR);
        scene.idle(25);
        // Puts the mixed bottle into the smart pipe's filter slot. showFilterSlotInput then
        // highlights that slot on the pipe's top face for 45 ticks.
        scene.world().setFilterData(util.select().position(smartPipe), SmartFluidPipeBlockEntity.class,
                bottle(BottleType.REGULAR, SWIFTNESS_HEALING));
        scene.overlay().showFilterSlotInput(util.vector().blockSurface(smartPipe, Direction.UP), 45);
        text(scene, 80, "A mixed potion filter can match the exact mixed potion composition.", 20);
        fillTower(scene, tankB, 2, SWIFTNESS_HEALING, 1.0, BottleType.REGULAR);
        scene.effects().indicateSuccess(tankB);
        text(scene, 85, "A vanilla potion filter can also allow any mixed potion that contains the same vanilla effect.", 20);
    }

    /**
     * Writes one tank block without multiblock handling, then idles 10 ticks. fillBlock never
     * idles itself, so the wait happens here.
     */
    private static void fillTank(CreateSceneBuilder scene, BlockPos pos, MixedPotionComposition composition, double amount, BottleType bottleType) {
        fillBlock(scene, pos, amount, mb -> stack(composition, mb, bottleType));
        scene.idle(10);
    }

    /**
     * Composition overload: the mB total chosen by the generic overload is passed to stack(), so
     * the composition and the fluid amount always come from the same number.
     */
    private static void fillTower(CreateSceneBuilder scene, BlockPos base, int height, MixedPotionComposition composition, double amount, BottleType bottleType) {
        fillTower(scene, base, height, amount, mb -> stack(composition, mb, bottleType));
    }

    /**
     * Forms the multiblock from the block entity at base, writes to its controller, or to the tank
     * itself when there is none, and pushes the change with sendData. The fraction applies to the
     * controller's capacity: a capacity of 16000 with amount 0.5 would give 8000 mB. Each call
     * replaces the fluid outright, so repeated calls set levels rather than add.
     */
    private static void fillTower(CreateSceneBuilder scene, BlockPos base, int height, double amount, IntFunction<FluidStack> stackFor) {
        scene.world().modifyBlockEntity(base, FluidTankBlockEntity.class, tank -> {
            // formMulti runs before the controller lookup so the lookup sees the joined
            // multiblock.
            ConnectivityHandler.formMulti(tank);
            FluidTankBlockEntity controller = tank.getControllerBE() != null ? tank.getControllerBE() : tank;
            if (amount <= 0) {
                controller.getTankInventory().setFluid(FluidStack.EMPTY);
            } else {
                // The cast truncates toward zero and the max keeps at least 1, so a small positive
                // fraction never turns into an empty stack. A 0.0001 fraction of 8000 gives 0.8,
                // truncated to 0, then raised to 1.
                int total = Math.max(1, (int) (controller.getTankInventory().getCapacity() * amount));
                controller.getTankInventory().setFluid(stackFor.apply(total));
            }
            // Sends the controller's updated data after the write.
            controller.sendData();
        });
        scene.idle(10);
    }

    /**
     * Clears each block from base upward through emptyTank, which writes to that block's own tank
     * entity rather than a controller and idles 10 ticks per block.
     */
    private static void emptyTower(CreateSceneBuilder scene, BlockPos base, int height) {
        for (int i = 0; i < height; i++)
            emptyTank(scene, base.above(i));
    }

    /**
     * Works like fillTower but skips formMulti and the controller lookup, writing the block entity
     * at pos directly. The same amount <= 0 branch and 1 mB minimum apply, and it does not idle.
     */
    private static void fillBlock(CreateSceneBuilder scene, BlockPos pos, double amount, IntFunction<FluidStack> stackFor) {
        scene.world().modifyBlockEntity(pos, FluidTankBlockEntity.class, tank -> {
            if (amount <= 0) {
                tank.getTankInventory().setFluid(FluidStack.EMPTY);
            } else {
                int total = Math.max(1, (int) (tank.getTankInventory().getCapacity() * amount));
                tank.getTankInventory().setFluid(stackFor.apply(total));
            }
            tank.sendData();
        });
    }

    private static void pointed(CreateSceneBuilder scene, int baseTicks, String text, Vec3 target) {
        // Show the text for 8/5 of the base time and idle until it has run out.
        int displayTicks = baseTicks * 8 / 5;
        scene.overlay().showText(displayTicks).text(text).pointAt(target).placeNearTarget();
        scene.idle(displayTicks + 5);
    }

    /**
     * BOTTOM on the lower block and TOP on the upper one give the pair the end states of a
     * two-high tank. Fluid is added later through fillTower, which also forms the multiblock.
     */
    private static void tank2(CreateSceneBuilder scene, BlockPos base) {
        scene.world().setBlock(base, AllBlocks.FLUID_TANK.getDefaultState()
                .setValue(FluidTankBlock.BOTTOM, true)
                .setValue(FluidTankBlock.TOP, false), false);
        scene.world().setBlock(base.above(), AllBlocks.FLUID_TANK.getDefaultState()
                .setValue(FluidTankBlock.BOTTOM, false)
                .setValue(FluidTankBlock.TOP, true), false);
    }

    /**
     * A burner at the KINDLED heat level, used under every basin placed by code.
     */
    private static BlockState litBurner() {
        return AllBlocks.BLAZE_BURNER.getDefaultState()
                .setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.KINDLED);
    }

    /**
     * Kinetic speed 48 is set first, then startProcessingBasin is invoked on the
     * MechanicalMixerBlockEntity at the given position through the method reference.
     */
    private static void runMixer(CreateSceneBuilder scene, SceneBuildingUtil util, BlockPos mixer) {
        scene.world().setKineticSpeed(util.select().position(mixer), 48.0F);
        scene.world().modifyBlockEntity(mixer, MechanicalMixerBlockEntity.class, MechanicalMixerBlockEntity::startProcessingBasin);
    }

    /**
     * Uses Create's PotionFluid with vanilla PotionContents holding ModPotions.INVERSION, not the
     * mixed-potion payload that stack() builds.
     */
    private static FluidStack finishedInversion(int amount) {
        PotionContents contents = new PotionContents(ModPotions.INVERSION);
        return PotionFluid.of(amount, contents, PotionFluid.BottleType.REGULAR);
    }

    private static ResourceLocation potioneering(String path) {
        // Namespace shared with getModId, used for the nozzle, gas and oil entries.
        return ResourceLocation.fromNamespaceAndPath("create_potioneering", path);
    }

    private static void emptyTank(CreateSceneBuilder scene, BlockPos pos) {
        // Writes the block entity at pos directly, with no controller lookup, then syncs it and
        // idles 10 ticks.
        scene.world().modifyBlockEntity(pos, FluidTankBlockEntity.class, tank -> {
            tank.getTankInventory().setFluid(FluidStack.EMPTY);
            tank.sendData();
        });
        scene.idle(10);
    }

    /**
     * Steam rising at 0.08 per step. The scene then idles for the whole duration, so whatever
     * follows starts only after the plume's emitter has run out.
     */
    private static void coloredSteam(CreateSceneBuilder scene, Vec3 pos, int color, int duration) {
        ColorParticleOption particle = tinted(color);
        scene.effects().emitParticles(pos, scene.effects().simpleParticleEmitter(particle, new Vec3(0, 0.08, 0)), 1.0F, duration);
        scene.idle(duration);
    }

    private static CreateSceneBuilder scene(SceneBuilder builder, String id, String title) {
        // Default base plate of 5 blocks. nozzles passes 7 through the other overload.
        return scene(builder, id, title, 5);
    }

    private static CreateSceneBuilder scene(SceneBuilder builder, String id, String title,
                                          int plate) {
        // Every scene starts here: title and id, a square plate of the given size at the origin, a
        // 0.85 view scale, the plate shown, then a 5-tick idle before the caller's own steps.
        CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title(id, title);
        scene.configureBasePlate(0, 0, plate);
        // Pull back so the whole build plus the overlay fits in frame.
        scene.scaleSceneView(0.85F);
        scene.showBasePlate();
        scene.idle(5);
        return scene;
    }

    private static void text(CreateSceneBuilder scene, int duration, String text, int y) {
        // Show the text for 8/5 of the base time and idle until it has run out,
        // so consecutive texts don't overlap.
        int displayTicks = duration * 8 / 5;
        scene.overlay().showText(displayTicks).text(text).independent(y);
        scene.idle(displayTicks + 5);
    }

    private static MixedPotionComposition composition(String effectId, int amplifier, long duration, int amount) {
        // Wraps one effect as a single-entry composition whose total equals the entry's amount.
        // The duration value fills two entry slots, and orElseThrow raises NoSuchElementException
        // if of() returns empty.
        return MixedPotionComposition.of(List.of(new MixedPotionComposition.Entry(effectId, amplifier, duration, amount, duration, false)), amount).orElseThrow();
    }

    private static MixedPotionComposition combine(MixedPotionComposition first, MixedPotionComposition second) {
        // Merges two compositions through a two-element List.of, which rejects null arguments. An
        // empty Optional from combine throws NoSuchElementException.
        return MixedPotionComposition.combine(List.of(first, second)).orElseThrow();
    }

    private static FluidStack stack(MixedPotionComposition composition, int amount, BottleType bottleType) {
        // Scales the composition to the requested mB before building the payload, so the payload
        // and the FluidStack are sized by the same amount.
        MixedPotionComposition scaled = composition.scaleToAmount(amount);
        return NeoForgeFluidStackAdapter.mixedPotionStack(amount, MixedPotionData.wrap(MixedPotionData.createPayload(bottleType, scaled)));
    }

    private static ItemStack bottle(BottleType bottleType, MixedPotionComposition composition) {
        // Bottles the composition in the given form, with 250 as the amount argument. When
        // MixedPotionBottling returns empty, the result is a plain vanilla potion item instead.
        return MixedPotionBottling.bottle(bottleType, composition, 250).orElseGet(() -> new ItemStack(Items.POTION));
    }

    private static ResourceLocation create(String path) {
        // Namespace for Create's own block ids used as storyboard components.
        return ResourceLocation.fromNamespaceAndPath("create", path);
    }
}
