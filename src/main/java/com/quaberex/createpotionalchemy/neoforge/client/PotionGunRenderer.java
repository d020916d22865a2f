/*
 * Draws a potion weapon item in three layers: a body model chosen by item type, the cog model spun
 * by the angle from GunAnimation, and fluid boxes built vertex by vertex. renderByItem wraps the
 * whole draw in one pushed pose, so the first-person recoil shift reaches every layer and then
 * goes away. It then passes the fluid work to renderShotgun or renderMagazine. renderMagazine
 * reads the stack's fluid once and sizes the tank by amount and the barrel by reload progress.
 * Both are built through box and quad with the fluid's still sprite and tint.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.PotionBacktankItem;
import com.quaberex.createpotionalchemy.neoforge.PotionGunItem;
import com.quaberex.createpotionalchemy.neoforge.PotionHoseItem;
import com.quaberex.createpotionalchemy.neoforge.PotionRocketItem;
import com.quaberex.createpotionalchemy.neoforge.PotionShotgunItem;
import com.quaberex.createpotionalchemy.neoforge.PotionSniperItem;
import com.quaberex.createpotionalchemy.neoforge.PotionSprayerItem;
import com.quaberex.createpotionalchemy.neoforge.PotionThrowerItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Draws every potion weapon from its body model plus dynamic layers: the cog spins with the gun
 * animation, the tank fills with the stored fluid, and the barrel fills with reload progress.
 */
public class PotionGunRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Default shell for any stack that matches none of the type flags in renderByItem.
     */
    public static final ModelResourceLocation BODY = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "create_potioneering", "item/potion_gun_body"));
    public static final ModelResourceLocation SNIPER_BODY = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "create_potioneering", "item/potion_sniper_body"));
    public static final ModelResourceLocation THROWER_BODY = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "create_potioneering", "item/potion_thrower_body"));
    public static final ModelResourceLocation SHOTGUN_BODY = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "create_potioneering", "item/potion_shotgun_body"));
    public static final ModelResourceLocation ROCKET_BODY = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "create_potioneering", "item/potion_rocket_body"));
    public static final ModelResourceLocation SPRAYER_BODY = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "create_potioneering", "item/potion_sprayer_body"));
    public static final ModelResourceLocation HOSE_BODY = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "create_potioneering", "item/potion_hose_body"));
    /**
     * Loaded from the create namespace and drawn over every body as its own model, so it can
     * rotate on its own.
     */
    public static final ModelResourceLocation COG = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(
                    "create", "item/potato_cannon/cog"));

    /** How far the cog pivot sits above the model's vertical centre. */
    private static final float COG_PIVOT_Y = 0.03125F;

    /**
     * Corners in model units, where the model spans roughly 0 to 1 on each axis. The fill maths
     * assumes x0 < x1, y0 < y1 and z0 < z1.
     */
    private record Box(float x0, float y0, float z0, float x1, float y1, float z1) {}

    // Fluid boxes in model space: each tank fills upward from y0, each barrel fills from z1 (breech) toward z0 (muzzle).
    private static final Box GUN_TANK = new Box(0.384375F, 0.228125F, 0.165625F, 0.615625F, 0.646875F, 0.396875F);
    /**
     * Same footprint as GUN_TANK, raised about 0.18 higher.
     */
    private static final Box THROWER_TANK = new Box(0.384375F, 0.412500F, 0.165625F, 0.615625F, 0.831250F, 0.396875F);
    /**
     * A negative z0 lets the barrel run forward past the model's front face.
     */
    private static final Box GUN_BARREL = new Box(0.415625F, 0.446875F, -0.334375F, 0.584375F, 0.615625F, 0.146875F);
    private static final Box SNIPER_BARREL = new Box(0.446875F, 0.478125F, -0.396875F, 0.553125F, 0.584375F, 0.146875F);
    private static final Box ROCKET_TANK = new Box(0.384375F, 0.3171875F, 0.040625F, 0.615625F, 0.650000F, 0.396875F);
    private static final Box ROCKET_BARREL = new Box(0.384375F, 0.368750F, -0.334375F, 0.615625F, 0.600000F, 0.021875F);
    private static final Box SPRAYER_TANK = new Box(0.415625F, 0.228125F, 0.103125F, 0.584375F, 0.646875F, 0.396875F);
    private static final Box SPRAYER_BARREL = new Box(0.459375F, 0.478125F, -0.334375F, 0.540625F, 0.584375F, 0.084375F);
    private static final Box HOSE_TANK = new Box(0.384375F, 0.165625F, 0.040625F, 0.615625F, 0.646875F, 0.396875F);
    private static final Box HOSE_BARREL = new Box(0.384375F, 0.415625F, -0.334375F, 0.615625F, 0.646875F, 0.021875F);

    /**
     * Spans from the left barrel's outer edge to the right barrel's outer edge, so one tank covers
     * both.
     */
    private static final Box SHOTGUN_TANK = new Box(0.321875F, 0.353125F, 0.165625F, 0.678125F, 0.646875F, 0.396875F);
    /** The two side-by-side shotgun barrels, each filled only while loaded. */
    private static final Box SHOTGUN_LEFT_BARREL = new Box(0.321875F, 0.446875F, -0.334375F, 0.490625F, 0.615625F, 0.146875F);
    /**
     * Leaves a gap from 0.490625 to 0.509375 between the two barrel fills.
     */
    private static final Box SHOTGUN_RIGHT_BARREL = new Box(0.509375F, 0.446875F, -0.334375F, 0.678125F, 0.615625F, 0.146875F);

    /**
     * Reads the client singleton at construction, so it needs the Minecraft instance and its
     * entity models to exist already.
     */
    public PotionGunRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack gun, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        ItemRenderer items = mc.getItemRenderer();
        boolean firstPerson = context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        // Throwers always count as running weapons, and other potion guns count only when
        // sustained() is true.
        boolean runs = gun.getItem() instanceof PotionThrowerItem
                || (gun.getItem() instanceof PotionGunItem pg && pg.sustained());
        // Compares by reference, so only the exact stack in the local player's main hand gets
        // continuous spin. The conditions match the tick handler's fire check of attack down with
        // no screen open.
        boolean sustained = runs && mc.player != null && mc.player.getMainHandItem() == gun
                && mc.options.keyAttack.isDown() && mc.screen == null;
        // Called on every render of a weapon, in any display context, with whether sustained fire
        // is happening. The returned angle is in degrees.
        float angle = GunAnimation.advance(sustained);
        // Balanced by the pop at the end, so the recoil translation never leaks to later items.
        pose.pushPose();
        if (firstPerson) {
            // Recoil pushes the whole gun along z in first person.
            pose.translate(0.0F, 0.0F, GunAnimation.recoilOffset());
        }

        VertexConsumer body = buffers.getBuffer(RenderType.entityCutoutNoCull(
                TextureAtlas.LOCATION_BLOCKS));
        boolean thrower = gun.getItem() instanceof PotionThrowerItem;
        boolean sniper = gun.getItem() instanceof PotionSniperItem;
        boolean shotgun = gun.getItem() instanceof PotionShotgunItem;
        boolean rocket = gun.getItem() instanceof PotionRocketItem;
        boolean sprayer = gun.getItem() instanceof PotionSprayerItem;
        boolean hose = gun.getItem() instanceof PotionHoseItem;
        // The first matching flag wins, with throwers checked first. A stack matching none of them
        // gets BODY.
        ModelResourceLocation shell =
                thrower ? THROWER_BODY : rocket ? ROCKET_BODY : shotgun ? SHOTGUN_BODY : sniper ? SNIPER_BODY
                        : sprayer ? SPRAYER_BODY : hose ? HOSE_BODY : BODY;
        items.renderModelLists(mc.getModelManager().getModel(shell),
                gun, light, overlay, pose, body);

        pose.pushPose();
        // Moves the pivot to (0.5, 0.53125, 0.5), rotates about +Z and moves back, so the cog
        // turns around its own centre rather than the model origin. The inner push and pop keep
        // this rotation off the fluid layers.
        pose.translate(0.5F, 0.5F + COG_PIVOT_Y, 0.5F);
        pose.mulPose(Axis.ZP.rotationDegrees(angle));
        pose.translate(-0.5F, -(0.5F + COG_PIVOT_Y), -0.5F);
        VertexConsumer cog = buffers.getBuffer(RenderType.entityCutoutNoCull(
                TextureAtlas.LOCATION_BLOCKS));
        items.renderModelLists(mc.getModelManager().getModel(COG),
                gun, light, overlay, pose, cog);
        pose.popPose();

        if (shotgun) {
            renderShotgun(gun, pose, buffers, light);
        } else if (rocket) {
            renderMagazine(gun, ROCKET_TANK, ROCKET_BARREL, pose, buffers, light);
        } else if (sprayer) {
            renderMagazine(gun, SPRAYER_TANK, SPRAYER_BARREL, pose, buffers, light);
        } else if (hose) {
            renderMagazine(gun, HOSE_TANK, HOSE_BARREL, pose, buffers, light);
        } else {
            // Mixes and matches for the remaining types: throwers use the higher tank with the
            // standard barrel, and snipers use the standard tank with the narrower, longer barrel.
            renderMagazine(gun, thrower ? THROWER_TANK : GUN_TANK, sniper ? SNIPER_BARREL : GUN_BARREL,
                    pose, buffers, light);
        }
        pose.popPose();
    }

    /** The shared tank, plus a barrel fill for each loaded barrel. */
    private void renderShotgun(ItemStack gun, PoseStack pose, MultiBufferSource buffers, int light) {
        // A null barrel draws the shared tank alone, and the barrel calls below pass a null tank,
        // so the tank is never drawn twice.
        renderMagazine(gun, SHOTGUN_TANK, null, pose, buffers, light);
        if (PotionShotgunItem.barrelLoaded(gun, 1)) {
            renderMagazine(gun, null, SHOTGUN_LEFT_BARREL, pose, buffers, light);
        }
        if (PotionShotgunItem.barrelLoaded(gun, 2)) {
            renderMagazine(gun, null, SHOTGUN_RIGHT_BARREL, pose, buffers, light);
        }
    }

    /**
     * Draws the stored fluid: the tank filled by amount (full at 1000 mB) and the barrel filled by
     * reload progress. Either box may be null to skip it.
     */
    private void renderMagazine(ItemStack gun, Box tank, Box barrel, PoseStack pose,
                                MultiBufferSource buffers, int light) {
        // An empty fluid stack draws nothing, neither tank nor barrels, whatever the reload state
        // is.
        FluidStack held = PotionBacktankItem.fluidOf(gun);
        if (held.isEmpty()) return;
        IClientFluidTypeExtensions props =
                IClientFluidTypeExtensions.of(
                        held.getFluid());
        TextureAtlasSprite sprite =
                Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                        .apply(props.getStillTexture(held));
        // The tint is read as ARGB, with alpha ignored because quad always writes 1. For example,
        // 0xFFFF8000 gives r = 1, g ≈ 0.502 and b = 0.
        int tint = props.getTintColor(held);
        float r = ((tint >> 16) & 0xFF) / 255.0F;
        float g = ((tint >> 8) & 0xFF) / 255.0F;
        float b = (tint & 0xFF) / 255.0F;
        // Uses the same block atlas the sprite came from, drawn translucent so fluid can show
        // through.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        PoseStack.Pose ps = pose.last();
        // The fill is clamped at 1. For example, 250 mB gives 0.25, so GUN_TANK's surface is
        // 0.228125 + 0.41875 × 0.25 = 0.3328125, while 1500 mB gives a full tank.
        float fill = Math.min(1.0F, held.getAmount() / 1000.0F);
        // Fills at or below 1%, which is 10 mB, are skipped rather than drawn as a sliver.
        if (tank != null && fill > 0.01F) {
            float f = tank.y0();
            float surface = f + (tank.y1() - f) * fill;
            box(vc, ps, sprite, r, g, b, light, tank.x0(), f, tank.z0(), tank.x1(), surface, tank.z1());
        }
        if (barrel != null) {
            // The barrel fill does not depend on the amount held. Any non-empty fluid fills the
            // barrel in proportion to reload progress alone.
            float loaded = reloadProgress(gun);
            if (loaded > 0.01F) {
                // z0 is the muzzle, z1 the breech: the fill grows forward from the breech.
                float muzzle = barrel.z1() + (barrel.z0() - barrel.z1()) * loaded;
                box(vc, ps, sprite, r, g, b, light, barrel.x0(), barrel.y0(), muzzle, barrel.x1(), barrel.y1(), barrel.z1());
            }
        }
    }

    /** Reload progress of a potion gun for the local player; 1 when there is no player or no gun. */
    private static float reloadProgress(ItemStack gun) {
        Minecraft mc = Minecraft.getInstance();
        // Any stack that is not a PotionGunItem, or a frame with no local player, counts as fully
        // loaded, so the barrel draws full.
        if (mc.player != null && gun.getItem() instanceof PotionGunItem pg) {
            // The partial tick lets progress move smoothly between game ticks instead of stepping
            // once per tick.
            float partial = mc.getTimer().getGameTimeDeltaPartialTick(false);
            return pg.reloadProgress(mc.player.level(), gun, partial);
        }
        return 1.0F;
    }

    /** Textured box with all six faces, for the dynamic fluid geometry. */
    private static void box(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite,
                            float r, float g, float b, int light,
                            float x0, float y0, float z0, float x1, float y1, float z1) {
        // Faces are emitted in the order +x, −x, −z, +z, +y, −y, each carrying its own outward
        // normal, so lighting matches the face direction.
        quad(vc, ps, sprite, r, g, b, light, 1, 0, 0, x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        quad(vc, ps, sprite, r, g, b, light, -1, 0, 0, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        quad(vc, ps, sprite, r, g, b, light, 0, 0, -1, x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        quad(vc, ps, sprite, r, g, b, light, 0, 0, 1, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        quad(vc, ps, sprite, r, g, b, light, 0, 1, 0, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0);
        quad(vc, ps, sprite, r, g, b, light, 0, -1, 0, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1);
    }

    /**
     * xyz holds four corners as x, y, z triples, 12 floats in all. Each corner takes the matching
     * entry of uvs, so the whole sprite is stretched over the face at any box size rather than
     * tiled.
     */
    private static void quad(VertexConsumer vc, PoseStack.Pose ps, TextureAtlasSprite sprite,
                             float r, float g, float b, int light, float nx, float ny, float nz,
                             float... xyz) {
        float[][] uvs = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            // addVertex and setNormal both take the pose, so positions and normals follow the
            // current pose stack, including the recoil shift. Colour alpha is fixed at 1, and the
            // light value is passed through unchanged.
            vc.addVertex(ps, xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2])
                    .setColor(r, g, b, 1.0F)
                    .setUv(sprite.getU(uvs[i][0]), sprite.getV(uvs[i][1]))
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(ps, nx, ny, nz);
        }
    }
}
