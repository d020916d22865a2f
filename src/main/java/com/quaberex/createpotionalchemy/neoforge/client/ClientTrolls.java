package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.ModEffects;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Client-side state for the troll effects: fake low health, inventory
 * mirage and block mirage.
 *
 * <h3>Block mirage</h3>
 * While active, {@link #mirage} decides what a block renders as. Each
 * position hashes to a fixed draw from the active theme's palette, so a
 * swap never flickers in place. Rare "bait" positions show a fake ore
 * instead, but only outside a small radius around the player.
 */
@EventBusSubscriber(modid = "create_potioneering", value = Dist.CLIENT)
public final class ClientTrolls {

    // --- fake low health ----------------------------------------------------

    private static final ResourceLocation HEART_CONTAINER = ResourceLocation.withDefaultNamespace("hud/heart/container");
    private static final ResourceLocation HEART_FULL = ResourceLocation.withDefaultNamespace("hud/heart/full");

    /**
     * Replace the real health bar with a row of ten heart containers of
     * which only the first is filled.
     */
    @SubscribeEvent
    public static void onRenderHealth(RenderGuiLayerEvent.Pre event) {
        // Only the vanilla health layer is replaced; every other GUI layer passes through
        // untouched.
        if (!event.getName().equals(VanillaGuiLayers.PLAYER_HEALTH)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || !player.hasEffect(ModEffects.FAKE_LOW_HEALTH)) {
            return;
        }
        // Cancelling stops the real hearts from drawing, so only the fake row below is visible.
        event.setCanceled(true);
        GuiGraphics graphics = event.getGuiGraphics();
        // The row starts 91 scaled pixels left of screen centre and 39 above the bottom edge. On a
        // 427x240 scaled window that is x=122, y=201.
        int left = mc.getWindow().getGuiScaledWidth() / 2 - 91;
        int top = mc.getWindow().getGuiScaledHeight() - 39;
        // Ten containers 8 pixels apart. Each 9-pixel sprite overlaps its neighbour by one pixel,
        // so the row spans 81 pixels.
        for (int i = 0; i < 10; i++) {
            graphics.blitSprite(HEART_CONTAINER, left + i * 8, top, 9, 9);
        }
        // Drawn after the containers so the single full heart sits on top of the first one.
        graphics.blitSprite(HEART_FULL, left, top, 9, 9);
    }

    // --- inventory mirage ---------------------------------------------------

    private static final List<Item> FAKE_ITEMS = List.of(
            Items.DIRT, Items.COBBLESTONE, Items.NETHERRACK, Items.BONE,
            Items.STRING, Items.ROTTEN_FLESH, Items.GUNPOWDER, Items.STICK,
            Items.COAL);

    /** Temporarily replace the hotbar stacks with a fixed set of lookalikes. */
    @SubscribeEvent
    public static void onHotbarPre(RenderGuiLayerEvent.Pre event) {
        if (!event.getName().equals(VanillaGuiLayers.HOTBAR)) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // Put back any stacks left swapped from an earlier frame before backing up again.
        // Otherwise the backup would capture fakes as if they were real items.
        restoreMirage(player); // safety net
        if (player == null || !player.hasEffect(ModEffects.INVENTORY_MIRAGE)) {
            // Clearing the picks here means the next mirage rolls a fresh set.
            mirageFakes = null;
            return;
        }
        if (mirageFakes == null) {
            // Rolled once per mirage and pinned per slot - the wrong items
            // stay wrong instead of flickering every render.
            mirageFakes = new Item[9];
            for (int i = 0; i < 9; i++) {
                // The random source is the player's, so the picks differ between mirages but stay
                // fixed within one.
                mirageFakes[i] = FAKE_ITEMS.get(player.getRandom().nextInt(FAKE_ITEMS.size()));
            }
        }
        Inventory inventory = player.getInventory();
        // Every frame gets a new backup of all nine hotbar slots. Empty slots are backed up too
        // and restored unchanged.
        mirageBackup = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            mirageBackup[i] = inventory.getItem(i);
            // Empty slots stay empty, so the mirage never shows items where the player has none.
            if (!mirageBackup[i].isEmpty()) {
                // only occupied slots get a fake, always a single item
                inventory.setItem(i, new ItemStack(mirageFakes[i]));
            }
        }
    }

    /**
     * Undo the swap right after the hotbar draws, so later layers and game logic see the real
     * stacks.
     */
    @SubscribeEvent
    public static void onHotbarPost(RenderGuiLayerEvent.Post event) {
        if (event.getName().equals(VanillaGuiLayers.HOTBAR)) {
            restoreMirage(Minecraft.getInstance().player);
        }
    }

    // Restore at the end of every GUI render as well, so the fake stacks
    // never outlive a frame even if the hotbar post event was skipped.
    @SubscribeEvent
    public static void onGuiPost(RenderGuiEvent.Post event) {
        restoreMirage(Minecraft.getInstance().player);
    }

    /**
     * Non-null only between a hotbar pre event and its restore. It holds the real stacks that are
     * currently hidden.
     */
    private static ItemStack[] mirageBackup;
    /** The per-slot fake picks for the current mirage, rolled once and pinned. */
    private static Item[] mirageFakes;

    /**
     * Safe to call repeatedly: after the first restore the backup is null, so later calls return
     * at once.
     */
    private static void restoreMirage(LocalPlayer player) {
        if (mirageBackup == null) {
            return;
        }
        // With no player there is nothing to write back, but the backup is still dropped so no
        // stale stacks come back later.
        if (player != null) {
            Inventory inventory = player.getInventory();
            for (int i = 0; i < mirageBackup.length; i++) {
                inventory.setItem(i, mirageBackup[i]);
            }
        }
        mirageBackup = null;
    }

    // --- block mirage -------------------------------------------------------

    /** One cohesive zone look: a block palette plus a water tint. */
    private record MirageTheme(int waterTint, Map<Block, BlockState[]> palette) {}

    /**
     * Only default block states are used, so the swapped blocks never keep properties such as
     * facing or axis.
     */
    private static BlockState[] states(Block... blocks) {
        BlockState[] out = new BlockState[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            out[i] = blocks[i].defaultBlockState();
        }
        return out;
    }

    // Ground cover and saplings that every theme swaps for its own plants.
    private static final Block[] PLANT_POOL = {
            Blocks.DANDELION, Blocks.POPPY, Blocks.BLUE_ORCHID, Blocks.ALLIUM,
            Blocks.AZURE_BLUET, Blocks.RED_TULIP, Blocks.ORANGE_TULIP, Blocks.WHITE_TULIP,
            Blocks.PINK_TULIP, Blocks.OXEYE_DAISY, Blocks.CORNFLOWER, Blocks.LILY_OF_THE_VALLEY,
            Blocks.WITHER_ROSE, Blocks.SHORT_GRASS, Blocks.FERN, Blocks.DEAD_BUSH,
            Blocks.OAK_SAPLING, Blocks.SPRUCE_SAPLING, Blocks.BIRCH_SAPLING, Blocks.JUNGLE_SAPLING,
            Blocks.ACACIA_SAPLING, Blocks.DARK_OAK_SAPLING, Blocks.RED_MUSHROOM, Blocks.BROWN_MUSHROOM
    };

    /** Themed zone presets, one picked per mirage. */
    private static MirageTheme[] buildThemes() {
        // Each theme maps a source block to the palette that replaces it. Blocks missing from a
        // theme's map render as themselves.
        List<MirageTheme> themes = new ArrayList<>();

        // Desert: sandstone and sand, plants become dead bushes
        Map<Block, BlockState[]> m = new IdentityHashMap<>();
        // Many source blocks share one palette array through put, so each palette object is used
        // by several keys.
        put(m, states(Blocks.SANDSTONE), Blocks.STONE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.CALCITE,
                Blocks.NETHERRACK);
        put(m, states(Blocks.SMOOTH_SANDSTONE), Blocks.ANDESITE, Blocks.DIORITE);
        put(m, states(Blocks.CUT_SANDSTONE), Blocks.GRANITE, Blocks.STONE_BRICKS);
        put(m, states(Blocks.SAND), Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.GRAVEL, Blocks.CLAY);
        put(m, states(Blocks.RED_SAND), Blocks.MUD, Blocks.PACKED_MUD);
        put(m, states(Blocks.RED_SANDSTONE), Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE);
        // All plants in the pool collapse to a single replacement for this theme.
        put(m, states(Blocks.DEAD_BUSH), PLANT_POOL);
        themes.add(new MirageTheme(0xe8c860, m));

        // Nether: stone turns to netherrack, ground to nylium
        Map<Block, BlockState[]> m1 = new IdentityHashMap<>();
        put(m1, states(Blocks.NETHERRACK), Blocks.STONE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.GRANITE,
                Blocks.SANDSTONE, Blocks.PACKED_MUD);
        put(m1, states(Blocks.BASALT), Blocks.ANDESITE);
        put(m1, states(Blocks.BLACKSTONE), Blocks.DIORITE, Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE);
        put(m1, states(Blocks.NETHER_BRICKS), Blocks.STONE_BRICKS);
        // Two targets: each position picks one of them by its hash, giving a stable mix of both
        // nylium types.
        put(m1, states(Blocks.CRIMSON_NYLIUM, Blocks.WARPED_NYLIUM), Blocks.DIRT, Blocks.GRASS_BLOCK);
        put(m1, states(Blocks.SOUL_SAND), Blocks.SAND);
        put(m1, states(Blocks.SOUL_SOIL), Blocks.GRAVEL, Blocks.MUD);
        put(m1, states(Blocks.MAGMA_BLOCK), Blocks.CLAY);
        put(m1, states(Blocks.BONE_BLOCK), Blocks.CALCITE);
        put(m1, states(Blocks.CRIMSON_PLANKS), Blocks.OAK_PLANKS);
        put(m1, states(Blocks.CRIMSON_STEM), Blocks.OAK_LOG);
        put(m1, states(Blocks.CRIMSON_FUNGUS, Blocks.WARPED_FUNGUS, Blocks.CRIMSON_ROOTS, Blocks.WARPED_ROOTS),
                PLANT_POOL);
        themes.add(new MirageTheme(0xff4530, m1));

        // Ice cave: ice and snow everywhere, wood turns to spruce
        Map<Block, BlockState[]> m2 = new IdentityHashMap<>();
        put(m2, states(Blocks.PACKED_ICE), Blocks.STONE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.ANDESITE,
                Blocks.GRANITE, Blocks.STONE_BRICKS, Blocks.NETHERRACK);
        put(m2, states(Blocks.BLUE_ICE), Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE);
        put(m2, states(Blocks.SNOW_BLOCK), Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.SAND, Blocks.GRAVEL, Blocks.CLAY,
                Blocks.MUD, Blocks.PACKED_MUD, Blocks.CALCITE, Blocks.SANDSTONE, Blocks.DIORITE);
        put(m2, states(Blocks.SPRUCE_PLANKS), Blocks.OAK_PLANKS);
        put(m2, states(Blocks.SPRUCE_LOG), Blocks.OAK_LOG);
        put(m2, states(Blocks.DEAD_BUSH, Blocks.FERN), PLANT_POOL);
        themes.add(new MirageTheme(0x80d8ff, m2));

        // Mushroom grove: mushroom blocks and mycelium
        Map<Block, BlockState[]> m3 = new IdentityHashMap<>();
        put(m3, states(Blocks.MUSHROOM_STEM), Blocks.STONE, Blocks.ANDESITE, Blocks.DIORITE, Blocks.GRANITE,
                Blocks.OAK_PLANKS, Blocks.OAK_LOG, Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE);
        put(m3, states(Blocks.BROWN_MUSHROOM_BLOCK), Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.PACKED_MUD,
                Blocks.SANDSTONE);
        put(m3, states(Blocks.RED_MUSHROOM_BLOCK), Blocks.STONE_BRICKS, Blocks.NETHERRACK);
        put(m3, states(Blocks.MYCELIUM), Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.SAND, Blocks.GRAVEL, Blocks.CLAY,
                Blocks.MUD, Blocks.CALCITE);
        put(m3, states(Blocks.RED_MUSHROOM, Blocks.BROWN_MUSHROOM), PLANT_POOL);
        themes.add(new MirageTheme(0xd070e8, m3));

        // The End: end stone, obsidian and purpur
        Map<Block, BlockState[]> m4 = new IdentityHashMap<>();
        put(m4, states(Blocks.END_STONE), Blocks.STONE, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE, Blocks.ANDESITE,
                Blocks.DIORITE, Blocks.GRANITE, Blocks.DIRT, Blocks.GRASS_BLOCK, Blocks.SAND, Blocks.GRAVEL,
                Blocks.CLAY, Blocks.MUD, Blocks.PACKED_MUD, Blocks.CALCITE, Blocks.SANDSTONE, Blocks.NETHERRACK);
        put(m4, states(Blocks.END_STONE_BRICKS), Blocks.STONE_BRICKS);
        put(m4, states(Blocks.OBSIDIAN), Blocks.DEEPSLATE, Blocks.COBBLED_DEEPSLATE);
        put(m4, states(Blocks.PURPUR_BLOCK), Blocks.OAK_PLANKS);
        put(m4, states(Blocks.PURPUR_PILLAR), Blocks.OAK_LOG);
        put(m4, states(Blocks.WITHER_ROSE), PLANT_POOL);
        themes.add(new MirageTheme(0xb080ff, m4));

        // The order of themes matters only for the random index picked in onClientTick.
        return themes.toArray(new MirageTheme[0]);
    }

    /**
     * Built once when the class loads. Palettes are never changed after that, so reads from render
     * threads need no locking.
     */
    private static final MirageTheme[] THEMES = buildThemes();

    /** The bait: rare fake ores shown in place of plain stone and deepslate. */
    private static final Map<Block, BlockState[]> BAIT_PALETTES = buildBait();

    /**
     * Bait keys overlap theme keys such as stone and deepslate. In mirage, bait is checked first
     * and wins on a hit.
     */
    private static Map<Block, BlockState[]> buildBait() {
        Map<Block, BlockState[]> bait = new IdentityHashMap<>();
        // Diamond appears twice in each list, doubling its share of draws.
        put(bait, states(Blocks.DIAMOND_ORE, Blocks.GOLD_ORE,
                Blocks.DIAMOND_ORE, Blocks.EMERALD_ORE, Blocks.GOLD_ORE, Blocks.IRON_ORE),
                Blocks.STONE, Blocks.ANDESITE, Blocks.DIORITE, Blocks.GRANITE);
        // With four entries and two of them diamond, a bait hit here shows diamond half the time.
        put(bait, states(Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.DEEPSLATE_GOLD_ORE,
                Blocks.DEEPSLATE_DIAMOND_ORE, Blocks.DEEPSLATE_EMERALD_ORE),
                Blocks.DEEPSLATE);
        return bait;
    }

    /**
     * Later calls overwrite earlier ones for the same block, so the last put for a block decides
     * its palette.
     */
    private static void put(Map<Block, BlockState[]> map, BlockState[] to, Block... from) {
        for (Block block : from) {
            map.put(block, to);
        }
    }

    /**
     * A bait hit needs the hash mod 200 to equal 0, which is about 1 in 200 positions.
     */
    private static final int BAIT_RARITY = 200;   // ~0.5% of eligible blocks
    /**
     * Squared distance is compared, so bait is hidden within a radius just under 10 blocks.
     */
    private static final int BAIT_REVEAL_SQ = 10 * 10;

    /** Whether the block mirage is currently applied. */
    public static volatile boolean blockMirageActive;
    /**
     * Written on the client tick and read by mirage, which can run while sections are built.
     * Volatile lets readers see the new value.
     */
    private static volatile int mirageSeed;
    private static volatile MirageTheme activeTheme;
    /** Player's block position packed with BlockPos#asLong, or Long.MIN_VALUE if unset. */
    private static volatile long playerCell = Long.MIN_VALUE;
    /**
     * Only used on the client tick thread. It is reset to null on every toggle so the next tick
     * forces a rebuild around the player.
     */
    private static BlockPos lastBaitCenter;
    /** Water tint of the active theme. */
    private static int mirageWater = 0x3f76e4;
    /** Spread queue for mass re-meshes - see queueRemesh. */
    private static final ArrayDeque<Long> REMESH_QUEUE = new ArrayDeque<>();
    /**
     * Limits how many sections are marked dirty per tick. At 24, a queue of 2,400 sections takes
     * 100 ticks to drain.
     */
    private static final int REMESH_SECTIONS_PER_TICK = 24;

    private ClientTrolls() {}

    public static int mirageWaterColor() {
        return mirageWater;
    }

    /**
     * Decide what a block renders as during a mirage. Swaps are a fixed
     * draw from the theme's palette per position, and bait blocks (fake
     * ores) appear rarely, never close to the player.
     */
    public static BlockState mirage(BlockState state, BlockPos pos) {
        if (!blockMirageActive) {
            return state;
        }
        // The field is read once into a local so one call uses a single theme even if the tick
        // thread swaps it partway through.
        MirageTheme theme = activeTheme;
        if (theme == null) {
            return state;
        }
        Block block = state.getBlock();
        // Bait first: it replaces the theme answer.
        BlockState[] bait = BAIT_PALETTES.get(block);
        if (bait != null) {
            // A separate seed keeps the bait hash independent of the palette hash, so bait spots
            // do not line up with particular palette picks.
            int h = mix(pos, mirageSeed * 31 + 0x5f3759df);
            if (Math.floorMod(h, BAIT_RARITY) == 0 && !nearPlayer(pos)) {
                // The low bits were already used by the rarity test (always a multiple of 200), so
                // the ore is picked from the higher bits.
                return bait[Math.floorMod(h >>> 8, bait.length)];
            }
        }
        BlockState[] palette = theme.palette().get(block);
        if (palette == null) {
            return state;
        }
        // Same (seed, position) always maps to the same draw, so a swap
        // never flickers between rebuilds.
        BlockState target = palette.length == 1
                ? palette[0]
                : palette[Math.floorMod(mix(pos, mirageSeed), palette.length)];
        // If the draw matches the original block, the original state is returned so its properties
        // are kept.
        return target.getBlock() == block ? state : target;
    }

    private static int mix(BlockPos pos, int seed) {
        // Each coordinate is multiplied by its own odd constant, then the mix spreads the bits.
        // Neighbouring positions therefore get unrelated draws.
        int hash = pos.getX() * 0x9e3779b1 ^ pos.getY() * 0x85ebca6b
                ^ pos.getZ() * 0xc2b2ae35 ^ seed;
        hash = (hash ^ hash >>> 15) * 0x2c1b3c6d;
        return hash ^ hash >>> 12;
    }

    /** Within bait-reveal range of the cached player cell (no vec math). */
    private static boolean nearPlayer(BlockPos pos) {
        long packed = playerCell;
        // Until the first tick sets the cell, no position counts as near, so bait may show
        // anywhere.
        if (packed == Long.MIN_VALUE) {
            return false;
        }
        int dx = pos.getX() - BlockPos.getX(packed);
        int dy = pos.getY() - BlockPos.getY(packed);
        int dz = pos.getZ() - BlockPos.getZ(packed);
        // The coordinates are ints, so very distant positions could overflow this sum. That cannot
        // happen within render distance.
        return dx * dx + dy * dy + dz * dz < BAIT_REVEAL_SQ;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        boolean wantActive = player != null && player.hasEffect(ModEffects.BLOCK_MIRAGE);
        // All setup runs only on a change of state, not on every tick the effect is held.
        if (wantActive != blockMirageActive) {
            if (wantActive && mc.level != null) {
                // The seed comes from the level's random, so each new mirage gets a new layout.
                mirageSeed = mc.level.random.nextInt();
                // Picked before the remesh below so rebuilt sections see the new theme.
                MirageTheme theme = THEMES[mc.level.random.nextInt(THEMES.length)];
                activeTheme = theme;
                // The water tint changes at once, but already built water sections only show it
                // once they are re-meshed.
                mirageWater = theme.waterTint();
            }
            blockMirageActive = wantActive;
            // Reset so that, once active, the first tick always rebuilds the sections around the
            // player.
            lastBaitCenter = null;
            // Flipping the flag alone changes nothing until sections are
            // rebuilt. All nearby sections are queued and drained at a
            // fixed rate below, nearest first.
            queueRemesh(mc);
        }
        // Keep the sections around the player rebuilt as they move, so bait
        // near them disappears.
        if (blockMirageActive && player != null) {
            // Refreshed before the nearby rebuild so rebuilt sections test bait against the
            // current cell.
            playerCell = player.blockPosition().asLong();
            remeshAroundOnMove(mc, player);
        }
        // This runs every tick, even when inactive, so the queue queued on switch-off still
        // finishes turning the world back.
        drainRemeshQueue(mc);
    }

    /**
     * Re-dirty the 3x3x3 section pack around the player whenever they
     * move at least four blocks from the last rebuild center.
     */
    private static void remeshAroundOnMove(Minecraft mc, LocalPlayer player) {
        BlockPos now = player.blockPosition();
        // Distances are squared on both sides, so the threshold is 4 blocks.
        if (lastBaitCenter != null && lastBaitCenter.distSqr(now) < 4.0 * 4.0) {
            return;
        }
        lastBaitCenter = now;
        // The 3x3x3 sections around the player cover at least 16 blocks each way. That is wider
        // than the bait reveal radius.
        SectionPos center = SectionPos.of(now);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    mc.levelRenderer.setSectionDirty(center.x() + dx, center.y() + dy, center.z() + dz);
                }
            }
        }
    }

    /**
     * Queue every non-empty section of the loaded chunks within render
     * distance around the player, sorted nearest-first.
     */
    private static void queueRemesh(Minecraft mc) {
        // Cleared first, so toggling again replaces the old queue instead of adding to it.
        REMESH_QUEUE.clear();
        if (mc.level == null || mc.player == null) {
            return;
        }
        // One extra ring of sections beyond render distance, so border chunks are rebuilt too.
        int radius = mc.options.getEffectiveRenderDistance() + 1;
        SectionPos center = SectionPos.of(mc.player.blockPosition());
        int minY = mc.level.getMinSection();
        List<Long> pending = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                LevelChunk chunk = mc.level.getChunkSource()
                        .getChunk(center.x() + dx, center.z() + dz, false);
                if (chunk == null) {
                    continue;
                }
                LevelChunkSection[] sections = chunk.getSections();
                for (int i = 0; i < sections.length; i++) {
                    // Air-only sections have no mesh to change, so they are left out to keep the
                    // queue short.
                    if (!sections[i].hasOnlyAir()) {
                        // Section index i maps to section Y minY + i, counted from the bottom of
                        // the level.
                        pending.add(SectionPos.asLong(center.x() + dx, minY + i, center.z() + dz));
                    }
                }
            }
        }
        // Sorting by squared section distance from the player means the area in view changes
        // first.
        pending.sort(Comparator.comparingLong(packed -> {
            long ddx = SectionPos.x(packed) - center.x();
            long ddy = SectionPos.y(packed) - center.y();
            long ddz = SectionPos.z(packed) - center.z();
            return ddx * ddx + ddy * ddy + ddz * ddz;
        }));
        REMESH_QUEUE.addAll(pending);
    }

    private static void drainRemeshQueue(Minecraft mc) {
        if (REMESH_QUEUE.isEmpty()) {
            return;
        }
        // After leaving the world the queued positions are stale, so they are dropped rather than
        // dirtied in a new level.
        if (mc.level == null) { // left the level mid-drain
            REMESH_QUEUE.clear();
            return;
        }
        for (int i = 0; i < REMESH_SECTIONS_PER_TICK && !REMESH_QUEUE.isEmpty(); i++) {
            long packed = REMESH_QUEUE.pollFirst();
            mc.levelRenderer.setSectionDirty(
                    SectionPos.x(packed),
                    SectionPos.y(packed),
                    SectionPos.z(packed));
        }
    }
}
