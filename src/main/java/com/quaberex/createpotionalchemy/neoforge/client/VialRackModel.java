/*
 * Draws a vial rack as its wrapped base model plus one small bottle mesh for each filled slot.
 * getModelData takes the slot list from the rack block entity at the position, and getQuads reads
 * it back through VIALS. For each stack, place builds a transform that PlacedBottlesModel uses
 * when it emits that bottle's quads. Rack quads go only to the solid or unlayered query, and
 * bottle quads only to the other layers in the unculled pass. The remaining properties forward to
 * the base model, except isCustomRenderer, which is fixed to false.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.VialRackBlock;
import com.quaberex.createpotionalchemy.neoforge.VialRackBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.joml.Matrix4f;

/** Base rack mesh + one baked bottle per filled slot via {@link PlacedBottlesModel}. */
public class VialRackModel implements IDynamicBakedModel {

    /**
     * Key under which the rack's model data carries its slot stacks; getQuads treats a missing
     * value like an empty list and draws no bottles.
     */
    public static final ModelProperty<List<ItemStack>> VIALS = new ModelProperty<>();

    /**
     * Bottle size relative to a full block. Because place centres the mesh before scaling, a
     * bottle point at (0.5, y, 0.5) lands at (slot x, 1/32 + 0.625·y, slot z).
     */
    private static final float SCALE = 0.625F;
    /**
     * All three layers are declared so getQuads is called once per layer: solid for the rack mesh,
     * cutout and translucent for bottle quads.
     */
    private static final ChunkRenderTypeSet LAYERS =
        ChunkRenderTypeSet.of(RenderType.solid(), RenderType.cutout(), RenderType.translucent());
    private final BakedModel base;

    public VialRackModel(BakedModel base) {
        this.base = base;
    }

    @Override
    public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData data) {
        // Falls back to the incoming data when no rack block entity is present, which leaves VIALS
        // unset.
        return level.getBlockEntity(pos) instanceof VialRackBlockEntity rack ? rack.getModelData() : data;
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return LAYERS;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random,
                                    ModelData data, RenderType layer) {
        List<BakedQuad> out = new ArrayList<>();
        // A null layer is treated like solid here, so an unlayered query still gets the rack mesh.
        if (layer == null || layer == RenderType.solid()) {
            out.addAll(base.getQuads(state, side, random));
        }
        // Bottles are added only when side is null, so they are never culled against neighbours
        // and are not repeated for each of the six faces.
        if (side != null) return out;
        List<ItemStack> vials = data.get(VIALS);
        // Only the solid layer is skipped; a null layer still gets bottles, and it is passed on to
        // vesselQuads as null.
        if (vials == null || vials.isEmpty() || layer == RenderType.solid()) return out;
        // Falls back to NORTH, which gives place a rotation of zero, when the state is null or has
        // no FACING.
        Direction facing = state != null && state.hasProperty(VialRackBlock.FACING)
            ? state.getValue(VialRackBlock.FACING) : Direction.NORTH;
        // Entries beyond VialRackBlock.SLOTS are ignored, even if the block entity supplies more.
        for (int slot = 0; slot < vials.size() && slot < VialRackBlock.SLOTS; slot++) {
            ItemStack vial = vials.get(slot);
            if (!vial.isEmpty()) {
                PlacedBottlesModel.vesselQuads(out, vial, place(facing, slot), layer, random);
            }
        }
        return out;
    }

    /**
     * The slot index is split into a column (slot % SLOT_X.length) and a row (slot /
     * SLOT_X.length), in sixteenths of a block. With three columns, slot 4 is column 1, row 1. The
     * rack is then turned about the block centre by 180° − yRot: NORTH (180) turns 0°, and SOUTH
     * (0) turns 180°.
     */
    private static Matrix4f place(Direction facing, int slot) {
        float cx = VialRackBlock.SLOT_X[slot % VialRackBlock.SLOT_X.length] / 16.0F;
        float cz = VialRackBlock.SLOT_Z[slot / VialRackBlock.SLOT_X.length] / 16.0F;
        Matrix4f m = new Matrix4f();
        m.translate(0.5F, 0.0F, 0.5F);
        m.rotateY((float) Math.toRadians(180.0F - facing.toYRot()));
        m.translate(-0.5F, 0.0F, -0.5F);
        // Lifts the bottle 1/32 block above the rack's floor at the slot centre.
        m.translate(cx, 1.0F / 32.0F, cz);
        m.scale(SCALE);
        // Shifts the bottle mesh so its horizontal centre, not its corner, sits on the slot point.
        m.translate(-0.5F, 0.0F, -0.5F);
        return m;
    }

    @Override public boolean useAmbientOcclusion() { return base.useAmbientOcclusion(); }
    @Override public boolean isGui3d() { return base.isGui3d(); }
    @Override public boolean usesBlockLight() { return base.usesBlockLight(); }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return base.getParticleIcon(); }
    @Override public ItemTransforms getTransforms() { return base.getTransforms(); }
    @Override public ItemOverrides getOverrides() { return base.getOverrides(); }
}
