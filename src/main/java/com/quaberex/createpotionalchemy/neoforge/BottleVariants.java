package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The bottle variant vocabulary: render variants of one item, carried as the
 * {@code bottle_variant} data component rather than as distinct items.
 */
public final class BottleVariants {

    /** The variant slugs. Also the lang key suffixes. */
    public static final List<String> ALL = List.of("variant_1");

    private BottleVariants() {}

    /** The carried variant slug, or {@code null} for an unmarked stack. */
    public static String of(ItemStack stack) {
        // The component holds a plain slug string, and an absent component yields null.
        return stack.get(ModDataComponents.BOTTLE_VARIANT.get());
    }

    /** Marks {@code slug} onto {@code stack} (a null slug removes the mark) and returns it. */
    public static ItemStack mark(ItemStack stack, String slug) {
        // Removing the component rather than storing null keeps unmarked stacks equal to plain
        // stacks of the same item.
        if (slug == null) {
            stack.remove(ModDataComponents.BOTTLE_VARIANT.get());
        } else {
            stack.set(ModDataComponents.BOTTLE_VARIANT.get(), slug);
        }
        return stack;
    }

    /**
     * The name line for a variant stack: the translation of
     * {@code baseKey + "." + slug}. Returns {@code null} for unmarked stacks.
     */
    @Nullable
    public static Component nameOf(ItemStack stack, String baseKey) {
        String slug = of(stack);
        // No fallback key: callers receive null and keep the default name.
        return slug == null ? null : Component.translatable(baseKey + "." + slug);
    }

    /** Copies {@code from}'s variant onto {@code to}. */
    public static ItemStack carry(ItemStack from, ItemStack to) {
        // A null variant on from clears any mark on to, so the target is never left holding a
        // stale variant.
        return mark(to, of(from));
    }

    /** A variant base bottle of the given variant. */
    public static ItemStack bottle(String slug) {
        // The stack is created with the default count before marking. A null slug gives an
        // unmarked bottle.
        return mark(new ItemStack(ModItems.POTION_BOTTLE_VARIANT.get()), slug);
    }

    /** A vial of the given variant. */
    public static ItemStack vial(String slug) {
        return mark(new ItemStack(ModItems.VIAL.get()), slug);
    }

    /** A mixing flask of the given variant. */
    public static ItemStack flask(String slug) {
        return mark(new ItemStack(ModItems.MIXING_FLASK.get()), slug);
    }

    /** Whether the stack is an empty-bottle vessel: vanilla glass bottle or a variant bottle. */
    public static boolean isEmptyBottle(ItemStack stack) {
        // Counts marked and unmarked variant bottles alike, since the variant is a component and
        // not a separate item.
        return stack.is(Items.GLASS_BOTTLE) || stack.is(ModItems.POTION_BOTTLE_VARIANT.get());
    }

    /** Whether the stack carries a {@code POTION_CONTENTS} component. */
    public static boolean isFilledPotion(ItemStack stack) {
        // Checks only that the component is present, whatever potion it holds.
        return stack.has(DataComponents.POTION_CONTENTS);
    }
}
