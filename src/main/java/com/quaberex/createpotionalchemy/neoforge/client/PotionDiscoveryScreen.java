/*
 * Draws a client-side potion codex with three tabs: potions (as a paged index or a pannable recipe
 * tree), catalysts, and patent pages. All content comes from synced client data and the game
 * registries. init gathers the potion ids, builds the tree graph and creates the edit boxes.
 * render then redraws the active tab every frame and, while drawing, refills a list of click
 * regions that mouseClicked hit-tests, so a click acts on whatever the previous frame drew. The
 * three detail pages share one set of scroll fields (descScroll, descContentH and the box bounds),
 * which mouseScrolled reads back. Favorite toggles and read marks are handed to
 * PotionDiscoverySync, patent filing, starring, forgetting and describing go to the server through
 * PacketDistributor, and private patent labels and notes are stored locally through
 * PatentOverrides.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ImplementedPotionEffects;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscoveryClientData;
import com.quaberex.createpotionalchemy.potion.PatentPage;
import com.quaberex.createpotionalchemy.potion.PotionEffects;
import com.quaberex.createpotionalchemy.potion.PotionPatent;
import com.quaberex.createpotionalchemy.potion.PotionPatents;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.network.PacketDistributor;

/** Potion codex: indexes on the left page, details on the right, plus a recipe tree view. */
public class PotionDiscoveryScreen extends Screen {

    /**
     * BOOK backs the potion list, catalyst and patent pages, and TREE_BG backs the tree view;
     * render blits either one at GUI_W x GUI_H and also passes that size as the texture size, so
     * the image is sampled one-to-one at 384 by 216.
     */
    private static final ResourceLocation BOOK = ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/gui/potion_codex.png");
    private static final ResourceLocation TREE_BG = ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/gui/potion_codex_tree.png");
    private static final ResourceLocation LIST_HIGHLIGHT = ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/gui/list_highlight.png");
    /**
     * Fixed panel size; init centres it by setting left and top to half the spare screen width and
     * height, and every other coordinate in this class is an offset from that corner.
     */
    private static final int GUI_W = 384, GUI_H = 216;
    /** Ink — dark brown, reads like handwritten ink on paper. */
    private static final int INK = 0xFF382D22;
    /** Faded ink for chapter/section labels sitting back on the page. */
    private static final int FADED = 0xFF7A6E5A;
    /** Rubrication: hyperlinks, buttons, anything you could edit or follow. */
    private static final int ACCENT = 0xFF3060A0;
    /** Rule line under a section heading. */
    private static final int BORDER = 0xFF8A7550;
    /**
     * Numerals indexed directly by amplifier in effectLine, so amplifier 0 prints "I" and 9 prints
     * "X"; an amplifier of 10 or more gets no numeral at all.
     */
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
    /**
     * minecraft:water, used both as a potion id in the index and as the ingredient id that
     * parseEffect yields for the bare string "water".
     */
    private static final ResourceLocation WATER = ResourceLocation.withDefaultNamespace("water");

    /**
     * Vertical offsets from top: the search box row, two filter rows, and the 120 px band (70 to
     * 190) that holds an index page of 7 rows of 16 px, which is 112 px.
     */
    private static final int SEARCH_Y = 30, FILTER_Y = 46, FILTER_Y2 = 57, PAGE_TOP = 70, PAGE_BOTTOM = 190;
    /**
     * Horizontal offsets from left of the two book pages; both are 150 px wide, the left one
     * holding the index and the right one the detail page.
     */
    private static final int LEFT_X = 26, LEFT_W = 150, RIGHT_X = 208, RIGHT_W = 150;
    /** Row pitch basis and rows per index page; longer text is trimmed. */
    private static final int LINE = 10, PER_PAGE = 7;
    /** Hint text: warm gold. */
    private static final int HINT = 0xFFD9A441;
    /** "Never viewed" dot: blue. */
    private static final int UNREAD = 0xFF54C7F0;

    /** Codex tree edge colours. */
    private static final int SEL_COL = 0xFFF2B23A;
    /**
     * PARENT_COL marks edges ending at the selected node and the outlines of its direct parents;
     * CHILD_COL marks edges leaving it and its direct children; LINEAGE_COL covers the rest of the
     * traced lineage.
     */
    private static final int PARENT_COL = 0xFF4D9BE0;
    private static final int CHILD_COL = 0xFFE23B2E;
    private static final int LINEAGE_COL = 0xFF6A6A6A;
    /**
     * Tree layout in model units: a band wraps after 18 nodes, nodes sit 22 apart in a row and
     * rows 32 apart, each band gets a 30 unit header strip above it and a 12 unit gap below.
     * HEADER_H also serves as a screen offset for the page and viewport tops.
     */
    private static final int MAX_PER_ROW = 18, H_SPACING = 22, ROW_SPACING = 32, HEADER_H = 30, BAND_GAP = 12;
    /** Node tile size: 16px potion item, no backing box. */
    private static final int NODE = 16;
    /** Horizontal breathing room at the tree viewport edges. */
    private static final int VP_INSET_X = 36;

    /**
     * Only the potions tab toggles between LIST and TREE; clicking any tab resets the view to
     * LIST.
     */
    private enum View { LIST, TREE }
    /**
     * Which page set render draws; patents and catalysts each return early from render after their
     * own four draw calls.
     */
    private enum Tab { POTIONS, CATALYSTS, PATENTS }

    /**
     * MINE keeps pages whose filed patent names the local player's UUID as discoverer; UNNAMED and
     * NAMED split on whether a patent is filed for the key.
     */
    private enum PatentFilter { ALL, UNNAMED, NAMED, MINE }

    /**
     * NAME sorts by the shown label ignoring case; RECENT just reverses the order
     * PatentClientData.noted() returns.
     */
    private enum PatentSort { NAME, RECENT }

    /**
     * HINTED is drawn and honoured only while the clues config option is on; renderFilters resets
     * it to ALL otherwise.
     */
    private enum Filter { ALL, DISCOVERED, UNDISCOVERED, HINTED }

    /**
     * Discovery split for the catalyst index, combined with the optional CatalystForm restriction
     * in filteredCatalysts.
     */
    private enum CatalystFilter { ALL, DISCOVERED, UNDISCOVERED }

    /** null = no shape restriction; the two halves of the catalyst taxonomy. */
    private enum CatalystForm { ONE_SHOT, SUSTAINED }

    /**
     * One catalyst index row; a null trigger stands for dissolving, so every accessor branches on
     * it. Record equality compares the trigger, so any entry built with null equals DISSOLVE.
     */
    private record CatalystEntry(PotionTrigger trigger) {
        /**
         * The single dissolve entry, added once per init after the trigger entries.
         */
        static final CatalystEntry DISSOLVE = new CatalystEntry(null);
        boolean isDissolve() { return trigger == null; }
        String id() { return trigger != null ? trigger.id() : "dissolve"; }
        String label() { return trigger != null ? trigger.label() : I18n.get("gui.create_potioneering.codex.catalyst_dissolve"); }
        /**
         * Dissolve has no trigger to ask for an icon, so it shows a milk bucket.
         */
        ItemStack icon() { return trigger != null ? CatalystDiscoveredToast.catalystIcon(trigger) : new ItemStack(Items.MILK_BUCKET); }
    }

    /**
     * A click region recorded while drawing; hit uses half-open bounds, so a 26 px wide tab at x
     * 100 answers for 100 through 125 but not 126.
     */
    private record Clickable(int x, int y, int w, int h, Runnable onClick) {
        boolean hit(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    // One transmutation-tree node: the brewed potion (result) or one base borrowed along the way (ingredient).
    private static final class Node {
        /**
         * "result:" plus a potion id, "effect:" plus an effect id, or the plain string "water";
         * nodes, edgeKeys, childrenOf and parentsOf all key on it.
         */
        final String key;
        final ResourceLocation resultId;   // null for ingredient nodes
        final ResourceLocation ingredient; // non-null for ingredient nodes (minecraft:water or a mob effect id)
        /**
         * gen is the band index from generation(); gx and gy are the icon's top-left corner in
         * model space, set by buildTree and converted by screenX and screenY.
         */
        int gen, gx, gy;
        Node(String key, ResourceLocation resultId, ResourceLocation ingredient) {
            this.key = key; this.resultId = resultId; this.ingredient = ingredient;
        }
    }

    /**
     * Potion ids in the index, sorted by display name; also the set that counts as "in the codex"
     * for recipe jumps, water links and codexPotionWithEffect.
     */
    private final List<ResourceLocation> entries = new ArrayList<>();
    /**
     * Cleared at the start of each render and refilled by the draw helpers; mouseClicked walks it
     * in insertion order and runs only the first hit, so where regions overlap the one drawn
     * earlier wins.
     */
    private final List<Clickable> clickables = new ArrayList<>();

    // Inner codex tree: ingredient node → brewed node, laid out generation by generation.
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    /**
     * Each entry is {from key, to key}; edge() does not check for an existing pair, so two parts
     * of one reaction that resolve to the same node record the pair twice.
     */
    private final List<String[]> edgeKeys = new ArrayList<>();
    /**
     * Adjacency lists kept in step with edgeKeys by edge(); generation and connectedSet walk
     * parentsOf, connectedSet also walks childrenOf.
     */
    private final Map<String, List<String>> childrenOf = new HashMap<>();
    private final Map<String, List<String>> parentsOf = new HashMap<>();
    /**
     * Model-space y of each generation's header strip, indexed by generation, sized genMax + 1 in
     * buildTree.
     */
    private int[] genTop = new int[0];
    private int genMax;
    private View view = View.LIST;
    private Tab tab = Tab.POTIONS;
    private final List<CatalystEntry> catalystEntries = new ArrayList<>();
    /**
     * The catalyst open on the right page; lastSelectedCatalyst remembers the previous one so the
     * detail page can reset descScroll when it changes.
     */
    private CatalystEntry selectedCatalyst;
    private CatalystEntry lastSelectedCatalyst;
    private int catalystPage;
    private CatalystFilter catalystFilter = CatalystFilter.ALL;
    private CatalystForm catalystForm;
    private Filter filter = Filter.ALL;
    private PatentFilter patentFilter = PatentFilter.ALL;
    private PatentSort patentSort = PatentSort.NAME;
    /**
     * When true, the patent index keeps only pages PatentClientData reports as starred.
     */
    private boolean patentStarredOnly;
    private int patentPage;
    /** Patent key of the chosen page; null = nothing open. */
    private String selectedPatent;
    /**
     * Remembers the previously opened patent key so descScroll resets on a change.
     */
    private String lastSelectedPatent;
    /**
     * Created hidden in init; render shows both only on the patent tab with a page open, and
     * renderPatentDetail moves and resizes them each frame before super.render draws them.
     */
    private EditBox patentNameBox;
    private EditBox patentNoteBox;
    /**
     * When true, the potion index keeps only ids PotionDiscoveryClientData reports as favorites.
     */
    private boolean favoritesOnly;
    /**
     * Shared by all three tabs' list pages; its responder sends every tab's pager back to page one
     * on each edit.
     */
    private EditBox searchBox;
    /**
     * The potion open on the right page; lastSelected lets renderDetail reset descScroll when it
     * changes.
     */
    private ResourceLocation selected;
    private ResourceLocation lastSelected;
    /**
     * Stack of potions left by following recipe links; the Back link pops it, and picking a row
     * from the index clears it.
     */
    private final Deque<ResourceLocation> history = new ArrayDeque<>();
    private int indexPage;
    /**
     * Shared by the potion, catalyst and patent detail pages. descContentH is measured while
     * drawing, so each frame's clamp of descScroll uses the height from the frame before, and
     * mouseScrolled uses the box bounds of the last box drawn.
     */
    private int descScroll, descContentH, descBoxTop, descBoxBottom;
    /**
     * Set on the first tree render, which picks the zoom and initial pan; nothing in this class
     * clears it, so that happens once per screen instance.
     */
    private boolean treeInit;
    /**
     * Category id whose nodes stay bright in the tree; null means no filter, and other nodes are
     * only dimmed, not hidden.
     */
    private String categoryFilter;
    /**
     * Node key whose lineage is traced; null means no trace, and clicking the same node again
     * clears it.
     */
    private String treeSelected;
    /**
     * Screen pixels per model unit; only the first tree render assigns it, and the wheel in tree
     * view pans instead of zooming.
     */
    private float zoom = 1f;
    /** Tree model-space coords of the viewport top-left corner (drag to pan). */
    private double panX, panY;
    /**
     * treeW is the model width the bands centre on; contentMinX and contentMaxX bound the node
     * icons horizontally for clampPanX.
     */
    private int treeW, treeH, contentMinX, contentMaxX;

    /**
     * marginTS is horizontal slack added to both sides of the content when clamping, computed at
     * tree init; contentBottomY is the lowest y clampPanY lets the view reach.
     */
    private double marginTS, contentBottomY;
    private float zoomInit = 0.4f;
    /**
     * Screen position of the panel's top-left corner, recomputed on every init call.
     */
    private int left, top;
    /** Tooltip text to show at the end of the frame (set while hovering a tab or tree node). */
    private List<Component> hoverTooltip;

    /**
     * Catalyst rows are NODE (16 px) tall, the same as LINE + 6 potion rows, so 7 per page fill
     * the same 112 px.
     */
    private static final int CATALYSTS_PER_PAGE = 7;
    private static final int CATALYST_PAGE_TOP = PAGE_TOP, CATALYST_FILTER_Y = FILTER_Y, CATALYST_FILTER_Y2 = FILTER_Y2;
    /**
     * Screen title from a translation key; render draws its own headings rather than this title.
     */
    public PotionDiscoveryScreen() {
        super(Component.translatable("gui.create_potioneering.codex.title"));
    }

    /**
     * Replaces whatever screen is open with a fresh codex, so filters, selections and tree pan
     * start from their defaults each time.
     */
    public static void open() {
        Minecraft.getInstance().setScreen(new PotionDiscoveryScreen());
    }

    @Override
    protected void init() {
        left = (width - GUI_W) / 2;
        top = (height - GUI_H) / 2;
        // Every result potion the client knows about, plus the synced vanilla ones.
        java.util.Set<ResourceLocation> ids = new java.util.LinkedHashSet<>();
        // The set drops ids that appear in several sources, so a potion that is both a reaction
        // and a brew result is listed once.
        for (PotionDiscoveryClientData.Reaction r : PotionDiscoveryClientData.reactions()) ids.add(r.result());
        for (PotionDiscoveryClientData.Brew b : PotionDiscoveryClientData.brews()) ids.add(b.result());
        ids.addAll(PotionDiscoveryClientData.vanillaPotionIds()); // every vanilla potion (synced)
        entries.clear();
        for (ResourceLocation id : ids) {
            // Ids missing from the potion registry are still listed; registered potions are listed
            // only when ImplementedPotionEffects allows them.
            var holder = BuiltInRegistries.POTION.getHolder(ResourceKey.create(Registries.POTION, id));
            if (holder.isEmpty() || ImplementedPotionEffects.shownToPlayers(holder.get())) entries.add(id);
        }
        // Sorted by the stripped display name, so "Potion of Swiftness" sorts under S.
        entries.sort(Comparator.comparing(id -> resultName(id).getString()));
        // Must follow the entries fill: buildTree seeds a node per entry, and
        // codexPotionWithEffect searches entries to link ingredients to their producers.
        buildTree();

        catalystEntries.clear();
        // One entry per PotionTrigger plus dissolve, sorted by the label each shows.
        for (PotionTrigger t : PotionTrigger.values()) catalystEntries.add(new CatalystEntry(t));
        catalystEntries.add(CatalystEntry.DISSOLVE);
        catalystEntries.sort(Comparator.comparing(CatalystEntry::label));

        searchBox = new EditBox(font, left + LEFT_X + 1, top + SEARCH_Y, LEFT_W - 2, 12, Component.translatable("gui.create_potioneering.codex.search"));
        searchBox.setBordered(true);
        searchBox.setMaxLength(48);
        searchBox.setHint(Component.translatable("gui.create_potioneering.codex.search"));
        // Every keystroke returns all three tab pagers to the first page, since the filtered lists
        // shrink or grow with the query.
        searchBox.setResponder(s -> { indexPage = 0; catalystPage = 0; patentPage = 0; });
        addRenderableWidget(searchBox);

        // The initial positions of both patent boxes are replaced every frame by
        // renderPatentDetail before they ever become visible.
        patentNameBox = new EditBox(font, left + RIGHT_X, top + 116, 106, 14,
                Component.translatable("gui.create_potioneering.codex.patent_name"));
        patentNameBox.setMaxLength(32);
        patentNameBox.setHint(Component.translatable("gui.create_potioneering.codex.patent_name"));
        patentNameBox.setVisible(false);
        addRenderableWidget(patentNameBox);
        patentNoteBox = new EditBox(font, left + RIGHT_X, top + 152, 106, 14,
                Component.translatable("gui.create_potioneering.codex.patent_note"));
        // A note allows 240 characters against 32 for a name; the filed description and private
        // note are both taken from this box.
        patentNoteBox.setMaxLength(240);
        patentNoteBox.setHint(Component.translatable("gui.create_potioneering.codex.patent_note"));
        patentNoteBox.setVisible(false);
        addRenderableWidget(patentNoteBox);
    }

    /** Discovery state: 0 = undiscovered, 1 = seen, 2 = discovered. */
    private static int tier(ResourceLocation id) {
        return PotionDiscoveryClientData.state(id);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        // Regions are rebuilt from scratch, so anything not drawn this frame cannot be clicked.
        clickables.clear();
        hoverTooltip = null;

        boolean catalystTab = tab == Tab.CATALYSTS;
        boolean patentTab = tab == Tab.PATENTS;
        boolean isListView = view == View.LIST;
        // Search serves every list page, so it follows the active tab.
        searchBox.visible = (isListView || catalystTab || patentTab);
        searchBox.active = searchBox.visible;
        // The two argument boxes only belong on an open page.
        boolean typing = patentTab && selectedPatent != null;
        patentNameBox.setVisible(typing);
        patentNoteBox.setVisible(typing);

        // The patent tab always draws on BOOK, because its tab click sets view to LIST and only
        // the potions tab can toggle it.
        ResourceLocation bg = catalystTab || isListView ? BOOK : TREE_BG;
        g.blit(bg, left, top, GUI_W, GUI_H, 0, 0, GUI_W, GUI_H, GUI_W, GUI_H);
        renderTabs(g, mouseX, mouseY);

        // The patent and catalyst branches finish the frame themselves, including super.render and
        // the tooltip, and return before the potion code below.
        if (patentTab) {
            renderPatentHeader(g);
            renderPatentFilters(g);
            renderPatentIndex(g, mouseX, mouseY);
            renderPatentDetail(g, mouseX, mouseY);
            super.render(g, mouseX, mouseY, partialTick);
            if (hoverTooltip != null) g.renderComponentTooltip(font, hoverTooltip, mouseX, mouseY);
            return;
        }

        if (catalystTab) {
            renderCatalystHeader(g);
            renderCatalystFilters(g);
            renderCatalystIndex(g, mouseX, mouseY);
            renderCatalystDetail(g);
            super.render(g, mouseX, mouseY, partialTick);
            if (hoverTooltip != null) g.renderComponentTooltip(font, hoverTooltip, mouseX, mouseY);
            return;
        }

        if (isListView) {
            Component title = Component.translatable("gui.create_potioneering.codex.title");
            // A book's heading, not a status badge: plain ink on the page.
            g.drawString(font, title, left + LEFT_X, top + 16, INK, false);
            // Counts discovered potions across the whole index, not just the filtered rows.
            long found = entries.stream().filter(id -> tier(id) == 2).count();
            g.pose().pushPose();
            // The count is drawn at 0.8 scale, so its position goes into the pose translation and
            // the text itself is drawn at 0,0.
            g.pose().translate(left + LEFT_X + font.width(title) + 6, top + 17.5f, 0);
            g.pose().scale(0.8f, 0.8f, 1f);
            g.drawString(font, Component.literal(found + " / " + entries.size()), 0, 0, FADED, false);
            g.pose().popPose();
            Component toggle = Component.translatable("gui.create_potioneering.codex.view_tree");
            // Right-aligned so the link ends LEFT_X pixels in from the panel's right edge; its
            // click box is padded 2 px on each side.
            int tx = left + GUI_W - LEFT_X - font.width(toggle);
            g.drawString(font, toggle, tx, top + 12, ACCENT, false);
            clickables.add(new Clickable(tx - 2, top + 10, font.width(toggle) + 4, 12, () -> {
                toggleView();
                // Bring the current selection in view immediately when flipping into the tree.
                if (selected != null) focusTreeOn(selected);
            }));
        } else {
            Component title = Component.translatable("gui.create_potioneering.codex.tree_title");
            g.drawString(font, title, left + (GUI_W - font.width(title)) / 2, top + 12, INK, false);
            Component toggle = Component.translatable("gui.create_potioneering.codex.view_list");
            // In tree view the link sits 10 px further left than in list view.
            int tx = left + GUI_W - LEFT_X - 10 - font.width(toggle);
            g.drawString(font, toggle, tx, top + 12, ACCENT, false);
            clickables.add(new Clickable(tx - 2, top + 10, font.width(toggle) + 4, 12, this::toggleView));
        }

        if (isListView) {
            renderFilters(g);
            renderIndex(g, mouseX, mouseY);
            renderDetail(g);
        } else {
            renderTree(g, mouseX, mouseY);
        }
        super.render(g, mouseX, mouseY, partialTick);
        // Last, so the popup paints above the search box and every tab.
        if (hoverTooltip != null) g.renderComponentTooltip(font, hoverTooltip, mouseX, mouseY);
    }

    /**
     * Flips only the potions tab between index and tree.
     */
    private void toggleView() { view = view == View.LIST ? View.TREE : View.LIST; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The inventory key closes the screen unless a text box has focus.
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (!(getFocused() instanceof EditBox) && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        return false;
    }

    /** Selects this potion's node and scrolls the viewport (without changing zoom) so it sits centered. */
    private void focusTreeOn(ResourceLocation id) {
        // Only result nodes can be focused; an id with no node, such as one absent from the index,
        // leaves the tree untouched.
        Node n = nodes.get("result:" + id);
        if (n == null) return;
        treeSelected = n.key;
        // 216 - 14 - 50 gives a 152 px viewport height, the same figure clampPanY uses; dividing
        // by zoom turns it into model units, so at zoom 0.8 the node sits 95 units below the view
        // top.
        int vpH = (top + GUI_H - 14) - (top + HEADER_H + 20);
        panY = n.gy - (vpH / zoom) / 2.0;
        clampPanY();
        // 384 - 72 gives 312 px, the viewport width renderTree uses; panX is set so the node's
        // left edge lands mid-viewport, then clamped.
        int vpW = (GUI_W - VP_INSET_X * 2);
        panX = n.gx - (vpW / zoom) / 2.0;
        clampPanX();
    }

    /** Square tabs rising above the book's top edge: potion bottle, redstone dust and writable book. */
    private void renderTabs(GuiGraphics g, int mouseX, int mouseY) {
        // Tabs sit 30 px apart from the left page margin; each click resets the view to LIST, and
        // the patents tab also returns its pager to page one.
        drawTab(g, left + LEFT_X, 0xFFB03434, new ItemStack(Items.POTION), tab == Tab.POTIONS,
                Component.translatable("gui.create_potioneering.codex.tab_potions"), mouseX, mouseY,
                () -> { tab = Tab.POTIONS; view = View.LIST; });
        drawTab(g, left + LEFT_X + 30, 0xFF3454B0, new ItemStack(Items.REDSTONE), tab == Tab.CATALYSTS,
                Component.translatable("gui.create_potioneering.codex.tab_catalysts"), mouseX, mouseY,
                () -> { tab = Tab.CATALYSTS; view = View.LIST; });
        drawTab(g, left + LEFT_X + 60, 0xFF2F7D4C, new ItemStack(Items.WRITABLE_BOOK), tab == Tab.PATENTS,
                Component.translatable("gui.create_potioneering.codex.tab_patents"), mouseX, mouseY,
                () -> { tab = Tab.PATENTS; view = View.LIST; patentPage = 0; });
    }

    private void drawTab(GuiGraphics g, int x, int color, ItemStack icon, boolean active, Component tooltip, int mouseX, int mouseY, Runnable onClick) {
        // The active tab is 22 px tall and the others 16, and y = top + 2 - h keeps every tab's
        // bottom 2 px inside the book, so the active one rises 6 px higher.
        int w = 26, h = active ? 22 : 16, y = top + 2 - h;
        int body = active ? color : dim(color);
        // Forces full alpha, since dim and the tab colours are combined as plain RGB.
        g.fill(x, y, x + w, y + h, 0xFF000000 | (body & 0xFFFFFF));
        // Darker rim so adjacent tabs read as a stack of paper tags.
        g.fill(x, y, x + w, y + 1, darker(body));
        g.fill(x, y, x + 1, y + h, darker(body));
        g.fill(x + w - 1, y, x + w, y + h, darker(body));
        // Item icon scaled to 0.8 so it fits the tight tab.
        g.pose().pushPose();
        // The 16 px item at 0.8 scale is 12.8 px wide, so x + 13 - 6.4 centres it on the 26 px
        // tab.
        g.pose().translate(x + w / 2f - 6.4f, y + (active ? 3 : 1), 0);
        g.pose().scale(0.8f, 0.8f, 1f);
        g.renderItem(icon, 0, 0);
        g.pose().popPose();
        // Hovering sets the tooltip that render paints at the end of the frame.
        if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h) hoverTooltip = List.of(tooltip);
        clickables.add(new Clickable(x, y, w, h, onClick));
    }

    /**
     * Halves each channel, with the mask dropping the bit each channel receives from the one
     * above, then lifts each by 0x28: 0xB03434 becomes 0x581A1A, then 0x804242. Halved channels
     * top out at 0x7F, so the addition cannot carry into a neighbour.
     */
    private static int dim(int c) { return 0xFF000000 | (((c >> 1) & 0x7F7F7F) + 0x282828); }
    /**
     * Halves each RGB channel with the same mask, so 0x804242 becomes 0x402121; the alpha byte is
     * forced to 0xFF.
     */
    private static int darker(int c) { return 0xFF000000 | ((c >> 1) & 0x7F7F7F); }

    /**
     * Dissolve is looked up under the id "dissolve", the same string CatalystEntry.id returns for
     * it.
     */
    private boolean knowsCatalyst(CatalystEntry e) { return PotionDiscoveryClientData.knowsCatalyst(e.id()); }

    private void renderCatalystHeader(GuiGraphics g) {
        Component title = Component.translatable("gui.create_potioneering.codex.catalysts_title");
        g.drawString(font, title, left + LEFT_X, top + 16, INK, false);
        // Counts known catalysts across the whole list, ignoring the filters.
        long found = catalystEntries.stream().filter(this::knowsCatalyst).count();
        g.pose().pushPose();
        g.pose().translate(left + LEFT_X + font.width(title) + 6, top + 17.5f, 0);
        g.pose().scale(0.8f, 0.8f, 1f);
        g.drawString(font, Component.literal(found + " / " + catalystEntries.size()), 0, 0, FADED, false);
        g.pose().popPose();
    }

    private List<CatalystEntry> filteredCatalysts() {
        // searchBox is null until init has run, in which case no query applies.
        String q = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        List<CatalystEntry> out = new ArrayList<>();
        for (CatalystEntry e : catalystEntries) {
            boolean known = knowsCatalyst(e);
            // Three gates in order: discovery filter, form restriction, then the search query; an
            // entry failing any one is skipped.
            boolean pass = switch (catalystFilter) {
                case ALL -> true;
                case DISCOVERED -> known;
                case UNDISCOVERED -> !known;
            };
            if (!pass) continue;
            // Dissolve is neither shape, so it vanishes from a single-form view.
            if (catalystForm != null && (e.isDissolve()
                    || catalystForm == CatalystForm.ONE_SHOT && !e.trigger().onSupported()
                    || catalystForm == CatalystForm.SUSTAINED && !e.trigger().whileSupported())) continue;
            // Only known catalysts match a search; an unknown one must not answer to its own name.
            if (!q.isEmpty() && (!known
                    || (!e.label().toLowerCase(Locale.ROOT).contains(q)
                    && !e.icon().getHoverName().getString().toLowerCase(Locale.ROOT).contains(q)))) continue;
            out.add(e);
        }
        return out;
    }

    private void renderCatalystFilters(GuiGraphics g) {
        // Discovery filter on the first row, catalyst form on the second.
        int x = left + LEFT_X;
        int y = top + CATALYST_FILTER_Y;
        for (CatalystFilter f : CatalystFilter.values()) {
            // Keys come from the enum name, so DISCOVERED reads
            // "gui.create_potioneering.codex.filter.discovered", the same key the potion filter
            // row uses.
            Component label = Component.translatable("gui.create_potioneering.codex.filter." + f.name().toLowerCase(Locale.ROOT));
            int w = font.width(label);
            boolean on = catalystFilter == f;
            g.drawString(font, label, x, y, on ? ACCENT : FADED, false);
            if (on) g.fill(x, y + 9, x + w, y + 10, ACCENT);
            CatalystFilter picked = f;
            // Changing the filter returns the catalyst pager to page one.
            clickables.add(new Clickable(x - 1, y - 1, w + 2, 11, () -> { catalystFilter = picked; catalystPage = 0; }));
            x += w + 5;
        }
        x = left + LEFT_X;
        y = top + CATALYST_FILTER_Y2;
        // Combined with the row above; clicking the active form clears it.
        for (CatalystForm form : CatalystForm.values()) {
            Component label = Component.translatable("gui.create_potioneering.codex.catalyst_filter."
                    + form.name().toLowerCase(Locale.ROOT));
            int w = font.width(label);
            boolean on = catalystForm == form;
            g.drawString(font, label, x, y, on ? ACCENT : FADED, false);
            if (on) g.fill(x, y + 9, x + w, y + 10, ACCENT);
            CatalystForm picked = form;
            clickables.add(new Clickable(x - 1, y - 1, w + 2, 11,
                    () -> { catalystForm = catalystForm == picked ? null : picked; catalystPage = 0; }));
            x += w + 5;
        }
    }

    private void renderCatalystIndex(GuiGraphics g, int mouseX, int mouseY) {
        List<CatalystEntry> filtered = filteredCatalysts();
        // Ceiling division with a floor of one page: 15 entries give 3 pages, 0 entries give 1.
        // The clamp keeps the page valid after a filter shrinks the list.
        int pages = Math.max(1, (filtered.size() + CATALYSTS_PER_PAGE - 1) / CATALYSTS_PER_PAGE);
        catalystPage = Mth.clamp(catalystPage, 0, pages - 1);
        int x0 = left + LEFT_X, y0 = top + CATALYST_PAGE_TOP;
        g.enableScissor(x0, y0, x0 + LEFT_W, top + PAGE_BOTTOM);
        int y = y0;
        for (int i = catalystPage * CATALYSTS_PER_PAGE; i < Math.min(catalystPage * CATALYSTS_PER_PAGE + CATALYSTS_PER_PAGE, filtered.size()); i++) {
            CatalystEntry e = filtered.get(i);
            boolean known = knowsCatalyst(e);
            // The hover test uses the 16 px row height, matching the highlight strip and the click
            // region.
            boolean rowHover = mouseX >= x0 && mouseX < x0 + LEFT_W && mouseY >= y && mouseY < y + NODE;
            if (e.equals(selectedCatalyst) || rowHover) {
                // A hovered row that is not selected gets the highlight at 55% alpha; the colour
                // is reset right after so later draws are not faded.
                if (!e.equals(selectedCatalyst)) g.setColor(1f, 1f, 1f, 0.55f);
                g.blit(LIST_HIGHLIGHT, x0, y, LEFT_W, NODE, 0, 0, LEFT_W, NODE, LEFT_W, NODE);
                g.setColor(1f, 1f, 1f, 1f);
            }
            if (known) {
                g.renderItem(e.icon(), x0, y);
            } else {
                // An unknown catalyst shows "?" in place of its icon and "???" for its name.
                g.drawString(font, "?", x0 + 6, y + 4, FADED, false);
            }
            Component label = known ? Component.literal(e.label()) : Component.literal("???");
            g.drawString(font, trim(label, LEFT_W - 22), x0 + 20, y + 4, known ? INK : FADED, false);
            CatalystEntry picked = e;
            // Clicking selects without checking discovery; an unknown selection opens the locked
            // detail page.
            clickables.add(new Clickable(x0, y, LEFT_W, NODE, () -> selectedCatalyst = picked));
            y += NODE;
        }
        g.disableScissor();
        // Pager centred under the left page, 22 px above the panel bottom; the arrows sit 14 px
        // left and 6 px right of the counter and appear only when a neighbouring page exists.
        int cx = left + LEFT_X + LEFT_W / 2;
        int by = top + GUI_H - 22;
        Component counter = Component.literal((catalystPage + 1) + " / " + pages);
        g.drawString(font, counter, cx - font.width(counter) / 2, by, INK, false);
        if (catalystPage > 0) arrow(g, cx - font.width(counter) / 2 - 14, by, "<", () -> catalystPage--);
        if (catalystPage < pages - 1) arrow(g, cx + font.width(counter) / 2 + 6, by, ">", () -> catalystPage++);
    }

    private void renderCatalystDetail(GuiGraphics g) {
        int x = left + RIGHT_X, y0 = top + HEADER_H - 8;
        g.enableScissor(x, y0, x + RIGHT_W, top + PAGE_BOTTOM);
        // With nothing selected, the help text gets its own scissor reaching 9 px below
        // PAGE_BOTTOM, so wrapped lines can run slightly past the usual page bottom.
        if (selectedCatalyst == null) {
            g.disableScissor();
            // A paragraph of fixed text wants wrapping, not trimming.
            g.enableScissor(x, top + HEADER_H - 6, x + RIGHT_W, top + PAGE_BOTTOM + 9);
            int y = top + HEADER_H - 4;
            g.drawString(font, Component.translatable("gui.create_potioneering.codex.catalyst_help_title"),
                    x + 8, y, INK, false);
            y += 13;
            for (String key : new String[]{"catalyst_help_1", "catalyst_help_2", "catalyst_help_3"}) {
                for (FormattedCharSequence wrapped : font.split(
                        Component.translatable("gui.create_potioneering.codex." + key), RIGHT_W - 12)) {
                    g.drawString(font, wrapped, x + 8, y, FADED, false); y += 9;
                }
                y += 4;
            }
            g.disableScissor();
            return;
        }
        // Compared by reference; entries are built once per init, so a different catalyst means a
        // different instance, and the scroll resets.
        if (selectedCatalyst != lastSelectedCatalyst) { lastSelectedCatalyst = selectedCatalyst; descScroll = 0; }
        CatalystEntry e = selectedCatalyst;
        boolean known = knowsCatalyst(e);
        int y;
        if (known) {
            // Icon larger than the name sits beside it.
            g.pose().pushPose();
            g.pose().translate(x, y0 - 4, 0);
            g.pose().scale(1.7f, 1.7f, 1f);
            g.renderItem(e.icon(), 0, 0);
            g.pose().popPose();
        } else {
            g.pose().pushPose();
            g.pose().translate(x + 8, y0, 0);
            g.pose().scale(2.2f, 2.2f, 1f);
            g.drawString(font, "?", 0, 0, FADED, false);
            g.pose().popPose();
        }
        // Names come from the icon's hover name rather than the index label; the sneaking trigger
        // instead gets a fixed label.
        Component name = !known ? Component.literal("???")
                : e.trigger() == PotionTrigger.SNEAKING
                ? Component.translatable("gui.create_potioneering.codex.catalyst_any_wool")
                : e.icon().getHoverName();
        // drawScaled returns the bottom of the wrapped name; the floor of y0 + 28 keeps the rule
        // below the 1.7x icon even for a one-line name.
        y = drawScaled(g, name, x + 32, y0 + 5, 1.5f, INK, RIGHT_W - 36);
        y = Math.max(y, y0 + 28);
        g.fill(x, y, x + RIGHT_W, y + 1, BORDER);
        y += 6;
        // Unknown catalysts stop after the rule with the locked notice, so their description box
        // is never drawn.
        if (!known) {
            g.drawString(font, Component.translatable("gui.create_potioneering.codex.locked"), x, y + 2, FADED, false);
            g.disableScissor();
            return;
        }
        g.drawString(font, Component.translatable(e.isDissolve() ? "gui.create_potioneering.codex.catalyst_effect" : "gui.create_potioneering.codex.catalyst_trigger"),
                x + 3, y, INK, false);
        y += 11;
        int boxTop = y, boxBottom = top + PAGE_BOTTOM, boxH = boxBottom - boxTop;
        descBoxTop = boxTop; descBoxBottom = boxBottom;
        // descContentH still holds the last frame's measurement here, so the clamp allows at most
        // that height minus the box height.
        descScroll = Mth.clamp(descScroll, 0, Math.max(0, descContentH - boxH));
        // Book-text frame with scrollbar tray (mirrors the effects box).
        g.fill(x - 1, boxTop - 1, x + RIGHT_W, boxTop, BORDER);
        g.fill(x - 1, boxBottom, x + RIGHT_W, boxBottom + 1, BORDER);
        g.fill(x - 1, boxTop - 1, x, boxBottom + 1, BORDER);
        g.fill(x + RIGHT_W - 1, boxTop - 1, x + RIGHT_W, boxBottom + 1, BORDER);
        g.fill(x, boxTop, x + RIGHT_W - 1, boxBottom, 0x1A463218);
        // The page scissor is popped before the box's own is pushed, so the scrolled text is
        // clipped to the box interior.
        g.disableScissor();
        g.enableScissor(x, boxTop, x + RIGHT_W - 1, boxBottom);
        int wrapW = RIGHT_W - 14;
        // Content starts 3 px inside the box and moves up by descScroll; contentStart records that
        // origin so the total height can be measured at the end.
        int cy = boxTop + 3 - descScroll;
        int contentStart = cy;
        if (e.isDissolve()) {
            for (FormattedCharSequence wrapped : font.split(
                    Component.translatable("catalyst.create_potioneering.dissolve.desc"), wrapW)) {
                g.drawString(font, wrapped, x + 5, cy, FADED, false); cy += 9;
            }
        } else {
            PotionTrigger t = e.trigger();
            String descKey = "catalyst.create_potioneering." + t.id() + ".desc";
            // Checked once and reused below: the shared description goes under the one-shot
            // heading, or under the sustained one when the trigger has no one-shot form.
            boolean hasDesc = I18n.exists(descKey);
            // A catalyst may support both forms; the one-shot form is described first.
            if (t.onSupported()) {
                for (FormattedCharSequence wrapped : font.split(Component.literal(t.displayName(false)), wrapW)) {
                    g.drawString(font, wrapped, x + 3, cy, INK, false); cy += 9;
                }
                if (hasDesc) for (FormattedCharSequence wrapped : font.split(
                        Component.translatable(descKey), wrapW)) {
                    g.drawString(font, wrapped, x + 5, cy, FADED, false); cy += 9;
                }
                cy += 3;
            }
            if (t.whileSupported()) {
                for (FormattedCharSequence wrapped : font.split(Component.literal(t.displayName(true)), wrapW)) {
                    g.drawString(font, wrapped, x + 3, cy, INK, false); cy += 9;
                }
                // The sustained form uses its own description when there is one, else the shared one.
                String whileKey = "catalyst.create_potioneering." + t.id() + ".while_desc";
                // Falls back to the shared description only for sustained-only triggers; a trigger
                // with both forms and only a shared description shows it under the one-shot
                // heading and nothing here.
                Component whileBehavior = I18n.exists(whileKey) ? Component.translatable(whileKey)
                        : (!t.onSupported() && hasDesc) ? Component.translatable(descKey) : null;
                if (whileBehavior != null) for (FormattedCharSequence wrapped : font.split(whileBehavior, wrapW)) {
                    g.drawString(font, wrapped, x + 5, cy, FADED, false); cy += 9;
                }
                cy += 4;
                // Every sustained form also gets the generic sustained paragraph after its own
                // text.
                for (FormattedCharSequence wrapped : font.split(
                        Component.translatable("gui.create_potioneering.codex.catalyst_while_desc"), wrapW)) {
                    g.drawString(font, wrapped, x + 5, cy, FADED, false); cy += 9;
                }
                cy += 3;
            }
            // Only PARAM quantity triggers get the extra paragraph about quantity.
            if (t.quantityRole() == PotionTrigger.QuantityRole.PARAM) {
                for (FormattedCharSequence wrapped : font.split(
                        Component.translatable("gui.create_potioneering.codex.catalyst_param"), wrapW)) {
                    g.drawString(font, wrapped, x + 5, cy, FADED, false); cy += 9;
                }
            }
        }
        cy += 3;
        // Height of everything drawn in the box, scroll offset cancelled out, kept for the next
        // frame's clamp and the scroll bar below.
        descContentH = cy - contentStart;
        g.disableScissor();
        if (descContentH > boxH) {
            // The bar's length is the box height squared over the content height, never less than
            // 10 px: a box of 80 with 160 of content gives a 40 px bar. At full scroll of 80, barY
            // is boxTop + 40*80/80, so the bar ends at the box bottom.
            int barH = Math.max(10, boxH * boxH / descContentH);
            // The multiply is done in long before dividing; the divisor is kept at least 1 for
            // content that just fits.
            int barY = boxTop + (int) ((long) (boxH - barH) * descScroll / Math.max(1, descContentH - boxH));
            g.fill(x + RIGHT_W - 3, boxTop, x + RIGHT_W - 1, boxBottom, 0x22000000);
            g.fill(x + RIGHT_W - 3, barY, x + RIGHT_W - 1, barY + barH, 0xFF6B5A3E);
        }
    }

    // Discovery filters on the first row; the clue filter (only when clues are enabled) and the
    // favorites toggle on the second.
    private void renderFilters(GuiGraphics g) {
        // Read every frame, so toggling the config option takes effect on the next frame.
        boolean showClues = com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyConfig.showCluesFilter();
        if (!showClues && filter == Filter.HINTED) filter = Filter.ALL; // never leave a hidden tab selected

        int x = left + LEFT_X;
        // Filter values ALL, DISCOVERED and UNDISCOVERED go on the first row; HINTED starts the
        // second.
        for (Filter f : Filter.values()) {
            boolean row2 = (f == Filter.HINTED);
            int y = top + (row2 ? FILTER_Y2 : FILTER_Y);
            if (row2) x = left + LEFT_X; // start the clue row fresh
            if (f == Filter.HINTED && !showClues) continue;
            Component label = Component.translatable("gui.create_potioneering.codex.filter." + f.name().toLowerCase(Locale.ROOT));
            int w = font.width(label);
            boolean on = filter == f;
            // The clue filter reads in gold when inactive, unlike the faded first row.
            int rest = row2 ? HINT : FADED;
            g.drawString(font, label, x, y, on ? ACCENT : rest, false);
            if (on) g.fill(x, y + 9, x + w, y + 10, ACCENT);
            // Changing the filter returns the index pager to page one.
            clickables.add(new Clickable(x - 1, y - 1, w + 2, 11, () -> { filter = f; indexPage = 0; }));
            x += w + 5;
        }
        // ⭐ favorites toggle at the end of the second row.
        int fy = top + FILTER_Y2;
        // x was reset for the second row even when HINTED is skipped, so with clues off the star
        // sits at the start of that row.
        Component star = Component.literal(favoritesOnly ? "★" : "☆");
        g.drawString(font, star, x + 4, fy, favoritesOnly ? HINT : FADED, false);
        clickables.add(new Clickable(x + 3, fy - 1, font.width(star) + 2, 11,
                () -> { favoritesOnly = !favoritesOnly; indexPage = 0; }));
    }

    /** {known clue parts, total clue parts}. */
    private int[] hintCounts(ResourceLocation id) {
        // Only undiscovered potions carry clues; seen and discovered ones report {0, 0}.
        if (tier(id) != 0) return new int[] {0, 0};
        int known = 0, total = 0;
        // Example: a recipe with three rows, two of which point at codex potions and one of those
        // already seen, gives {1, 2}.
        for (Ingredient in : recipeOf(id)) {
            if (in.jump() == null) continue; // no codex potion to point at
            total++;
            if (tier(in.jump()) >= 1) known++;
        }
        return new int[] {known, total};
    }

    private boolean hasHint(ResourceLocation id) { return hintCounts(id)[0] > 0; }

    /** 0 = none known, 1 = some, 2 = full clue. Drives the "!" / "!!" marker. */
    private int hintLevel(ResourceLocation id) {
        int[] c = hintCounts(id);
        // {1, 2} gives level 1, a single "!"; {2, 2} gives level 2, "!!"; any {0, n} gives 0, no
        // marker.
        return c[0] == 0 ? 0 : (c[0] >= c[1] ? 2 : 1);
    }

    /**
     * Sort key for the HINTED filter: more known clue parts rank higher.
     */
    private int knownHintCount(ResourceLocation id) { return hintCounts(id)[0]; }

    private List<ResourceLocation> filtered() {
        String q = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        List<ResourceLocation> out = new ArrayList<>();
        for (ResourceLocation id : entries) {
            // Discovery state is read once per row and used by both the filter and the search
            // check.
            int st = tier(id);
            boolean pass = switch (filter) {
                case ALL -> true;
                case DISCOVERED -> st == 2;
                case UNDISCOVERED -> st == 0;
                // Unknowns that left a clue behind — most-hinted floats to top.
                case HINTED -> st == 0 && hasHint(id);
            };
            if (!pass) continue;
            if (favoritesOnly && !PotionDiscoveryClientData.isFavorite(id)) continue;
            // A query never matches an undiscovered potion, so hidden names cannot be probed by
            // typing; seen and discovered potions match on their stripped display name.
            if (!q.isEmpty() && (st == 0 || !resultName(id).getString().toLowerCase(Locale.ROOT).contains(q))) continue;
            out.add(id);
        }
        // List.sort is stable, so potions with equal clue counts keep their alphabetical order.
        if (filter == Filter.HINTED) out.sort(Comparator.comparingInt(this::knownHintCount).reversed());
        return out;
    }

    private void renderIndex(GuiGraphics g, int mouseX, int mouseY) {
        List<ResourceLocation> filtered = filtered();
        // Same ceiling division as the catalyst pager: 7 rows a page, at least one page.
        int pages = Math.max(1, (filtered.size() + PER_PAGE - 1) / PER_PAGE);
        indexPage = Mth.clamp(indexPage, 0, pages - 1);

        int x0 = left + LEFT_X, y0 = top + PAGE_TOP;
        // Rows are a fixed 16px apart; scissor clips anything that would bleed into the search box
        // above or the pager below.
        g.enableScissor(x0, y0, x0 + LEFT_W, top + PAGE_BOTTOM);
        int y = y0;
        for (int i = indexPage * PER_PAGE; i < Math.min(indexPage * PER_PAGE + PER_PAGE, filtered.size()); i++) {
            ResourceLocation id = filtered.get(i);
            int state = tier(id);
            boolean undiscovered = state == 0;
            // The clue marker and gold name appear only for undiscovered rows while the clues
            // option is on.
            int hintLvl = undiscovered && com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyConfig.showCluesFilter() ? hintLevel(id) : 0;
            boolean hint = hintLvl > 0;
            // Highlight strip behind the hovered / selected row.
            boolean rowHover = mouseX >= x0 && mouseX < x0 + LEFT_W && mouseY >= y && mouseY < y + LINE + 6;
            if (id.equals(selected) || rowHover) {
                if (!id.equals(selected)) g.setColor(1f, 1f, 1f, 0.55f);
                g.blit(LIST_HIGHLIGHT, x0, y, LEFT_W, LINE + 6, 0, 0, LEFT_W, LINE + 6, LEFT_W, LINE + 6);
                g.setColor(1f, 1f, 1f, 1f);
            }
            // Item icon drawn bare, with no frame around it.
            g.renderItem(undiscovered ? unknownBottle() : resultBottle(id), x0, y);
            Component label = undiscovered ? Component.literal("???") : resultName(id);
            int color = undiscovered ? (hint ? HINT : FADED) : INK;
            g.drawString(font, trim(label, LEFT_W - 22), x0 + 20, y + 4, color, false);
            if (hint) {
                // A fully known clue shows "!!", a partial one "!".
                String mark = hintLvl >= 2 ? "!!" : "!";
                // The marker is drawn with a shadow over the icon's upper-right corner, 2 px above
                // the row.
                g.drawString(font, Component.literal(mark), x0 + 12, y - 2, HINT, true);
            }
            boolean vanilla = PotionDiscoveryClientData.isVanilla(id);
            // "Never viewed" marker — skip vanilla, which has no dossier to read.
            if (!undiscovered && !vanilla && !PotionDiscoveryClientData.isRead(id))
                g.fill(x0 + LEFT_W - 6, y + 4, x0 + LEFT_W - 2, y + 8, UNREAD);
            // Choosing from the index starts a fresh trail, so the Back link disappears; the read
            // mark is sent on every click, even for a potion already read.
            clickables.add(new Clickable(x0, y, LEFT_W, LINE + 6, () -> {
                selected = id;
                history.clear();
                // Viewing the dossier clears the unread marker (vanilla has no dossier).
                if (!vanilla) com.quaberex.createpotionalchemy.neoforge.PotionDiscoverySync.sendMarkRead(id);
            }));
            y += LINE + 6;
        }
        g.disableScissor();

        int cx = left + LEFT_X + LEFT_W / 2;
        int by = top + GUI_H - 22;
        Component counter = Component.literal((indexPage + 1) + " / " + pages);
        g.drawString(font, counter, cx - font.width(counter) / 2, by, INK, false);
        if (indexPage > 0) arrow(g, cx - font.width(counter) / 2 - 14, by, "<", () -> indexPage--);
        if (indexPage < pages - 1) arrow(g, cx + font.width(counter) / 2 + 6, by, ">", () -> indexPage++);
    }

    private void arrow(GuiGraphics g, int x, int y, String s, Runnable onClick) {
        // The hit box is a fixed 12 x 12 square starting 2 px up and left of the glyph.
        g.drawString(font, s, x, y, INK, false);
        clickables.add(new Clickable(x - 2, y - 2, 12, 12, onClick));
    }

    /**
     * One recipe row: count above 1 adds an "Nx " prefix, revealed picks ink or faded text, and a
     * non-null jump makes the row a link to that codex potion.
     */
    private record Ingredient(ItemStack icon, Component name, int count, boolean revealed, ResourceLocation jump) {}

    /** Vanilla brewing recipes as {base potion, ingredient item}. */
    private static final Map<String, String[]> VANILLA_RECIPES = Map.ofEntries(
            Map.entry("awkward", new String[]{"water", "nether_wart"}),
            Map.entry("night_vision", new String[]{"awkward", "golden_carrot"}),
            Map.entry("invisibility", new String[]{"night_vision", "fermented_spider_eye"}),
            Map.entry("leaping", new String[]{"awkward", "rabbit_foot"}),
            Map.entry("fire_resistance", new String[]{"awkward", "magma_cream"}),
            Map.entry("swiftness", new String[]{"awkward", "sugar"}),
            Map.entry("slowness", new String[]{"swiftness", "fermented_spider_eye"}),
            Map.entry("turtle_master", new String[]{"awkward", "turtle_helmet"}),
            Map.entry("water_breathing", new String[]{"awkward", "pufferfish"}),
            Map.entry("healing", new String[]{"awkward", "glistering_melon_slice"}),
            Map.entry("harming", new String[]{"healing", "fermented_spider_eye"}),
            Map.entry("poison", new String[]{"awkward", "spider_eye"}),
            Map.entry("regeneration", new String[]{"awkward", "ghast_tear"}),
            Map.entry("strength", new String[]{"awkward", "blaze_powder"}),
            Map.entry("weakness", new String[]{"water", "fermented_spider_eye"}),
            Map.entry("slow_falling", new String[]{"awkward", "phantom_membrane"}),
            Map.entry("wind_charged", new String[]{"awkward", "breeze_rod"}),
            Map.entry("oozing", new String[]{"awkward", "slime_block"}),
            Map.entry("weaving", new String[]{"awkward", "cobweb"}),
            Map.entry("infested", new String[]{"awkward", "stone"}));

    /** Builds a vanilla potion's classic brewing recipe as index-style rows. */
    private void vanillaRecipe(ResourceLocation id, List<Ingredient> out) {
        // Water is checked before the table, since it has no table entry.
        if (id.getPath().equals("water")) {
            // Water is just a filled glass bottle.
            out.add(new Ingredient(new ItemStack(Items.GLASS_BOTTLE),
                    Component.translatable("gui.create_potioneering.codex.vanilla_water"), 1, true, null));
            return;
        }
        // A path with no table entry gets a single "no recipe" row.
        String[] r = VANILLA_RECIPES.get(id.getPath());
        if (r == null) {
            out.add(new Ingredient(new ItemStack(Items.GLASS_BOTTLE),
                    Component.translatable("gui.create_potioneering.codex.no_recipe"), 1, true, null));
            return;
        }
        ResourceLocation base = ResourceLocation.withDefaultNamespace(r[0]);
        out.add(new Ingredient(resultBottle(base), resultName(base), 1, true,
                entries.contains(base) ? base : null)); // jump only if that potion is in our index
        // The brewing item is looked up in the minecraft namespace by the table's name.
        var item = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(r[1]));
        out.add(new Ingredient(new ItemStack(item), item.getName(new ItemStack(item)), 1, true, null));
    }

    /** Recipe rows for any synced potion — index clues, tooltips and the right panel all read this. */
    private List<Ingredient> recipeOf(ResourceLocation id) {
        // Sources in order of precedence: the vanilla table, then a brew, then a reaction, then
        // the vanilla "no recipe" row. A potion with none of these gets an empty list.
        List<Ingredient> out = new ArrayList<>();
        boolean vanilla = PotionDiscoveryClientData.isVanilla(id);
        // Only vanilla ids with a table entry, or water, take this path; other vanilla ids fall
        // through to the brew and reaction lookups.
        if (vanilla && (id.getPath().equals("water") || VANILLA_RECIPES.containsKey(id.getPath()))) {
            vanillaRecipe(id, out);
            return out;
        }
        // A brew wins over a reaction when both produce the same potion.
        var brew = brewFor(id);
        if (brew != null) {
            // The awkward base and the brewing item are always shown and never link anywhere.
            out.add(new Ingredient(resultBottle(ResourceLocation.withDefaultNamespace("awkward")), Component.translatable("gui.create_potioneering.codex.awkward"), 1, true, null));
            var item = BuiltInRegistries.ITEM.get(brew.ingredient());
            out.add(new Ingredient(new ItemStack(item), item.getName(new ItemStack(item)), 1, true, null));
            return out;
        }
        var react = byResult(id);
        if (react != null) {
            for (PotionDiscoveryClientData.Part p : react.parts()) {
                // Each part links to the first codex potion carrying its effect, and its name
                // shows once that producer has been seen; parts with no producer are always
                // revealed.
                boolean revealed = ingredientRevealed(p.effectId());
                out.add(new Ingredient(
                        ingredientIcon(p.effectId(), p.amplifier()),
                        revealed ? ingredientName(p.effectId()) : Component.literal("???"),
                        p.count(), revealed, codexPotionWithEffect(p.effectId())));
            }
            return out;
        }
        // Vanilla potion with no known recipe: shows the no-recipe row.
        if (vanilla) vanillaRecipe(id, out);
        return out;
    }

    private void renderDetail(GuiGraphics g) {
        int x = left + RIGHT_X, y0 = top + HEADER_H - 8;

        // Back link just above the right page.
        if (selected != null && !history.isEmpty()) {
            Component back = Component.translatable("gui.create_potioneering.codex.back");
            g.drawString(font, back, x, top + HEADER_H - 18, ACCENT, false);
            clickables.add(new Clickable(x - 2, top + HEADER_H - 20, font.width(back) + 4, 12, () -> selected = history.pop()));
        }

        // One scissor for the whole page: nothing drawn here may run off the frame, and the effect
        // list scrolls inside it.
        g.enableScissor(x, y0, x + RIGHT_W, top + PAGE_BOTTOM);
        // With nothing selected, the help page is drawn in its own scissor and the method returns
        // early.
        if (selected == null) {
            g.disableScissor();
            g.enableScissor(x, top + HEADER_H - 6, x + RIGHT_W, top + PAGE_BOTTOM);
            int y = top + HEADER_H - 4;
            g.drawString(font, Component.translatable("gui.create_potioneering.codex.help_title"), x + 8, y, INK, false);
            y += 13;
            for (String key : new String[]{"help_seen", "help_discovered"}) {
                for (FormattedCharSequence wrapped : font.split(
                        Component.translatable("gui.create_potioneering.codex." + key), RIGHT_W - 12)) {
                    g.drawString(font, wrapped, x + 8, y, FADED, false); y += LINE - 1;
                }
                y += 4;
            }
            g.disableScissor();
            return;
        }
        // Compared by equals, so reopening the same potion keeps the scroll position while any
        // other selection resets it.
        if (!selected.equals(lastSelected)) { lastSelected = selected; descScroll = 0; }

        // Header lines: big bottle icon beside a name wrapped to multiple scaled lines.
        int state = tier(selected);
        // An undiscovered potion shows a glass bottle and "???", but its recipe rows below are
        // still drawn under their own reveal rules.
        ItemStack headerIcon = state == 0 ? unknownBottle() : resultBottle(selected);
        g.pose().pushPose();
        g.pose().translate(x, y0 - 4, 0);
        g.pose().scale(1.7f, 1.7f, 1f);
        g.renderItem(headerIcon, 0, 0);
        g.pose().popPose();
        Component name = state == 0 ? Component.literal("???") : resultName(selected);
        int nameX = x + 32;
        // The wrap width leaves 46 px of the page free so the name does not run under the star.
        int y = drawScaled(g, name, nameX, y0 + 5, 1.5f, INK, RIGHT_W - 46);
        y = Math.max(y, y0 + 28); // header band always spans the bottle, even for 1-line names
        // Favorite star, top-right.
        ResourceLocation favId = selected;
        boolean fav = PotionDiscoveryClientData.isFavorite(favId);
        Component star = Component.literal(fav ? "★" : "☆");
        float starScale = 1.5f;
        float starW = font.width(star) * starScale, starH = 9f * starScale;
        // The star is right-aligned 2 px in from the page edge; its 1.5x width is truncated to int
        // both here and in the click box.
        int starX = (int) (x + RIGHT_W - starW - 2), starY = y0 + 6;
        g.pose().pushPose();
        g.pose().translate(starX, starY, 0);
        g.pose().scale(starScale, starScale, 1f);
        g.drawString(font, star, 0, 0, fav ? HINT : FADED, false);
        g.pose().popPose();
        // The star is read from PotionDiscoveryClientData each frame, so it changes once the
        // synced favorite state does, not at the click.
        clickables.add(new Clickable(starX - 2, starY - 1, (int) starW + 4, (int) starH + 2,
                () -> com.quaberex.createpotionalchemy.neoforge.PotionDiscoverySync.sendToggleFavorite(favId)));
        g.fill(x, y, x + RIGHT_W, y + 1, BORDER);
        y += 6;
        g.drawString(font, Component.translatable("gui.create_potioneering.codex.recipe"), x + 3, y, INK, false);
        y += LINE + 1;
        for (Ingredient in : recipeOf(selected)) {
            g.renderItem(in.icon(), x, y);
            String prefix = in.count() > 1 ? in.count() + "x " : "";
            Component row = Component.literal(prefix).append(in.name());
            g.drawString(font, trim(row, RIGHT_W - 22), x + 20, y + 4, in.revealed() ? INK : FADED, false);
            // Rows become links only when they have a target that is not undiscovered.
            if (in.jump() != null && tier(in.jump()) != 0) {
                ResourceLocation target = in.jump();
                ResourceLocation from = selected;
                clickables.add(new Clickable(x, y, RIGHT_W, LINE + 6, () -> {
                    // A link back to the open potion is ignored, so no duplicate entry lands on
                    // the history stack.
                    if (!target.equals(from)) {
                        history.push(from);
                        selected = target;
                        if (!PotionDiscoveryClientData.isVanilla(target))
                            com.quaberex.createpotionalchemy.neoforge.PotionDiscoverySync.sendMarkRead(target);
                    }
                }));
            }
            // Recipe rows step 17 px, one more than index rows.
            y += LINE + 7;
        }

        // Effects are listed only for discovered potions; seen ones stop here with the locked
        // notice.
        if (state != 2) {
            g.drawString(font, Component.translatable("gui.create_potioneering.codex.locked"), x, y + 2, FADED, false);
            g.disableScissor();
            return;
        }
        y += 4;
        g.drawString(font, Component.translatable("gui.create_potioneering.codex.effects"), x + 3, y, INK, false);
        y += LINE + 1;
        // The effect box runs from below its heading to PAGE_BOTTOM, so its height depends on how
        // many recipe rows were drawn above it.
        int boxTop = y, boxBottom = top + PAGE_BOTTOM, boxH = boxBottom - boxTop;
        descBoxTop = boxTop; descBoxBottom = boxBottom;
        descScroll = Mth.clamp(descScroll, 0, Math.max(0, descContentH - boxH));
        // Box frame drawn by hand, one edge at a time.
        g.fill(x - 1, boxTop - 1, x + RIGHT_W, boxTop, BORDER);
        g.fill(x - 1, boxBottom, x + RIGHT_W, boxBottom + 1, BORDER);
        g.fill(x - 1, boxTop - 1, x, boxBottom + 1, BORDER);
        g.fill(x + RIGHT_W - 1, boxTop - 1, x + RIGHT_W, boxBottom + 1, BORDER);
        g.fill(x, boxTop, x + RIGHT_W - 1, boxBottom, 0x1A463218);
        g.disableScissor();
        // Scroll bars occupy the box's right edge, so wrapped descriptions stay left of them.
        int wrapW = RIGHT_W - 12;
        g.enableScissor(x, boxTop, x + RIGHT_W - 1, boxBottom);
        int cy = boxTop + 3 - descScroll;
        int contentStart = cy;
        // Effects come straight from the registered Potion, so this list holds a potion's
        // registered effects whether or not they appear in any reaction.
        for (MobEffectInstance inst : effectsOf(selected)) {
            g.drawString(font, trim(effectLine(inst), RIGHT_W - 8), x + 3, cy, INK, false);
            cy += 10;
            Component desc = effectDescription(inst);
            if (desc != null) {
                for (FormattedCharSequence wrapped : font.split(desc, wrapW)) {
                    g.drawString(font, wrapped, x + 5, cy, FADED, false);
                    cy += 9;
                }
                cy += 3;
            }
        }
        descContentH = cy - contentStart;
        g.disableScissor();
        if (descContentH > boxH) { // scroll-bar tray on the box's right edge
            int barH = Math.max(10, boxH * boxH / descContentH);
            int barY = boxTop + (int) ((long) (boxH - barH) * descScroll / Math.max(1, descContentH - boxH));
            g.fill(x + RIGHT_W - 3, boxTop, x + RIGHT_W - 1, boxBottom, 0x22000000);
            g.fill(x + RIGHT_W - 3, barY, x + RIGHT_W - 1, barY + barH, 0xFF6B5A3E);
        }
    }

    // ---- Recipe-tree layout: one band per generation, each with a header ----

    private void buildTree() {
        // Rebuilt from scratch on each init call; all four graph structures are cleared together
        // so they stay in step.
        nodes.clear(); edgeKeys.clear(); childrenOf.clear(); parentsOf.clear();

        // Model-space width the layout centres on.
        treeW = 396;

        // One node per indexed potion; ingredient nodes are added as edges need them.
        for (ResourceLocation id : entries) ensureResult(id);

        // Edges from each reaction's ingredients to its result.
        for (PotionDiscoveryClientData.Reaction r : PotionDiscoveryClientData.reactions()) {
            // Every reaction contributes an edge from each of its parts' nodes into its result
            // node; brews and vanilla recipes add no edges.
            String rKey = "result:" + r.result();
            for (PotionDiscoveryClientData.Part p : r.parts()) {
                // A blank or null effect id yields no key and no edge.
                String ing = ingredientNodeKey(p.effectId(), r.result());
                if (ing != null) edge(ing, rKey);
            }
        }

        // Generation = longest chain of ingredient links above a node; nodes without parents are 0.
        for (Node n : nodes.values()) n.gen = generation(n.key, new java.util.HashSet<>());
        // The highest generation decides how many bands and header slots genTop gets.
        genMax = nodes.values().stream().mapToInt(n -> n.gen).max().orElse(0);
        genTop = new int[genMax + 1];

        // LinkedHashMap keeps bands in node insertion order, but each band is sorted by nodeSort
        // before layout.
        Map<Integer, List<Node>> byGen = new LinkedHashMap<>();
        for (Node n : nodes.values()) byGen.computeIfAbsent(n.gen, k -> new ArrayList<>()).add(n);

        // Layout starts 12 units down; each band adds its 30 unit header, its rows and a 12 unit
        // gap.
        int cursor = 12;
        for (int gen = 0; gen <= genMax; gen++) {
            genTop[gen] = cursor;
            cursor += HEADER_H;
            // A generation number with no nodes still gets a header and one empty row.
            List<Node> band = byGen.getOrDefault(gen, new ArrayList<>());
            band.sort(Comparator.comparing(this::nodeSort));
            int rows = Math.max(1, (band.size() + MAX_PER_ROW - 1) / MAX_PER_ROW);
            for (int i = 0; i < band.size(); i++) {
                int row = i / MAX_PER_ROW, col = i % MAX_PER_ROW;
                int rowSize = Math.min(MAX_PER_ROW, band.size() - row * MAX_PER_ROW);
                Node n = band.get(i);
                // The row is centred on treeW / 2: three nodes land at 176, 198 and 220; a full
                // row of 18 spans 11 to 385.
                n.gx = (int) Math.round(treeW / 2.0 + (col - (rowSize - 1) / 2.0) * H_SPACING);
                n.gy = cursor + row * ROW_SPACING;
            }
            // A band of 20 nodes takes 2 rows, so the cursor moves 64 + 12 past the rows' start,
            // after the 30 unit header.
            cursor += rows * ROW_SPACING + BAND_GAP;
        }
        treeH = cursor;
        contentMinX = nodes.values().stream().mapToInt(n -> n.gx).min().orElse(0);
        // The right bound adds NODE, since gx is the icon's left edge.
        contentMaxX = nodes.values().stream().mapToInt(n -> n.gx + NODE).max().orElse(NODE);
        // Bottom of generations 0-5 only: the vertical clamp stays tight near the content.
        double cb = 0;
        for (Node n : nodes.values()) {
            if (n.gen <= 5) {
                cb = Math.max(cb, n.gy + NODE);
            }
        }
        // Adds 40 units of room below the lowest node of generations 0 through 5.
        contentBottomY = cb + 40;
    }

    private void clampPanX() {
        // 312 px of viewport becomes 312 / zoom model units: 390 at zoom 0.8.
        int vpW = (GUI_W - VP_INSET_X * 2);
        double viewWts = vpW / zoom;
        double mn = contentMinX - marginTS, mx = contentMaxX + marginTS - viewWts;
        // When the view is wider than the content plus both margins, the range is empty, so the
        // content is centred instead.
        if (mx <= mn) panX = (contentMinX + contentMaxX) / 2.0 - viewWts / 2.0;
        else panX = Mth.clamp(panX, mn, mx);
    }

    /** Top clamped to the content top; bottom only needs to reach the content bottom (not much headroom). */
    private void clampPanY() {
        // Same 152 px viewport height as focusTreeOn; panY stays between 0 and contentBottomY
        // minus the view height in model units, or pinned at 0 when the content is shorter.
        int vpH = (top + GUI_H - 14) - (top + HEADER_H + 20);
        double viewHts = vpH / zoom;
        double mn = 0, mx = Math.max(0, contentBottomY - viewHts);
        panY = Mth.clamp(panY, mn, mx);
    }

    private String nodeSort(Node n) {
        // The "0" and "1" prefixes put ingredient nodes before result nodes in a band; ingredients
        // then sort by id, results by stripped name.
        return n.resultId != null ? "1" + resultName(n.resultId).getString() : "0" + (n.ingredient == null ? "" : n.ingredient);
    }

    /** Ingredient parents at their sub-brew's own node when there is one (one colored path through). */
    private String ingredientNodeKey(String effectId, ResourceLocation self) {
        // Resolution order: water, then a codex potion carrying the effect, then a shared effect
        // node that every reaction using that effect points at.
        ResourceLocation eid = parseEffect(effectId);
        if (eid == null) return null;
        if (eid.equals(WATER)) {
            // Water links through its own potion node when the codex lists it.
            if (entries.contains(WATER)) { ensureResult(WATER); return "result:" + WATER; }
            ensureWater(); return "water";
        }
        ResourceLocation prod = codexPotionWithEffect(effectId);
        // A potion carrying its own ingredient's effect is skipped as the producer, and the part
        // falls back to an effect node rather than a self-edge.
        if (prod != null && !prod.equals(self)) { ensureResult(prod); return "result:" + prod; }
        String key = "effect:" + eid;
        nodes.computeIfAbsent(key, k -> new Node(k, null, eid));
        return key;
    }

    private void ensureResult(ResourceLocation id) {
        nodes.computeIfAbsent("result:" + id, k -> new Node(k, id, null));
    }

    private void ensureWater() {
        nodes.computeIfAbsent("water", k -> new Node(k, null, WATER));
    }

    private void edge(String a, String b) {
        // Self-loops are dropped, so a node never counts as its own parent.
        if (a.equals(b)) return;
        edgeKeys.add(new String[] {a, b});
        childrenOf.computeIfAbsent(a, k -> new ArrayList<>()).add(b);
        parentsOf.computeIfAbsent(b, k -> new ArrayList<>()).add(a);
    }

    /** Longest uphill path on RECIPE links only: base/ingredient = 0, else parentMax + 1. */
    private int generation(String key, java.util.Set<String> onPath) {
        // onPath holds the keys on the current chain; meeting one again returns 0 for it instead
        // of recursing forever.
        List<String> parents = parentsOf.get(key);
        if (parents == null || parents.isEmpty() || !onPath.add(key)) return 0;
        int g = 0;
        // Example: with A into B into C, A has no parents and is 0, B is 1, C is 2. There is no
        // memo, so each node's call walks its ancestor chains afresh.
        for (String p : parents) g = Math.max(g, generation(p, onPath) + 1);
        onPath.remove(key);
        return g;
    }

    private void renderTree(GuiGraphics g, int mouseX, int mouseY) {
        // Viewport offsets from the panel: 36 in from each side and from 50 to 190 down, making it
        // 312 by 140 px.
        int vpL = left + VP_INSET_X, vpT = top + HEADER_H + 20, vpR = left + GUI_W - VP_INSET_X, vpB = top + GUI_H - 26;
        int vpW = vpR - vpL;

        if (!treeInit) {
            // Fit the whole tree width, within the zoom limits.
            zoom = Mth.clamp((float) vpW / (treeW + 24), 0.4f, 1.2f);
            zoomInit = zoom;
            double viewWts = vpW / zoom;
            // At that zoom the view spans 420 model units; a content span of 390 leaves a margin
            // of 15 on each side.
            marginTS = Math.max(0.0, (viewWts - (contentMaxX - contentMinX)) / 2.0);
            panX = (contentMinX + contentMaxX) / 2.0 - viewWts / 2.0;
            panY = 0.0;
            treeInit = true;
        }

        // Chips sit above the viewport, outside its scissor, so they are not clipped with the
        // nodes.
        drawCategoryChips(g);

        g.enableScissor(vpL, vpT, vpR, vpB);
        float sz = NODE * zoom;

        // Hovered node (point-in-icon hit test) drives the tooltip.
        Node hovered = null;
        for (Node n : nodes.values()) {
            if (!treeVisible(n)) continue;
            int sx = screenX(n, vpL), sy = screenY(n, vpT);
            // The hover test also requires the pointer inside the viewport, so icons clipped at
            // the edge do not hover; when icons overlap, the last one in node order wins.
            if (mouseX >= sx && mouseX < sx + sz && mouseY >= sy && mouseY < sy + sz && mouseX >= vpL && mouseX < vpR && mouseY >= vpT && mouseY < vpB) {
                hovered = n;
            }
        }

        // containsKey guards against a selection key left over from an earlier graph build.
        Set<String> net = treeSelected != null && nodes.containsKey(treeSelected) ? connectedSet(treeSelected) : null;
        Set<String> dirParents = net == null ? Set.of() : new HashSet<>(parentsOf.getOrDefault(treeSelected, List.of()));
        Set<String> dirChildren = net == null ? Set.of() : new HashSet<>(childrenOf.getOrDefault(treeSelected, List.of()));
        // Edges are drawn only within the selected node's lineage.
        if (net != null) for (String[] e : edgeKeys) {
            if (!net.contains(e[0]) || !net.contains(e[1])) continue;
            Node a = nodes.get(e[0]), b = nodes.get(e[1]);
            if (a == null || b == null || !treeVisible(a) || !treeVisible(b)) continue;
            // An edge into the selected node counts as a parent edge and one leaving it as a child
            // edge; the other lineage edges are grey.
            int col = e[1].equals(treeSelected) ? PARENT_COL
                    : e[0].equals(treeSelected) ? CHILD_COL : LINEAGE_COL;
            // Curves run from the bottom centre of the parent's icon to the top centre of the
            // child's.
            drawCurve(g, screenX(a, vpL) + sz / 2f, screenY(a, vpT) + sz, screenX(b, vpL) + sz / 2f, screenY(b, vpT), col);
        }

        // Generation header bars, skipped when outside the viewport.
        for (int gen = 0; gen <= genMax; gen++) {
            // The header label sits 8 model units below its band's genTop; headers above or below
            // the viewport are skipped.
            int hy = vpT + (int) Math.round((genTop[gen] + 8 - panY) * zoom);
            if (hy < vpT - 4 || hy > vpB) continue;
            int lx = vpL + 2, rx = vpR - 2;
            g.fill(lx, hy + 4, rx, hy + 5, 0x33463218);
            Component label = gen == 0 ? Component.translatable("gui.create_potioneering.codex.gen_base")
                    : Component.translatable("gui.create_potioneering.codex.gen_n", gen);
            int lw = font.width(label);
            g.fill(lx + 6, hy - 1, lx + 12 + lw, hy + 10, 0xCCE8DBBD);
            g.drawString(font, label, lx + 9, hy + 1, INK, false);
        }

        // Flush before the nodes so they paint above the header bars and curves.
        g.flush();
        for (Node n : nodes.values()) {
            if (!treeVisible(n)) continue;
            int sx = screenX(n, vpL), sy = screenY(n, vpT);
            int state = nodeState(n);
            // With a category chosen, ingredient nodes and potions from any other category are
            // drawn at 30% alpha; they stay visible and clickable.
            boolean dim = categoryFilter != null && (n.resultId == null || !categoryFilter.equals(PotionCategories.of(n.resultId)));

            // Ingredient nodes count as discovered, so only undiscovered result nodes become a
            // glass bottle.
            ItemStack icon = state == 0 ? unknownBottle() : nodeIcon(n);
            g.pose().pushPose();
            g.pose().translate(sx, sy, 0);
            g.pose().scale(zoom, zoom, 1f);
            if (dim) g.setColor(1f, 1f, 1f, 0.3f);
            g.renderItem(icon, 0, 0);
            g.setColor(1f, 1f, 1f, 1f);
            g.pose().popPose();
            if (net != null && net.contains(n.key)) {
                // The box is the scaled icon size, never below 6 px, and the outline is drawn 1 px
                // outside it.
                int box = Math.max(6, Math.round(sz));
                int col = n.key.equals(treeSelected) ? SEL_COL
                        : dirParents.contains(n.key) ? PARENT_COL
                        : dirChildren.contains(n.key) ? CHILD_COL : LINEAGE_COL;
                outline(g, sx - 1, sy - 1, box + 2, col);
            }

            // Track the hovered node; the popup is drawn at end-of-frame, above the search box.
            if (n == hovered && state != 0) hoverTooltip = nodeTooltip(n, state);

            // Clicking toggles the trace; a known potion also opens its codex page.
            int box = Math.max(6, Math.round(sz));
            // Copied into locals for the lambda, since the click runs after this frame has
            // finished drawing.
            String key = n.key; ResourceLocation resultId = n.resultId;
            clickables.add(new Clickable(sx, sy, box, box, () -> {
                // A click on a known potion also sets the list selection, so switching back to the
                // index opens it; history and the read mark are left untouched.
                treeSelected = key.equals(treeSelected) ? null : key;
                if (resultId != null && tier(resultId) != 0) selected = resultId;
            }));
        }
        g.disableScissor();

        // Controls hint pinned to the bottom edge, centered within the viewport width.
        int hy = top + GUI_H - 24;
        String[] tips = {"gui.create_potioneering.codex.tip_pan", "gui.create_potioneering.codex.tip_zoom", "gui.create_potioneering.codex.tip_trace"};
        int totalW = 0;
        // Total width adds 11 px per separator: 5 px gap, the 1 px bar, then 5 more, matching the
        // steps in the drawing loop below.
        for (int i = 0; i < tips.length; i++) { totalW += font.width(Component.translatable(tips[i])); if (i < tips.length - 1) totalW += 11; }
        int hx = vpL + (vpR - vpL - totalW) / 2;
        for (int i = 0; i < tips.length; i++) {
            Component tip = Component.translatable(tips[i]);
            g.drawString(font, tip, hx, hy, FADED, false);
            hx += font.width(tip) + 5;
            if (i < tips.length - 1) { g.fill(hx, hy - 1, hx + 1, hy + 9, 0x66463218); hx += 6; }
        }
    }

    /** The whole web stays on screen; the category filter only dims nodes, so edges stay continuous. */
    private boolean treeVisible(Node n) {
        return true;
    }

    /**
     * Four 1 px edges of a square, leaving the inside unfilled.
     */
    private void outline(GuiGraphics g, int x, int y, int size, int color) {
        g.fill(x, y, x + size, y + 1, color);
        g.fill(x, y + size - 1, x + size, y + size, color);
        g.fill(x, y, x + 1, y + size, color);
        g.fill(x + size - 1, y, x + size, y + size, color);
    }

    /** "All" + the potion category chips. */
    private void drawCategoryChips(GuiGraphics g) {
        int startX = left + VP_INSET_X, maxX = left + GUI_W - VP_INSET_X, x = startX;
        int y = top + HEADER_H - 6;
        List<String> ids = new ArrayList<>();
        ids.add(null);
        ids.addAll(PotionCategories.CATEGORIES);
        for (String cat : ids) {
            String name = cat == null ? "All" : PotionCategories.name(cat);
            int color = cat == null ? 0xFFBFAE86 : PotionCategories.color(cat);
            int w = font.width(name);
            if (x + w > maxX) { x = startX; y += 11; }
            boolean on = cat == null ? categoryFilter == null : cat.equals(categoryFilter);
            g.drawString(font, name, x, y, color, false);
            if (on) g.fill(x, y + 9, x + w, y + 10, color);
            String target = cat;
            // Clicking the active chip clears the filter; the leading "All" chip always clears it.
            clickables.add(new Clickable(x - 1, y - 1, w + 2, 11, () -> categoryFilter = target != null && target.equals(categoryFilter) ? null : target));
            x += w + 6;
        }
    }

    /**
     * Model to screen: subtract the pan, scale by zoom, add the viewport origin; gx 220 with panX
     * 0 at zoom 0.75 lands 165 px right of vpL.
     */
    private int screenX(Node n, int vpL) { return vpL + (int) Math.round((n.gx - panX) * zoom); }
    private int screenY(Node n, int vpT) { return vpT + (int) Math.round((n.gy - panY) * zoom); }

    /** Discovery state of the node's potion; ingredient nodes always count as discovered. */
    private int nodeState(Node n) {
        return n.resultId == null ? 2 : tier(n.resultId);
    }

    /**
     * Water nodes show a plain potion item and effect nodes a bottle tinted with the effect at
     * amplifier 0.
     */
    private ItemStack nodeIcon(Node n) {
        if (n.resultId != null) return resultBottle(n.resultId);
        if (WATER.equals(n.ingredient)) return waterBottle();
        return effectBottle(n.ingredient.toString(), 0);
    }

    private Component nodeLabel(Node n, int state) {
        if (n.resultId != null) return state == 0 ? Component.literal("???") : resultName(n.resultId);
        return WATER.equals(n.ingredient) ? Component.translatable("gui.create_potioneering.codex.water") : effectName(n.ingredient.toString());
    }

    /** Lineage: full ancestor chain upward + full descendant chain downward. */
    private Set<String> connectedSet(String start) {
        // Two breadth-first walks from the start, one up parentsOf and one down childrenOf; a node
        // reached only by going up then down, such as another ingredient of the same result, is
        // left out.
        Set<String> s = new HashSet<>();
        s.add(start);
        Deque<String> up = new ArrayDeque<>(List.of(start));
        while (!up.isEmpty()) for (String p : parentsOf.getOrDefault(up.poll(), List.of())) {
            if (s.add(p)) up.add(p);
        }
        Deque<String> down = new ArrayDeque<>(List.of(start));
        while (!down.isEmpty()) for (String c : childrenOf.getOrDefault(down.poll(), List.of())) {
            if (s.add(c)) down.add(c);
        }
        return s;
    }

    /** Smooth vertical-tangent S-curve from a parent's bottom to a child's top; there are no box outlines to clear. */
    private void drawCurve(GuiGraphics g, float x0, float y0, float x1, float y1, int argb) {
        // Both y control points sit at the vertical midpoint and the x controls sit at the
        // endpoints, so the curve leaves and enters vertically.
        float cy0 = y0 + (y1 - y0) * 0.5f, cy1 = y1 - (y1 - y0) * 0.5f;
        // Line thickness follows zoom, clamped to 1..3 px so segments stay solid.
        int thick = Mth.clamp(Math.round(zoom * 1.4f), 1, 3);
        // Sampling at about 1.2 stamps per thickness unit of straight-line length, clamped to
        // 6..160: a 100 px span at thickness 1 gives 120 steps.
        double len = Math.hypot(x1 - x0, y1 - y0) * 1.2;
        int steps = (int) Mth.clamp(Math.ceil(len / thick), 6, 160);
        // Each stamp is a thick x thick square shifted back by half its size, so it centres on the
        // sampled point.
        int half = thick / 2;
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            int px = Math.round(bezier(t, x0, x0, x1, x1)) - half;
            int py = Math.round(bezier(t, y0, cy0, cy1, y1)) - half;
            g.fill(px, py, px + thick, py + thick, argb);
        }
    }

    private static float bezier(float t, float a, float b, float c, float d) {
        // Cubic Bezier in Bernstein form: the weights of a, b, c and d are u³, 3u²t, 3ut² and t³.
        float u = 1 - t;
        return u * u * u * a + 3 * u * u * t * b + 3 * u * t * t * c + t * t * t * d;
    }

    /** Tooltip: the node's name, then its mix ratio once the potion is discovered; reveal rules apply. */
    private List<Component> nodeTooltip(Node n, int state) {
        List<Component> lines = new ArrayList<>();
        // Every ingredient node, including effect nodes, gets the same base-ingredient line.
        if (n.resultId == null) {
            lines.add(nodeLabel(n, state));
            lines.add(Component.translatable("gui.create_potioneering.codex.base_ingredient").withStyle(s -> s.withColor(0xAAAAAA)));
            return lines;
        }
        lines.add(resultName(n.resultId));
        // renderTree skips tooltips for undiscovered nodes, so state here is 1 (name plus locked
        // line) or 2 (name plus mix ratio).
        if (state == 1) {
            lines.add(Component.translatable("gui.create_potioneering.codex.locked").withStyle(s -> s.withColor(0xAAAAAA)));
            return lines;
        }
        List<Ingredient> recipe = recipeOf(n.resultId);
        if (!recipe.isEmpty()) {
            lines.add(Component.translatable("gui.create_potioneering.codex.mixratio").withStyle(s -> s.withColor(0xFFD27D)));
            for (Ingredient in : recipe) {
                lines.add(Component.literal("  " + in.count() + "x ").append(in.revealed() ? in.name() : Component.literal("???")));
            }
        }
        return lines;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (view == View.TREE && scrollY != 0) {
            // Each notch pans 30 screen px, converted to model units by dividing by zoom; there is
            // no wheel zoom.
            panY -= scrollY * (30.0 / zoom);
            clampPanY();
            return true;
        }
        // Wheel over the description box only — 12px per notch.
        if (view == View.LIST && scrollY != 0 && mx >= left + RIGHT_X && mx < left + RIGHT_X + RIGHT_W
                && my >= descBoxTop && my < descBoxBottom) {
            int boxH = descBoxBottom - descBoxTop;
            descScroll = Mth.clamp(descScroll - (int) (scrollY * 12), 0, Math.max(0, descContentH - boxH));
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (view == View.TREE && button == 0) {
            // Dividing by zoom turns screen pixels into model units, and subtracting makes the
            // content follow the pointer.
            panX -= dx / zoom;
            panY -= dy / zoom;
            clampPanX();
            clampPanY();
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is routed to click regions; the first hit plays the page-turn sound
        // and consumes the click before widgets see it.
        if (button == 0) for (Clickable c : clickables) {
            if (c.hit(mx, my)) {
                c.onClick().run();
                Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN, 1f));
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only a faint dark gradient is drawn behind the book, so the world stays visible.
        g.fillGradient(0, 0, width, height, 0x30000000, 0x50000000);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // ---- Recipe lookup ----

    private PotionDiscoveryClientData.Reaction byResult(ResourceLocation id) {
        // Linear scan returning the first reaction with that result; later reactions for the same
        // result are never used for recipes.
        for (PotionDiscoveryClientData.Reaction r : PotionDiscoveryClientData.reactions()) if (r.result().equals(id)) return r;
        return null;
    }

    private PotionDiscoveryClientData.Brew brewFor(ResourceLocation id) {
        // Linear scan returning the first brew with that result.
        for (PotionDiscoveryClientData.Brew b : PotionDiscoveryClientData.brews()) if (b.result().equals(id)) return b;
        return null;
    }

    /** No codex potion yields the effect → it is a base ingredient (water, awkward, etc) — always revealed. */
    private boolean ingredientRevealed(String effectId) {
        ResourceLocation producer = codexPotionWithEffect(effectId);
        return producer == null || tier(producer) >= 1;
    }

    private Component ingredientName(String effectId) {
        // Falls back to the effect's own display name when no codex potion carries it.
        ResourceLocation producer = codexPotionWithEffect(effectId);
        return producer != null ? resultName(producer) : effectName(effectId);
    }

    /** Producer potion's actual bottle — not a generic effect swatch — when that brew is in the codex. */
    private ItemStack ingredientIcon(String effectId, int amp) {
        ResourceLocation producer = codexPotionWithEffect(effectId);
        return producer != null ? resultBottle(producer) : effectBottle(effectId, amp);
    }

    /** First codex potion whose effects include the effect (water maps to the water potion if listed). */
    private ResourceLocation codexPotionWithEffect(String effectId) {
        ResourceLocation eid = parseEffect(effectId);
        if (eid == null) return null;
        if (eid.equals(WATER)) return entries.contains(WATER) ? WATER : null;
        // Scans in index order, so when two potions carry the same effect, the one whose stripped
        // name sorts first is chosen.
        for (ResourceLocation id : entries) {
            for (MobEffectInstance inst : effectsOf(id)) {
                if (eid.equals(BuiltInRegistries.MOB_EFFECT.getKey(inst.getEffect().value()))) return id;
            }
        }
        return null;
    }

    /** A potion's effects, straight from the registered Potion. */
    private List<MobEffectInstance> effectsOf(ResourceLocation resultId) {
        Potion potion = BuiltInRegistries.POTION.get(resultId);
        // Falls back to an empty list when the registry lookup returns null.
        return potion == null ? List.of() : potion.getEffects();
    }

    private Component effectLine(MobEffectInstance inst) {
        MobEffect effect = inst.getEffect().value();
        String name = effect.getDisplayName().getString();
        String amp = inst.getAmplifier() >= 0 && inst.getAmplifier() < ROMAN.length ? " " + ROMAN[inst.getAmplifier()] : "";
        String dur = "";
        // Instant effects and zero durations get no time; 3600 ticks becomes 180 s and prints "
        // 3:00".
        if (!effect.isInstantenous() && inst.getDuration() > 0) {
            int secs = inst.getDuration() / 20;
            dur = String.format(" %d:%02d", secs / 60, secs % 60);
        }
        return Component.literal(name + amp + dur);
    }

    /** Wraps the effect's own .desc — absent for effects shipping none, for whom we just show nothing. */
    private Component effectDescription(MobEffectInstance inst) {
        // The key is "effect." + namespace + "." + path + ".desc".
        ResourceLocation eid = BuiltInRegistries.MOB_EFFECT.getKey(inst.getEffect().value());
        if (eid == null) return null;
        String key = "effect." + eid.getNamespace() + "." + eid.getPath() + ".desc";
        return I18n.exists(key) ? Component.translatable(key) : null;
    }

    // ---- Potion and text helpers ----

    private Component effectName(String effectId) {
        ResourceLocation eid = parseEffect(effectId);
        MobEffect effect = eid == null ? null : BuiltInRegistries.MOB_EFFECT.get(eid);
        // Falls back to the raw id string when the id does not parse or the effect is not
        // registered.
        return effect == null ? Component.literal(effectId) : effect.getDisplayName();
    }

    private ItemStack resultBottle(ResourceLocation id) {
        var holder = BuiltInRegistries.POTION.getHolder(ResourceKey.create(Registries.POTION, id));
        // An id missing from the registry gets empty contents instead of failing.
        PotionContents pc = holder.map(h -> new PotionContents(Optional.of(h), Optional.empty(), List.of())).orElse(PotionContents.EMPTY);
        ItemStack bottle = new ItemStack(Items.POTION);
        bottle.set(DataComponents.POTION_CONTENTS, pc);
        return bottle;
    }

    /** A display bottle tinted with the effect's own colour and carrying that effect. */
    private ItemStack effectBottle(String effectId, int amplifier) {
        ResourceLocation eid = parseEffect(effectId);
        var holder = eid == null ? java.util.Optional.<Holder.Reference<MobEffect>>empty()
                : BuiltInRegistries.MOB_EFFECT.getHolder(eid);
        // The RGB is masked from the effect's colour; an unknown effect gets the fixed fallback
        // tint and no effect instance.
        int color = holder.map(h -> h.value().getColor() & 0xFFFFFF).orElse(0x385DC6);
        // The 600 tick instance exists only to give the display item an effect.
        List<MobEffectInstance> fx = holder.map(h -> List.<MobEffectInstance>of(new MobEffectInstance(h, 600, amplifier))).orElse(List.of());
        PotionContents pc = new PotionContents(Optional.empty(), Optional.of(color), fx);
        ItemStack bottle = new ItemStack(Items.POTION);
        bottle.set(DataComponents.POTION_CONTENTS, pc);
        return bottle;
    }

    private ItemStack waterBottle() {
        // A plain potion item with no contents set.
        return new ItemStack(Items.POTION);
    }

    private ItemStack unknownBottle() {
        // Stands in for every undiscovered potion in the index, detail header and tree.
        return new ItemStack(Items.GLASS_BOTTLE);
    }

    /** The potion's hover name without the "Potion of " prefix or a leading "the". */
    private Component resultName(ResourceLocation id) {
        // Example: "Potion of the Turtle Master" becomes "Turtle Master". The prefixes are literal
        // English strings, so names that do not start with them are unchanged.
        String name = resultBottle(id).getHoverName().getString();
        String prefix = "Potion of ";
        if (name.startsWith(prefix)) name = name.substring(prefix.length());
        if (name.startsWith("the ") || name.startsWith("The ")) name = name.substring(4);
        return Component.literal(name);
    }

    private static ResourceLocation parseEffect(String effectId) {
        // Ids without a namespace get "minecraft:", so "speed" becomes minecraft:speed; null or
        // blank gives null.
        return effectId == null || effectId.isBlank() ? null : ResourceLocation.parse(effectId.contains(":") ? effectId : "minecraft:" + effectId);
    }

    /** Renders text scaled up, wrapping to a narrower width (unscaled basis) so it can grow vertically. Returns bottom y. */
    private int drawScaled(GuiGraphics g, Component text, int x, int y, float scale, int color, int wrapWidth) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        int ly = 0;
        // The wrap width is divided by scale so scaled lines fit the on-screen width: 104 px at
        // 1.5x wraps at 69 units.
        for (FormattedCharSequence line : font.split(text, (int) (wrapWidth / scale))) {
            g.drawString(font, line, 0, ly, color, false);
            ly += font.lineHeight;
        }
        g.pose().popPose();
        // Returns the screen y below the last line: two lines of 9 at 1.5x end 27 px below y.
        return y + Math.round(ly * scale);
    }

    private Component trim(Component text, int maxWidth) {
        // Text that fits is returned unchanged, style included; trimmed text comes back as plain
        // literal text.
        if (font.width(text) <= maxWidth) return text;
        String s = text.getString();
        while (s.length() > 1 && font.width(s + "...") > maxWidth) s = s.substring(0, s.length() - 1);
        return Component.literal(s + "...");
    }

    // ---- Patent shelf ----

    private static boolean unpatented(String key) {
        // True when no patent is filed under this key.
        return com.quaberex.createpotionalchemy.potion.PotionPatents.byKey(key).isEmpty();
    }

    /** The display name a page currently shows: your own label over the discoverer's over the formula. */
    private String patentLabel(PatentPage page) {
        String own = PatentOverrides.name(page.key());
        // An empty private label is ignored, so clearing it shows the filed name, or the formula
        // when nothing is filed.
        if (own != null && !own.isEmpty()) return own;
        return com.quaberex.createpotionalchemy.potion.PotionPatents.byKey(page.key())
                .map(com.quaberex.createpotionalchemy.potion.PotionPatent::name).orElse(page.chemical());
    }

    /** A bottle drawn in the mixture's own colour. */
    private static ItemStack pageBottle(int color) {
        ItemStack icon = new ItemStack(Items.POTION);
        icon.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(),
                Optional.of(0xFF000000 | (color & 0xFFFFFF)), List.of()));
        return icon;
    }

    private void renderPatentHeader(GuiGraphics g) {
        Component title = Component.translatable("gui.create_potioneering.codex.patents_title");
        g.drawString(font, title, left + LEFT_X, top + 16, INK, false);
        List<PatentPage> pages = PatentClientData.noted();
        // Counts filed patents among all noted pages, ignoring filters.
        long named = pages.stream().filter(page -> !unpatented(page.key())).count();
        g.pose().pushPose();
        g.pose().translate(left + LEFT_X + font.width(title) + 6, top + 17.5f, 0);
        g.pose().scale(0.8f, 0.8f, 1f);
        g.drawString(font, Component.literal(named + " / " + pages.size()), 0, 0, FADED, false);
        g.pose().popPose();
    }

    private void renderPatentFilters(GuiGraphics g) {
        int x = left + LEFT_X;
        for (PatentFilter option : PatentFilter.values()) {
            Component label = Component.translatable(
                    "gui.create_potioneering.codex.patent_filter." + option.name().toLowerCase(Locale.ROOT));
            int w = font.width(label);
            boolean on = patentFilter == option;
            g.drawString(font, label, x, top + FILTER_Y, on ? ACCENT : FADED, false);
            if (on) g.fill(x, top + FILTER_Y + 9, x + w, top + FILTER_Y + 10, ACCENT);
            // Changing the filter returns the patent pager to page one.
            clickables.add(new Clickable(x - 1, top + FILTER_Y - 1, w + 2, 11,
                    () -> { patentFilter = option; patentPage = 0; }));
            x += w + 5;
        }
        // Sort on a row of its own, with the starred toggle trailing it like the codex's favorites.
        int sx = left + LEFT_X, sy = top + FILTER_Y2;
        for (PatentSort option : PatentSort.values()) {
            Component label = Component.translatable(
                    "gui.create_potioneering.codex.patent_sort." + option.name().toLowerCase(Locale.ROOT));
            int w = font.width(label);
            boolean on = patentSort == option;
            g.drawString(font, label, sx, sy, on ? ACCENT : FADED, false);
            if (on) g.fill(sx, sy + 9, sx + w, sy + 10, ACCENT);
            clickables.add(new Clickable(sx - 1, sy - 1, w + 2, 11,
                    () -> { patentSort = option; patentPage = 0; }));
            sx += w + 5;
        }
        Component star = Component.literal(patentStarredOnly ? "★" : "☆");
        g.drawString(font, star, sx + 4, sy, patentStarredOnly ? HINT : FADED, false);
        clickables.add(new Clickable(sx + 3, sy - 1, font.width(star) + 2, 11,
                () -> { patentStarredOnly = !patentStarredOnly; patentPage = 0; }));
    }

    private List<PatentPage> filteredPatents() {
        String needle = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        // With no player, self is null, so the MINE filter keeps nothing.
        UUID self = minecraft.player == null ? null : minecraft.player.getUUID();
        List<PatentPage> out = new ArrayList<>();
        for (PatentPage page : PatentClientData.noted()) {
            boolean named = !unpatented(page.key());
            boolean mine = com.quaberex.createpotionalchemy.potion.PotionPatents.byKey(page.key())
                    .map(patent -> self != null && patent.discoverer().equals(self)).orElse(false);
            boolean keep = switch (patentFilter) {
                case ALL -> true;
                case UNNAMED -> !named;
                case NAMED -> named;
                case MINE -> mine;
            };
            // Drops pages failing the filter, and with the starred toggle on, pages not starred.
            if (!keep || patentStarredOnly && !PatentClientData.isStarred(page.key())) continue;
            if (needle.isEmpty()) { out.add(page); continue; }
            // Your own label counts: it is the name you actually see on the row.
            if (patentLabel(page).toLowerCase(Locale.ROOT).contains(needle)
                    || page.chemical().toLowerCase(Locale.ROOT).contains(needle)) out.add(page);
        }
        if (patentSort == PatentSort.NAME)
            out.sort(java.util.Comparator.comparing(this::patentLabel, String.CASE_INSENSITIVE_ORDER));
        else
            java.util.Collections.reverse(out); // newest first
        return out;
    }

    private void renderPatentIndex(GuiGraphics g, int mouseX, int mouseY) {
        List<PatentPage> shown = filteredPatents();
        // Same 7-row pager as the potion index; the page is clamped after filters shrink the list.
        int pages = Math.max(1, (shown.size() + PER_PAGE - 1) / PER_PAGE);
        patentPage = Mth.clamp(patentPage, 0, pages - 1);

        int x0 = left + LEFT_X, y0 = top + PAGE_TOP;
        // An empty list prints a wrapped message and returns before the scissor and pager are
        // drawn.
        if (shown.isEmpty()) {
            int emptyY = y0;
            for (FormattedCharSequence line : font.split(
                    Component.translatable("gui.create_potioneering.codex.patents_empty"), LEFT_W)) {
                g.drawString(font, line, x0, emptyY, FADED, false);
                emptyY += 10;
            }
            return;
        }

        g.enableScissor(x0, y0, x0 + LEFT_W, top + PAGE_BOTTOM);
        int y = y0;
        for (int i = patentPage * PER_PAGE; i < Math.min(patentPage * PER_PAGE + PER_PAGE, shown.size()); i++) {
            PatentPage page = shown.get(i);
            String key = page.key();
            boolean picked = key.equals(selectedPatent);
            boolean rowHover = mouseX >= x0 && mouseX < x0 + LEFT_W && mouseY >= y && mouseY < y + LINE + 6;
            if (picked || rowHover) {
                if (!picked) g.setColor(1f, 1f, 1f, 0.55f);
                g.blit(LIST_HIGHLIGHT, x0, y, LEFT_W, LINE + 6, 0, 0, LEFT_W, LINE + 6, LEFT_W, LINE + 6);
                g.setColor(1f, 1f, 1f, 1f);
            }
            g.renderItem(pageBottle(page.color()), x0, y);
            boolean named = !unpatented(key);
            // The label is trimmed 10 px shorter than potion rows to leave room for the star.
            g.drawString(font, trim(Component.literal(patentLabel(page)), LEFT_W - 32),
                    x0 + 20, y + 4, named ? INK : FADED, false);
            if (PatentClientData.isStarred(key))
                g.drawString(font, Component.literal("★"), x0 + LEFT_W - 10, y + 4, HINT, false);
            // Choosing a page clears the name box and fills the note box with ownNote for that
            // key.
            clickables.add(new Clickable(x0, y, LEFT_W, LINE + 6, () -> {
                selectedPatent = key;
                // Choosing a page clears the name box and loads that page's note.
                patentNameBox.setValue("");
                patentNoteBox.setValue(ownNote(key));
            }));
            y += LINE + 6;
        }
        g.disableScissor();

        int cx = left + LEFT_X + LEFT_W / 2;
        int by = top + GUI_H - 22;
        Component counter = Component.literal((patentPage + 1) + " / " + pages);
        g.drawString(font, counter, cx - font.width(counter) / 2, by, INK, false);
        if (patentPage > 0) arrow(g, cx - font.width(counter) / 2 - 14, by, "<", () -> patentPage--);
        if (patentPage < pages - 1) arrow(g, cx + font.width(counter) / 2 + 6, by, ">",
                () -> patentPage++);
    }

    private String ownNote(String key) {
        // Any stored note, even an empty one, wins over the filed description; only null falls
        // through.
        String own = PatentOverrides.note(key);
        if (own != null) return own;
        return com.quaberex.createpotionalchemy.potion.PotionPatents.byKey(key)
                .map(com.quaberex.createpotionalchemy.potion.PotionPatent::description).orElse("");
    }

    private void renderPatentDetail(GuiGraphics g, int mouseX, int mouseY) {
        int x = left + RIGHT_X, y0 = top + HEADER_H - 8;
        // With nothing selected, the prompt shows only when there are pages to pick.
        if (selectedPatent == null) {
            if (!PatentClientData.noted().isEmpty()) {
                g.drawString(font, Component.translatable("gui.create_potioneering.codex.patents_pick"),
                        x, y0 + 4, FADED, false);
            }
            return;
        }
        String key = selectedPatent;
        PatentPage page = PatentClientData.noted().stream()
                .filter(candidate -> candidate.key().equals(key)).findFirst().orElse(null);
        // A key no longer among the noted pages, such as one just forgotten, closes the detail
        // page.
        if (page == null) { selectedPatent = null; return; }
        // The scroll resets only when the open key changes.
        if (!key.equals(lastSelectedPatent)) { lastSelectedPatent = key; descScroll = 0; }
        Optional<PotionPatent> patent = PotionPatents.byKey(key);

        // Title band and makeup box scissor apart, as the brewings page does.
        g.enableScissor(x, y0, x + RIGHT_W, top + PAGE_BOTTOM);
        g.pose().pushPose();
        g.pose().translate(x, y0 - 4, 0);
        g.pose().scale(1.7f, 1.7f, 1f);
        g.renderItem(pageBottle(page.color()), 0, 0);
        g.pose().popPose();
        int y = drawScaled(g, Component.literal(patentLabel(page)), x + 32, y0 + 5, 1.5f, INK, RIGHT_W - 46);
        y = Math.max(y, y0 + 28);

        boolean starred = PatentClientData.isStarred(key);
        Component star = Component.literal(starred ? "★" : "☆");
        float starScale = 1.5f;
        int starX = (int) (x + RIGHT_W - font.width(star) * starScale - 2), starY = y0 + 6;
        g.pose().pushPose();
        g.pose().translate(starX, starY, 0);
        g.pose().scale(starScale, starScale, 1f);
        g.drawString(font, star, 0, 0, starred ? HINT : FADED, false);
        g.pose().popPose();
        // Starring goes to the server, and the star reflects it once PatentClientData changes.
        clickables.add(new Clickable(starX - 2, starY - 1,
                (int) (font.width(star) * starScale) + 4, (int) (9 * starScale) + 2,
                () -> PacketDistributor.sendToServer(
                        com.quaberex.createpotionalchemy.potion.net.PotionPatentActionPacket.star(key))));

        g.fill(x, y, x + RIGHT_W, y + 1, BORDER);
        y += 5;
        // Who filed the patent, or why it is not filed yet; the forget link sits beside it.
        boolean patentable = key.split(";").length >= 2;
        Component by;
        if (patent.isPresent()) by = Component.translatable(
                "gui.create_potioneering.codex.patent_by", patent.get().discovererName());
        else by = Component.translatable(patentable
                ? "gui.create_potioneering.codex.patent_unfiled"
                : "gui.create_potioneering.codex.patent_single");
        Component drop = Component.translatable("gui.create_potioneering.codex.patent_forget");
        int dropX = x + RIGHT_W - font.width(drop) - 3;
        // The by-line is trimmed to leave room for the forget link and turns gold when the formula
        // can be filed.
        g.drawString(font, trim(by, RIGHT_W - font.width(drop) - 12),
                x + 3, y, patent.isEmpty() && patentable ? HINT : FADED, false);
        g.drawString(font, drop, dropX, y, FADED, false);
        // Forgetting sends the request and closes the page at once, without waiting for the
        // server.
        clickables.add(new Clickable(dropX - 2, y - 2, font.width(drop) + 4, 11,
                () -> { PacketDistributor.sendToServer(
                        com.quaberex.createpotionalchemy.potion.net.PotionPatentActionPacket.forget(key));
                    selectedPatent = null; }));
        // The formula string follows on its own line, then the makeup heading and box.
        y += 10;

        // The formula under its name, then the makeup.
        g.drawString(font, trim(Component.literal(page.chemical()), RIGHT_W - 6), x + 3, y, FADED, false);
        y += 12;
        g.drawString(font, Component.translatable("gui.create_potioneering.codex.patent_makeup"),
                x + 3, y, INK, false);
        y += 11;
        int boxTop = y;
        // The makeup box stops short of the two form rows below it.
        int boxBottom = top + PAGE_BOTTOM - 36;
        int boxH = boxBottom - boxTop;
        descBoxTop = boxTop; descBoxBottom = boxBottom;
        descScroll = Mth.clamp(descScroll, 0, Math.max(0, descContentH - boxH));
        g.fill(x - 1, boxTop - 1, x + RIGHT_W, boxTop, BORDER);
        g.fill(x - 1, boxBottom, x + RIGHT_W, boxBottom + 1, BORDER);
        g.fill(x - 1, boxTop - 1, x, boxBottom + 1, BORDER);
        g.fill(x + RIGHT_W - 1, boxTop - 1, x + RIGHT_W, boxBottom + 1, BORDER);
        g.fill(x, boxTop, x + RIGHT_W - 1, boxBottom, 0x1A463218);
        g.disableScissor();
        g.enableScissor(x, boxTop, x + RIGHT_W - 1, boxBottom);
        int cy = boxTop + 3 - descScroll, contentStart = cy;
        // Every non-empty part of the key becomes one readable makeup line.
        for (String part : key.split(";")) {
            if (part.isEmpty()) continue;
            g.drawString(font, trim(Component.literal(readablePart(part)), RIGHT_W - 8),
                    x + 3, cy, INK, false);
            cy += 10;
        }
        // The filed description, if any.
        String described = patent.map(PotionPatent::description).orElse("");
        if (!described.isEmpty()) {
            cy += 3;
            g.drawString(font, Component.translatable("gui.create_potioneering.codex.patent_note"),
                    x + 3, cy, INK, false);
            cy += 10;
            for (FormattedCharSequence wrapped : font.split(Component.literal(described), RIGHT_W - 12)) {
                g.drawString(font, wrapped, x + 5, cy, FADED, false); cy += 9;
            }
        }
        // Your private note, unless it matches the filed description.
        String own = PatentOverrides.note(key);
        if (own != null && !own.isEmpty() && !own.equals(described)) {
            cy += 3;
            g.drawString(font, Component.translatable("gui.create_potioneering.codex.patent_note_private"),
                    x + 3, cy, INK, false);
            cy += 10;
            for (FormattedCharSequence wrapped : font.split(Component.literal(own), RIGHT_W - 12)) {
                g.drawString(font, wrapped, x + 5, cy, FADED, false); cy += 9;
            }
        }
        descContentH = cy - contentStart;
        g.disableScissor();
        if (descContentH > boxH) {
            int barH = Math.max(10, boxH * boxH / descContentH);
            int barY = boxTop + (int) ((long) (boxH - barH) * descScroll / Math.max(1, descContentH - boxH));
            g.fill(x + RIGHT_W - 3, boxTop, x + RIGHT_W - 1, boxBottom, 0x22000000);
            g.fill(x + RIGHT_W - 3, barY, x + RIGHT_W - 1, barY + barH, 0xFF6B5A3E);
        }

        // Filing a name needs an unfiled formula of two or more parts; otherwise the name box sets your own label.
        boolean mine = patent.map(p -> minecraft.player != null
                && p.discoverer().equals(minecraft.player.getUUID())).orElse(false);
        // The boxes sit at 34 and 17 px above PAGE_BOTTOM and are 34 px narrower than the page,
        // leaving the right end for the file and save buttons.
        patentNameBox.setX(x);
        patentNameBox.setY(top + PAGE_BOTTOM - 34);
        patentNameBox.setWidth(RIGHT_W - 34);
        // Filing needs no existing patent and at least two parts; otherwise the name box sets a
        // private label.
        boolean canFile = patent.isEmpty() && patentable;
        patentNameBox.setHint(Component.translatable(canFile
                ? "gui.create_potioneering.codex.patent_name"
                : "gui.create_potioneering.codex.patent_own_label"));
        // On someone else's filed patent the note stays private, and the hint says so.
        patentNoteBox.setX(x);
        patentNoteBox.setY(top + PAGE_BOTTOM - 17);
        patentNoteBox.setWidth(RIGHT_W - 34);
        patentNoteBox.setHint(Component.translatable(mine || patent.isEmpty()
                ? "gui.create_potioneering.codex.patent_note"
                : "gui.create_potioneering.codex.patent_note_private"));

        Component fileButton = Component.translatable(canFile
                ? "gui.create_potioneering.codex.patent_file_go"
                : "gui.create_potioneering.codex.patent_own_set");
        int fx = x + RIGHT_W - font.width(fileButton) - 2;
        g.drawString(font, fileButton, fx, top + PAGE_BOTTOM - 31, ACCENT, false);
        // Captured at draw time, so the click acts on what this frame showed.
        boolean fileOnClick = canFile;
        clickables.add(new Clickable(fx - 2, top + PAGE_BOTTOM - 33, font.width(fileButton) + 4, 12, () -> {
            if (fileOnClick) {
                // A blank name files nothing.
                if (!patentNameBox.getValue().isBlank()) {
                    PacketDistributor.sendToServer(
                            com.quaberex.createpotionalchemy.potion.net
                                    .PotionPatentActionPacket.fileName(key, patentNameBox.getValue()));
                    patentNameBox.setValue("");
                }
            } else {
                // A blank label is stored as an empty string, which patentLabel ignores, so the
                // row returns to the filed name or formula.
                PatentOverrides.setName(key, patentNameBox.getValue());
                patentNameBox.setValue("");
            }
        }));

        Component saveButton = Component.translatable("gui.create_potioneering.codex.patent_note_save");
        int sx = x + RIGHT_W - font.width(saveButton) - 2;
        g.drawString(font, saveButton, sx, top + PAGE_BOTTOM - 14, ACCENT, false);
        clickables.add(new Clickable(sx - 2, top + PAGE_BOTTOM - 16, font.width(saveButton) + 4, 12, () -> {
            // The discoverer updates the filed description; anyone else saves a private note.
            if (mine) {
                PacketDistributor.sendToServer(
                        com.quaberex.createpotionalchemy.potion.net
                                .PotionPatentActionPacket.describe(key, patentNoteBox.getValue()));
            } else {
                // Saved as typed, so saving an empty note stores an empty override, which ownNote
                // then prefers over the filed description.
                PatentOverrides.setNote(key, patentNoteBox.getValue());
            }
        }));
    }

    /** A part token "id@amplifier=count" -> "count x Name ROMAN"; anything else is shown as written. */
    private String readablePart(String token) {
        // Example: "minecraft:speed@1=3" gives id "minecraft:speed", amplifier "1" and count "3",
        // printed as "3 x" then the effect's name and " II".
        int at = token.indexOf('@');
        int eq = token.indexOf('=');
        if (at < 0 || eq < 0) return token;
        String id = token.substring(0, at);
        String amp = token.substring(at + 1, eq);
        String count = token.substring(eq + 1);
        // Falls back to the raw id when PotionEffects has no display name for it.
        String name = PotionEffects.displayName(id).map(c -> c.getString()).orElse(id);
        int level = Integer.parseInt(amp);
        // Amplifier 0 prints no numeral and amplifier 1 prints "II", one step above effectLine's
        // mapping for the same amplifier.
        String roman = level > 0 && level < ROMAN.length ? " " + ROMAN[level] : "";
        return count + " x " + name + roman;
    }
}
