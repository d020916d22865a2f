/*
 * Draws the glass blower menu as a background with a flame gauge and a progress arrow, then one
 * nine-cell page of outcome items with a scroller when there are more than nine, and turns a click
 * on a cell into a menu button click sent to the server. Burn, progress, the outcome list and the
 * chosen index are read from the menu on every frame. The screen itself keeps only the scroll
 * fraction, the drag flag and the first visible index. renderList, cellAt and the mouse handlers
 * all use startIndex, so hit-testing matches the page that was drawn.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.GlassBlowerMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** The Glass Blower screen: a scrollable three-by-three grid of possible outcomes, plus a flame and
 *  a progress arrow painted from {@code glass_blower.png}. The chosen outcome, burn and progress
 *  come from the menu. */
public class GlassBlowerScreen extends AbstractContainerScreen<GlassBlowerMenu> {

    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/gui/container/glass_blower.png");
    private static final ResourceLocation RECIPE =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/gui/container/glass_blower_recipe.png");
    private static final ResourceLocation RECIPE_SELECTED =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/gui/container/glass_blower_recipe_selected.png");
    private static final ResourceLocation SCROLLER =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/gui/container/glass_blower_scroller.png");

    // Screen-space layout, relative to leftPos/topPos.
    private static final int GRID_X = 45, GRID_Y = 15, CELL = 18, COLS = 3, ROWS = 3;
    /**
     * The scroll track is 54 pixels tall, three cells high, so the 15-pixel knob travels 54 - 15 =
     * 39 pixels.
     */
    private static final int SCROLL_X = 101, SCROLL_Y = 15, SCROLL_TALL = 54, SCROLLER_W = 12, SCROLLER_H = 15;
    /**
     * The flame and arrow sprites sit in the background texture to the right of imageWidth: the
     * flame at u = imageWidth, the arrow just after it at u = imageWidth + FLAME_W.
     */
    private static final int FLAME_X = 16, FLAME_Y = 36, FLAME_W = 14, FLAME_H = 14;
    private static final int ARROW_X = 116, ARROW_Y = 34, ARROW_W = 22, ARROW_H = 15;

    private float scroll;     // 0..1 down the list
    private boolean dragging;
    private int startIndex;   // first visible recipe index, always on a row-of-three boundary

    public GlassBlowerScreen(GlassBlowerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        titleLabelY = 4;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        float burn = menu.burn();
        if (burn > 0) { // the flame grows upward with the remaining burn
            // The sprite is cut from the top, so only its bottom lit pixels show: burn 0.5 gives
            // lit = 7, drawn 7 pixels down. The max of 1 keeps a one-pixel flame for tiny burn,
            // such as burn 0.02 rounding to 0.
            int lit = Math.max(1, Math.round(FLAME_H * burn));
            graphics.blit(BACKGROUND, leftPos + FLAME_X, topPos + FLAME_Y + (FLAME_H - lit),
                    imageWidth, FLAME_H - lit, FLAME_W, lit);
        }
        // The arrow fills left to right, so progress 0.5 draws 11 of its 22 pixels; a width of 0
        // skips the blit.
        int reach = Math.round(ARROW_W * menu.progress());
        if (reach > 0)
            graphics.blit(BACKGROUND, leftPos + ARROW_X, topPos + ARROW_Y, imageWidth + FLAME_W, 0, reach, ARROW_H);

        renderList(graphics, mouseX, mouseY);
    }

    private void renderList(GuiGraphics graphics, int mouseX, int mouseY) {
        List<ItemStack> outcomes = menu.outcomes();
        // With nine or fewer outcomes the scroll state resets, so a shrinking list cannot leave
        // the page offset. Otherwise the index snaps to a row: 14 outcomes give hiddenRows 2, and
        // scroll 0.6 gives round(1.2) = 1 row, so startIndex 3.
        if (!scrollable()) { scroll = 0; startIndex = 0; }
        else startIndex = Math.round(scroll * hiddenRows()) * COLS;
        // Count left to draw from startIndex, capped at one page of nine.
        int shown = Math.min(outcomes.size() - startIndex, COLS * ROWS);
        for (int at = 0; at < shown; at++) {
            int index = startIndex + at;
            int x = leftPos + GRID_X + (at % COLS) * CELL;
            int y = topPos + GRID_Y + (at / COLS) * CELL;
            // chosen is compared against the absolute list index, so the highlight follows its
            // outcome while scrolling. The whole 18x18 cell texture is drawn, and the item is
            // inset by one pixel inside it.
            graphics.blit(index == menu.chosen() ? RECIPE_SELECTED : RECIPE, x, y, 0.0F, 0.0F, CELL, CELL, CELL, CELL);
            graphics.renderItem(outcomes.get(index), x + 1, y + 1);
            graphics.renderItemDecorations(font, outcomes.get(index), x + 1, y + 1);
        }

        if (scrollable()) {
            int lane = SCROLL_TALL - SCROLLER_H;
            // The knob moves round(39 * scroll) pixels down the track, so scroll 0.5 puts it 20
            // pixels below the top.
            graphics.blit(SCROLLER, leftPos + SCROLL_X, topPos + SCROLL_Y + Math.round(lane * scroll),
                    0.0F, 0.0F, SCROLLER_W, SCROLLER_H, SCROLLER_W, SCROLLER_H);
        }
    }

    @Override
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderTooltip(graphics, mouseX, mouseY);
        int at = cellAt(mouseX, mouseY);
        // cellAt returns an absolute list index, which can go straight into get.
        if (at >= 0) graphics.renderTooltip(font, menu.outcomes().get(at), mouseX, mouseY);
    }

    /** Maps a mouse position to a recipe index, clicks and tooltips alike hitting the same grid. */
    private int cellAt(double mouseX, double mouseY) {
        List<ItemStack> outcomes = menu.outcomes();
        int shown = Math.min(outcomes.size() - startIndex, COLS * ROWS);
        for (int at = 0; at < shown; at++) {
            int x = leftPos + GRID_X + (at % COLS) * CELL;
            int y = topPos + GRID_Y + (at / COLS) * CELL;
            if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) return startIndex + at;
        }
        return -1;
    }

    private boolean scrollable() { return menu.outcomes().size() > COLS * ROWS; }

    /** How many whole rows sit off-screen -- the scroller's travel, in rows. */
    private int hiddenRows() { return (menu.outcomes().size() + COLS - 1) / COLS - ROWS; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click on a cell wins over the scrollbar, and dragging is set again only when the press
        // lands inside the scroll track.
        dragging = false;
        int at = cellAt(mouseX, mouseY);
        if (at >= 0) {
            // Send the picked outcome index to the server as a menu button click.
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, at);
            minecraft.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 1.0F));
            return true;
        }
        if (scrollable() && mouseX >= leftPos + SCROLL_X && mouseX < leftPos + SCROLL_X + SCROLLER_W
                && mouseY >= topPos + SCROLL_Y && mouseY < topPos + SCROLL_Y + SCROLL_TALL) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && scrollable()) {
            int lane = SCROLL_TALL - SCROLLER_H;
            // The knob's centre follows the cursor. A cursor 27 pixels below the track top gives
            // (27 - 7.5) / 39 = 0.5, clamped to 0..1.
            scroll = Math.max(0, Math.min(1, (float) ((mouseY - topPos - SCROLL_Y - SCROLLER_H / 2.0) / lane)));
            startIndex = Math.round(scroll * hiddenRows()) * COLS;
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollable()) {
            int rows = hiddenRows();
            // One wheel notch moves scroll by 1/rows, which is one row: with 2 hidden rows, each
            // notch moves 0.5. A positive scrollY (wheel up) moves toward the top.
            scroll = Math.max(0, Math.min(1, scroll - (float) scrollY / rows));
            startIndex = Math.round(scroll * rows) * COLS;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render, so they appear over the slots and the grid.
        renderTooltip(graphics, mouseX, mouseY);
    }
}
