/*
 * Keeps an optional 24-bit RGB tint on an item stack in the GLASS_TINT data component and reads it
 * back as colours for rendering. A missing component means unstained glass. tint() and paintTint()
 * always return opaque ARGB, with white for unstained stacks. dyeName reports a dye only when the
 * stored tint exactly equals that dye's diffuse colour.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

public final class StainedGlass {

    private StainedGlass() {}

    public static Integer of(ItemStack stack) {
        return stack.get(ModDataComponents.GLASS_TINT.get());
    }

    public static boolean isStained(ItemStack stack) {
        return of(stack) != null;
    }

    /**
     * A null rgb removes the component. Any other value is masked to 24 bits so a caller's alpha
     * byte is never stored. The same stack is mutated and returned.
     */
    public static ItemStack stain(ItemStack stack, Integer rgb) {
        if (rgb == null) {
            stack.remove(ModDataComponents.GLASS_TINT.get());
        } else {
            stack.set(ModDataComponents.GLASS_TINT.get(), rgb & 0xFFFFFF);
        }
        return stack;
    }

    /**
     * An unstained source clears any tint already on the target.
     */
    public static ItemStack carry(ItemStack from, ItemStack to) {
        return stain(to, of(from));
    }

    public static int tint(ItemStack stack) {
        Integer rgb = of(stack);
        // Forces alpha to 0xFF, so 0x3C44AA becomes 0xFF3C44AA and an unstained stack gives
        // 0xFFFFFFFF.
        return 0xFF000000 | (rgb == null ? 0xFFFFFF : rgb & 0xFFFFFF);
    }

    /**
     * toUnmodifiableMap throws on duplicate keys, so class loading depends on each dye having a
     * distinct diffuse colour.
     */
    private static final Map<Integer, String> DYES = Arrays.stream(DyeColor.values())
            .collect(Collectors.toUnmodifiableMap(
                    c -> c.getTextureDiffuseColor() & 0xFFFFFF,
                    DyeColor::getName));

    public static String dyeName(ItemStack stack) {
        Integer rgb = of(stack);
        return rgb == null ? null : DYES.get(rgb & 0xFFFFFF);
    }

    /**
     * A tint that exactly matches a dye yields plain white; any other tint yields its opaque
     * colour.
     */
    public static int paintTint(ItemStack stack) {
        return dyeName(stack) != null ? 0xFFFFFFFF : tint(stack);
    }
}
