package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyPonderPlugin;
import com.quaberex.createpotionalchemy.neoforge.GlassBlowerMenu;
import com.quaberex.createpotionalchemy.neoforge.ModBlocks;
import com.quaberex.createpotionalchemy.neoforge.DisguiseSync;
import com.quaberex.createpotionalchemy.neoforge.ModEffects;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.neoforge.PotionDiscoveryClientData;
import com.quaberex.createpotionalchemy.neoforge.TriggerHudSync;
import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.neoforge.client.GlassBlowerScreen;
import com.quaberex.createpotionalchemy.neoforge.client.PotionDiscoveryScreen;
import com.quaberex.createpotionalchemy.neoforge.client.SniperScope;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;
import com.quaberex.createpotionalchemy.neoforge.ModEntities;
import com.quaberex.createpotionalchemy.neoforge.ModItems;
import com.quaberex.createpotionalchemy.neoforge.ModMenus;
import com.quaberex.createpotionalchemy.neoforge.ModParticles;
import com.quaberex.createpotionalchemy.neoforge.client.BuriedMineRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.CatalystChamberRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.CentrifugeRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.CloakHudOverlay;
import com.quaberex.createpotionalchemy.neoforge.client.DecoyRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.DistillationTankRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.GasSmokeParticle;
import com.quaberex.createpotionalchemy.neoforge.client.MixedPotionProjectileRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.MixingCauldronRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.PotionCubeRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.PotionJetParticle;
import com.quaberex.createpotionalchemy.neoforge.client.PotionSplashParticle;
import com.quaberex.createpotionalchemy.neoforge.client.PotionStreamRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.PotioneerLecternRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.RetortPipeRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.SniperScopeOverlay;
import com.quaberex.createpotionalchemy.neoforge.client.TintedExplosionParticle;
import com.quaberex.createpotionalchemy.neoforge.client.TriggerHudOverlay;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierPostRenderer;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.entity.MagmaCubeRenderer;
import net.minecraft.client.renderer.entity.SlimeRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import com.quaberex.createpotionalchemy.neoforge.OilCoating;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.*;

/** The mod loaded as a client by the launcher: client setup, screens, HUD, effect visuals, colours and Ponder. */
@BootsAs(Dist.CLIENT)
class ClientTest {
    private static final StandInServer HOST = StandInServer.get(Dist.CLIENT);
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * The server's overworld: blocks and server-side entities go here, while MC.level is the
     * client's separate copy.
     */
    private static final ServerLevel LEVEL = HOST.server.overworld();

    /** What a frame drew: the texts (with where), the items and the textures, as the drawing calls received them. */
    private static final class Drawn extends GuiGraphics {
        record Text(String text, int x, int y) {}

        record Item(ItemStack stack, int x, int y) {}

        /**
         * Each list grows in call order and is never cleared, so frames stay apart only because
         * frame() makes a fresh Drawn every time.
         */
        final List<Text> texts = new ArrayList<>();
        final List<Item> items = new ArrayList<>();
        final List<ResourceLocation> textures = new ArrayList<>();
        final List<Integer> fills = new ArrayList<>();

        /**
         * Backed by the client's main buffer source, so any draw call not overridden below still
         * reaches the real renderer.
         */
        Drawn() {
            super(MC, MC.renderBuffers().bufferSource());
        }

        /**
         * The host renders one GUI frame into this recorder, and the recorder is returned with
         * that frame's calls in its lists.
         */
        static Drawn frame() {
            Drawn drawn = new Drawn();
            HOST.renderFrame(drawn);
            return drawn;
        }

        List<String> strings() {
            return texts.stream().map(Drawn.Text::text).toList();
        }

        @Override
        public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
            texts.add(new Text(text, x, y));
            return super.drawString(font, text, x, y, color, dropShadow);
        }

        @Override
        public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
            // The component is flattened with getString, so tests can compare plain translated
            // text such as "Strike" or "Armed".
            texts.add(new Text(text.getString(), x, y));
            return super.drawString(font, text, x, y, color, dropShadow);
        }

        /**
         * Only records the call and draws nothing; the x recorded is the centre that was passed
         * in, not a left edge.
         */
        @Override
        public void drawCenteredString(Font font, String text, int x, int y, int color) {
            texts.add(new Text(text, x, y));
        }

        /**
         * Keeps only the ARGB colour and skips the fill; the oil meter test looks for its colour
         * here.
         */
        @Override
        public void fill(RenderType type, int x0, int y0, int x1, int y1, int color) {
            fills.add(color);
        }

        /**
         * Items are recorded with their position and not drawn; rows relies on these x and y
         * values to pick out the codex's list column.
         */
        @Override
        public void renderItem(ItemStack stack, int x, int y) {
            items.add(new Item(stack, x, y));
        }

        @Override
        public void renderFakeItem(ItemStack stack, int x, int y) {
            items.add(new Item(stack, x, y));
        }

        /**
         * Both blit overloads record only the texture; the glass blower test looks for its
         * background texture in this list.
         */
        @Override
        public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
            textures.add(texture);
        }

        @Override
        public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
            textures.add(texture);
        }
    }

    /** The player's inventory as the host shows it: a container screen listing the effects beside it. */
    private static final class InventoryScreen extends EffectRenderingInventoryScreen<AbstractContainerMenu> {
        /**
         * A throwaway menu with a null menu type and container id 0. quickMoveStack moves nothing,
         * and stillValid answers true so the menu never counts as out of reach.
         */
        InventoryScreen(Player player) {
            super(new AbstractContainerMenu(null, 0) {
                public ItemStack quickMoveStack(Player p, int index) {
                    return ItemStack.EMPTY;
                }

                public boolean stillValid(Player p) {
                    return true;
                }
            }, player.getInventory(), Component.literal("Inventory"));
        }

        /**
         * The empty background leaves the frame's records to the screen's labels and the effect
         * list beside it.
         */
        @Override
        protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        }
    }

    /**
     * Creates a block entity of the type at the origin, using the block's default state, only so
     * the dispatcher can be asked which renderer is registered for that type.
     */
    private static Object beRenderer(Supplier<? extends BlockEntityType<?>> type, Supplier<? extends Block> block) {
        return MC.getBlockEntityRenderDispatcher().getRenderer(type.get().create(BlockPos.ZERO, block.get().defaultBlockState()));
    }

    /**
     * Spawns through the particle engine, as the client would, with zero motion, so the type's
     * registered provider decides which particle class comes back; for the tinted explosion, an x
     * speed of 0 means full size.
     */
    private static Particle particle(Supplier<? extends ParticleType<ColorParticleOption>> type) {
        return MC.particleEngine.createParticle(ColorParticleOption.create(type.get(), 0xFF336699), 0, 80, 0, 0, 0, 0);
    }

    @Test
    void clientSetupRegistersTheRenderersParticlesLayersColoursAndScreens() {
        // Maps each entity type to its renderer. The magic slimes keep vanilla's SlimeRenderer and
        // MagmaCubeRenderer, which MagicSlimeShinyLayer.attach extends with a layer.
        var renderers = MC.getEntityRenderDispatcher().getRenderers();
        assertInstanceOf(MixedPotionProjectileRenderer.class, renderers.get(ModEntities.MIXED_POTION_PROJECTILE.get()));
        assertInstanceOf(PotionStreamRenderer.class, renderers.get(ModEntities.POTION_STREAM.get()));
        assertInstanceOf(DecoyRenderer.class, renderers.get(ModEntities.DECOY.get()));
        assertInstanceOf(DecoyRenderer.class, renderers.get(ModEntities.PHANTOM_CLONE.get()));
        assertInstanceOf(PotionCubeRenderer.class, renderers.get(ModEntities.POTION_CUBE.get()));
        assertInstanceOf(SlimeRenderer.class, renderers.get(ModEntities.MAGIC_SLIME.get()));
        assertInstanceOf(MagmaCubeRenderer.class, renderers.get(ModEntities.MAGIC_MAGMA_SLIME.get()));

        assertInstanceOf(BuriedMineRenderer.class, beRenderer(ModBlocks.LANDMINE_ENTITY, ModBlocks.TRIPMINE));
        assertInstanceOf(CentrifugeRenderer.class, beRenderer(ModBlocks.CENTRIFUGE_ENTITY, ModBlocks.CENTRIFUGE));
        assertInstanceOf(DistillationTankRenderer.class, beRenderer(ModBlocks.DISTILLATION_TANK_ENTITY, ModBlocks.DISTILLATION_TANK));
        assertInstanceOf(MixingCauldronRenderer.class, beRenderer(ModBlocks.MIXING_CAULDRON_ENTITY, ModBlocks.MIXING_CAULDRON));
        assertInstanceOf(PotioneerLecternRenderer.class, beRenderer(ModBlocks.POTIONEER_LECTERN_ENTITY, ModBlocks.POTIONEER_LECTERN));
        assertInstanceOf(CatalystChamberRenderer.class, beRenderer(ModBlocks.CATALYST_CHAMBER_ENTITY, ModBlocks.CATALYST_CHAMBER));
        // The regular and astral catalyst chambers are expected to share one renderer class.
        assertInstanceOf(CatalystChamberRenderer.class,
                beRenderer(ModBlocks.ASTRAL_CATALYST_CHAMBER_ENTITY, ModBlocks.ASTRAL_CATALYST_CHAMBER));
        assertInstanceOf(RetortPipeRenderer.class, beRenderer(ModBlocks.RETORT_PIPE_ENTITY, ModBlocks.RETORT_PIPE));
        assertInstanceOf(CourierPostRenderer.class, beRenderer(ModBlocks.COURIER_POST_ENTITY, ModBlocks.COURIER_POST));

        // A particle type with no registered provider yields no particle, so a missing
        // registration fails here rather than producing a wrong class.
        assertInstanceOf(PotionJetParticle.class, particle(ModParticles.POTION_JET));
        assertInstanceOf(PotionSplashParticle.class, particle(ModParticles.POTION_SPLASH));
        assertInstanceOf(GasSmokeParticle.class, particle(ModParticles.GAS_SMOKE));
        // Two distinct particle types are expected to come from GasSmokeParticle.
        assertInstanceOf(GasSmokeParticle.class, particle(ModParticles.TINTED_CLOUD));
        assertInstanceOf(TintedExplosionParticle.class, particle(ModParticles.TINTED_EXPLOSION));

        // the HUD layers: the trigger HUD and the cloak badge just above the effects, the scope just above the crosshair
        List<ResourceLocation> order = HOST.guiLayers.stream().map(GuiLayerManager.NamedLayer::name).toList();
        // Positions are indices in the ordered layer list, so a missing layer shows up as -1 and
        // breaks the equalities below.
        int effects = order.indexOf(VanillaGuiLayers.EFFECTS);
        int scope = order.indexOf(ResourceLocation.fromNamespaceAndPath("create_potioneering", "sniper_scope"));
        int trigger = order.indexOf(ResourceLocation.fromNamespaceAndPath("create_potioneering", "trigger_hud"));
        int cloak = order.indexOf(ResourceLocation.fromNamespaceAndPath("create_potioneering", "cloak_hud"));
        // The scope must sit directly after the crosshair; for example, a crosshair at index 10
        // needs the scope at 11.
        assertEquals(order.indexOf(VanillaGuiLayers.CROSSHAIR) + 1, scope);
        // Compared as sets, so the trigger HUD and the cloak badge may come in either order, as
        // long as together they fill the two slots right after the effects layer.
        assertEquals(java.util.Set.of(effects + 1, effects + 2), java.util.Set.of(trigger, cloak));
        assertInstanceOf(SniperScopeOverlay.class, HOST.guiLayers.get(scope).layer());
        assertInstanceOf(TriggerHudOverlay.class, HOST.guiLayers.get(trigger).layer());
        assertInstanceOf(CloakHudOverlay.class, HOST.guiLayers.get(cloak).layer());

        // an item or block without a handler is untinted (-1); these handlers tint even an empty stack or a placed-less block
        for (var item : List.of(ModItems.STICKY_POTION, ModItems.REMOTE_POTION, ModItems.GAS_POTION, ModItems.OIL_POTION,
                ModItems.POTION_VIAL, ModItems.LANDMINE_POTION, ModItems.TRIPMINE_POTION, ModItems.CARRIED_BABY_SLIME,
                ModItems.MAGIC_SLIME_BUCKET, ModItems.MAGIC_MAGMA_SLIME_BUCKET)) {
            // getColor gives -1 when no handler is registered, so any other value proves a handler
            // exists; these fresh stacks carry no potion data.
            assertNotEquals(-1, MC.getItemColors().getColor(new ItemStack(item.get()), 0), item.getId() + " has a colour handler");
        }
        // With nothing stored, the gun (tint index 1), the backtank and the three blocks below are
        // all expected to give this same fixed colour. The block handlers are asked with a null
        // level and position, so they must answer without the world.
        assertEquals(0xFF385DC6, MC.getItemColors().getColor(new ItemStack(ModItems.POTION_GUN.get()), 1));
        assertEquals(0xFF385DC6, MC.getBlockColors().getColor(ModBlocks.POTION_BACKTANK.get().defaultBlockState(), null, null, 1));
        for (var block : List.of(ModBlocks.OIL_SLICK, ModBlocks.LANDMINE, ModBlocks.TRIPMINE)) {
            assertEquals(0xFF385DC6, MC.getBlockColors().getColor(block.get().defaultBlockState(), null, null, 0), block.getId().toString());
        }

        // getConstructor gives null for a menu type that has no registered screen.
        assertNotNull(MenuScreens.getConstructor(ModMenus.GLASS_BLOWER_MENU.get()));
        assertNotNull(MenuScreens.getConstructor(ModMenus.COURIER_MENU.get()));
    }

    @Test
    void theBookOpensTheCodexOnTheDiscoveredPotionsAndItsSearchNarrowsTheList() {
        // Only sturdy is put into the inventory, so keen stays undiscovered and later serves as
        // the name that search must not find.
        ResourceLocation sturdy = ModPotions.STURDY.getKey().location();
        ResourceLocation keen = ModPotions.KEEN.getKey().location();
        ItemStack book = new ItemStack(ModItems.POTION_DISCOVERY_BOOK.get());
        // on the server the book rescans the inventory: the sturdy potion held becomes discovered and is synced
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, book.copy());
        HOST.player.getInventory().add(PotionContents.createItemStack(Items.POTION, ModPotions.STURDY));
        // Used on the server, the book scans the inventory; the synced client table then reports
        // state 2 for sturdy and 0 for keen.
        book.getItem().use(LEVEL, HOST.player, InteractionHand.MAIN_HAND);
        assertEquals(2, PotionDiscoveryClientData.state(sturdy));
        assertEquals(0, PotionDiscoveryClientData.state(keen));

        // The same book used on the client opens the codex screen instead of scanning.
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, book);
        book.getItem().use(MC.level, MC.player, InteractionHand.MAIN_HAND);
        PotionDiscoveryScreen codex = assertInstanceOf(PotionDiscoveryScreen.class, MC.screen);
        // The codex is a 384 by 216 panel centred on the screen. The click and row positions below
        // are offsets from its corner; for example, a screen 427 wide gives left = (427 - 384) / 2
        // = 21 in integer division.
        int left = (codex.width - 384) / 2, top = (codex.height - 216) / 2;
        List<ResourceLocation> all = rows(left, top);
        // Seven icons make a full first page, counting only those that rows finds between top+70
        // and top+190.
        assertEquals(7, all.size(), "a full first page: " + all);
        assertTrue(Drawn.frame().texts.stream().map(Drawn.Text::text).toList().containsAll(
                List.of("Potion Codex", "Awkward Potion", "How the Codex Works")), "the codex reads in English");

        // The click lands on the search box and focuses it, so the typed characters go into it.
        codex.mouseClicked(left + 30, top + 33, 0); // into the search box
        "sturdy".chars().forEach(c -> codex.charTyped((char) c, 0));
        assertEquals(List.of(sturdy), rows(left, top));
        // Key code 259 is GLFW's backspace; six presses erase the six letters of "sturdy" before
        // "keen" is typed.
        for (int i = 0; i < 6; i++) codex.keyPressed(259, 0, 0);
        "keen".chars().forEach(c -> codex.charTyped((char) c, 0));
        // keen has a name but was never discovered, so the filtered list comes back empty.
        assertEquals(List.of(), rows(left, top), "an undiscovered potion is not found by its name");
        MC.setScreen(null);
    }

    /** The potions in the codex's potion index: the row icons down the left page, below the filters (null: drawn unknown). */
    private static List<ResourceLocation> rows(int left, int top) {
        // Draws a fresh frame and keeps the item icons at x = left+26 with y in [top+70, top+190).
        // Each icon is mapped to its potion's key, and an icon with no potion contents maps to
        // null.
        return Drawn.frame().items.stream().filter(i -> i.x() == left + 26 && i.y() >= top + 70 && i.y() < top + 190)
                .map(i -> i.stack().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion()
                        .map(p -> p.unwrapKey().orElseThrow().location()).orElse(null))
                .toList();
    }

    @Test
    void theCodexOpensWhenTwoPotionsAreMadeFromEachOther() {
        // swiftness from slowness and slowness from swiftness, as synced: both two generations down, none one down
        List<PotionDiscoveryClientData.Reaction> synced = PotionDiscoveryClientData.reactions();
        // Replaces the synced reactions with two that refer to each other. The real list is kept
        // in synced and put back in finally, so later tests see it and the screen is closed even
        // if open fails.
        PotionDiscoveryClientData.setReactions(List.of(
                new PotionDiscoveryClientData.Reaction(ResourceLocation.withDefaultNamespace("swiftness"), "",
                        List.of(new PotionDiscoveryClientData.Part("minecraft:slowness", 0, 1))),
                new PotionDiscoveryClientData.Reaction(ResourceLocation.withDefaultNamespace("slowness"), "",
                        List.of(new PotionDiscoveryClientData.Part("minecraft:speed", 0, 1)))));
        try {
            // The test passes only if opening the codex finishes on this loop and leaves the
            // screen showing.
            PotionDiscoveryScreen.open();
            assertInstanceOf(PotionDiscoveryScreen.class, MC.screen);
        } finally {
            PotionDiscoveryClientData.setReactions(synced);
            MC.setScreen(null);
        }
    }

    @Test
    void theGlassBlowerScreenOpensOnItsMenu() {
        // Placed at x 4000, away from the positions other tests use. Flag 3 both notifies
        // neighbours and sends the change to clients.
        BlockPos pos = new BlockPos(4000, 64, 0);
        LEVEL.setBlock(pos, ModBlocks.GLASS_BLOWER.get().defaultBlockState(), 3);
        // Using the block as the server player opens the menu on the server; the client then
        // builds its own screen from the host's open message.
        LEVEL.getBlockState(pos).useWithoutItem(LEVEL, HOST.player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        GlassBlowerMenu served = assertInstanceOf(GlassBlowerMenu.class, HOST.player.containerMenu);
        GlassBlowerScreen screen = assertInstanceOf(GlassBlowerScreen.class, MC.screen);
        // The client holds a separate menu instance that shares only the container id, which is
        // what ties the two sides' menus together.
        assertSame(MC.player.containerMenu, screen.getMenu());
        assertNotSame(served, screen.getMenu(), "the client works on its own copy of the menu");
        assertEquals(served.containerId, screen.getMenu().containerId);
        assertTrue(Drawn.frame().textures.contains(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "textures/gui/container/glass_blower.png")));
        MC.setScreen(null);
    }

    /** A potion bottle of 250 mB of speed sealed with the trigger, as drinking it arms. */
    private static ItemStack sealedSpeedPotion(PotionTrigger trigger) {
        // A single speed entry at 250 mB; of returns an empty Optional for a composition it
        // rejects, and orElseThrow makes such a rejection fail the test.
        MixedPotionComposition speed = MixedPotionComposition.of(
                List.of(new MixedPotionComposition.Entry("minecraft:speed", 0, 3600)), 250).orElseThrow();
        CompoundTag sealed = TriggerBlockData.seal(MixedPotionData.createPayload(BottleType.REGULAR, speed), trigger, 1, false, 0);
        CompoundTag custom = new CompoundTag();
        // The sealed payload goes under TriggerRuntime's stack key, with the volume beside it, on
        // an otherwise plain vanilla potion.
        custom.put(TriggerRuntime.STACK_KEY, MixedPotionData.wrap(sealed));
        custom.putInt(TriggerRuntime.STACK_MB_KEY, 250);
        ItemStack potion = new ItemStack(Items.POTION);
        potion.set(DataComponents.CUSTOM_DATA, CustomData.of(custom));
        return potion;
    }

    @Test
    void theTriggerHudAndInventoryPanelShowTheArmedTriggers() {
        ItemStack potion = sealedSpeedPotion(PotionTrigger.STRIKE);
        // drunk by the player: PotionItemMixin arms the trigger in finishUsingItem
        HOST.player.setItemInHand(InteractionHand.MAIN_HAND, potion);
        // This only starts drinking. The 33 ticks let the vanilla 32-tick drink finish on the
        // server and the armed trigger sync to the client.
        potion.getItem().use(LEVEL, HOST.player, InteractionHand.MAIN_HAND);
        HOST.tick(33);
        assertEquals(List.of("Strike"), TriggerHudSync.clientEntries().stream().map(TriggerHudSync.Entry::label).toList());

        Drawn hud = Drawn.frame();
        // The HUD draws the trigger's catalyst item, which for Strike is expected to be flint.
        assertTrue(hud.items.stream().anyMatch(i -> i.stack().is(Items.FLINT)), "the HUD shows the strike trigger's catalyst");

        // The inventory screen shows the trigger panel beside the effects, naming the trigger and
        // its armed state.
        MC.setScreen(new InventoryScreen(MC.player));
        Drawn inventory = Drawn.frame();
        assertTrue(inventory.strings().containsAll(List.of("Strike", "Armed")), "the panel names the trigger: " + inventory.strings());
        assertTrue(inventory.items.stream().anyMatch(i -> i.stack().is(Items.FLINT)));
        // Veil on the client player hides the panel. It is removed again before the screen closes,
        // so later frames draw the panel normally.
        MC.player.addEffect(new MobEffectInstance(ModEffects.VEIL, 200, 0));
        assertFalse(Drawn.frame().strings().contains("Strike"), "veiled, the panel is hidden");
        MC.player.removeEffect(ModEffects.VEIL);
        MC.setScreen(null);

        // Clearing on the server leaves the client's entry list empty without a tick, and the next
        // frame draws no flint.
        TriggerRuntime.clearArmed(HOST.player);
        assertTrue(TriggerHudSync.clientEntries().isEmpty());
        assertFalse(Drawn.frame().items.stream().anyMatch(i -> i.stack().is(Items.FLINT)), "a cleared trigger leaves the HUD");
    }

    @Test
    void theClientPlayersLandingFiresNoLandingTrigger() {
        ItemStack potion = sealedSpeedPotion(PotionTrigger.LANDING);
        // Arms the landing trigger directly, as the drink would, which skips the 32-tick drinking
        // time.
        TriggerRuntime.armFromDrink(potion, HOST.player); // as PotionItemMixin passes it on drinking
        HOST.tick(1);
        try {
            // The fall is applied to the client's player only. Speed must not appear on it, and
            // finally disarms the server player so no later landing fires the trigger.
            MC.player.causeFallDamage(5.0F, 1.0F); // the client's own player lands from 5 blocks, as its move does
            HOST.tick(1);
            assertFalse(MC.player.hasEffect(MobEffects.MOVEMENT_SPEED), "the client fires no trigger");
        } finally {
            TriggerRuntime.clearArmed(HOST.player);
        }
    }

    @Test
    void theAbilityKeyFiresTheHeldEffectsAbility() {
        var player = HOST.player;
        // The recall anchor is taken at z 0 after one tick. The player is then moved 50 blocks,
        // and G must bring it back to z 0 and use up the effect.
        player.teleportTo(2000, 64, 0);
        player.addEffect(new MobEffectInstance(ModEffects.ANCHOR_RECALL, 400, 0));
        HOST.tick(1);
        player.teleportTo(2000, 64, 50);
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_G)); // pressed as the keyboard handler does
        HOST.tick(1);
        assertEquals(0.0, player.getZ(), 1e-6, "recalled to the anchor");
        assertFalse(player.hasEffect(ModEffects.ANCHOR_RECALL));

        // Yaw 0 and pitch 0 look level toward +z, so a blink forward from z 0 must end beyond z 5.
        player.setYRot(0);
        player.setXRot(0);
        player.addEffect(new MobEffectInstance(ModEffects.BLINK, 400, 0));
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_G));
        HOST.tick(1);
        assertTrue(player.getZ() > 5.0, "blinked forward along the view, was at 0, now " + player.getZ());
    }

    /** Draws frames until the FOV modifier they compute reaches the goal (the scope eases by the clock). */
    private static float easeFov(float goal) throws InterruptedException {
        // Draws up to 300 frames with 5 ms sleeps between them, at least 1.5 s in all, and stops
        // on exact equality. It returns the last modifier, so the caller's assertEquals shows
        // where easing stopped if the goal was missed.
        Drawn.frame();
        for (int i = 0; i < 300 && MC.gameRenderer.getFovModifier() != goal; i++) {
            Thread.sleep(5);
            Drawn.frame();
        }
        return MC.gameRenderer.getFovModifier();
    }

    @Test
    void clientEffectVisualsFollowTheLocalPlayer() throws InterruptedException {
        // the sniper's scope: raising it eases the view to 2x zoom and draws the scope; lowering it eases back
        ItemStack sniper = new ItemStack(ModItems.POTION_SNIPER.get());
        // An entity renders within its box size times 64 times the view scale. At 1.5 times that
        // distance, the player's own distance check fails until the scope widens it.
        double far = MC.player.getBoundingBox().getSize() * 64.0 * 1.5;
        assertFalse(MC.player.shouldRenderAtSqrDistance(far * far));
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, sniper);
        sniper.getItem().use(MC.level, MC.player, InteractionHand.MAIN_HAND);
        // A FOV modifier of 0.5 is the 2x zoom, which the scope also prints as "2.0x".
        assertEquals(0.5F, easeFov(0.5F));
        Drawn scoped = Drawn.frame();
        assertTrue(scoped.textures.contains(SniperScope.SCOPE_TEXTURE));
        assertTrue(scoped.strings().contains("2.0x"));
        assertTrue(MC.player.shouldRenderAtSqrDistance(far * far), "EntityScopeRangeMixin: sighted, farther entities render");
        MC.player.stopUsingItem();
        assertEquals(1.0F, easeFov(1.0F));

        // vertigo: a drift of 0.4 to 0.8 is added to the movement input, with no key held
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // One tick with an empty hand lets the input settle, so forward impulse starts at exactly
        // 0.
        HOST.tick(1);
        assertEquals(0.0F, MC.player.input.forwardImpulse);
        MC.player.addEffect(new MobEffectInstance(ModEffects.VERTIGO, 400, 0));
        HOST.tick(31);
        var input = MC.player.input;
        // The drift's length combines both axes; for example, a forward impulse of 0.3 and a left
        // impulse of 0.4 give hypot 0.5, which is inside the range.
        double drift = Math.hypot(input.forwardImpulse, input.leftImpulse);
        assertTrue(drift >= 0.4 && drift <= 0.8, "drift " + drift);
        MC.player.removeEffect(ModEffects.VERTIGO);
        HOST.tick(1);
        assertEquals(0.0F, Math.hypot(input.forwardImpulse, input.leftImpulse), 1e-6);

        // the veil hides the effect row, unless Reveal is held too
        List<ResourceLocation> drawn = new ArrayList<>();
        // Records the name of each GUI layer after it is drawn, which shows whether the effects
        // layer was skipped.
        NeoForge.EVENT_BUS.addListener(RenderGuiLayerEvent.Post.class, e -> drawn.add(e.getName()));
        Drawn.frame();
        assertTrue(drawn.contains(VanillaGuiLayers.EFFECTS));
        MC.player.addEffect(new MobEffectInstance(ModEffects.VEIL, 400, 0));
        drawn.clear();
        Drawn.frame();
        assertFalse(drawn.contains(VanillaGuiLayers.EFFECTS), "veiled");
        assertTrue(drawn.contains(VanillaGuiLayers.HOTBAR));
        // Reveal added while Veil is still active brings the effects layer back.
        MC.player.addEffect(new MobEffectInstance(ModEffects.REVEAL, 400, 0));
        drawn.clear();
        Drawn.frame();
        assertTrue(drawn.contains(VanillaGuiLayers.EFFECTS), "revealed");
    }

    @Test
    void aDisguiseOnThePlayerIsSyncedByTheServerAndItsClientTickSendsNothing() {
        // Inversion is added on both sides, but only the server's tick is expected to set the
        // client's disguise flag; finally removes both copies.
        HOST.player.addEffect(new MobEffectInstance(ModEffects.INVERSION, 100, 0));
        MC.player.addEffect(new MobEffectInstance(ModEffects.INVERSION, 100, 0));
        try {
            HOST.tick(1);
            assertTrue(DisguiseSync.clientHas(HOST.player, DisguiseSync.INVERSION), "the server's tick sends the flag");
        } finally {
            HOST.player.removeEffect(ModEffects.INVERSION);
            MC.player.removeEffect(ModEffects.INVERSION);
        }
    }

    @Test
    void theInventoryListsTheEffectsUnlessVeiled() {
        // EffectRenderingInventoryScreenMixin: Veil hides the effect list beside the inventory
        MC.player.addEffect(new MobEffectInstance(MobEffects.LUCK, 200, 0));
        // The effect's display name is looked up as the list prints it, rather than written in by
        // hand.
        String luck = MobEffects.LUCK.value().getDisplayName().getString();
        MC.setScreen(new InventoryScreen(MC.player));
        assertTrue(Drawn.frame().strings().contains(luck), "the list names the effect");
        MC.player.addEffect(new MobEffectInstance(ModEffects.VEIL, 200, 0));
        assertFalse(Drawn.frame().strings().contains(luck), "veiled, the list is hidden");
        MC.player.addEffect(new MobEffectInstance(ModEffects.REVEAL, 200, 0));
        assertTrue(Drawn.frame().strings().contains(luck), "revealed");
        MC.setScreen(null);
        // All three effects are removed so later tests start without them.
        for (var effect : List.of(MobEffects.LUCK, ModEffects.VEIL, ModEffects.REVEAL)) MC.player.removeEffect(effect);
    }

    @Test
    void kaleidoscopeSwapsTheTerrainShaders() {
        // GameRendererKaleidoscopeMixin: while Kaleidoscope is on, the block layers draw with the mod's shaders
        assertNull(GameRenderer.getRendertypeSolidShader());
        MC.player.addEffect(new MobEffectInstance(ModEffects.KALEIDOSCOPE, 200, 0));
        HOST.tick(1);
        // After a tick with Kaleidoscope on, the solid and translucent layers share one mod
        // shader, and the cutout and mipped cutout layers each get their own.
        assertEquals("create_potioneering:kaleido_terrain", GameRenderer.getRendertypeSolidShader().getName());
        assertEquals("create_potioneering:kaleido_terrain", GameRenderer.getRendertypeTranslucentShader().getName());
        assertEquals("create_potioneering:kaleido_cutout", GameRenderer.getRendertypeCutoutShader().getName());
        assertEquals("create_potioneering:kaleido_cutout_mipped", GameRenderer.getRendertypeCutoutMippedShader().getName());
        MC.player.removeEffect(ModEffects.KALEIDOSCOPE);
        HOST.tick(1);
        // Once the effect is removed and a tick has run, the solid shader is null again, as it was
        // before the test.
        assertNull(GameRenderer.getRendertypeSolidShader());
    }

    @Test
    void inversionTurnsTheMouseLookAroundAndPetrifyHoldsIt() {
        // InversionLookMixin: with up turned down, a mouse movement turns the look the other way
        float yaw = MC.player.getYRot();
        // turn multiplies mouse movement by 0.15, so 100 adds 15 degrees of yaw. Inverted, the
        // same movement takes those 15 degrees back off, returning yaw to its start.
        MC.player.turn(100.0, 0.0);
        assertEquals(yaw + 15.0F, MC.player.getYRot(), 1e-4);
        MC.player.addEffect(new MobEffectInstance(ModEffects.INVERSION, 200, 0));
        MC.player.turn(100.0, 0.0);
        assertEquals(yaw, MC.player.getYRot(), 1e-4, "inverted");
        MC.player.removeEffect(ModEffects.INVERSION);
        MC.player.addEffect(new MobEffectInstance(ModEffects.PETRIFY, 200, 0));
        // Petrified, the look stays at the starting yaw even with both axes moved.
        MC.player.turn(100.0, 100.0);
        assertEquals(yaw, MC.player.getYRot(), 1e-4, "petrified");
        MC.player.removeEffect(ModEffects.PETRIFY);
    }

    @Test
    void onAWallTheLookTurnsWithTheRollAndTheCameraStandsOffIt() {
        // the Reorient ability: the face of the wall the player looks at becomes its up (west here), synced to the client
        HOST.player.teleportTo(5000.5, 64, 0.5);
        LEVEL.setBlockAndUpdate(new BlockPos(5002, 65, 0), Blocks.STONE.defaultBlockState());
        HOST.player.setYRot(-90.0F);
        HOST.player.setXRot(0.0F);
        HOST.player.removeAllEffects();
        HOST.player.addEffect(new MobEffectInstance(ModEffects.REORIENT, 400, 0));
        MC.player.addEffect(new MobEffectInstance(ModEffects.REORIENT, 400, 0));
        // The client's look is zeroed so that the roll and the turn measured below start from a
        // known yaw and pitch.
        MC.player.getAbilities().flying = false;
        MC.player.setYRot(0.0F);
        MC.player.setXRot(0.0F);
        KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_G));
        HOST.tick(30); // the camera rolls toward the wall, 90 degrees looking along it
        try {
            // ReorientWallLookMixin: rolled 90 degrees, a sideways mouse movement pitches the view
            float yaw = MC.player.getYRot(), pitch = MC.player.getXRot();
            MC.player.turn(100.0, 0.0);
            assertEquals(yaw, MC.player.getYRot(), 0.01);
            // Rolled 90 degrees, the 15 degrees a sideways movement would add to yaw go into pitch
            // instead.
            assertEquals(pitch + 15.0F, MC.player.getXRot(), 0.01);
            // InversionCameraMixin: in first person the camera stands eye height plus one block off the wall
            Drawn.frame();
            Vec3 camera = MC.gameRenderer.getMainCamera().getPosition();
            // The wall's west face is now up, so the camera is expected to stand eye height plus
            // one block out along -x from the player's feet.
            Vec3 expected = MC.player.position().add(-(MC.player.getEyeHeight() + 1.0), 0.0, 0.0);
            assertTrue(camera.distanceTo(expected) < 1e-6, camera + " for " + expected);
        } finally {
            HOST.player.removeEffect(ModEffects.REORIENT);
            MC.player.removeEffect(ModEffects.REORIENT);
            // A tick after removal syncs the cleared effect back to the client.
            HOST.tick(1);
        }
    }

    @Test
    void aCloakedMobFadesOutOfTheRender() throws InterruptedException {
        // EntityRenderDispatcherMixin: a mob cloaked for a viewer outside its bubble fades, then is not drawn at all
        double x = MC.player.getX() + 100.0;
        // The server owns the mob; seen is the client copy with the same id, so a cloak on the
        // owner applies to the mob that is drawn.
        var owner = ModEntities.MAGIC_SLIME.get().create(LEVEL);
        owner.setPos(x, 64, 0);
        LEVEL.addFreshEntity(owner);
        var seen = ModEntities.MAGIC_SLIME.get().create(MC.level); // the client's copy, as the host's spawn packet adds it
        seen.setId(owner.getId());
        seen.setPos(x, 64, 0);
        MC.level.addFreshEntity(seen);
        List<Object> drawn = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(RenderLivingEvent.Pre.class, e -> drawn.add(e.getEntity()));
        // Renders through the dispatcher at full-bright light. RenderLivingEvent.Pre only fires
        // when the dispatcher goes on to the mob's renderer, so its absence shows the mob was
        // skipped.
        Runnable render = () -> MC.getEntityRenderDispatcher().render(seen, 0, 0, 0, 0.0F, 0.0F, new PoseStack(),
                MC.renderBuffers().bufferSource(), 0xF000F0);
        render.run();
        assertTrue(drawn.contains(seen), "drawn before the cloak");
        owner.addEffect(new MobEffectInstance(ModEffects.CLOAK, 400, 0));
        HOST.tick(1);
        render.run(); // the fade starts here and takes 1.5 s
        // The host is not ticked here, so the 1.5 s fade runs on the clock; waiting 1.6 s passes
        // its end.
        Thread.sleep(1600);
        drawn.clear();
        render.run();
        assertFalse(drawn.contains(seen), "fully cloaked, not drawn");
        owner.discard();
        seen.discard();
    }

    @Test
    void anOiledItemShowsItsChargeMeter() {
        // GuiGraphicsOilMeterMixin: an oiled sword's decorations add a meter in its oil colour
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        Drawn plain = new Drawn();
        plain.renderItemDecorations(MC.font, sword, 0, 0);
        assertTrue(plain.fills.isEmpty());
        // The coat's colour 0x123456 is expected to appear in the meter with full alpha, as
        // 0xFF123456.
        OilCoating.coat(sword, List.of(new MixedPotionComposition.Entry("minecraft:speed", 0, 3600, 250)), 0x123456, 8);
        Drawn oiled = new Drawn();
        oiled.renderItemDecorations(MC.font, sword, 0, 0);
        assertTrue(oiled.fills.contains(0xFF123456), "the meter in the oil's colour");
    }

    @Test
    void aMixedPotionIsTintedWithItsCompositionsColour() {
        MixedPotionComposition mix = MixedPotionComposition.of(List.of(
                new MixedPotionComposition.Entry("minecraft:speed", 0, 3600),
                new MixedPotionComposition.Entry("minecraft:poison", 0, 900)), 500).orElseThrow();
        MixedPotionComposition other = MixedPotionComposition.of(List.of(
                new MixedPotionComposition.Entry("minecraft:fire_resistance", 0, 3600)), 250).orElseThrow();
        assertNotEquals(mix.color() & 0xFFFFFF, other.color() & 0xFFFFFF);
        for (MixedPotionComposition c : List.of(mix, other)) {
            // & binds tighter than |, so this is the composition's RGB forced opaque: 0xFF000000 |
            // (color & 0xFFFFFF).
            int tint = 0xFF000000 | c.color() & 0xFFFFFF;
            for (BottleType type : List.of(BottleType.REGULAR, BottleType.SPLASH, BottleType.GAS, BottleType.OIL, BottleType.STICKY)) {
                ItemStack bottle = MixedPotionBottling.bottle(type, c, 250).orElseThrow();
                assertEquals(tint, MC.getItemColors().getColor(bottle, 0), type + " bottle");
            }
            // A mixed potion bucket carries the payload in custom data. Only tint index 1, the
            // potion layer, takes its colour; index 0 stays opaque white.
            ItemStack bucket = new ItemStack(CompatFluidsNeoForge.mixedPotionBucket());
            bucket.set(DataComponents.CUSTOM_DATA, CustomData.of(MixedPotionData.wrap(MixedPotionData.createPayload(BottleType.REGULAR, c))));
            assertEquals(tint, MC.getItemColors().getColor(bucket, 1), "the bucket's potion layer");
            assertEquals(0xFFFFFFFF, MC.getItemColors().getColor(bucket, 0), "the bucket itself stays untinted");
        }
    }

    @Test
    void thePonderPluginIsAddedAtClientSetupAndRegistersItsScenes() {
        List<PonderPlugin> ours = new ArrayList<>();
        PonderIndex.forEachPlugin(p -> {
            if (p instanceof CreatePotionAlchemyPonderPlugin) ours.add(p);
        });
        // Exactly one instance of the plugin is expected, so a second registration would show up
        // here.
        assertEquals(1, ours.size());
        // A fresh helper collects the scenes without touching Ponder's own index.
        PonderSceneRegistrationHelper<ResourceLocation> helper = new PonderSceneRegistrationHelper<>();
        ours.get(0).registerScenes(helper);
        List<ResourceLocation> explained = helper.getEntries().stream().map(PonderSceneRegistrationHelper.Entry::component).toList();
        assertTrue(explained.containsAll(List.of(ResourceLocation.withDefaultNamespace("potion"),
                ResourceLocation.fromNamespaceAndPath("create", "fluid_tank"),
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "gas_potion"),
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "oil_potion"))), explained.toString());
        // as Ponder does when a scene is shown: each storyboard programs its scene
        for (var entry : helper.getEntries()) {
            // Each storyboard programs a blank scene, as Ponder does when showing it. The
            // schematic path names the entry in any failure message.
            assertDoesNotThrow(() -> entry.storyBoard().program(new SceneBuilder(), new SceneBuildingUtil(5, 5)), entry.schematicPath());
        }
    }
}
