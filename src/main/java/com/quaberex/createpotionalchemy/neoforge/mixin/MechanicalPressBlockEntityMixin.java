/*
 * Runs before Create's in-world press processing and looks for a condensed gel item with GEL_DATA
 * and a Create chocolate bar lying near the pressed item. If both are found, one of each is
 * consumed and a CHOCOLATE_GEL_BAR carrying that gel data is dropped. Success is then reported, so
 * Create's own processing is skipped. If no pair is found, the original method runs as usual.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.GelData;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Press a Condensed Gel + a bar of chocolate together to make a Chocolate Gel
 * Bar that carries the gel's data over.
 */
@Mixin(MechanicalPressBlockEntity.class)
public abstract class MechanicalPressBlockEntityMixin {
    @Inject(method = "tryProcessInWorld", at = @At("HEAD"), cancellable = true, remap = false)
    private void createPotionAlchemy$pressChocolateGelBar(ItemEntity entity, boolean simulate,
            CallbackInfoReturnable<Boolean> cir) {
        // Works on the server only, so only the server changes or spawns item entities.
        if (entity == null || entity.level().isClientSide) return;
        Pair pair = findPair(entity);
        if (pair == null) return;
        // In simulate mode nothing changes, and the true result only reports that the press would
        // act.
        if (!simulate) {
            pair.condensed().getItem().shrink(1);
            pair.chocolate().getItem().shrink(1);
            // Each source entity is discarded once its stack is empty; otherwise its shrunken
            // stack is set on it again.
            cleanup(pair.condensed());
            cleanup(pair.chocolate());
            ItemStack out = new ItemStack(ModItems.CHOCOLATE_GEL_BAR.get());
            out.set(ModDataComponents.GEL_DATA.get(), pair.data());
            // The result spawns 0.1 blocks above the pressed item's position.
            entity.level().addFreshEntity(new ItemEntity(entity.level(), entity.getX(),
                entity.getY() + 0.1, entity.getZ(), out));
        }
        // Returning true cancels the original method for both simulated and real runs whenever a
        // pair exists.
        cir.setReturnValue(true);
    }

    /**
     * Searches living item entities inside the seed's box grown by 0.75 on every side, and the
     * seed itself can be one of the pair. When several match, the last condensed gel and the last
     * chocolate bar in list order win.
     */
    private static Pair findPair(ItemEntity seed) {
        List<ItemEntity> nearby = seed.level().getEntitiesOfClass(ItemEntity.class,
            seed.getBoundingBox().inflate(0.75), Entity::isAlive);
        ItemEntity condensed = null;
        ItemEntity chocolate = null;
        GelData data = null;
        for (ItemEntity item : nearby) {
            ItemStack stack = item.getItem();
            if (stack.is(ModItems.CONDENSED_GEL.get()) && stack.has(ModDataComponents.GEL_DATA.get())) {
                condensed = item;
                data = stack.get(ModDataComponents.GEL_DATA.get());
            } else if (isChocolateBar(stack)) {
                chocolate = item;
            }
        }
        // A pair is built only when both items were found and the gel's data was read, otherwise
        // null.
        return condensed != null && chocolate != null && data != null
            ? new Pair(condensed, chocolate, data) : null;
    }

    private static boolean isChocolateBar(ItemStack stack) {
        // Matches by registry id string rather than by an item reference.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("create:bar_of_chocolate");
    }

    private static void cleanup(ItemEntity entity) {
        if (entity.getItem().isEmpty()) entity.discard();
        else entity.setItem(entity.getItem());
    }

    private record Pair(ItemEntity condensed, ItemEntity chocolate, GelData data) {}
}
