// The launcher: plays NeoForge's loader and a dedicated server's console for the mod, on the stand-in host.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class StandInServer {
    private static StandInServer instance;

    public final Dist dist;
    /**
     * One mod bus shared by every mod, unlike NeoForge, which gives each mod container its own
     * bus.
     */
    public final IEventBus modBus = BusBuilder.builder().build();
    public final Map<String, ModContainer> mods = new LinkedHashMap<>();
    public final Map<String, Object> modInstances = new LinkedHashMap<>();
    public final MinecraftServer server = new MinecraftServer();
    public PotionBrewing potionBrewing;
    public ServerPlayer player;
    /** On a client: the key mappings and the HUD layers (in drawing order) registered while it loads. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<GuiLayerManager.NamedLayer> guiLayers = new ArrayList<>();

    private StandInServer(Dist dist) {
        this.dist = dist;
    }

    /** Boots the host as a dedicated server once per JVM (registries are global, as in the game) and returns it. */
    public static StandInServer get() {
        return get(Dist.DEDICATED_SERVER);
    }

    /**
     * Boots the host once per JVM on the given side and returns it; the client also runs the
     * server it plays on. Mods named in {@code extraMods} (compat mods) count as loaded.
     */
    public static synchronized StandInServer get(Dist dist, String... extraMods) {
        if (instance == null) {
            for (String mod : extraMods) ModList.get().setLoaded(mod, true);
            FMLEnvironment.dist = dist;
            standin.mixin.MixinAgent.start(dist == Dist.CLIENT);
            instance = new StandInServer(dist);
            instance.boot();
        } else if (instance.dist != dist) {
            throw new IllegalStateException("Already booted as " + instance.dist);
        }
        return instance;
    }

    private void boot() {
        bootstrapVanilla();
        List<Class<?>> modClasses = scanModClasses();
        for (Class<?> c : modClasses) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && List.of(sub.value()).contains(dist)) {
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }
        for (Class<?> c : modClasses) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            ModContainer container = new ModContainer(mod.value());
            mods.put(mod.value(), container);
            try {
                // Only the (IEventBus, ModContainer) constructor is found here; NeoForge also
                // accepts other orders and subsets of IEventBus, ModContainer and Dist, or none.
                modInstances.put(mod.value(), c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + mod.value(), e);
            }
            for (ModConfig config : container.getConfigs()) config.spec().load();
        }
        postRegistration();
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent(DefaultAttributes.FORGE_ATTRIBUTES);
        modBus.post(attributes);
        modBus.post(new RegisterPayloadHandlersEvent());
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        // Create registers its tank, basin, drain and spout fluid handlers on its own mod bus, as the host does
        com.simibubi.create.content.fluids.tank.FluidTankBlockEntity.registerCapabilities(capabilities);
        com.simibubi.create.content.processing.basin.BasinBlockEntity.registerCapabilities(capabilities);
        com.simibubi.create.content.fluids.drain.ItemDrainBlockEntity.registerCapabilities(capabilities);
        com.simibubi.create.content.fluids.spout.SpoutBlockEntity.registerCapabilities(capabilities);
        if (ModList.get().isLoaded("createdieselgenerators")) {
            com.jesz.createdieselgenerators.content.canister.CanisterBlockEntity.registerCapabilities(capabilities);
            com.jesz.createdieselgenerators.content.oil_barrel.OilBarrelBlockEntity.registerCapabilities(capabilities);
        }
        modBus.post(capabilities);
        modBus.post(new RegisterTicketControllersEvent());
        if (dist == Dist.CLIENT) constructClient();
        modBus.post(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) loadClient();
        startServer();
    }

    /** What Minecraft's constructor asks of the mods: key mappings, particle providers, colours, HUD layers, renderers. */
    private void constructClient() {
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        modBus.post(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
        modBus.post(new RegisterColorHandlersEvent.Item(mc.getItemColors()));
        // Only four vanilla layers, each drawing nothing, unlike the game, which has more and
        // draws each.
        for (ResourceLocation id : List.of(VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR, VanillaGuiLayers.PLAYER_HEALTH,
                VanillaGuiLayers.EFFECTS)) {
            guiLayers.add(new GuiLayerManager.NamedLayer(id, (graphics, delta) -> {}));
        }
        // Create adds its goggle overlay on its own mod bus, as the host does
        guiLayers.add(new GuiLayerManager.NamedLayer(ResourceLocation.fromNamespaceAndPath("create", "goggle_info"),
                com.simibubi.create.content.equipment.goggles.GoggleOverlayRenderer::renderOverlay));
        modBus.post(new RegisterGuiLayersEvent(guiLayers));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    /**
     * The client's setup and first resource reload: client setup, menu screens, shaders, models, then the
     * renderers built from their providers and the layers added to them.
     */
    private void loadClient() {
        Minecraft mc = Minecraft.getInstance();
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterMenuScreensEvent());
        List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaders = new ArrayList<>();
        modBus.post(new RegisterShadersEvent(ResourceManager.CLASS_PATH, shaders));
        for (Map.Entry<ShaderInstance, Consumer<ShaderInstance>> shader : shaders) shader.getValue().accept(shader.getKey());
        mc.getModelManager().reload(modBus);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.getEntityRenderDispatcher(),
                new ItemInHandRenderer(), mc.getEntityModels(), mc.getModelManager());
        mc.getEntityRenderDispatcher().createRenderers(context);
        mc.getBlockEntityRenderDispatcher().createRenderers(new BlockEntityRendererProvider.Context(mc.getEntityModels()));
        modBus.post(new EntityRenderersEvent.AddLayers(mc.getEntityRenderDispatcher().getRenderers(),
                mc.getEntityRenderDispatcher().getSkinMap(), context));
    }

    /** The client joins its server as the player: its level, its LocalPlayer and its connection's player list. */
    private void joinClient() {
        Minecraft mc = Minecraft.getInstance();
        mc.level = new ClientLevel(Level.OVERWORLD);
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        mc.player.setId(player.getId()); // the login gives the client its player's entity id
        mc.player.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        ClientPacketListener connection = new ClientPacketListener();
        connection.addPlayerInfo(new PlayerInfo(player.getGameProfile(), false));
        mc.setConnection(connection);
        mc.gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode();
        mc.level.addFreshEntity(mc.player);
    }

    /** Loads the vanilla content holders (and Create's items) so that their entries are in the registries before the mod's. */
    private static void bootstrapVanilla() {
        for (String name : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.item.Items", "net.minecraft.world.effect.MobEffects", "net.minecraft.world.item.alchemy.Potions",
                "net.minecraft.world.entity.EntityType", "net.minecraft.core.component.DataComponents",
                "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.item.crafting.RecipeSerializer",
                "com.simibubi.create.AllItems")) {
            try {
                Class.forName(name, true, StandInServer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Posts the registration event of each registry, in the game's order: fluids, effects, blocks,
     * entity types, items and potions first (blocks before items, as NeoForge does), then the rest.
     */
    private void postRegistration() {
        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.FLUID, BuiltInRegistries.MOB_EFFECT,
                BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM, BuiltInRegistries.POTION));
        for (Registry<?> r : new ArrayList<>(BuiltInRegistries.all())) if (!order.contains(r)) order.add(r);
        for (Registry<?> r : order) modBus.post(new RegisterEvent(r));
    }

    private void startServer() {
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerLevel level = server.overworld();
        reloadData();
        PotionBrewing.Builder brewing = new PotionBrewing.Builder();
        NeoForge.EVENT_BUS.post(new RegisterBrewingRecipesEvent(brewing));
        potionBrewing = brewing.build();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        postTrades();
        // A player joins even on a dedicated server, unlike the game; its UUID hashes only the
        // name, whereas vanilla offline mode hashes "OfflinePlayer:" plus the name.
        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes()), "Dev"));
        server.getPlayerList().op(player.getGameProfile());
        server.getPlayerList().placeNewPlayer(player);
        if (dist == Dist.CLIENT) joinClient();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.getPlayerList(), player));
    }

    /**
     * Builds the trade tables as NeoForge does at server start: each profession's listings by level, then the
     * wandering trader's, go through VillagerTradesEvent and WandererTradesEvent, whose listeners may add to them.
     */
    private static void postTrades() {
        for (Map.Entry<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> table : VillagerTrades.TRADES.entrySet()) {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> byLevel = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) byLevel.put(level, listings(table.getValue(), level));
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(byLevel, table.getKey()));
            byLevel.forEach((level, listings) -> table.getValue().put((int) level, listings.toArray(VillagerTrades.ItemListing[]::new)));
        }
        Int2ObjectMap<VillagerTrades.ItemListing[]> wanderer = VillagerTrades.WANDERING_TRADER_TRADES;
        WandererTradesEvent event = NeoForge.EVENT_BUS.post(new WandererTradesEvent(listings(wanderer, 1), listings(wanderer, 2)));
        wanderer.put(1, event.getGenericTrades().toArray(VillagerTrades.ItemListing[]::new));
        wanderer.put(2, event.getRareTrades().toArray(VillagerTrades.ItemListing[]::new));
    }

    private static List<VillagerTrades.ItemListing> listings(Int2ObjectMap<VillagerTrades.ItemListing[]> table, int level) {
        return new ArrayList<>(List.of(table.getOrDefault(level, new VillagerTrades.ItemListing[0])));
    }

    /** Collects the reload listeners and has each read its data from the mods' data/ folders. */
    public void reloadData() {
        AddReloadListenerEvent event = new AddReloadListenerEvent();
        NeoForge.EVENT_BUS.post(event);
        ResourceManager data = new ClassPathData();
        loadTags(data);
        for (PreparableReloadListener listener : event.getListeners()) listener.reload(data);
        loadRecipes(data);
    }

    private static Map<?, ?> readJson(Resource file) {
        try (java.io.Reader reader = new InputStreamReader(file.open(), java.nio.charset.StandardCharsets.UTF_8)) {
            return new com.google.gson.Gson().fromJson(reader, Map.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds the entries that each data/<namespace>/tags/<registry>/<name>.json lists ("values": entry ids) to its tag. */
    @SuppressWarnings("unchecked")
    private static void loadTags(ResourceManager data) {
        for (Map.Entry<ResourceLocation, Resource> file : data.listResources("tags", id -> id.getPath().endsWith(".json")).entrySet()) {
            String[] path = file.getKey().getPath().split("/", 3);
            Registry<Object> registry = (Registry<Object>) BuiltInRegistries.byKey(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace(path[1])));
            TagKey<Object> tag = TagKey.create(registry.key(), ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path[2].substring(0, path[2].length() - ".json".length())));
            for (Object value : (List<?>) readJson(file.getValue()).get("values")) {
                // Only plain entry ids are read, unlike vanilla, which also takes #tag references,
                // {id, required} objects and a "replace" flag.
                ResourceLocation id = ResourceLocation.parse((String) value);
                if (!registry.containsKey(id)) throw new IllegalStateException("Tag " + tag.location() + " names " + id + ", which is not registered");
                tag.add(registry.get(id));
            }
        }
    }

    /**
     * Reads data/<namespace>/recipe/*.json into the recipe manager through the serializer named by each
     * file's type, skipping files whose neoforge:conditions name a mod that is not loaded.
     */
    private void loadRecipes(ResourceManager data) {
        for (Map.Entry<ResourceLocation, Resource> file : data.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            Map<?, ?> json = readJson(file.getValue());
            // Only neoforge:mod_loaded conditions are checked; NeoForge also has not, and, or,
            // item_exists, tag_empty and others, which never skip a file here.
            if (json.get("neoforge:conditions") instanceof List<?> conditions && conditions.stream()
                    .anyMatch(c -> c instanceof Map<?, ?> m && "neoforge:mod_loaded".equals(m.get("type"))
                            && !ModList.get().isLoaded(String.valueOf(m.get("modid"))))) continue;
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse((String) json.get("type")));
            String path = file.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getKey().getNamespace(),
                    path.substring("recipe/".length(), path.length() - ".json".length()));
            server.getRecipeManager().addRecipe(new RecipeHolder<>(id, serializer.codec().decode(json)));
        }
    }

    /** Runs a command as the player, as typed at the console; what the player is told is printed. */
    public void runCommand(String line) {
        // The player's source is used, unlike a dedicated server's console, which runs commands as
        // the server itself at the highest permission level.
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** Ticks the server n times; on a client each server tick is followed by a client tick and a frame. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (dist == Dist.CLIENT) tickClient();
        }
    }

    /** One client tick as Minecraft.tick runs it: the tick events around the client level's entities and the particles. */
    private void tickClient() {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        for (Entity entity : mc.level.getAllEntities()) {
            if (entity.isRemoved() || NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) continue;
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        mc.particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        renderFrame(new GuiGraphics(mc, mc.renderBuffers().bufferSource()));
    }

    /**
     * Draws one frame as the game renderer does: the FOV (ComputeFovModifierEvent), the level's render stages, the
     * HUD layers in order (each between RenderGuiLayerEvent.Pre, which may skip it, and Post), then the open screen
     * between ScreenEvent.Render events.
     */
    public void renderFrame(GuiGraphics graphics) {
        Minecraft mc = Minecraft.getInstance();
        mc.gameRenderer.tickFov();
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setup(mc.level, mc.player, false, false, 0.0F);
        PoseStack pose = new PoseStack();
        // Each stage is posted once with a fresh pose and no level drawn, unlike the game, which
        // posts them while drawing the level.
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, mc.getTimer(), camera));
        }
        if (!mc.options.hideGui && !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, mc.getTimer())).isCanceled()) {
            for (GuiLayerManager.NamedLayer layer : guiLayers) {
                if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(graphics, mc.getTimer(), layer.name(), layer.layer())).isCanceled()) continue;
                layer.layer().render(graphics, mc.getTimer());
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(graphics, mc.getTimer(), layer.name(), layer.layer()));
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, mc.getTimer()));
        }
        // Mouse at 0,0 and a partial tick of 0, unlike the game, which passes the cursor position
        // and the frame's partial tick.
        if (mc.screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(mc.screen, graphics, 0, 0, 0.0F)).isCanceled()) {
            mc.screen.render(graphics, 0, 0, 0.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.screen, graphics, 0, 0, 0.0F));
        }
    }

    /** The data files of the mods on the class path and of the stand-in Minecraft: data/<namespace>/<path>. */
    private static final class ClassPathData implements ResourceManager {
        public Optional<Resource> getResource(ResourceLocation id) {
            URL url = StandInServer.class.getClassLoader().getResource("data/" + id.getNamespace() + "/" + id.getPath());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        }

        public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
            Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
            try {
                List<URL> roots = java.util.Collections.list(StandInServer.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"));
                roots.add(StandInServer.class.getResource("StandInServer.class")); // the stand-in jar, two levels down as a mods.toml
                for (URL root : roots) {
                    for (String name : resourceNames(root)) {
                        String[] parts = name.split("/", 3);
                        if (parts.length < 3 || !parts[0].equals("data") || !parts[2].startsWith(directory + "/")) continue;
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[2]);
                        if (filter.test(id)) getResource(id).ifPresent(r -> out.put(id, r));
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return out;
        }
    }

    /**
     * The classes of the mods on the class path (the entries that hold a META-INF/neoforge.mods.toml) marked @Mod or
     * @EventBusSubscriber: as FML, it reads their annotations without loading the others (Mixin refuses a direct
     * load of a mixin class).
     */
    private static List<Class<?>> scanModClasses() {
        List<Class<?>> out = new ArrayList<>();
        List<String> marks = List.of(Type.getDescriptor(Mod.class), Type.getDescriptor(EventBusSubscriber.class));
        ClassLoader loader = StandInServer.class.getClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                for (String name : resourceNames(url)) {
                    if (!name.endsWith(".class")) continue;
                    ClassNode node = new ClassNode();
                    try (java.io.InputStream in = loader.getResourceAsStream(name)) {
                        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                    }
                    if (node.visibleAnnotations == null || node.visibleAnnotations.stream().noneMatch(a -> marks.contains(a.desc))) continue;
                    try {
                        out.add(Class.forName(node.name.replace('/', '.'), false, loader));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // a class whose outside dependencies are absent is not loaded, as FML skips it
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Every file (as a '/'-separated path) of the class path entry that holds this file, two levels down (a mods.toml, the launcher). */
    private static List<String> resourceNames(URL toml) throws IOException, URISyntaxException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            String path = toml.getPath();
            try (JarFile jar = new JarFile(Paths.get(new URL(path.substring(0, path.indexOf("!/"))).toURI()).toFile())) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry entry = e.nextElement();
                    if (!entry.isDirectory()) names.add(entry.getName());
                }
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(Files::isRegularFile).forEach(p -> names.add(root.relativize(p).toString().replace(java.io.File.separatorChar, '/')));
            }
        }
        return names;
    }

    /** Prints what the mods registered, by registry. */
    public void printRegistered(PrintStream out) {
        for (String modId : mods.keySet()) {
            out.println("Loaded mod " + modId);
            for (Registry<?> registry : BuiltInRegistries.all()) {
                long n = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).count();
                if (n > 0) out.println("  " + registry.key().location().getPath() + ": " + n);
            }
        }
    }

    /** Arguments: --client to boot as a client, --mod ID to mark a compat mod as loaded (repeatable). */
    public static void main(String[] args) throws IOException {
        List<String> mods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) if (args[i].equals("--mod") && i + 1 < args.length) mods.add(args[++i]);
        StandInServer host = get(List.of(args).contains("--client") ? Dist.CLIENT : Dist.DEDICATED_SERVER, mods.toArray(String[]::new));
        host.printRegistered(System.out);
        if (host.dist == Dist.CLIENT) System.out.println("Client joined as " + Minecraft.getInstance().player.getName().getString() + ".");
        System.out.println("Server started. Type a command, or 'stop'.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("stop")) break;
            if (line.isEmpty()) continue;
            host.runCommand(line);
            // Time advances only by 20 ticks after each command, unlike a running server, which
            // ticks about 20 times a second on its own.
            host.tick(20);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
        ServerLifecycleHooks.handleServerStopped(host.server);
        System.out.println("Server stopped.");
    }
}
