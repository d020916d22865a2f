package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.BottleVariants;
import com.quaberex.createpotionalchemy.neoforge.ModDataComponents;
import com.quaberex.createpotionalchemy.neoforge.PlacedBottleTypes;
import com.quaberex.createpotionalchemy.neoforge.PlacedBottlesBlock;
import com.quaberex.createpotionalchemy.neoforge.PlacedBottlesBlockEntity;
import com.quaberex.createpotionalchemy.neoforge.RetortPipeBlock;
import com.quaberex.createpotionalchemy.neoforge.StainedGlass;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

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
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Bakes placed bottles from the bottle meshes themselves: each bottle's shell,
 * cork, glow, liquid and label are gathered and moved into place on the block.
 */
public class PlacedBottlesModel implements IDynamicBakedModel {

    /** The bottles on the block, one list per spot. */
    public static final ModelProperty<List<List<ItemStack>>> BOTTLES = new ModelProperty<>();
    /** The arrangement step of the bottles; treated as 0 when absent. */
    public static final ModelProperty<Integer> POSE = new ModelProperty<>();
    /** The box a lone bottle fills on its own. */
    public static final ModelProperty<AABB> LONE = new ModelProperty<>();
    /** Neighbouring retort pipes: one bit per horizontal side plus 0x10 for up. */
    public static final ModelProperty<Integer> PIPES = new ModelProperty<>();

    /** Every bottle mesh that can be shown, by addressable name. Loaded as
     * standalone models. */
    public static final Map<String, ModelResourceLocation> SHAPES = models(
            "drinkable", "splash", "lingering", "gas", "oil", "honey", "milk", "ominous",
            "glass",
            "vial", "vial_empty",
            "vial_variant_1", "vial_empty_variant_1",
            "drinkable_variant_1", "glass_variant_1",
            "drinkable_stained", "splash_stained", "splash_cork", "lingering_stained",
            "lingering_cork", "gas_stained", "gas_cork", "oil_stained", "oil_cork",
            "glass_stained",
            "drinkable_variant_1_stained", "drinkable_variant_1_cork",
            "glass_variant_1_stained", "glass_variant_1_cork",
            "vial_stained", "vial_cork", "vial_empty_stained", "vial_empty_cork",
            "vial_variant_1_stained", "vial_variant_1_cork",
            "vial_empty_variant_1_stained", "vial_empty_variant_1_cork",
            "vial_glass", "vial_empty_glass", "vial_variant_1_glass", "vial_empty_variant_1_glass");

    /** Each keyed liquid's glow layer (emissive, full-bright regardless of light). */
    public static final Map<String, ModelResourceLocation> GLOWS = models(
            "lingering_glow", "experience_glow", "lumisene_glow");

    /** The shape used when a bottle has no known model of its own. */
    public static final String DEFAULT = "drinkable";

    /** Shapes whose tinted quads take the potion colour. */
    private static final Set<String> TINTED = Set.of(
            "drinkable", "splash", "lingering", "gas", "oil");

    /**
     * The hollow bodies of the bottles that have one, filled with the liquid.
     * Ranges are {minX, minY, minZ, maxX, maxY, maxZ} in pixels.
     */
    private static final Map<String, float[]> HOLLOW = Map.of(
            "drinkable_variant_1", new float[]{5.25f, 1.05f, 5.25f, 10.75f, 8.75f, 10.75f},
            "glass_variant_1", new float[]{5.25f, 1.05f, 5.25f, 10.75f, 8.75f, 10.75f},
            "vial", new float[]{7.0f, 0.5f, 7.0f, 9.0f, 3.5f, 9.0f},
            "vial_variant_1", new float[]{7.0f, 0.5f, 7.0f, 9.0f, 9.0f, 9.0f},
            "vial_empty_variant_1", new float[]{7.0f, 0.5f, 7.0f, 9.0f, 9.0f, 9.0f},
            "splash", new float[]{5.0f, 1.0f, 5.0f, 10.0f, 7.0f, 11.0f},
            "lingering", new float[]{5.0f, 1.0f, 5.0f, 11.0f, 6.0f, 11.0f},
            "gas", new float[]{5.0f, 1.0f, 5.0f, 11.0f, 7.0f, 11.0f},
            "oil", new float[]{5.0f, 1.0f, 5.0f, 11.0f, 7.0f, 11.0f});

    private static final ResourceLocation FLUID =
            ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still");

    /** Side and top sprites for the liquid inside non-vial bottles. */
    private static final ResourceLocation LIQUID_SIDE =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "item/bottle/liquid_potion_side");
    private static final ResourceLocation LIQUID_TOP =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "item/bottle/liquid_potion_top");

    /** The label sprite, pasted over a labelled bottle's front and back. */
    private static final ResourceLocation LABEL =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "item/bottle/label");

    /**
     * Where the label sits, as {minX, minY, maxX, maxY, z} in pixels, per body.
     * Bodies without an entry get no label.
     */
    private static final Map<String, float[]> LABELS = Map.of(
            "drinkable", new float[]{5.0f, 2.0f, 11.0f, 6.0f, 3.9f},
            "splash", new float[]{5.0f, 2.0f, 10.0f, 6.0f, 3.9f},
            "lingering", new float[]{5.0f, 1.5f, 11.0f, 5.5f, 3.9f},
            "gas", new float[]{5.0f, 2.0f, 11.0f, 6.0f, 3.9f},
            "oil", new float[]{5.0f, 2.0f, 11.0f, 6.0f, 3.9f},
            "drinkable_variant_1", new float[]{5.0f, 2.0f, 11.0f, 6.0f, 3.9f},
            "honey", new float[]{5.0f, 2.0f, 11.0f, 6.0f, 3.9f},
            "milk", new float[]{5.0f, 2.0f, 11.0f, 6.0f, 3.9f},
            "ominous", new float[]{5.0f, 2.0f, 11.0f, 6.0f, 3.9f});

    /** Names for contents whose suffix isn't an addressable model. */
    private static final Map<String, String> ALIASES = Map.of(
            "experience", "",
            "lumisene", "");

    /** Shrinks each bottle mesh about its centre to placed proportions. */
    private static final float SCALE = 0.625f;

    /** Offsets for bottles sharing one spot, by how many share it
     * (see {@link PlacedBottlesBlock#SHARED}). */
    private static final float[][][] SHARED = PlacedBottlesBlock.SHARED;

    /** Bottles draw in the cutout and translucent layers. */
    private static final ChunkRenderTypeSet LAYERS =
            ChunkRenderTypeSet.of(RenderType.cutout(), RenderType.translucent());

    /** Vanilla water blue, for bottles whose colour cannot be read. */
    private static final int FALLBACK = 0xFF385DC6;

    private final BakedModel base;

    public PlacedBottlesModel(BakedModel base) {
        this.base = base;
    }

    private static Map<String, ModelResourceLocation> models(String... names) {
        Map<String, ModelResourceLocation> map = new LinkedHashMap<>();
        for (String name : names) {
            // A "_glow" name is keyed by its bare shape, so "lingering_glow" is found under
            // "lingering"; the loaded path still keeps the full name.
            String shape = name.endsWith("_glow") ? name.substring(0, name.length() - 5) : name;
            map.put(shape, ModelResourceLocation.standalone(
                    ResourceLocation.fromNamespaceAndPath("create_potioneering", "block/bottle/" + name)));
        }
        return Collections.unmodifiableMap(map);
    }

    /** Every mesh that can be shown, for registering with the loader. */
    public static Iterable<ModelResourceLocation> allModels() {
        List<ModelResourceLocation> all = new ArrayList<>(SHAPES.values());
        all.addAll(GLOWS.values());
        return all;
    }

    /** Marks the block at {@code pos} for re-meshing. */
    public static void remesh(BlockPos pos) {
        Minecraft.getInstance().levelRenderer.setBlocksDirty(
                pos.getX(), pos.getY(), pos.getZ(), pos.getX(), pos.getY(), pos.getZ());
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        // Only blocks whose entity is a placed-bottles shelf get bottle data; anything else passes
        // the incoming data through.
        if (!(level.getBlockEntity(pos) instanceof PlacedBottlesBlockEntity shelf)) return data;
        int pipes = 0;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            if (level.getBlockState(pos.relative(dir)).getBlock() instanceof RetortPipeBlock) {
                pipes |= 1 << dir.get2DDataValue();
            }
        }
        BlockState above = level.getBlockState(pos.above());
        // 0x10 marks a pipe above, beside the four side bits 0x1 to 0x8.
        if (above.getBlock() instanceof RetortPipeBlock) pipes |= 0x10;
        return shelf.getModelData().derive().with(PIPES, pipes).build();
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return LAYERS;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random,
            ModelData data, RenderType layer) {
        List<List<ItemStack>> bottles = data.get(BOTTLES);
        // Everything is returned for the null side only, so culled-face calls and blocks with no
        // bottles yield no quads.
        if (side != null || bottles == null || bottles.isEmpty()) return List.of();

        Direction facing = state != null && state.hasProperty(PlacedBottlesBlock.FACING)
                ? state.getValue(PlacedBottlesBlock.FACING) : Direction.NORTH;
        // At most four spots are drawn; any further spots in the list are ignored.
        int count = Math.min(bottles.size(), 4);
        Integer posed = data.get(POSE);
        int pose = posed == null ? 0 : posed;
        int layout = PlacedBottlesBlock.variantOf(pose, count);
        float[][] places = PlacedBottlesBlock.places(count, layout);
        int deal = PlacedBottlesBlock.poseOf(pose, count);

        List<BakedQuad> out = new ArrayList<>();
        // Centring shift for a lone bottle docked to pipes; null otherwise.
        Vector3f shift = shiftOf(data);
        // The docked bottle's neck-top height after placement; NaN when not found.
        float[] dock = {Float.NaN};
        // A lone bottle with a pipe above is drawn without its cork.
        Integer pipeBits = data.get(PIPES);
        // Cork removal applies only to a lone bottle with a pipe directly above.
        boolean docked = data.get(LONE) != null && pipeBits != null && (pipeBits & 0x10) != 0;
        for (int i = 0; i < count && i < places.length; i++) {
            // Spots are dealt in rotated order: with count 3 and deal 1, places 0, 1, 2 take spots
            // 1, 2, 0. floorMod keeps the index in range for a negative deal.
            List<ItemStack> spot = bottles.get(Math.floorMod(i + deal, count));
            if (spot.isEmpty()) continue;
            // Spots holding more bottles than the table covers reuse its last row, so an overfull
            // spot never indexes past the end.
            float[][] shared = SHARED[Math.min(spot.size(), SHARED.length - 1)];
            // Stacks and vials are spread by the shared offsets.
            boolean posed2 = spot.size() > 1 || PlacedBottlesBlockEntity.isVial(spot.get(0));
            for (int held = 0; held < spot.size(); held++) {
                ItemStack bottle = spot.get(held);
                if (bottle.isEmpty()) continue;
                float dx = posed2 && held < shared.length ? shared[held][0] : 0;
                float dz = posed2 && held < shared.length ? shared[held][1] : 0;
                String shape = shapeOf(bottle);
                // The glow, hollow and label are keyed by the unstained shape.
                String base = shape.endsWith("_stained")
                        ? shape.substring(0, shape.length() - "_stained".length()) : shape;
                int stain = shape.equals(base) ? 0 : StainedGlass.tint(bottle);
                Matrix4f place = stand(facing, count, layout, places[i], dx, dz);
                // The shift is applied after the stand matrix, in block space, so it moves the
                // whole placed bottle rather than its unscaled mesh.
                if (shift != null) place = new Matrix4f().translation(shift).mul(place);
                int tint = TINTED.contains(base) ? tintOf(bottle) : -1;
                java.util.function.Predicate<BakedQuad> rim = null;
                if (docked) {
                    float[] corkBox = corkBounds(base, random);
                    // The rim test drops quads that are cork by texture or lie wholly inside the
                    // cork box, so a docked bottle shows no cork.
                    rim = quad -> !corkQuad(quad, corkBox);
                    float neck = corkFloor(shape, corkBox, random);
                    if (!Float.isNaN(neck)) {
                        Vector3f neckTop = new Vector3f(0.5f, neck, 0.5f);
                        // The neck-top is taken in block space after placement, so the down tube
                        // in docking meets the bottle where it is actually drawn.
                        place.transformPosition(neckTop);
                        dock[0] = neckTop.y;
                    }
                }
                // Unstained bottles use the body's own glass mesh when there is one.
                String glass = stain == 0 && SHAPES.containsKey(base + "_glass") ? base + "_glass" : shape;
                gather(out, SHAPES.get(glass), place, tint, layer, false, random, stain, rim);
                // A separate cork is drawn when the body's own glass mesh replaced the shape, or
                // when a stained bottle is not docked; a docked stained bottle keeps its cork off
                // for the pipe above.
                if (!glass.equals(shape) || stain != 0 && !docked) {
                    gather(out, SHAPES.get(base + "_cork"), place, -1, layer, false, random, 0, rim);
                }
                gather(out, GLOWS.get(base), place, tint, layer, true, random, 0);
                // internal liquid
                fillHollow(out, base, bottle, place, layer);
                label(out, base, bottle, place, layer);
            }
        }
        // Tubes are added once per block, after every bottle, using the last neck-top found; NaN
        // there makes docking fall back to the lone box's top.
        docking(out, data, layer, dock[0]);
        return out;
    }

    private static final ResourceLocation PIPE_GLASS =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "block/retort_pipe");

    /** Moves a lone bottle to the block's centre while pipes are attached, lifted
     * towards pipe height when a side pipe is present. Null when not docked. */
    private static Vector3f shiftOf(ModelData data) {
        AABB lone = data.get(LONE);
        Integer pipes = data.get(PIPES);
        // Null unless a lone box is set and at least one of the five pipe bits is on; only then is
        // the bottle moved to the block's centre.
        if (lone == null || pipes == null || (pipes & 0x1F) == 0) return null;
        float lift = 0f;
        if ((pipes & 0x0F) != 0) {
            // The lift raises the bottle's centre towards 0.625 but never pushes its top past 1;
            // for a box from 0 to 0.5, centre 0.25 gives min(0.375, 0.5) = 0.375. It is never
            // negative, so a tall bottle is not lowered.
            lift = Math.max(0f, Math.min(0.625f - (float) (lone.minY + lone.maxY) / 2,
                    1f - (float) lone.maxY));
        }
        return new Vector3f(
                0.5f - (float) (lone.minX + lone.maxX) / 2,
                lift,
                0.5f - (float) (lone.minZ + lone.maxZ) / 2);
    }

    /** Whether a quad belongs to the cork: by its texture name, or by lying
     * within the cork model's box. */
    private static boolean corkQuad(BakedQuad quad, float[] box) {
        var texture = quad.getSprite().contents().name();
        if (texture.getPath().contains("cork")) return true;
        if (box == null) return false;
        int[] v = quad.getVertices();
        for (int i = 0; i < 4; i++) {
            int o = i * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
            float x = Float.intBitsToFloat(v[o]);
            float y = Float.intBitsToFloat(v[o + 1]);
            float z = Float.intBitsToFloat(v[o + 2]);
            // A quad counts as cork only when all four corners are inside the box, with 0.002
            // slack so corners lying on its faces still count.
            if (x < box[0] - 0.002f || y < box[1] - 0.002f || z < box[2] - 0.002f
                    || x > box[3] + 0.002f || y > box[4] + 0.002f || z > box[5] + 0.002f) {
                return false;
            }
        }
        return true;
    }

    /** The cork model's unscaled bounding box,
     * {@code {minX, minY, minZ, maxX, maxY, maxZ}}, or null when it cannot be
     * read. */
    private static float[] corkBounds(String shape, RandomSource random) {
        ModelResourceLocation corkModel = SHAPES.get(shape + "_cork");
        if (corkModel == null) return null;

        BakedModel m = Minecraft.getInstance().getModelManager().getModel(corkModel);
        List<BakedQuad> all = new ArrayList<>(m.getQuads(null, null, random, ModelData.EMPTY, null));
        for (Direction d : Direction.values()) all.addAll(m.getQuads(null, d, random, ModelData.EMPTY, null));
        if (all.isEmpty()) return null;

        // Starting from the largest extremes lets the first corner read set every bound.
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (BakedQuad quad : all) {
            int[] v = quad.getVertices();
            for (int i = 0; i < 4; i++) {
                int o = i * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
                float x = Float.intBitsToFloat(v[o]);
                float y = Float.intBitsToFloat(v[o + 1]);
                float z = Float.intBitsToFloat(v[o + 2]);
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.min(box[2], z);
                box[3] = Math.max(box[3], x);
                box[4] = Math.max(box[4], y);
                box[5] = Math.max(box[5], z);
            }
        }
        return box;
    }

    /** The cork's lowest point: from the cork box when given, otherwise from the
     * cork-textured quads of the shape's own model. NaN when none is found. */
    private static float corkFloor(String shape, float[] box, RandomSource random) {
        // A readable cork box already gives the floor as its minY.
        if (box != null) return box[1];
        ModelResourceLocation corkModel = SHAPES.get(shape);
        if (corkModel == null) return Float.NaN;

        BakedModel m = Minecraft.getInstance().getModelManager().getModel(corkModel);
        List<BakedQuad> all = new ArrayList<>(m.getQuads(null, null, random, ModelData.EMPTY, null));
        for (Direction d : Direction.values()) all.addAll(m.getQuads(null, d, random, ModelData.EMPTY, null));

        float floor = Float.NaN;
        for (BakedQuad quad : all) {
            if (!quad.getSprite().contents().name().getPath().contains("cork")) continue;
            int[] v = quad.getVertices();
            for (int i = 0; i < 4; i++) {
                float y = Float.intBitsToFloat(v[i * IQuadTransformer.STRIDE + IQuadTransformer.POSITION + 1]);
                // The first cork corner seeds the floor; with no cork-textured quad it stays NaN.
                floor = Float.isNaN(floor) ? y : Math.min(floor, y);
            }
        }
        return floor;
    }

    /**
     * Glass tubes joining a lone bottle to its neighbouring pipes: one down from
     * the top of the block to the neck, and one from each piped side to the
     * bottle's edge.
     */
    private static void docking(List<BakedQuad> out, ModelData data, RenderType layer, float neckTop) {
        AABB box = data.get(LONE);
        Integer pipes = data.get(PIPES);
        if (box == null || pipes == null || pipes == 0) return;
        // glass draws only in the translucent layer
        if (layer != null && layer != RenderType.translucent()) return;

        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(PIPE_GLASS);
        Matrix4f still = new Matrix4f();
        // a shifted bottle sits at the block's centre
        Vector3f shift = shiftOf(data);
        float cx = shift == null ? (float) (box.minX + box.maxX) / 2 : 0.5f;
        float cz = shift == null ? (float) (box.minZ + box.maxZ) / 2 : 0.5f;

        // up: roof to neck-top, 0.25 square column
        if ((pipes & 0x10) != 0) {
            // Without a neck-top, the tube reaches down to the lone box's top, raised by the same
            // lift the bottle got.
            float top = Float.isNaN(neckTop)
                    ? (float) box.maxY + (shift == null ? 0f : shift.y) : neckTop;
            // A top at or above 1 would give a tube of no height or inverted, so none is drawn.
            if (top < 1f) tube(out, sprite, still, 0.375f, top, 0.375f, 0.625f, 1f, 0.625f, Direction.Axis.Y);
        }
        // horizontal: from the bottle's edge out to the block face
        float lo = 0.375f, hi = 0.625f;
        float wide = (float) (box.maxX - box.minX) / 2;
        float deep = (float) (box.maxZ - box.minZ) / 2;
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Bit positions follow the 2D data value of each side, matching getModelData.
            if ((pipes & 1 << dir.get2DDataValue()) == 0) continue;
            float a0, a1;
            if (dir.getAxis() == Direction.Axis.X) {
                a0 = dir == Direction.EAST ? cx + wide : 0f;
                a1 = dir == Direction.EAST ? 1f : cx - wide;
                // The tube is skipped when the bottle already reaches that face, so no inverted
                // tube is made.
                if (a0 < a1) tube(out, sprite, still, a0, lo, lo, a1, hi, hi, Direction.Axis.X);
            } else {
                a0 = dir == Direction.SOUTH ? cz + deep : 0f;
                a1 = dir == Direction.SOUTH ? 1f : cz - deep;
                if (a0 < a1) tube(out, sprite, still, lo, lo, a0, hi, hi, a1, Direction.Axis.Z);
            }
        }
    }

    /**
     * A glass tube between two corners along {@code axis}; the two end faces
     * across the axis are left open.
     */
    private static void tube(List<BakedQuad> out, TextureAtlasSprite sprite, Matrix4f still,
            float x0, float y0, float z0, float x1, float y1, float z1, Direction.Axis axis) {
        float wx = x1 - x0, wy = y1 - y0, wz = z1 - z0;
        // Faces across the tube's axis are skipped, leaving both ends open; each face's UV spans
        // its own width and height in block units.
        if (axis != Direction.Axis.Y) {
            face(out, sprite, -1, still, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, wx, wz);
            face(out, sprite, -1, still, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, wx, wz);
        }
        if (axis != Direction.Axis.Z) {
            face(out, sprite, -1, still, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, wx, wy);
            face(out, sprite, -1, still, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, wx, wy);
        }
        if (axis != Direction.Axis.X) {
            face(out, sprite, -1, still, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, wz, wy);
            face(out, sprite, -1, still, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, wz, wy);
        }
    }

    /** A bottle's placement: turn the group to the block's facing, move to the
     * spot, then scale and turn the bottle about its own centre. */
    private static Matrix4f stand(Direction facing, int count, int variant, float[] at, float dx, float dz) {
        Matrix4f m = new Matrix4f();
        m.translate(0.5f, 0, 0.5f);
        // The group is turned about the block centre first so the spot offsets follow the facing;
        // 180 minus the yaw turns the group to face the block's front.
        m.rotateY((float) Math.toRadians(180 - facing.toYRot() - PlacedBottlesBlock.groupSpin(count, variant)));
        m.translate(-0.5f, 0, -0.5f);
        m.translate((at[0] + dx) / 16f, 0, (at[1] + dz) / 16f);
        m.translate(0.5f, 0, 0.5f);
        // Scaling and the bottle's own spin happen about its centre, so the spot offset in pixels
        // is not shrunk; the offset is divided by 16 to become block units.
        m.scale(SCALE);
        m.rotateY((float) Math.toRadians(-PlacedBottlesBlock.bottleSpin(count, variant)));
        m.translate(-0.5f, 0, -0.5f);
        return m;
    }

    /**
     * Fills a hollow body with a tinted liquid box: top, bottom and four walls.
     * Vials use the fluid sprite; other bottles use the liquid sprites.
     */
    private static void fillHollow(List<BakedQuad> out, String shape, ItemStack bottle,
            Matrix4f place, RenderType layer) {
        float[] r = HOLLOW.get(shape);
        if (r == null) return;
        int tint = tintOf(bottle);
        // Only bottles with potion contents or mixed data get liquid; the default tint alone is
        // not enough to fill one.
        if (!bottle.has(DataComponents.POTION_CONTENTS) && !MixedPotionBottleData.has(bottle)) return;

        // the liquid draws only in the cutout layer
        if (layer != null && layer != RenderType.cutout()) return;

        boolean flat = shape.startsWith("vial");
        TextureAtlasSprite side = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(flat ? FLUID : LIQUID_SIDE);
        TextureAtlasSprite top = flat ? side : Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(LIQUID_TOP);
        float x0 = r[0] / 16f, y0 = r[1] / 16f, z0 = r[2] / 16f;
        float x1 = r[3] / 16f, y1 = r[4] / 16f, z1 = r[5] / 16f;
        // Top and bottom use the width for both UV spans, walls use width by height, so the sprite
        // is not stretched on the square top.
        float xs = x1 - x0, ys = y1 - y0;

        face(out, top, tint, place, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, xs, xs);
        face(out, top, tint, place, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, xs, xs);
        face(out, side, tint, place, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, xs, ys);
        face(out, side, tint, place, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, xs, ys);
        face(out, side, tint, place, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, xs, ys);
        face(out, side, tint, place, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, xs, ys);
    }

    /**
     * Pastes the label on a labelled bottle: two faces at the label's depth,
     * one facing each way. Unlabelled bottles get nothing.
     */
    private static void label(List<BakedQuad> out, String shape, ItemStack bottle,
            Matrix4f place, RenderType layer) {
        float[] r = LABELS.get(shape);
        if (r == null) return;
        if (layer != null && layer != RenderType.cutout()) return;
        // Labels show only when the LABELED component is true; absent means false.
        if (!(boolean) bottle.getOrDefault(ModDataComponents.LABELED.get(), false)) return;
        TextureAtlasSprite sheet = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(LABEL);
        // Here z0 and z1 hold the label's Y range; the label lies flat at depth z.
        float x0 = r[0] / 16f, z0 = r[1] / 16f, x1 = r[2] / 16f, z1 = r[3] / 16f, z = r[4] / 16f;
        // The two faces share corners in opposite winding, so the label can be seen from both
        // front and back.
        face(out, sheet, -1, place, x1, z0, z, x0, z0, z, x0, z1, z, x1, z1, z, 0.75f, 1f);
        face(out, sheet, -1, place, x0, z0, z, x1, z0, z, x1, z1, z, x0, z1, z, 0.75f, 1f);
    }

    private static void face(List<BakedQuad> out, TextureAtlasSprite sprite, int tint, Matrix4f place,
            float ax, float ay, float az, float bx, float by, float bz,
            float cx, float cy, float cz, float dx, float dy, float dz,
            float us, float vs) {
        int[] v = new int[IQuadTransformer.STRIDE * 4];
        // Corners run a, b, c, d with V flipped, so the sprite's top sits at c and d.
        corner(v, 0, ax, ay, az, sprite.getU(0), sprite.getV(vs), tint);
        corner(v, 1, bx, by, bz, sprite.getU(us), sprite.getV(vs), tint);
        corner(v, 2, cx, cy, cz, sprite.getU(us), sprite.getV(0), tint);
        corner(v, 3, dx, dy, dz, sprite.getU(0), sprite.getV(0), tint);
        move(v, place);
        // A tint index of -1 keeps the colour baked into the vertices, so the vertex tint set in
        // corner is what shows.
        out.add(new BakedQuad(v, -1, facing(v), sprite, true, true));
    }

    private static void corner(int[] v, int i, float x, float y, float z, float u, float vv, int tint) {
        int o = i * IQuadTransformer.STRIDE;
        v[o + IQuadTransformer.POSITION] = Float.floatToRawIntBits(x);
        v[o + IQuadTransformer.POSITION + 1] = Float.floatToRawIntBits(y);
        v[o + IQuadTransformer.POSITION + 2] = Float.floatToRawIntBits(z);
        // A tint of -1 turns into opaque white, leaving the sprite's colour unchanged.
        v[o + IQuadTransformer.COLOR] = QuadTransformers.toABGR(tint);
        v[o + IQuadTransformer.UV0] = Float.floatToRawIntBits(u);
        v[o + IQuadTransformer.UV0 + 1] = Float.floatToRawIntBits(vv);
    }

    /**
     * Bakes one vessel's meshes under {@code place}: shell, cork, glow and
     * liquid.
     */
    public static void vesselQuads(List<BakedQuad> out, ItemStack vessel, Matrix4f place,
            RenderType layer, RandomSource random) {
        String shape = shapeOf(vessel);
        String base = shape.endsWith("_stained")
                ? shape.substring(0, shape.length() - "_stained".length()) : shape;
        int stain = shape.equals(base) ? 0 : StainedGlass.tint(vessel);
        int tint = TINTED.contains(base) ? tintOf(vessel) : -1;
        String glass = stain == 0 && SHAPES.containsKey(base + "_glass") ? base + "_glass" : shape;
        gather(out, SHAPES.get(glass), place, tint, layer, false, random, stain);
        // Unlike in getQuads, there is no docking here, so a stained vessel always gets its cork.
        if (!glass.equals(shape) || stain != 0) {
            gather(out, SHAPES.get(base + "_cork"), place, -1, layer, false, random, 0);
        }
        gather(out, GLOWS.get(base), place, tint, layer, true, random, 0);
        fillHollow(out, base, vessel, place, layer);
    }

    private static void gather(List<BakedQuad> out, ModelResourceLocation which, Matrix4f place,
            int tint, RenderType layer, boolean glow, RandomSource random, int stain) {
        gather(out, which, place, tint, layer, glow, random, stain, null);
    }

    /** @param keep when given, only quads it accepts are gathered. */
    private static void gather(List<BakedQuad> out, ModelResourceLocation which, Matrix4f place,
            int tint, RenderType layer, boolean glow, RandomSource random, int stain,
            java.util.function.Predicate<BakedQuad> keep) {
        if (which == null) return;
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(which);

        List<BakedQuad> source = new ArrayList<>(model.getQuads(null, null, random, ModelData.EMPTY, null));
        for (Direction d : Direction.values()) source.addAll(model.getQuads(null, d, random, ModelData.EMPTY, null));

        boolean recolour = tint != -1;
        // -1 means no recolour; the ABGR order matches how colours are stored in the vertex data.
        int abgr = recolour ? QuadTransformers.toABGR(tint) : 0;
        int backing = stain != 0 ? QuadTransformers.toABGR(stain) : 0;
        for (BakedQuad quad : source) {
            // blending quads go to the translucent layer, the rest to cutout
            if (layer != null && blends(quad) != (layer == RenderType.translucent())) continue;
            if (keep != null && !keep.test(quad)) continue;
            // copy before moving: the source quads belong to the model
            int[] v = quad.getVertices().clone();
            move(v, place);
            // quads with tint index 0 take the potion colour
            if (recolour && quad.getTintIndex() == 0) {
                // Tint index 0 marks the parts that take the potion colour; a stain set next
                // overrides it on stained-textured quads.
                for (int i = 0; i < 4; i++) v[i * IQuadTransformer.STRIDE + IQuadTransformer.COLOR] = abgr;
            }
            // stained-textured quads take the stain colour
            if (backing != 0 && stainedSprite(quad)) {
                for (int i = 0; i < 4; i++) v[i * IQuadTransformer.STRIDE + IQuadTransformer.COLOR] = backing;
            }
            BakedQuad moved = new BakedQuad(v, quad.getTintIndex(), facing(v),
                    quad.getSprite(), quad.isShade(), quad.hasAmbientOcclusion());
            // Glow quads are made full-bright so they show in darkness.
            if (glow) moved = QuadTransformers.settingMaxEmissivity().process(moved);
            out.add(moved);
        }
    }

    private static void move(int[] v, Matrix4f place) {
        Vector3f p = new Vector3f();
        for (int i = 0; i < 4; i++) {
            int o = i * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
            p.set(Float.intBitsToFloat(v[o]), Float.intBitsToFloat(v[o + 1]), Float.intBitsToFloat(v[o + 2]));
            place.transformPosition(p);
            v[o] = Float.floatToRawIntBits(p.x);
            v[o + 1] = Float.floatToRawIntBits(p.y);
            v[o + 2] = Float.floatToRawIntBits(p.z);
        }
    }

    /** The direction nearest to the quad's normal after it has been moved. */
    private static Direction facing(int[] v) {
        // the normal of the first triangle stands for the whole quad
        int a = IQuadTransformer.POSITION;
        int b = IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
        int c = IQuadTransformer.STRIDE * 2 + IQuadTransformer.POSITION;
        float ux = Float.intBitsToFloat(v[b]) - Float.intBitsToFloat(v[a]);
        float uy = Float.intBitsToFloat(v[b + 1]) - Float.intBitsToFloat(v[a + 1]);
        float uz = Float.intBitsToFloat(v[b + 2]) - Float.intBitsToFloat(v[a + 2]);
        float wx = Float.intBitsToFloat(v[c]) - Float.intBitsToFloat(v[a]);
        float wy = Float.intBitsToFloat(v[c + 1]) - Float.intBitsToFloat(v[a + 1]);
        float wz = Float.intBitsToFloat(v[c + 2]) - Float.intBitsToFloat(v[a + 2]);
        return Direction.getNearest(
                uy * wz - uz * wy,
                uz * wx - ux * wz,
                ux * wy - uy * wx);
    }

    /** Whether a quad blends, judged by its texture name. */
    private static boolean blends(BakedQuad quad) {
        String name = quad.getSprite().contents().name().getPath();
        name = name.substring(name.lastIndexOf('/') + 1);
        // Names are matched after the last slash only, so the folder does not matter.
        return name.startsWith("bottle") || name.endsWith("_model")
                || name.endsWith("_stained") || name.endsWith("_glass")
                || name.equals("dragonfire") || name.equals("tinyfire");
    }

    /** Whether a quad wears a stained texture. */
    private static boolean stainedSprite(BakedQuad quad) {
        String name = quad.getSprite().contents().name().getPath();
        return name.endsWith("_stained");
    }

    /** A stained bottle uses its shape's {@code _stained} mesh when one exists;
     * otherwise the variant shape, then the bare one. */
    private static String shapeOf(ItemStack bottle) {
        String base = baseShapeOf(bottle);
        if (StainedGlass.isStained(bottle) && SHAPES.containsKey(base + "_stained")) {
            return base + "_stained";
        }
        return base;
    }

    private static String baseShapeOf(ItemStack bottle) {
        String name = PlacedBottleTypes.shapeOf(bottle);
        String variant = BottleVariants.of(bottle);
        // A variant mesh is used only when one is registered for it; otherwise the plain name is
        // tried.
        if (variant != null && name != null && SHAPES.containsKey(name + "_" + variant)) {
            return name + "_" + variant;
        }
        if (name == null) return DEFAULT;
        String alias = ALIASES.get(name);
        // An empty alias keeps the name itself, which is then expected to be keyed among the
        // glows.
        if (alias != null) return alias.isEmpty() ? name : alias;
        if (SHAPES.containsKey(name) || GLOWS.containsKey(name)) return name;
        // Unknown names fall back to the default shape rather than drawing nothing.
        return DEFAULT;
    }

    /** ARGB colour of the contents: a mix's stored colour, else the potion's,
     * else the fallback. */
    private static int tintOf(ItemStack bottle) {
        CustomData wrap = bottle.get(DataComponents.CUSTOM_DATA);
        if (wrap != null) {
            CompoundTag tag = wrap.copyTag();
            if (MixedPotionData.isMixedPotion(tag)) {
                // A mix's stored colour is forced opaque and its top byte dropped, as the potion
                // colour is.
                return 0xFF000000 | MixedPotionData.unwrap(tag).getInt("color") & 0xFFFFFF;
            }
        }
        PotionContents contents = bottle.get(DataComponents.POTION_CONTENTS);
        return contents != null ? 0xFF000000 | contents.getColor() & 0xFFFFFF : FALLBACK;
    }

    @Override
    public boolean useAmbientOcclusion() { return false; }

    @Override
    public boolean isGui3d() { return base.isGui3d(); }

    @Override
    public boolean usesBlockLight() { return base.usesBlockLight(); }

    @Override
    public boolean isCustomRenderer() { return false; }

    @Override
    public TextureAtlasSprite getParticleIcon() { return base.getParticleIcon(); }

    @Override
    public ItemTransforms getTransforms() {
        return base.getTransforms();
    }

    @Override
    public ItemOverrides getOverrides() { return base.getOverrides(); }
}
