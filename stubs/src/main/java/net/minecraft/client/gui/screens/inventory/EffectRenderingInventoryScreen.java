// Stand-in for Minecraft's EffectRenderingInventoryScreen: a container screen that lists the player's effects by name beside it, when there is room.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class EffectRenderingInventoryScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    protected EffectRenderingInventoryScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Whether the screen has 32 pixels or more right of the image for the effect list. */
    public boolean canSeeEffects() {
        return width - (leftPos + imageWidth + 2) >= 32;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderEffects(graphics, mouseX, mouseY);
    }

    /** The player's active effects, one name a row right of the image. */
    private void renderEffects(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!canSeeEffects()) return;
        int y = topPos;
        for (MobEffectInstance effect : minecraft.player.getActiveEffects()) {
            graphics.drawString(font, effect.getEffect().value().getDisplayName(), leftPos + imageWidth + 2, y, 0xFFFFFF, true);
            // Always 33 apart; vanilla packs rows closer beyond five effects.
            y += 33;
        }
    }
}
