package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.GasPotionItem;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.OilPotionItem;
import com.quaberex.createpotionalchemy.neoforge.RemotePotionItem;
import com.quaberex.createpotionalchemy.neoforge.StickyPotionItem;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.SplashPotionItem;
import net.minecraft.world.item.component.CustomData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives every stack carrying a mixed potion composition its synthesized name.
 * A labeled stack with a custom name keeps that name, and trigger-tagged
 * stacks keep their own names. Stacks without a composition fall through to
 * vanilla untouched.
 */
@Mixin(ItemStack.class)
public abstract class PatentedNameMixin {

    /**
     * Runs at HEAD and cancels with a name; when it returns without setting a name, vanilla naming
     * runs.
     */
    @Inject(method = "getHoverName", at = @At("HEAD"), cancellable = true)
    private void createPotionAlchemy$patentedName(CallbackInfoReturnable<Component> cir) {
        ItemStack stack = (ItemStack) (Object) this;
        Optional<MixedPotionComposition> brew = MixedPotionBottleData.readComposition(stack);
        // Stacks without a composition keep their vanilla name.
        if (brew.isEmpty()) return;
        // A labeled stack's custom name wins over the synthesized one.
        if (stack.has(DataComponents.CUSTOM_NAME) && Boolean.TRUE.equals(stack.get(ModDataComponents.LABELED.get()))) return;
        // Trigger bottles name themselves; the synthesized name must not override them.
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        // The trigger check reads a copy of the custom data tag, so the stack itself is never
        // changed.
        if (custom != null && custom.copyTag().contains("create_potioneering_trigger")) return;
        // The name depends on the bottle item type and gas type as well as the composition.
        cir.setReturnValue(Component.literal(brew.get().displayName(bottleTypeOf(stack), MixedPotionBottleData.readGasType(stack))));
    }

    /**
     * The order of checks matters only if an item subclasses more than one of these types;
     * unmatched items count as REGULAR.
     */
    private static BottleType bottleTypeOf(ItemStack stack) {
        if (stack.getItem() instanceof SplashPotionItem) return BottleType.SPLASH;
        if (stack.getItem() instanceof LingeringPotionItem) return BottleType.LINGERING;
        if (stack.getItem() instanceof GasPotionItem) return BottleType.GAS;
        if (stack.getItem() instanceof OilPotionItem) return BottleType.OIL;
        if (stack.getItem() instanceof StickyPotionItem) return BottleType.STICKY;
        if (stack.getItem() instanceof RemotePotionItem) return BottleType.REMOTE;
        return BottleType.REGULAR;
    }
}
