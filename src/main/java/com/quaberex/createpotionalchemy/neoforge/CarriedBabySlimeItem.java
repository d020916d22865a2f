/*
 * Turns the carried-slime data component into what players see: the display name and the tooltip
 * lines are built from that data, and a stack without it falls back to the plain item name with no
 * extra lines. Client drawing goes through a custom renderer that is created on first use.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.CarriedBabySlimeRenderer;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Item form of a carried baby slime: name and tooltip come from its carried data, and it is
 * drawn by a custom renderer.
 */
public class CarriedBabySlimeItem extends Item {
    public CarriedBabySlimeItem(Properties properties) {
        // spawnFromItem releases one slime per stack whatever its count, so capping stacks at one
        // keeps every carried slime on its own stack.
        super(properties.stacksTo(1));
    }

    @Override
    public Component getName(ItemStack stack) {
        CarriedSlimeData data = stack.get(ModDataComponents.CARRIED_SLIME.get());
        if (data == null) return super.getName(stack);
        // The descriptor fills the baby_of translation; a non-shiny normal slime with no imbue
        // formula yields "Slime".
        Component name = Component.translatable("item.create_potioneering.baby_of", data.descriptor());
        ChatFormatting color = data.shinyVariant().nameColor();
        // The component is copied before styling; a variant with no name color keeps the unstyled
        // translation.
        return color != null ? name.copy().withStyle(color) : name;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        CarriedSlimeData data = stack.get(ModDataComponents.CARRIED_SLIME.get());
        if (data == null) return;
        // Only shiny variants add a line, in the variant's own color, or aqua when the variant
        // defines none.
        if (data.shinyVariant().isShiny()) {
            ChatFormatting shinyColor = data.shinyVariant().nameColor();
            tooltip.add(Component.literal("Shiny: " + data.shinyVariant().name().toLowerCase(Locale.ROOT))
                    .withStyle(shinyColor != null ? shinyColor : ChatFormatting.AQUA));
        }
        // Generation zero adds no line.
        if (data.generation() > 0) {
            tooltip.add(Component.literal("Generation " + data.generation()).withStyle(ChatFormatting.DARK_GRAY));
        }
        for (Component line : SlimeImbue.imbueTooltip(data.imbue())) {
            tooltip.add(line);
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @OnlyIn(Dist.CLIENT)
            private CarriedBabySlimeRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request and reused by this extension instance afterwards.
                if (renderer == null) renderer = new CarriedBabySlimeRenderer();
                return renderer;
            }
        });
    }
}
