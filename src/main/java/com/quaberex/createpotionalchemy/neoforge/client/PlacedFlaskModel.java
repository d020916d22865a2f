package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.BottleVariants;
import com.quaberex.createpotionalchemy.neoforge.MixingFlaskItem;
import com.quaberex.createpotionalchemy.neoforge.PlacedFlaskBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.PotionBacktankItem;
import com.quaberex.createpotionalchemy.neoforge.RetortPipeBlock;
import com.quaberex.createpotionalchemy.neoforge.StainedGlass;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The placed flask, drawn as a dynamic baked model wrapping the stand's model.
 *
 * <p>The held flask adds its glass shell (plain, variant or dyed), a cork when it is
 * dyed and not under a retort pipe, a collar in the open mouth and stubs towards
 * neighbouring retort pipes, and the held potion as stacked cuboids inside the glass.
 */
public class PlacedFlaskModel implements IDynamicBakedModel {

    /** The vessel to draw; null or empty draws nothing extra. */
    public static final ModelProperty<ItemStack> FLASK = new ModelProperty<>();

    /** Whether the top is closed - true everywhere but under a retort pipe. */
    public static final ModelProperty<Boolean> CORKED = new ModelProperty<>();

    /** Horizontal sides with a neighbouring retort pipe - bit n is the 2d direction n. */
    public static final ModelProperty<Integer> PIPES = new ModelProperty<>();

    /** The plain flask glass model. */
    public static final ModelResourceLocation GLASS = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "block/placed_flask"));

    /**
     * One stacked cuboid of the fill, in block pixels: floor, top, and how far it is
     * inset from the block's sides.
     */
    private record Tier(float low, float high, float inset) {
    }

    /** Plain glass: a single column. */
    private static final List<Tier> PLAIN = List.of(new Tier(1f, 11f, 3f));

    /** Variant glass: four steps, narrowing towards the top. */
    private static final List<Tier> TIERED = List.of(
            new Tier(1f, 4f, 3f),
            new Tier(4f, 7f, 4f),
            new Tier(7f, 10f, 5f),
            new Tier(10f, 12f, 6f));

    /**
     * A null variant means the plain flask glass.
     */
    private static ModelResourceLocation shellOf(String variant) {
        if (variant == null) {
            return GLASS;
        }
        return ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "block/placed_flask_" + variant));
    }

    /** The column the held potion rises in, to match the glass it sits inside. */
    private static List<Tier> insideOf(String variant) {
        return variant == null ? PLAIN : TIERED;
    }

    /** A suffixed layer model for the variant, or for the plain flask when the variant is null. */
    private static ModelResourceLocation dressed(String variant, String suffix) {
        String stem = variant == null ? "block/placed_flask" : "block/placed_flask_" + variant;
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                "create_potioneering", stem + suffix));
    }

    /** Every standalone model this one reads. */
    public static Iterable<ModelResourceLocation> allModels() {
        List<ModelResourceLocation> all = new ArrayList<>();
        all.add(GLASS);
        all.add(dressed(null, "_stained"));
        all.add(dressed(null, "_cork"));
        all.add(dressed(null, "_glass"));
        for (String variant : BottleVariants.ALL) {
            all.add(shellOf(variant));
            all.add(dressed(variant, "_stained"));
            all.add(dressed(variant, "_cork"));
            all.add(dressed(variant, "_glass"));
        }
        return all;
    }

    /** Create's still potion sprite, tinted to the held potion. */
    private static final ResourceLocation FLUID =
            ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still");

    /** Tint used when the potion has no colour of its own, as 0xAARRGGBB. */
    private static final int FALLBACK = 0xFF385DC6;

    /** Cutout for the cork and fill, translucent for the glass and pipes. */
    private static final ChunkRenderTypeSet LAYERS = ChunkRenderTypeSet.of(
            RenderType.cutout(), RenderType.translucent());

    private final BakedModel base;

    public PlacedFlaskModel(BakedModel base) {
        this.base = base;
    }

    /** The flask travels inside the block entity's model-data map. */
    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        if (level.getBlockEntity(pos) instanceof PlacedFlaskBlockEntity blockEntity) {
            // Open only under a retort pipe.
            boolean corked = !(level.getBlockState(pos.above()).getBlock() instanceof RetortPipeBlock);
            // One bit per horizontal side with a retort pipe beside it.
            int pipes = 0;
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(pos.relative(side)).getBlock() instanceof RetortPipeBlock) {
                    // Bits follow the 2D data value: south 0, west 1, north 2, east 3, so a pipe
                    // to the north alone gives 4.
                    pipes |= 1 << side.get2DDataValue();
                }
            }
            // Built from the block entity's own model data, so FLASK comes from there and the
            // incoming data is not carried over.
            return blockEntity.getModelData().derive()
                    .with(CORKED, corked).with(PIPES, pipes).build();
        }
        return data;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return LAYERS;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random,
                                    ModelData data, RenderType layer) {
        ItemStack flask = data.get(FLASK);
        // Only the unculled pass with a flask present adds geometry.
        if (side != null || flask == null || flask.isEmpty()) {
            return List.of();
        }
        String variant = BottleVariants.of(flask);
        ModelResourceLocation shell = shellOf(variant);
        BakedModel glass = Minecraft.getInstance().getModelManager().getModel(shell);
        // A variant model that failed to bake comes back as the missing model; the plain glass
        // stands in so no missing-texture cube is drawn.
        if (glass == Minecraft.getInstance().getModelManager().getMissingModel()) {
            glass = Minecraft.getInstance().getModelManager().getModel(GLASS);
            variant = null; // a variant that failed to bake shows the plain glass AND the plain inside
        }
        Integer stain = StainedGlass.of(flask);
        // Missing data counts as corked.
        boolean corked = !java.lang.Boolean.FALSE.equals(data.get(CORKED));
        Integer pipes = data.get(PIPES);

        List<BakedQuad> out = new ArrayList<>();
        // A null layer asks for every layer at once, so each branch also runs when no layer is
        // given.
        if (layer == null || layer == RenderType.translucent()) {
            List<BakedQuad> shellQuads = new ArrayList<>();
            if (stain != null) {
                // Dyed glass: the whitened model (or the plain shell if missing), repainted to the stain colour.
                BakedModel whitened = Minecraft.getInstance().getModelManager()
                        .getModel(dressed(variant, "_stained"));
                painted(shellQuads,
                        whitened == Minecraft.getInstance().getModelManager().getMissingModel() ? glass : whitened,
                        random, QuadTransformers.toABGR(0xFF000000 | (stain & 0x00FFFFFF)));
            } else {
                BakedModel body = glass;
                if (!corked) {
                    // Open top: use the glass-only model when it exists.
                    BakedModel bare = Minecraft.getInstance().getModelManager()
                            .getModel(dressed(variant, "_glass"));
                    if (bare != Minecraft.getInstance().getModelManager().getMissingModel()) {
                        body = bare;
                    }
                }
                // Both unculled and per-face quads are collected, so a face the source model marks
                // for culling is still drawn.
                shellQuads.addAll(body.getQuads(null, null, random, ModelData.EMPTY, null));
                for (Direction face : Direction.values()) {
                    shellQuads.addAll(body.getQuads(null, face, random, ModelData.EMPTY, null));
                }
            }
            // The neck is cleared before the shell is added to the output, so removed quads never
            // reach it; the collar goes in ahead of the shell.
            if (!corked) {
                // Clear the neck top and fit a pipe collar into the opening.
                dockNeck(shellQuads);
                plug(out);
            }
            out.addAll(shellQuads);
            if (pipes != null) {
                stubs(out, pipes, variant);
            }
        }
        if (layer == null || layer == RenderType.cutout()) {
            // The cork is only drawn on dyed flasks with no pipe above.
            if (stain != null && corked) {
                BakedModel cork = Minecraft.getInstance().getModelManager()
                        .getModel(dressed(variant, "_cork"));
                if (cork != Minecraft.getInstance().getModelManager().getMissingModel()) {
                    out.addAll(cork.getQuads(null, null, random, ModelData.EMPTY, null));
                    for (Direction face : Direction.values()) {
                        out.addAll(cork.getQuads(null, face, random, ModelData.EMPTY, null));
                    }
                }
            }
            brew(out, flask, insideOf(variant));
        }
        return out;
    }

    /** Removes every quad lying wholly in the neck-top region of the shell. */
    private static void dockNeck(List<BakedQuad> shell) {
        // Walks backwards so removing a quad does not shift the ones still to be checked.
        for (int i = shell.size() - 1; i >= 0; i--) {
            int[] data = shell.get(i).getVertices();
            boolean cap = true;
            for (int v = 0; v < 4 && cap; v++) {
                int at = v * IQuadTransformer.STRIDE;
                float x = Float.intBitsToFloat(data[at]);
                float y = Float.intBitsToFloat(data[at + 1]);
                float z = Float.intBitsToFloat(data[at + 2]);
                // A quad is removed only when all four vertices lie in the centre square from 0.29
                // to 0.71 in X and Z and at 0.80 or higher in Y; one vertex outside keeps it.
                cap = x >= 0.29f && x <= 0.71f
                        && z >= 0.29f && z <= 0.71f
                        && y >= 0.80f;
            }
            if (cap) {
                shell.remove(i);
            }
        }
    }

    /** The retort pipe sprite, reused for the collar and the stubs. */
    private static final ResourceLocation PIPE_GLASS =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "block/retort_pipe");

    /** A short four-sided pipe collar in the flask's open mouth. */
    private static void plug(List<BakedQuad> out) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(PIPE_GLASS);
        // The collar is 4 pixels wide (6 to 10) and rises from 14 to 16 pixels, so it stands in
        // the top two pixels of the block.
        float lo = 6f / 16f;
        float hi = 10f / 16f;
        // block space, Y is up
        float y0 = 14f / 16f; // just under the opening
        float y1 = 16f / 16f;
        float bore = hi - lo;
        float tall = y1 - y0;
        quad(out, sprite, -1, Direction.NORTH,
                hi, y0, lo, lo, y0, lo, lo, y1, lo, hi, y1, lo, bore, tall);
        quad(out, sprite, -1, Direction.SOUTH,
                lo, y0, hi, hi, y0, hi, hi, y1, hi, lo, y1, hi, bore, tall);
        quad(out, sprite, -1, Direction.WEST,
                lo, y0, lo, lo, y0, hi, lo, y1, hi, lo, y1, lo, bore, tall);
        quad(out, sprite, -1, Direction.EAST,
                hi, y0, hi, hi, y0, lo, hi, y1, lo, hi, y1, hi, bore, tall);
    }

    /** Pipe stubs from the glass wall out to the block edge, towards each wired side. */
    private static void stubs(List<BakedQuad> out, int pipes, String variant) {
        if (pipes == 0) {
            return;
        }
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(PIPE_GLASS);
        // Where the glass ends, measured from the block's far side.
        float wall = (variant == null ? 14f : 12f) / 16f;
        float lo = 6f / 16f;
        float hi = 10f / 16f;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if ((pipes & 1 << side.get2DDataValue()) == 0) {
                continue;
            }
            // On a negative side the stub mirrors across the block, running from the edge at 0 to
            // 1 - wall.
            float a0 = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? wall : 0f;
            float a1 = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1f : 1f - wall;
            float length = a1 - a0;
            float bore = hi - lo;
            if (side.getAxis() == Direction.Axis.Z) {
                quad(out, sprite, -1, Direction.UP,    lo, hi, a0, lo, hi, a1, hi, hi, a1, hi, hi, a0, bore, length);
                quad(out, sprite, -1, Direction.DOWN,  lo, lo, a1, lo, lo, a0, hi, lo, a0, hi, lo, a1, bore, length);
                quad(out, sprite, -1, Direction.WEST,  lo, lo, a0, lo, lo, a1, lo, hi, a1, lo, hi, a0, length, bore);
                quad(out, sprite, -1, Direction.EAST,  hi, lo, a1, hi, lo, a0, hi, hi, a0, hi, hi, a1, length, bore);
            } else {
                quad(out, sprite, -1, Direction.UP,    a0, hi, lo, a0, hi, hi, a1, hi, hi, a1, hi, lo, length, bore);
                quad(out, sprite, -1, Direction.DOWN,  a0, lo, hi, a0, lo, lo, a1, lo, lo, a1, lo, hi, length, bore);
                quad(out, sprite, -1, Direction.NORTH, a1, lo, lo, a0, lo, lo, a0, hi, lo, a1, hi, lo, length, bore);
                quad(out, sprite, -1, Direction.SOUTH, a0, lo, hi, a1, lo, hi, a1, hi, hi, a0, hi, hi, length, bore);
            }
        }
    }

    /** The model's own quads with every vertex colour replaced by the given ABGR colour. */
    private static void painted(List<BakedQuad> out, BakedModel model, RandomSource random, int abgr) {
        List<BakedQuad> source = new ArrayList<>(model.getQuads(null, null, random, ModelData.EMPTY, null));
        for (Direction face : Direction.values()) {
            source.addAll(model.getQuads(null, face, random, ModelData.EMPTY, null));
        }
        for (BakedQuad quad : source) {
            // Cloned so the source model's own vertex arrays stay unchanged.
            int[] vertices = quad.getVertices().clone();
            for (int v = 0; v < 4; v++) {
                // Only the colour slot of each vertex is replaced; position, UV and the rest are
                // copied as they are.
                vertices[v * IQuadTransformer.STRIDE + IQuadTransformer.COLOR] = abgr;
            }
            out.add(new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(),
                    quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion()));
        }
    }

    /**
     * Draws the held potion as stacked cuboids inside the glass, filled up to the
     * flask's fill level and tinted to the potion's colour.
     */
    private static void brew(List<BakedQuad> out, ItemStack flask, List<Tier> model) {
        FluidStack held = PotionBacktankItem.fluidOf(flask);
        int capacity = MixingFlaskItem.capacityOf(flask);
        // An empty flask or a non-positive capacity draws no fill; the capacity check also keeps
        // the division below from dividing by zero.
        if (held.isEmpty() || capacity <= 0) {
            return;
        }
        // Capped at 1, so an overfilled flask fills the column only to its top.
        float fill = Math.min(1f, (float) held.getAmount() / capacity);
        if (fill <= 0f) {
            return;
        }
        float low = model.get(0).low();
        // Surface height in pixels: for the tiered column (1 to 12) at half full, 1 + 11 * 0.5 =
        // 6.5.
        float surface = low + (model.get(model.size() - 1).high() - low) * fill;

        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(FLUID);
        int tint = 0xFF000000 | (PotionBacktankItem.potionColor(held, FALLBACK) & 0x00FFFFFF);

        for (Tier tier : model) {
            // Tiers are ordered bottom-up, so the first one starting at or above the surface ends
            // the loop; at 6.5 the 1-4 tier is full, 4-7 is cut at 6.5 and the rest are skipped.
            if (surface <= tier.low()) {
                break;
            }
            float top = Math.min(surface, tier.high());
            float x0 = tier.inset() / 16f;
            float x1 = 1f - x0;
            float y0 = tier.low() / 16f;
            float y1 = top / 16f;
            // The cuboid is square in plan: the same inset is used for X and Z.
            box(out, sprite, tint, x0, y0, x0, x1, y1, x1, x1 - x0, y1 - y0);
        }
    }

    /**
     * An axis-aligned cuboid in block space (Y up); the UV span follows the face size
     * so the texture keeps its scale instead of stretching.
     */
    private static void box(List<BakedQuad> out, TextureAtlasSprite sprite, int tint,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            float wide, float tall) {
        // UV spans are block fractions, so a face 4/16 wide samples 4/16 of the sprite instead of
        // stretching it.
        quad(out, sprite, tint, Direction.UP,    x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, wide, wide);
        quad(out, sprite, tint, Direction.DOWN,  x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, wide, wide);
        quad(out, sprite, tint, Direction.NORTH, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, wide, tall);
        quad(out, sprite, tint, Direction.SOUTH, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, wide, tall);
        quad(out, sprite, tint, Direction.WEST,  x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, wide, tall);
        quad(out, sprite, tint, Direction.EAST,  x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, wide, tall);
    }

    private static void quad(List<BakedQuad> out, TextureAtlasSprite sprite, int tint,
                             Direction face,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float uSpan, float vSpan) {
        // STRIDE ints per vertex, four vertices per quad.
        int[] data = new int[IQuadTransformer.STRIDE * 4];
        int colour = QuadTransformers.toABGR(tint);
        // Vertices a and b take the sprite's bottom edge (V = vSpan), c and d its top, with U
        // running from a to b.
        put(data, 0, colour, ax, ay, az, sprite.getU(0f), sprite.getV(vSpan));
        put(data, 1, colour, bx, by, bz, sprite.getU(uSpan), sprite.getV(vSpan));
        put(data, 2, colour, cx, cy, cz, sprite.getU(uSpan), sprite.getV(0f));
        put(data, 3, colour, dx, dy, dz, sprite.getU(0f), sprite.getV(0f));
        // Tint index -1: no block colour handler applies, so the colour baked into the vertices is
        // the only tint.
        out.add(new BakedQuad(data, -1, face, sprite, true, true));
    }

    /**
     * Fills position (0 to 2), colour (3) and UV (4 and 5); lightmap and normal stay zero.
     */
    private static void put(int[] data, int index, int colour, float x, float y, float z, float u, float v) {
        int at = index * IQuadTransformer.STRIDE;
        data[at] = Float.floatToRawIntBits(x);
        data[at + 1] = Float.floatToRawIntBits(y);
        data[at + 2] = Float.floatToRawIntBits(z);
        data[at + 3] = colour;
        data[at + 4] = Float.floatToRawIntBits(u);
        data[at + 5] = Float.floatToRawIntBits(v);
    }

    // Presentation comes from the wrapped stand model.

    @Override
    public boolean useAmbientOcclusion() {
        // Off regardless of the wrapped model, unlike the overrides below that defer to it.
        return false;
    }

    @Override
    public boolean isGui3d() {
        return base.isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return base.usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return base.getParticleIcon();
    }

    @Override
    public ItemTransforms getTransforms() {
        return base.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() {
        return base.getOverrides();
    }
}
