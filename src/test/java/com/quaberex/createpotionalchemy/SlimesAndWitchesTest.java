package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.MagicSlimeAccess;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.ShinyVariant;
import com.quaberex.createpotionalchemy.neoforge.SlimeImbue;
import com.quaberex.createpotionalchemy.neoforge.WitchAlchemy;
import com.quaberex.createpotionalchemy.potion.BottleType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Magic slimes (imbuing, stings, sprays, breeding, shiny deaths) and the data-driven witch, through the start's wiring. */
class SlimesAndWitchesTest {
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();

    private static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        T mob = type.create(LEVEL);
        mob.setPos(x, y, z);
        LEVEL.addFreshEntity(mob);
        return mob;
    }

    /** The player right-clicks the entity holding the stack; returns what now stands in the slime's place. */
    private static Slime feed(Slime slime, ItemStack stack) {
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        HOST.player.interactOn(slime, InteractionHand.MAIN_HAND);
        return LEVEL.getEntitiesOfClass(Slime.class, slime.getBoundingBox(), s -> s.isAlive() && s.position().equals(slime.position())).get(0);
    }

    private static Slime slime(double x, int size) {
        Slime slime = spawn(EntityType.SLIME, x, 64, 0);
        slime.setSize(size, true);
        return slime;
    }

    @Test
    void aFedSlimeBecomesAMagicSlimeThatStingsAndSprays() {
        Slime plain = slime(10000, 2);
        Slime magic = feed(plain, PotionContents.createItemStack(Items.POTION, ModPotions.CHILLY));
        assertTrue(plain.isRemoved());
        assertInstanceOf(MagicSlimeAccess.class, magic);
        assertTrue(SlimeImbue.isImbued(magic));
        assertTrue(HOST.player.getInventory().items.stream().anyMatch(s -> s.is(Items.GLASS_BOTTLE)), "the empty bottle comes back");
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, PotionContents.createItemStack(Items.POTION, ModPotions.ERODE));
        assertEquals(InteractionResult.FAIL, HOST.player.interactOn(magic, InteractionHand.MAIN_HAND), "no second feeding");

        Mob touching = spawn(EntityType.PIG, 10000.3, 64, 0);
        HOST.tick(10);
        assertTrue(touching.hasEffect(ModEffects.CHILLY), "stung on contact");
        assertFalse(magic.hasEffect(ModEffects.CHILLY), "imbued slimes take no effects");

        Slime splashing = feed(slime(10100, 2), PotionContents.createItemStack(Items.SPLASH_POTION, ModPotions.ERODE));
        Mob nearby = spawn(EntityType.PIG, 10102, 64, 0);
        splashing.hurt(LEVEL.damageSources().generic(), 1.0F);
        assertTrue(nearby.hasEffect(ModEffects.ERODE), "a hurt splash slime sprays its payload");
    }

    @Test
    void twoCourtedSlimesBreedABabyBlendingBothPayloads() {
        Slime a = feed(slime(11000, 4), PotionContents.createItemStack(Items.POTION, ModPotions.CHILLY));
        Slime b = feed(slime(11003, 4), PotionContents.createItemStack(Items.POTION, ModPotions.ERODE));
        feed(a, new ItemStack(Items.HONEY_BOTTLE));
        feed(b, new ItemStack(Items.HONEY_BOTTLE));
        HOST.tick(20);
        List<Slime> babies = LEVEL.getEntitiesOfClass(Slime.class, a.getBoundingBox().inflate(3), s -> s.getSize() == 1);
        assertEquals(1, babies.size());
        assertEquals(List.of(ModEffects.CHILLY.value(), ModEffects.ERODE.value()).stream().sorted(java.util.Comparator.comparing(Object::toString)).toList(),
                SlimeImbue.effectInstances(babies.get(0)).stream().map(e -> e.getEffect().value()).sorted(java.util.Comparator.comparing(Object::toString)).toList());
    }

    @Test
    void shinySlimesActOnDeathAndExperience() {
        Slime charged = SlimeImbue.spawnImbuedMagic(LEVEL, 12000, 64, 0, false,
                SlimeImbue.singleEffectEntries(ModEffects.CHILLY, 0), 250, 0x88CCFF, BottleType.REGULAR, ShinyVariant.CHARGED, 0, 1);
        Mob bystander = spawn(EntityType.PIG, 12010, 64, 0);
        charged.hurt(LEVEL.damageSources().playerAttack(HOST.player), 100.0F);
        assertTrue(bystander.hasEffect(ModEffects.CHILLY), "a charged slime's death spreads its effects");

        Slime glyphic = SlimeImbue.spawnImbuedMagic(LEVEL, 12100, 64, 0, false,
                SlimeImbue.singleEffectEntries(ModEffects.CHILLY, 0), 250, 0x88CCFF, BottleType.REGULAR, ShinyVariant.GLYPHIC, 0, 2);
        glyphic.hurt(LEVEL.damageSources().playerAttack(HOST.player), 100.0F);
        List<ExperienceOrb> orbs = LEVEL.getEntitiesOfClass(ExperienceOrb.class, glyphic.getBoundingBox().inflate(1));
        assertEquals(6, orbs.get(0).getValue(), "size 2 gives 2 experience, tripled");
    }

    @Test
    void aWitchDrinksAndThrowsFromTheWitchTable() {
        Witch witch = spawn(EntityType.WITCH, 13000, 64, 0);
        Mob victim = spawn(EntityType.PIG, 13003, 64, 0);
        witch.setTarget(victim);
        HOST.tick(200);
        assertFalse(witch.hasEffect(ModEffects.STURDY), "healthy witches do not drink the low-health potion");
        witch.setHealth(witch.getMaxHealth() * 0.4F);
        HOST.tick(200);
        assertTrue(witch.hasEffect(ModEffects.STURDY), "drank sturdy from the drink table");

        // WitchCurseThrowMixin calls this at the head of performRangedAttack
        boolean thrown = false;
        for (int i = 0; i < 500 && !thrown; i++) thrown = WitchAlchemy.tryCurseThrow(witch, victim);
        assertTrue(thrown);
        ThrownPotion bottle = LEVEL.getEntitiesOfClass(ThrownPotion.class, witch.getBoundingBox().inflate(2)).get(0);
        assertTrue(bottle.getItem().is(Items.SPLASH_POTION));
        assertTrue(bottle.getItem().get(DataComponents.POTION_CONTENTS).is(ModPotions.CHILLY), "the close-range throw");
    }
}
