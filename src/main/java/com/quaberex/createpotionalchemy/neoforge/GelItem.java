/*
 * Defines a gel item whose display name and tooltip come from its GelData component. The name
 * joins the prefix, the data's abbreviation and the suffix, and falls back to the normal name when
 * there is no data. Each inventory tick, veiled gels get a random tint once, on the server side
 * only.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** A gel item named and described from its GelData component. */
public class GelItem extends Item {
    private final String prefix;
    private final String suffix;

    /**
     * With the defaults, a gel of speed and strength is named "SpSt Gel".
     */
    public GelItem(Properties properties) { this(properties, "", "Gel"); }

    public GelItem(Properties properties, String itemSuffix) {
        this(properties, "", itemSuffix);
    }

    public GelItem(Properties properties, String itemPrefix, String itemSuffix) {
        super(properties);
        this.prefix = itemPrefix;
        this.suffix = itemSuffix;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.inventoryTick(stack, level, entity, slotId, isSelected);
        // This runs every tick, but stampVeilIfNeeded returns early once the tint exists, so the
        // stamp happens once.
        stampVeilIfNeeded(stack, level);
    }

    /** Gives a veiled gel a random tint, once, on the server side. */
    static void stampVeilIfNeeded(ItemStack stack, Level level) {
        // Only the server picks the tint, so the client never rolls a different random color.
        if (level == null || level.isClientSide) return;
        GelData data = stack.get(ModDataComponents.GEL_DATA.get());
        if (data == null || !data.hasVeil()
                || stack.has(ModDataComponents.VEIL_TINT.get())) return;
        // The random hue, at fixed saturation 0.7 and value 0.85, is forced opaque before storing.
        int rgb = Mth.hsvToRgb(level.getRandom().nextFloat(), 0.7f, 0.85f);
        stack.set(ModDataComponents.VEIL_TINT.get(), 0xFF000000 | (rgb & 0xFFFFFF));
    }

    @Override
    public Component getName(ItemStack stack) {
        GelData data = stack.get(ModDataComponents.GEL_DATA.get());
        if (data != null && !data.entries().isEmpty()) {
            // The name is built as a literal from the abbreviation, not from a translation key.
            return Component.literal(prefix + data.abbreviation() + " " + suffix);
        }
        return super.getName(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        GelData data = stack.get(ModDataComponents.GEL_DATA.get());
        // The gel lines come before anything the superclass appends.
        if (data != null) tooltip.addAll(data.tooltip());
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
