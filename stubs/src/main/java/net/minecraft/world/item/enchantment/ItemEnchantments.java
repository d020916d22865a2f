// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack, with their levels.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = levels;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        for (Map.Entry<Holder<Enchantment>, Integer> e : levels.entrySet())
            if (e.getKey().value() == enchantment.value()) return e.getValue();
        return 0;
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    /** A copy with the enchantment at the higher of its current and the given level. */
    public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> out = new LinkedHashMap<>(levels);
        out.merge(enchantment, level, Math::max);
        return new ItemEnchantments(Map.copyOf(out));
    }

    public boolean equals(Object o) {
        return o instanceof ItemEnchantments e && e.levels.equals(levels);
    }

    public int hashCode() {
        return levels.hashCode();
    }
}
