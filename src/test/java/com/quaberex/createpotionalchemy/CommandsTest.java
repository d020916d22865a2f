package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscovery;
import com.quaberex.createpotionalchemy.neoforge.PotionPatentNetwork;
import com.quaberex.createpotionalchemy.neoforge.StainedGlass;
import com.quaberex.createpotionalchemy.neoforge.TriggerBottles;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition.Entry;
import com.quaberex.createpotionalchemy.potion.PotionPatentData;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Issue 6: the mod's commands, typed as the launcher's opped player through the dispatcher RegisterCommandsEvent filled. */
@BootsAs(value = Dist.DEDICATED_SERVER, mods = "sable")
class CommandsTest {
    // Sable counts as loaded so that /sablescale finds the sub-level the player stands on.
    private static final StandInServer HOST = StandInServer.get(Dist.DEDICATED_SERVER, "sable");
    private static final ServerPlayer DEV = HOST.player;

    /** Runs the line as the player and returns what the player was told. */
    private static String told(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true, StandardCharsets.UTF_8));
        try {
            HOST.runCommand(line);
        } finally {
            System.setOut(out);
        }
        return seen.toString(StandardCharsets.UTF_8).trim();
    }

    private static void hold(ItemStack stack) {
        DEV.setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    private static ItemStack speedAndJumpBottle() {
        MixedPotionComposition speed = MixedPotionComposition.of(List.of(new Entry("minecraft:speed", 0, 3600)), 250).orElseThrow();
        MixedPotionComposition jump = MixedPotionComposition.of(List.of(new Entry("minecraft:jump_boost", 0, 3600)), 250).orElseThrow();
        return MixedPotionBottling.bottle(BottleType.REGULAR, MixedPotionComposition.combine(List.of(speed, jump)).orElseThrow(), 250).orElseThrow();
    }

    @BeforeEach
    void emptyHands() {
        DEV.getInventory().clearContent();
        hold(ItemStack.EMPTY);
        DEV.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
    }

    @Test
    void potionPatentNamesTheHeldBrewListsAndRevokes() {
        assertEquals("Hold the mixture you mean to name.", told("/potionpatent name Fizz Pop"));

        hold(speedAndJumpBottle());
        String key = PotionPatentNetwork.heldKey(DEV).orElseThrow();
        assertEquals("message.create_potioneering.patent.filed Fizz Pop", told("/potionpatent name Fizz Pop"));
        assertEquals("Fizz Pop", PotionPatentData.get(HOST.server).byKey(key).orElseThrow().name());
        assertEquals("key: " + key + "\npatented as \"Fizz Pop\" by Dev", told("/potionpatent held"));
        assertEquals("Fizz Pop  (Dev)  " + key, told("/potionpatent list"));

        assertEquals("No patent filed under that key.", told("/potionpatent revoke no;such"));
        assertEquals("Patent struck off.", told("/potionpatent revoke " + key));
        assertTrue(PotionPatentData.get(HOST.server).byKey(key).isEmpty());
    }

    @Test
    void stainGlassTintsTheHeldBottle() {
        assertEquals("Hold a bottle, vial or flask to stain.", told("/stainglass red"));

        hold(new ItemStack(Items.GLASS_BOTTLE, 3));
        assertEquals("Stained the glass #B02E26.", told("/stainglass red"));
        ItemStack held = DEV.getMainHandItem();
        assertTrue(held.is(ModItems.POTION_BOTTLE_VARIANT.get()), "a plain bottle becomes the mod's variant");
        assertEquals(3, held.getCount());
        assertEquals(0xB02E26, StainedGlass.of(held));

        assertEquals("No dye called \"mauve\". Use a dye name, a hex code, or clear.", told("/stainglass mauve"));
        assertEquals(0xB02E26, StainedGlass.of(DEV.getMainHandItem()));
        assertEquals("Stained the glass #FF8800.", told("/stainglass ff8800"));
        assertEquals("Washed the glass plain.", told("/stainglass CLEAR"));
        assertNull(StainedGlass.of(DEV.getMainHandItem()));
    }

    @Test
    void unlockAllThenWipeTheCodex() {
        assertEquals("Unlocked all potions in the codex.", told("/unlockallpotions"));
        for (var id : PotionDiscovery.codexPotionIds()) assertEquals(PotionDiscovery.DISCOVERED, PotionDiscovery.state(DEV, id), id.toString());
        assertTrue(PotionDiscovery.catalysts(DEV).contains("dissolve"));

        assertEquals("Wiped your potion discovery progress.", told("/wipepotionprogress"));
        assertTrue(PotionDiscovery.states(DEV).keySet().stream().allMatch(id -> id.getNamespace().equals("minecraft")));
        assertTrue(PotionDiscovery.catalysts(DEV).isEmpty());

        assertTrue(told("/unlockallpotions now").startsWith("Incorrect argument for command"), "a trailing word is refused");
    }

    /** The spawn itself cannot run here: SlimeHusbandry.onSlimeJoin casts each joining slime to the MobGoalsAccessor mixin. */
    @Test
    void magicSlimeRefusesAnUnknownShinyOrEffect() {
        assertEquals("Unknown effect: minecraft:no_such_effect", told("/magicslime base glowing minecraft:no_such_effect"));
        assertEquals("Unknown shiny variant: shimmering (use none/albino/glyphic/glowing/inverted/cosmic/prismatic/charged)",
                told("/magicslime magma shimmering minecraft:speed"));
        assertTrue(told("/magicslime base glowing Speed!").startsWith("Invalid ID"), "an id with capitals is no id");
        assertTrue(HOST.server.overworld().getEntities(EntityTypeTest.forClass(Slime.class), Slime::isAlive).isEmpty());
        assertEquals("0 magic slime(s) across all dimensions.", told("/magicslime count"));
    }

    @Test
    void potionTriggerSealsTheHeldPotion() {
        assertEquals("Unknown trigger: frobnicate", told("/potiontrigger frobnicate"));
        assertEquals("The held item carries no potion mix to seal", told("/potiontrigger jump"));

        hold(PotionContents.createItemStack(Items.POTION, Potions.LUCK));
        assertEquals("gliding has no On form", told("/potiontrigger gliding 1 on"));
        assertEquals("Sealed the held mix behind On Jump ×3", told("/potiontrigger jump 3"));
        ItemStack sealed = DEV.getMainHandItem();
        assertTrue(TriggerBottles.isDormant(sealed), "the potion became a dormant sealed bottle");
        var seal = TriggerBlockData.readSeal(TriggerBottles.sealedPayload(sealed).orElseThrow()).orElseThrow();
        assertEquals("jump", seal.trigger().id());
        assertEquals(3, seal.count());
    }

    @Test
    void flySetsTogglesAndNamesPlayers() {
        assertEquals("Flight on for Dev", told("/fly true"));
        assertTrue(DEV.getAbilities().mayfly);
        assertEquals("Flight off for Dev", told("/fly"));
        assertFalse(DEV.getAbilities().mayfly);
        assertEquals("Flight on for Dev", told("/fly true Dev"));
        assertTrue(DEV.getAbilities().mayfly);

        assertEquals("No player was found", told("/fly false Nobody"));
        assertTrue(DEV.getAbilities().mayfly);
        assertTrue(told("/fly maybe").startsWith("Invalid bool, expected true or false but found 'maybe'"));
    }

    @Test
    void sableScaleSetsThePoseOfTheSubLevelUnderfoot() {
        DEV.setPos(5000, 64, 5000);
        assertEquals("You are not standing on a Sable sublevel", told("/sablescale 2"));

        UUID id = UUID.randomUUID();
        ServerSubLevel vessel = new ServerSubLevel(HOST.server.overworld(), id, new AABB(4992, 60, 4992, 5008, 70, 5008));
        SubLevelContainer.getContainer(HOST.server.overworld()).addPlot(new LevelPlot(new ChunkPos(312, 312), 1, vessel));
        assertEquals("Sublevel " + id + " pose scale set to 2.0", told("/sablescale 2"));
        HOST.tick(1);
        assertEquals(2.0, vessel.logicalPose().scale().x, 1e-6);

        assertTrue(told("/sablescale 9").startsWith("Float must not be more than 4.0, found 9.0"));
        assertEquals("Sublevel " + id + " pose scale reverts to 1", told("/sablescale reset"));
        HOST.tick(1);
        assertEquals(1.0, vessel.logicalPose().scale().x, 1e-6);
    }

    @Test
    void giveMixedPotionBottlesTheNamedEffects() {
        assertEquals("Unknown effect frobble.", told("/givemixedpotion splash 2 30 speed frobble"));
        assertTrue(DEV.getInventory().items.stream().allMatch(ItemStack::isEmpty));

        assertEquals("Gave a mixed potion with 2 effects at level 2 for 30 seconds.", told("/givemixedpotion splash 2 30 speed minecraft:haste"));
        ItemStack given = DEV.getInventory().items.stream().filter(s -> !s.isEmpty()).findFirst().orElseThrow();
        assertTrue(given.is(Items.SPLASH_POTION));
        MixedPotionComposition mix = MixedPotionBottleData.readComposition(given).orElseThrow();
        assertEquals(List.of("minecraft:haste", "minecraft:speed"), mix.entries().stream().map(Entry::effectId).sorted().toList());

        assertEquals("Gave a bucket of create_potioneering:sturdy potion.", told("/givepotionbucket create_potioneering:sturdy"));
        assertTrue(DEV.getInventory().items.stream().anyMatch(s -> s.is(CompatFluidsNeoForge.mixedPotionBucket())));
        assertEquals("No registered potion carries the effect minecraft:luck.", told("/givepotionbucket minecraft:luck"));
        assertTrue(told("/giveomnipotion").startsWith("Gave a regular mixed potion with "));
    }
}
