/*
 * Each frame, only the lower half draws. It spins a downward half shaft with Create's kinetic
 * transform into the solid buffer, then draws the tank's first fluid as a translucent
 * open-bottomed box: a top face and four walls. The box height comes from the block entity's eased
 * fill fraction, and every face stretches the fluid's whole still sprite across itself once.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.CentrifugeBlock;
import com.quaberex.createpotionalchemy.neoforge.CentrifugeBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Draws the centrifuge's lower half: the half shaft turning with the drive below it, and the
 * tank's fluid as a column standing in the drum, which reaches into the upper half when full.
 * The upper half draws nothing of its own.
 */
public class CentrifugeRenderer extends KineticBlockEntityRenderer<CentrifugeBlockEntity> {
    /** The drum's inside, in blocks: inset 3/16 from each side, floor at 2/16, two blocks tall. */
    private static final float MIN = 0.1875f;
    /**
     * MAX mirrors MIN: 1 - 3/16 = 13/16, so the column is 10/16 wide.
     */
    private static final float MAX = 0.8125f;
    private static final float FLOOR = 0.125f;
    /**
     * At full fill the column runs from FLOOR to here, 1.75 blocks, reaching 14/16 into the upper
     * half.
     */
    private static final float TOP = 1.875f;
    /**
     * Every vertex gets this alpha, whatever alpha byte the fluid's tint carries.
     */
    private static final float ALPHA = 0.9f;

    public CentrifugeRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(CentrifugeBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer,
                              int light, int overlay) {
        BlockState state = be.getBlockState();
        // hasProperty guards against a state without HALF, on which getValue would throw. The
        // upper half returns here.
        if (!state.hasProperty(CentrifugeBlock.HALF) || state.getValue(CentrifugeBlock.HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        SuperByteBuffer shaft = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, Direction.DOWN);
        standardKineticRotationTransform(shaft, be, light).renderInto(ms, buffer.getBuffer(RenderType.solid()));
        renderFluid(be, ms, buffer, light);
    }

    /** The fluid column, its height eased toward the tank's fill so it settles rather than jumps. */
    private static void renderFluid(CentrifugeBlockEntity be, PoseStack ms, MultiBufferSource buffer, int light) {
        IFluidHandler tank = be.getTank();
        // A missing tank, or one with no slots, draws nothing.
        if (tank == null || tank.getTanks() == 0) return;
        FluidStack fluid = tank.getFluidInTank(0);
        // The target is the fraction of capacity, e.g. a half-full tank gives 0.5. An empty tank
        // gives 0.
        float target = fluid.isEmpty() ? 0f : fluid.getAmount() / (float) CentrifugeBlockEntity.CAPACITY;
        // The eased value is fetched before the empty check, so it is still fed a target of 0 as
        // the tank drains. The cap at 1 keeps an overfull tank from drawing above TOP.
        float fill = Math.min(1f, be.smoothedFillFraction(target));
        // Below 0.001 the column would be under 0.00175 blocks tall, so nothing is drawn.
        if (fluid.isEmpty() || fill <= 0.001f) return;

        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.getFluid());
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ext.getStillTexture(fluid));
        int tint = ext.getTintColor(fluid);
        // The tint is read as ARGB with its alpha ignored. For example, 0xFF3F76E4 gives r≈0.25,
        // g≈0.46, b≈0.89.
        float r = ((tint >> 16) & 0xFF) / 255f;
        float g = ((tint >> 8) & 0xFF) / 255f;
        float b = (tint & 0xFF) / 255f;
        // The height runs linearly between FLOOR and TOP. At fill 0.5 it is 0.125 + 1.75 × 0.5 =
        // 1.0, the top of the lower block.
        float top = FLOOR + (TOP - FLOOR) * fill;

        // The buffer uses the block atlas the sprite came from, and translucency lets ALPHA blend
        // the fluid.
        VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose pose = ms.last();
        // The surface, then the four walls from the floor up to it.
        quad(vc, pose, sprite, r, g, b, light, 0, 1, 0,
                MIN, top, MIN, MIN, top, MAX, MAX, top, MAX, MAX, top, MIN);
        // Each wall lies in its own plane with an outward normal; north, for example, sits at z =
        // MIN with normal -Z.
        quad(vc, pose, sprite, r, g, b, light, 0, 0, -1,
                MIN, FLOOR, MIN, MIN, top, MIN, MAX, top, MIN, MAX, FLOOR, MIN);
        quad(vc, pose, sprite, r, g, b, light, 0, 0, 1,
                MAX, FLOOR, MAX, MAX, top, MAX, MIN, top, MAX, MIN, FLOOR, MAX);
        quad(vc, pose, sprite, r, g, b, light, -1, 0, 0,
                MIN, FLOOR, MAX, MIN, top, MAX, MIN, top, MIN, MIN, FLOOR, MIN);
        quad(vc, pose, sprite, r, g, b, light, 1, 0, 0,
                MAX, FLOOR, MIN, MAX, top, MIN, MAX, top, MAX, MAX, FLOOR, MAX);
    }

    /**
     * The corners a–d get UVs (0,0), (0,1), (1,1), (1,0). On the walls, a and d lie on the floor
     * and b and c on the surface, so the sprite stretches vertically with the fluid's height.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite,
                             float r, float g, float b, int light, float nx, float ny, float nz,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz) {
        vert(vc, ps, sprite, ax, ay, az, r, g, b, light, 0f, 0f, nx, ny, nz);
        vert(vc, ps, sprite, bx, by, bz, r, g, b, light, 0f, 1f, nx, ny, nz);
        vert(vc, ps, sprite, cx, cy, cz, r, g, b, light, 1f, 1f, nx, ny, nz);
        vert(vc, ps, sprite, dx, dy, dz, r, g, b, light, 1f, 0f, nx, ny, nz);
    }

    private static void vert(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite,
                             float x, float y, float z, float r, float g, float b, int light,
                             float u, float v, float nx, float ny, float nz) {
        // getU and getV map the 0–1 sprite coordinates into the atlas, and the normal is
        // transformed by the pose.
        vc.addVertex(ps, x, y, z)
                .setColor(r, g, b, ALPHA)
                .setUv(sprite.getU(u), sprite.getV(v))
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(ps, nx, ny, nz);
    }
}
