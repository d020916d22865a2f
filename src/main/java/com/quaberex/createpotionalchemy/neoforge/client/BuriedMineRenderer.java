/*
 * Draws a landmine's buried look, but only while its block state has the buried flag set to true:
 * first a thin tile textured from the disguise block's top face and tinted with its block colour,
 * then the plant block's model raised onto that tile. The tile is built by hand: skim lays out the
 * slab's five faces in block-local units, face emits each one twice with reversed winding and a
 * flipped normal, and put writes a single vertex. Each step is skipped when its block state is
 * air, so a buried mine with neither draws nothing.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.LandmineBlock;
import com.quaberex.createpotionalchemy.neoforge.LandmineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

public class BuriedMineRenderer implements BlockEntityRenderer<LandmineBlockEntity> {
    // The ground tile is inset from each block edge and only a few pixels deep.
    private static final float INSET = 3.0F;
    private static final float DEEP = 2.0F;
    /**
     * Converts sixteenths of a block to block units: INSET 3 gives 0.1875 and DEEP 2 gives 0.125.
     */
    private static final float PX = 1.0F / 16.0F;

    public BuriedMineRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(LandmineBlockEntity mine, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = mine.getBlockState();
        // Checking hasProperty first keeps getValue from throwing on a state that lacks the flag;
        // an unburied mine draws nothing here.
        if (!state.hasProperty(LandmineBlock.BURIED) || !state.getValue(LandmineBlock.BURIED)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        BlockPos pos = mine.getBlockPosition();

        BlockState ground = mine.disguise();
        if (!ground.isAir()) {
            // The disguise block's top texture is reused for the ground tile.
            TextureAtlasSprite skin = topOf(mc, ground, pos);
            // Tint index 0 asks the block colour handlers for the disguise's colour at this
            // position, so biome-tinted blocks match their surroundings.
            int tint = mc.getBlockColors().getColor(ground, mine.getLevel(), pos, 0);
            // Each channel is masked out and scaled to 0–1; for example 0x80FF00 gives r ≈ 0.50, g
            // = 1.0, b = 0, and any alpha byte is ignored.
            float r = ((tint >> 16) & 0xFF) / 255.0F;
            float g = ((tint >> 8) & 0xFF) / 255.0F;
            float b = (tint & 0xFF) / 255.0F;
            VertexConsumer sink = buffers.getBuffer(RenderType.cutoutMipped());
            // The block's own pose is used with no translation, so the slab rests on the block
            // floor.
            skim(poseStack.last().pose(), sink, skin, r, g, b, light, overlay);
        }

        BlockState plant = mine.plant();
        if (!plant.isAir()) {
            ModelBlockRenderer models = mc.getBlockRenderer().getModelRenderer();
            BakedModel plantModel = mc.getBlockRenderer().getBlockModel(plant);
            poseStack.pushPose();
            // A lift of 0.125 equals DEEP * PX, which puts the plant's base on the tile's top
            // face.
            poseStack.translate(0, 0.125F, 0);
            // Neighbour face culling is off, so every face is drawn; the position seed picks the
            // same model variant each frame.
            models.tesselateBlock(mine.getLevel(), plantModel, plant, pos, poseStack,
                    buffers.getBuffer(RenderType.cutout()), false, RandomSource.create(),
                    plant.getSeed(pos), overlay, ModelData.EMPTY, RenderType.cutout());
            poseStack.popPose();
        }
    }

    /** The sprite of the block's first up-facing quad, or its particle icon if it has none. */
    private static TextureAtlasSprite topOf(Minecraft mc, BlockState ground, BlockPos pos) {
        BakedModel model = mc.getBlockRenderer().getBlockModel(ground);
        // Seeding from the position keeps a block with several top variants on the same sprite
        // from frame to frame.
        List<BakedQuad> up = model.getQuads(ground, Direction.UP, RandomSource.create(ground.getSeed(pos)),
                ModelData.EMPTY, RenderType.cutoutMipped());
        return up.isEmpty() ? model.getParticleIcon(ModelData.EMPTY) : up.get(0).getSprite();
    }

    /**
     * Draws a thin inset slab on the block's floor, double-sided. The top takes the inset part of the
     * texture, the side walls its first rows.
     */
    private static void skim(Matrix4f mat, VertexConsumer vc, TextureAtlasSprite skin,
                             float r, float g, float b, int light, int overlay) {
        // With INSET 3 the footprint runs from 0.1875 to 0.8125 on x and z, 0.625 wide.
        float x0 = INSET * PX, z0 = INSET * PX, x1 = 1 - INSET * PX, z1 = 1 - INSET * PX;
        float y1 = DEEP * PX, y0 = 0.0F;
        // getU and getV take a 0–1 fraction of the sprite, so the top shows the same inset window
        // of the texture that the tile covers of the block, with no stretching.
        float u0 = skin.getU(INSET * PX), u1 = skin.getU(1 - INSET * PX);
        float v0 = skin.getV(INSET * PX), v1 = skin.getV(1 - INSET * PX);

        face(mat, vc, r, g, b, light, overlay, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, u0, v0, u1, v1);

        // The sides sample sprite rows 0 to 0.125, the same height as the 2-pixel walls.
        float fv0 = skin.getV(0), fv1 = skin.getV(DEEP * PX);
        // Walls facing -z, +z, -x and +x in turn, each listed bottom-left, top-left, top-right,
        // bottom-right as seen from outside.
        face(mat, vc, r, g, b, light, overlay, 0, 0, -1, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, u0, fv0, u1, fv1);
        face(mat, vc, r, g, b, light, overlay, 0, 0, 1, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, u0, fv0, u1, fv1);
        face(mat, vc, r, g, b, light, overlay, -1, 0, 0, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, u0, fv0, u1, fv1);
        face(mat, vc, r, g, b, light, overlay, 1, 0, 0, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, u0, fv0, u1, fv1);
    }

    /**
     * Corner a gets (u0, v1), b (u0, v0), c (u1, v0) and d (u1, v1), so a to d is the bottom edge;
     * the second pass reverses the order and negates the normal, so one copy faces the viewer from
     * either side while each corner keeps its UV.
     */
    private static void face(Matrix4f mat, VertexConsumer vc, float r, float g, float b, int light, int overlay,
                             float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float u0, float v0, float u1, float v1) {
        put(mat, vc, r, g, b, light, overlay, nx, ny, nz, ax, ay, az, u0, v1);
        put(mat, vc, r, g, b, light, overlay, nx, ny, nz, bx, by, bz, u0, v0);
        put(mat, vc, r, g, b, light, overlay, nx, ny, nz, cx, cy, cz, u1, v0);
        put(mat, vc, r, g, b, light, overlay, nx, ny, nz, dx, dy, dz, u1, v1);

        put(mat, vc, r, g, b, light, overlay, -nx, -ny, -nz, dx, dy, dz, u1, v1);
        put(mat, vc, r, g, b, light, overlay, -nx, -ny, -nz, cx, cy, cz, u1, v0);
        put(mat, vc, r, g, b, light, overlay, -nx, -ny, -nz, bx, by, bz, u0, v0);
        put(mat, vc, r, g, b, light, overlay, -nx, -ny, -nz, ax, ay, az, u0, v1);
    }

    private static void put(Matrix4f mat, VertexConsumer vc, float r, float g, float b, int light, int overlay,
                            float nx, float ny, float nz, float x, float y, float z, float u, float v) {
        // Alpha is fixed at 1; only the RGB carries the disguise tint.
        vc.addVertex(mat, x, y, z).setColor(r, g, b, 1.0F).setUv(u, v)
          .setOverlay(overlay).setLight(light).setNormal(nx, ny, nz);
    }
}
