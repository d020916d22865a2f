/*
 * Client screen for one courier post that shows the server's list of Allay options as a scrolling
 * six-column grid of portraits, where a click on an assignable tile sends an assign request and
 * then asks for a fresh list. Option lists arrive through the constructor and setOptions. They are
 * sorted once, and later refreshes are fitted into the order already on screen. Each frame render
 * reads the post's client block entity to relabel the toggle, index and sort buttons and to sync
 * the route name box. scrollAmount is shared by the wheel, the scrollbar drag, render and tileAt,
 * so every writer clamps it to 0..maxScroll.
 */
package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierAllayOption;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;
import com.quaberex.createpotionalchemy.courier.net.CourierPostActionPacket;
import com.quaberex.createpotionalchemy.courier.net.CourierPostNamePacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.allay.Allay;

import org.jetbrains.annotations.Nullable;

/**
 * Client screen for fast Allay assignment. A tight grid of floating Allay portraits; pick
 * one to assign it to this post. Allays already routed to posts get a darker tile, the Allay
 * assigned here gets a gold border, and Allays that can't be assigned are dimmed. Buttons
 * below the grid edit this post's patrol route.
 */
public class CourierRosterSelectScreen extends Screen {
    /**
     * Grid geometry in GUI pixels. Six 30-pixel columns with 3-pixel gaps give GRID_WIDTH 6*33-3 =
     * 195, and three visible rows give GRID_HEIGHT 3*33-3 = 96; the sort row, nav buttons, route
     * box and index buttons are laid out to span that same 195 width.
     */
    private static final int COLS = 6;
    private static final int VISIBLE_ROWS = 3;
    private static final int TILE = 30;
    private static final int GAP = 3;
    private static final int GRID_WIDTH = COLS * (TILE + GAP) - GAP;
    private static final int GRID_HEIGHT = VISIBLE_ROWS * (TILE + GAP) - GAP;
    /**
     * Track width of the scrollbar drawn 4 pixels right of the grid; the click test in
     * mouseClicked reaches 2 pixels further left than the drawn bar.
     */
    private static final int SCROLLBAR_WIDTH = 4;

    /**
     * Post position used by every packet and by the client block-entity lookup in clientPost.
     */
    private final BlockPos pos;
    /**
     * Display order of the grid: entry i is drawn and hit-tested at column i % COLS and row i /
     * COLS, so reordering this list moves tiles.
     */
    private List<CourierAllayOption> options = new ArrayList<>();

    /** Sort keys. */
    private enum SortMode { USED, FREE, NEAR }

    /**
     * Grid origin, set in init from the panel position; tile positions, scissor and hit tests are
     * all offsets from it.
     */
    private int gridLeft;
    private int gridTop;
    /**
     * Vertical scroll in pixels; render and tileAt subtract its integer part from every row's y.
     */
    private double scrollAmount;
    /**
     * Set by a left click on the scrollbar and cleared on any mouse release; while set, drag
     * events move the scroll.
     */
    private boolean draggingScrollbar;
    /** Current sort key and direction; starts nearest-first, ascending. */
    private SortMode sortMode = SortMode.NEAR;
    private boolean ascending = true;
    /** Sort only on the first server push so a reassignment doesn't jostle the grid. */
    private boolean sortAfterUpdate = true;
    /**
     * Widgets built in init, so they are null before the first init and render checks them.
     */
    @Nullable private Button enableButton;
    @Nullable private Button patrolButton;
    @Nullable private Button sortButton;
    @Nullable private Button sortDirButton;
    /** One button per route position 1-5; the set one is highlighted and disabled. */
    private final Button[] indexButtons = new Button[5];
    @Nullable private EditBox routeNameBox;
    /**
     * True only while render writes the post's route name into the box, so the responder does not
     * send that change back as a rename.
     */
    private boolean settingRouteBox;
    /**
     * Panel rectangle centred in init and filled by renderBackground.
     */
    private int panelLeft;
    private int panelTop;
    private int panelRight;
    private int panelBottom;
    /**
     * Single Allay entity reused to draw every tile portrait; see tileAllay.
     */
    @Nullable private Allay tileAllay;

    public CourierRosterSelectScreen(BlockPos pos, List<CourierAllayOption> options) {
        super(Component.translatable("screen.create_potioneering.courier_select"));
        this.pos = pos;
        // Copies the caller's list so sorting never mutates it; the first sort of this list
        // happens in init.
        this.options = new ArrayList<>(options);
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Called when a fresh list arrives from the server. */
    public void setOptions(List<CourierAllayOption> options) {
        // On the first push the list is taken as-is and sorted, then the flag is cleared so every
        // later push goes through reorderToMatch.
        if (sortAfterUpdate) {
            this.options = new ArrayList<>(options);
            applySort();
            sortAfterUpdate = false;
        } else {
            // Keep the current on-screen order (and grid position) and only replace
            // Allays in their existing slots.
            this.options = reorderToMatch(options);
        }
        // The list may shrink. For example, with 20 options (maxScroll 33) dropping to 12, there
        // are 2 rows, contentHeight is 63, maxScroll is 0, and the scroll snaps back to 0.
        scrollAmount = Mth.clamp(scrollAmount, 0, maxScroll());
    }

    /**
     * Reorder the incoming (server) options to match the current on-screen order so a refresh
     * keeps the grid steady.
     */
    private List<CourierAllayOption> reorderToMatch(List<CourierAllayOption> incoming) {
        // LinkedHashMap keeps the server order for entries not yet on screen, so they are appended
        // in arrival order; if an id appears twice the later entry wins.
        Map<UUID, CourierAllayOption> byId = new LinkedHashMap<>();
        for (CourierAllayOption option : incoming) {
            byId.put(option.allayId(), option);
        }
        List<CourierAllayOption> ordered = new ArrayList<>(incoming.size());
        // Walks the previous on-screen order, removing each match from the map so it is not
        // appended again; Allays absent from the incoming list are dropped.
        for (CourierAllayOption prev : options) {
            CourierAllayOption updated = byId.remove(prev.allayId());
            if (updated != null) {
                ordered.add(updated);
            }
        }
        // Allays new to this list go at the end.
        ordered.addAll(byId.values());
        return ordered;
    }

    /** Stable-sort {@link #options} by the active key and direction. */
    private void applySort() {
        // USED ranks by number of post names and FREE by 5 minus that number, so ascending FREE
        // gives the same order as descending USED. NEAR uses nearestDistance. List.sort is stable,
        // so ties keep their current relative order.
        Comparator<CourierAllayOption> cmp = switch (sortMode) {
            case USED -> Comparator.comparingInt(o -> o.postNames().size());
            case FREE -> Comparator.comparingInt(o -> 5 - o.postNames().size());
            case NEAR -> Comparator.comparingDouble(this::nearestDistance);
        };
        // Direction is applied by reversing the whole comparator, so ties still keep their
        // relative order.
        if (!ascending) {
            cmp = cmp.reversed();
        }
        options.sort(cmp);
    }

    /** Squared distance from this post to the nearest post an Allay works, or MAX if it has none. */
    private double nearestDistance(CourierAllayOption option) {
        // Example: posts at squared distances 64 and 9 give 9. An Allay with no posts keeps
        // Double.MAX_VALUE, so it sorts last when ascending and first when descending.
        double best = Double.MAX_VALUE;
        for (BlockPos bp : option.postPositions()) {
            best = Math.min(best, bp.distSqr(pos));
        }
        return best;
    }

    /** Advance the sort key (button cycles through every key) and reapply. */
    private void cycleSort() {
        SortMode[] modes = SortMode.values();
        // Enum order is USED, FREE, NEAR. From NEAR (ordinal 2), (2+1) % 3 = 0 gives USED, so the
        // button steps Nearest, Spots Used, Spots Free, then back.
        sortMode = modes[(sortMode.ordinal() + 1) % modes.length];
        applySort();
        scrollAmount = Mth.clamp(scrollAmount, 0, maxScroll());
    }

    /**
     * Text shown after "Sort: " on the key button, rewritten every frame in render.
     */
    private static String sortLabel(SortMode mode) {
        return switch (mode) {
            case NEAR -> "Nearest";
            case FREE -> "Spots Free";
            case USED -> "Spots Used";
        };
    }

    @Override
    protected void init() {
        // Panel is 221x238. Its top is floored at 4, so on a 230-pixel-high screen (230-238)/2 =
        // -4 becomes 4. The grid starts 42 pixels down, leaving room for the status line at
        // gridTop-31 and the sort row at gridTop-20.
        int panelWidth = 221;
        int panelHeight = 238;
        panelLeft = (width - panelWidth) / 2;
        panelTop = Math.max(4, (height - panelHeight) / 2);
        panelRight = panelLeft + panelWidth;
        panelBottom = panelTop + panelHeight;
        gridLeft = panelLeft + 12;
        gridTop = panelTop + 42;

        int filterY = gridTop - 20;
        // Key button is 195-27 = 168 wide; a 3-pixel gap follows, then the 24-pixel direction
        // button ends exactly at the grid's right edge.
        sortButton = addRenderableWidget(Button.builder(Component.literal("Sort: Near"), b -> cycleSort())
            .tooltip(Tooltip.create(Component.literal("Cycle the sort key")))
            .bounds(gridLeft, filterY, GRID_WIDTH - 27, 16)
            .build());
        // Flips direction and re-sorts at once; sorting keeps the list size, so the scroll range
        // is unchanged.
        sortDirButton = addRenderableWidget(Button.builder(Component.literal("v"), b -> {
            ascending = !ascending;
            applySort();
        })
            .tooltip(Tooltip.create(Component.literal("Ascending / descending")))
            .bounds(gridLeft + GRID_WIDTH - 24, filterY, 24, 16)
            .build());

        // Orders the constructor list before any server push arrives. init also runs again when
        // the screen is resized, which re-sorts with the current key and direction.
        applySort();

        int navY = gridTop + GRID_HEIGHT + 8;
        // Sends UNASSIGN with a 0 argument and then requests the list again.
        addRenderableWidget(Button.builder(Component.literal("Unassign"), b -> {
            CourierNetwork.sendPostAction(pos, CourierPostActionPacket.UNASSIGN, 0);
            // Refresh the grid while the screen stays open.
            CourierNetwork.sendRequestRosterList(pos);
        }).bounds(gridLeft, navY, 62, 18).build());
        // Toggle reads the client copy of the post. When it is enabled, or unknown because no post
        // is found, the click sends 0; otherwise it sends 1. The label itself is only changed by
        // render once the new state reaches the client.
        enableButton = addRenderableWidget(Button.builder(Component.literal("Disable"), b -> {
            CourierPostBlockEntity post = clientPost();
            boolean enabled = post == null || post.isEnabled();
            CourierNetwork.sendPostAction(pos, CourierPostActionPacket.SET_ENABLED, enabled ? 0 : 1);
        }).bounds(gridLeft + 66, navY, 62, 18).build());
        // Same toggle pattern, but a missing post counts as off, so the click sends 1.
        patrolButton = addRenderableWidget(Button.builder(Component.literal("Patrol"), b -> {
            CourierPostBlockEntity post = clientPost();
            boolean patrol = post != null && post.isAdvanceRegardless();
            CourierNetwork.sendPostAction(pos, CourierPostActionPacket.SET_ADVANCE, patrol ? 0 : 1);
        }).tooltip(Tooltip.create(Component.literal(
                "When on, the courier flies to the next post even with an empty Send slot and a "
                + "full destination, carrying an item only when it can be delivered.")))
            .bounds(gridLeft + 132, navY, 63, 18)
            .build());

        // Name for the assigned Allay's route. Lets you tell routes apart.
        int nameY = navY + 22;
        // Box starts 44 pixels in, after the "Route" label drawn by render, and is 195-44 = 151
        // pixels wide; input is capped at 32 characters.
        routeNameBox = new EditBox(font, gridLeft + 44, nameY + 1, GRID_WIDTH - 44, 16, Component.literal("Route"));
        routeNameBox.setMaxLength(32);
        routeNameBox.setHint(Component.literal("Name this route"));
        // The responder fires on any value change, whether typed or set from code, which is why
        // render's own updates are filtered through settingRouteBox.
        routeNameBox.setResponder(text -> {
            if (!settingRouteBox) {
                CourierNetwork.sendPostName(pos, CourierPostNamePacket.ROUTE_NAME, text);
            }
        });
        addRenderableWidget(routeNameBox);

        // This post's patrol order on the route the assigned Allay is currently working.
        int routeY = nameY + 22;
        // Five 36-pixel buttons with 3-pixel gaps span 5*36+4*3 = 195, the grid width; button i
        // sends route position i+1.
        int indexW = 36;
        int indexGap = 3;
        for (int i = 0; i < indexButtons.length; i++) {
            final int index = i + 1;
            indexButtons[i] = addRenderableWidget(Button.builder(Component.literal(Integer.toString(index)), b ->
                    CourierNetwork.sendPostAction(pos, CourierPostActionPacket.SET_ROUTE_POINT, index))
                .bounds(gridLeft + i * (indexW + indexGap), routeY, indexW, 18)
                .tooltip(Tooltip.create(Component.literal("Make this post route position " + index)))
                .build());
        }
        // Back is right-aligned at gridLeft+145, one row below the index buttons.
        addRenderableWidget(Button.builder(Component.literal("Back"), b ->
                CourierNetwork.sendOpenMenu(pos))
            .bounds(gridLeft + GRID_WIDTH - 50, routeY + 22, 50, 18)
            .build());

        // Every init asks the server for a fresh list; the reply is expected to arrive through
        // setOptions.
        CourierNetwork.sendRequestRosterList(pos);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // Dark outer fill, then a lighter fill inset by 4 pixels, draws a 4-pixel frame around the
        // panel.
        graphics.fill(panelLeft, panelTop, panelRight, panelBottom, 0xFF3A3A3A);
        graphics.fill(panelLeft + 4, panelTop + 4, panelRight - 4, panelBottom - 4, 0xFF5A5A5A);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Read once per frame. It is null when there is no level or the block at pos is not a
        // post, and each state below falls back to a default in that case.
        CourierPostBlockEntity post = clientPost();
        if (enableButton != null) {
            boolean enabled = post == null || post.isEnabled();
            enableButton.setMessage(Component.literal(enabled ? "Disable" : "Enable"));
        }
        if (patrolButton != null) {
            boolean patrol = post != null && post.isAdvanceRegardless();
            patrolButton.setMessage(Component.literal(patrol ? "Patrol: On" : "Patrol: Off"));
        }

        // Disable any numbered-position button that can't be set (beyond the route, or the
        // one that's already set) and label the set one with brackets.
        int routeSize = post == null ? 0 : post.getRouteSize();
        int currentIndex = post == null ? 0 : post.getRoutePoint();
        List<String> pointNames = post == null ? List.of() : post.getRoutePointNames();
        List<BlockPos> pointPositions = post == null ? List.of() : post.getRoutePointPositions();
        for (int i = 0; i < indexButtons.length; i++) {
            int index = i + 1;
            // Example: with route size 3 and current point 2, buttons 1 and 3 are active, button 2
            // reads "[2]" and is inactive, and 4 and 5 are inactive. With no post, routeSize is 0,
            // so all five are inactive.
            indexButtons[i].active = index <= routeSize && index != currentIndex;
            indexButtons[i].setMessage(Component.literal(index == currentIndex ? "[" + index + "]" : Integer.toString(index)));
            // Tooltip shows the point's name and position when it has a name.
            String pointName = i < pointNames.size() ? pointNames.get(i) : null;
            if (pointName != null && !pointName.isBlank()) {
                MutableComponent tip = Component.literal(pointName);
                if (i < pointPositions.size()) {
                    BlockPos bp = pointPositions.get(i);
                    tip.append(Component.literal("\n" + bp.getX() + ", " + bp.getY() + ", " + bp.getZ())
                        .withStyle(ChatFormatting.GRAY));
                }
                tip.append(Component.literal("\nMake this post position " + index).withStyle(ChatFormatting.DARK_GRAY));
                indexButtons[i].setTooltip(Tooltip.create(tip));
            } else {
                indexButtons[i].setTooltip(Tooltip.create(Component.literal("Make this post route position " + index)));
            }
        }

        // Route name is only editable while an Allay is assigned; sync it unless the user is typing.
        boolean assigned = post != null && post.hasAssignment();
        if (routeNameBox != null) {
            routeNameBox.setEditable(assigned);
            // Sync is skipped while the box has focus so typing is not overwritten, and setValue
            // runs only when the text differs rather than every frame.
            if (assigned && !routeNameBox.isFocused()) {
                String want = post.getRouteName();
                if (!want.equals(routeNameBox.getValue())) {
                    settingRouteBox = true;
                    routeNameBox.setValue(want);
                    settingRouteBox = false;
                }
            }
        }

        if (sortButton != null) {
            sortButton.setMessage(Component.literal("Sort: " + sortLabel(sortMode)));
        }
        if (sortDirButton != null) {
            sortDirButton.setMessage(Component.literal(ascending ? "v" : "^"));
        }

        // Widgets and the panel background are drawn first; the status text, grid, scrollbar and
        // tooltip follow so they sit on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        // Status line sits at gridTop-31, above the sort row at gridTop-20.
        graphics.drawString(font, Component.literal(statusText(post)), gridLeft, gridTop - 31, 0x88FF88, false);
        if (routeNameBox != null) {
            graphics.drawString(font, Component.literal("Route"), gridLeft, routeNameBox.getY() + 4, 0xC0C0C0, false);
        }

        if (options.isEmpty()) {
            graphics.drawCenteredString(font, Component.literal("No allays recruited yet"),
                width / 2, gridTop + 8, 0xFFAAAAAA);
        }

        UUID assignedHere = post == null ? null : post.getAssignedAllayId();
        // Confines tiles to the 195x96 grid window so partly scrolled rows are cut at its edges.
        graphics.enableScissor(gridLeft, gridTop, gridLeft + GRID_WIDTH, gridTop + GRID_HEIGHT);
        for (int i = 0; i < options.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            int x = gridLeft + col * (TILE + GAP);
            // Example: index 13 gives column 1 and row 2, so x = gridLeft+33 and y =
            // gridTop+66-scroll; with scroll 40 that is gridTop+26.
            int y = gridTop + row * (TILE + GAP) - (int) scrollAmount;
            // Skips rows wholly outside the window. At scroll 0, row 3 starts at gridTop+99, past
            // gridTop+96.
            if (y + TILE < gridTop || y > gridTop + GRID_HEIGHT) {
                continue;
            }
            CourierAllayOption option = options.get(i);
            // The extra grid-bounds check stops a tile that is clipped at the window edge from
            // highlighting while the pointer is over its hidden part.
            boolean hovered = mouseX >= x && mouseX < x + TILE
                && mouseY >= y && mouseY < y + TILE
                && mouseY >= gridTop && mouseY <= gridTop + GRID_HEIGHT;
            renderTile(graphics, option, x, y, option.allayId().equals(assignedHere), hovered);
        }
        graphics.disableScissor();

        renderScrollbar(graphics);

        // Hover tooltip is drawn last so it covers the grid and scrollbar; tileAt looks the tile
        // up again from the pointer.
        CourierAllayOption hovered = tileAt(mouseX, mouseY);
        if (hovered != null) {
            graphics.renderComponentTooltip(font, hoverLines(hovered), mouseX, mouseY);
        }
    }

    /** Name, route name, plus a rotating "Stops" line when routed (cycles every two seconds), else the routed state. */
    private List<Component> hoverLines(CourierAllayOption option) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(option.displayName()));
        if (!option.routeName().isBlank()) {
            lines.add(Component.literal(option.routeName()).withStyle(ChatFormatting.AQUA));
        }
        List<String> posts = option.postNames();
        if (!posts.isEmpty()) {
            Minecraft mc = Minecraft.getInstance();
            // Game time counts ticks, and time / 40 moves to the next stop every 40 ticks. With 3
            // stops, time 130 gives 3 % 3 = 0, the first stop, and time 160 gives 4 % 3 = 1.
            // Without a level, time stays 0 and the first stop is shown.
            long time = mc.level == null ? 0L : mc.level.getGameTime();
            int idx = (int) ((time / 40) % posts.size());
            lines.add(Component.literal("Stops: " + posts.get(idx)).withStyle(ChatFormatting.GRAY));
        } else if (!option.assignable()) {
            lines.add(Component.literal("Fully routed").withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    private void renderTile(GuiGraphics graphics, CourierAllayOption option, int x, int y, boolean assignedHere, boolean hovered) {
        // Routed Allays (already on posts) get a darker tile so they stand apart from
        // never-routed Allays, which stay a lighter grey.
        boolean hasRoute = !option.postNames().isEmpty();
        // Draw order is frame, background, portrait, dim overlay, gold border, then hover border,
        // each painting over the one before.
        int borderColour = hasRoute ? 0xFF2B2B2B : 0xFF4A4A4A;
        int background = hasRoute ? 0xFF454545 : 0xFF6E6E6E;
        graphics.fill(x, y, x + TILE, y + TILE, borderColour);
        graphics.fill(x + 1, y + 1, x + TILE - 1, y + TILE - 1, background);

        Allay allay = tileAllay();
        if (allay != null) {
            // Clip to the grid so an Allay doesn't float out of the scrollable area when partly scrolled.
            graphics.enableScissor(x + 1, Math.max(gridTop, y + 1), x + TILE - 1, Math.min(gridTop + GRID_HEIGHT, y + TILE - 1));
            // Draws the shared Allay at scale 24 inside the tile, passing the tile centre as the
            // mouse point for the follow-mouse pose.
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, x + 1, y + 1, x + TILE - 1, y + TILE - 1, 24, 0, x + TILE / 2.0F, y + TILE / 2.0F, allay);
            graphics.disableScissor();
        }

        // Dim a tile when its Allay is assigned here or can't be assigned.
        if (assignedHere || !option.assignable()) {
            // Semi-transparent overlay (alpha 0x99) laid over the portrait after it is drawn.
            graphics.fill(x + 1, y + 1, x + TILE - 1, y + TILE - 1, 0x99202020);
        }

        // Gold border around the Allay assigned to this post.
        if (assignedHere) {
            int gold = 0xFFFFC84A;
            // Four 1-pixel strips along the tile edges, drawn over the frame colour.
            graphics.fill(x, y, x + TILE, y + 1, gold);
            graphics.fill(x, y + TILE - 1, x + TILE, y + TILE, gold);
            graphics.fill(x, y, x + 1, y + TILE, gold);
            graphics.fill(x + TILE - 1, y, x + TILE, y + TILE, gold);
        }

        // Hover strips are drawn after the gold ones, so a hovered assigned tile shows a white
        // border.
        if (hovered) {
            int hover = 0xFFFFFFFF;
            graphics.fill(x, y, x + TILE, y + 1, hover);
            graphics.fill(x, y + TILE - 1, x + TILE, y + TILE, hover);
            graphics.fill(x, y, x + 1, y + TILE, hover);
            graphics.fill(x + TILE - 1, y, x + TILE, y + TILE, hover);
        }
    }

    private void renderScrollbar(GuiGraphics graphics) {
        // No bar when every row fits. For example, 18 options make 3 rows, giving 96, which equals
        // GRID_HEIGHT.
        int contentHeight = contentHeight();
        if (contentHeight <= GRID_HEIGHT) {
            return;
        }
        int barX = gridLeft + GRID_WIDTH + 4;
        graphics.fill(barX, gridTop, barX + SCROLLBAR_WIDTH, gridTop + GRID_HEIGHT, 0xFF2B2B2B);
        // Thumb length is proportional to the visible share, with a minimum of 8. With 20 options,
        // contentHeight is 129, so the thumb is 9216/129 = 71 and the track is 25; at the full
        // scroll of 33 the thumb sits at gridTop+25. contentHeight exceeds GRID_HEIGHT here, so
        // maxScroll is positive and the division is defined.
        int thumbHeight = Math.max(8, GRID_HEIGHT * GRID_HEIGHT / contentHeight);
        int thumbY = gridTop + (int) (scrollAmount / maxScroll() * (GRID_HEIGHT - thumbHeight));
        graphics.fill(barX, thumbY, barX + SCROLLBAR_WIDTH, thumbY + thumbHeight, 0xFF8A8A8A);
    }

    private int contentHeight() {
        // Rounds up to whole rows: 7 options give 2 rows and a height of 63. An empty list gives
        // -3, which is clamped to 0.
        int rows = (options.size() + COLS - 1) / COLS;
        return Math.max(0, rows * (TILE + GAP) - GAP);
    }

    private double maxScroll() {
        // Example: 20 options give contentHeight 129, so maxScroll is 129-96 = 33.
        return Math.max(0, contentHeight() - GRID_HEIGHT);
    }

    private String statusText(@Nullable CourierPostBlockEntity post) {
        if (post == null || !post.hasAssignment()) {
            return "No Allay assigned";
        }
        // A route point below 1 reads as "no point"; a disabled post adds a suffix.
        String point = post.getRoutePoint() >= 1 ? "Point " + post.getRoutePoint() : "no point";
        String enabled = post.isEnabled() ? "" : " (disabled)";
        return point + enabled;
    }

    @Nullable
    private CourierPostBlockEntity clientPost() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        // Null when no block entity is at pos or it is of another type.
        return mc.level.getBlockEntity(pos) instanceof CourierPostBlockEntity post ? post : null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel notch moves one tile pitch of 33 pixels. scrollY is subtracted, so a positive
        // value scrolls toward the top. The event is always consumed.
        scrollAmount = Mth.clamp(scrollAmount - scrollY * (TILE + GAP), 0, maxScroll());
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Decide before the click handling below can change focus.
        boolean overRouteBox = isOverRouteBox(mouseX, mouseY);
        // Hit zone runs from 2 to 8 pixels past the grid's right edge, while the bar is drawn from
        // 4 to 8. It is tested only when maxScroll > 0, so the undrawn bar cannot be grabbed.
        if (button == 0 && maxScroll() > 0
                && mouseX >= gridLeft + GRID_WIDTH + 2
                && mouseX <= gridLeft + GRID_WIDTH + SCROLLBAR_WIDTH + 4
                && mouseY >= gridTop && mouseY <= gridTop + GRID_HEIGHT) {
            draggingScrollbar = true;
            scrollToBarPosition(mouseY);
            clearRouteFocus();
            return true;
        }
        // A click on any tile is consumed, even an unassignable one, so it never reaches the
        // widgets; only assignable tiles send a request.
        CourierAllayOption clicked = tileAt(mouseX, mouseY);
        if (clicked != null) {
            if (clicked.assignable()) {
                CourierNetwork.sendAssign(pos, clicked.allayId());
                // Refresh so the grid reflects the new assignment.
                CourierNetwork.sendRequestRosterList(pos);
            }
            clearRouteFocus();
            return true;
        }
        // Clicks that miss the scrollbar and every tile fall through to the widgets.
        boolean result = super.mouseClicked(mouseX, mouseY, button);
        // Clicking anywhere off the route box drops its focus.
        if (!overRouteBox) {
            clearRouteFocus();
        }
        // Don't keep focus on buttons, so space can't press them.
        if (getFocused() instanceof Button) {
            setFocused(null);
        }
        return result;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Deselect the route box with enter (keypad enter too) rather than leaving it focused.
        if (routeNameBox != null && routeNameBox.isFocused()
                && (keyCode == 257 || keyCode == 335)) { // GLFW_KEY_ENTER / GLFW_KEY_KP_ENTER
            // Returning true stops the key from reaching the widgets after the box is released.
            clearRouteFocus();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private boolean isOverRouteBox(double mouseX, double mouseY) {
        // Half-open bounds matching the box's drawn rectangle, using the box's own position and
        // size.
        return routeNameBox != null && routeNameBox.visible
            && mouseX >= routeNameBox.getX() && mouseX < routeNameBox.getX() + routeNameBox.getWidth()
            && mouseY >= routeNameBox.getY() && mouseY < routeNameBox.getY() + routeNameBox.getHeight();
    }

    /** Drop keyboard focus from the route box. */
    private void clearRouteFocus() {
        // Clears both the box's own focus flag and, if it is the box, the screen's focused child.
        if (routeNameBox != null) {
            routeNameBox.setFocused(false);
        }
        if (getFocused() == routeNameBox) {
            setFocused(null);
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a scrollbar drag is active, every drag event sets the scroll from the pointer's y;
        // other drags go to the widgets.
        if (draggingScrollbar) {
            scrollToBarPosition(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A release of any button ends the scrollbar drag.
        draggingScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    private void scrollToBarPosition(double mouseY) {
        int contentHeight = contentHeight();
        // Same thumb math as renderScrollbar, with a divisor guard, and the pointer is taken as
        // the thumb's centre. Example: thumb 71 and track 25, with the pointer at gridTop+48,
        // gives (48-35.5)/25 = 0.5, so the scroll is 16.5. Pointers beyond either end are clamped.
        int thumbHeight = Math.max(8, GRID_HEIGHT * GRID_HEIGHT / Math.max(1, contentHeight));
        double track = GRID_HEIGHT - thumbHeight;
        double fraction = track <= 0 ? 0 : (mouseY - gridTop - thumbHeight / 2.0) / track;
        scrollAmount = Mth.clamp(fraction * maxScroll(), 0, maxScroll());
    }

    @Nullable
    private CourierAllayOption tileAt(double mouseX, double mouseY) {
        // Points outside the visible window return null, so scrolled-out rows cannot be hit;
        // window edges count as inside.
        if (mouseX < gridLeft || mouseX > gridLeft + GRID_WIDTH || mouseY < gridTop || mouseY > gridTop + GRID_HEIGHT) {
            return null;
        }
        for (int i = 0; i < options.size(); i++) {
            int col = i % COLS;
            int row = i / COLS;
            int x = gridLeft + col * (TILE + GAP);
            int y = gridTop + row * (TILE + GAP) - (int) scrollAmount;
            // Tile edges are inclusive here, unlike the half-open hover test in render.
            if (mouseX >= x && mouseX <= x + TILE && mouseY >= y && mouseY <= y + TILE) {
                return options.get(i);
            }
        }
        return null;
    }

    @Nullable
    private Allay tileAllay() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return null;
        }
        // The one entity is rebuilt whenever the client level object differs from the one it was
        // made in.
        if (tileAllay == null || tileAllay.level() != mc.level) {
            tileAllay = new Allay(EntityType.ALLAY, mc.level);
        }
        return tileAllay;
    }

    @Override
    public boolean isPauseScreen() {
        // Keeping the game unpaused lets game time advance, so the rotating "Stops" line keeps
        // changing while the screen is open.
        return false;
    }
}
