/*
 * Checks that a potion sealed behind a LANDING trigger, once armed on a mob by drinking it,
 * releases its effect only after a fall of at least the trigger's height. sealedPotion builds the
 * stack the drink path reads: a sealed speed payload wrapped under TriggerRuntime.STACK_KEY, with
 * its volume under STACK_MB_KEY, in the item's custom data. dropFrom then lets the zombie fall one
 * block per step through its own movement, so fall distance and landing are handled as they are in
 * play.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Triggers armed by drinking fire on the events the stand-ins post where the game does, through the start's wiring. */
class TriggerEventsTest {
    private static final StandInServer HOST = StandInServer.get();
    private static final ServerLevel LEVEL = HOST.server.overworld();

    private static ItemStack sealedPotion(PotionTrigger trigger) {
        MixedPotionComposition speed = MixedPotionComposition.of(
                List.of(new MixedPotionComposition.Entry("minecraft:speed", 0, 3600)), 250).orElseThrow();
        // The count of 1 seals the payload for a single firing.
        CompoundTag sealed = TriggerBlockData.seal(MixedPotionData.createPayload(BottleType.REGULAR, speed), trigger, 1, false, 0);
        CompoundTag custom = new CompoundTag();
        custom.put(TriggerRuntime.STACK_KEY, MixedPotionData.wrap(sealed));
        // The volume is stored beside the payload as 250 mB, the same as the composition it wraps.
        custom.putInt(TriggerRuntime.STACK_MB_KEY, 250);
        ItemStack stack = new ItemStack(Items.POTION);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        return stack;
    }

    /** Falls a block a step from the height onto the floor below, as the game's travel moves it tick by tick. */
    private static void dropFrom(Mob mob, double y) {
        mob.setPos(mob.getX(), y, mob.getZ());
        // At most 40 one-block steps; a mob still airborne after that fails the test instead of
        // looping forever.
        for (int i = 0; i < 40; i++) {
            // Moving with MoverType.SELF goes through the entity's own move, which builds up
            // fallDistance and handles the landing.
            mob.move(MoverType.SELF, new Vec3(0, -1, 0));
            if (mob.onGround()) return;
        }
        fail("never landed");
    }

    @Test
    void aLandingTriggerFiresOnlyOnAFallOfItsHeight() {
        // The stone at y 63 gives a floor the zombie stands on at y 64, so each drop from height y
        // falls y - 64 blocks.
        LEVEL.setBlockAndUpdate(new BlockPos(5000, 63, 0), Blocks.STONE.defaultBlockState());
        Mob zombie = EntityType.ZOMBIE.create(LEVEL);
        zombie.setPos(5000.5, 64, 0.5);
        LEVEL.addFreshEntity(zombie);
        // PotionItemMixin (finishUsingItem) calls this when the potion is drunk; the stand-in PotionItem lacks its target
        TriggerRuntime.armFromDrink(sealedPotion(PotionTrigger.LANDING), zombie);

        // From 66 the zombie falls 2 blocks, which is short of the trigger's height.
        dropFrom(zombie, 66);
        assertFalse(zombie.hasEffect(MobEffects.MOVEMENT_SPEED), "a 2-block fall is short of the 3 a landing trigger needs");
        // fallDistance goes back to zero on landing, so the next drop counts its 4 blocks fresh
        // rather than adding them to the earlier 2.
        assertEquals(0.0F, zombie.fallDistance, "landing resets the fall");
        dropFrom(zombie, 68);
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SPEED), "fired on landing from 4 blocks");
    }
}
