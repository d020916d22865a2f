/*
 * Draws player-copy mobs as a player model, choosing the wide or slim arm model each frame from
 * the owner's skin. The skin comes from the client connection's player info for the owner's UUID.
 * With no owner, no connection or no info entry, Optional.map yields empty and the default skin
 * for the entity's own UUID is used. Added layers draw armor and held items.
 */
package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.PlayerCopyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * Renders a {@link PlayerCopyEntity} mob as a skinned player model (wide or slim to match the owner's skin).
 */
public class DecoyRenderer<T extends Mob & PlayerCopyEntity> extends LivingEntityRenderer<T, PlayerModel<T>> {

	private final PlayerModel<T> wide;
	private final PlayerModel<T> slim;

	public DecoyRenderer(EntityRendererProvider.Context context) {
		super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5f);
		// The superclass keeps the wide model in its mutable model field, which render later
		// swaps.
		this.wide = this.model;
		this.slim = new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER_SLIM), true);
		this.addLayer(new HumanoidArmorLayer<>(this,
				new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
				new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
				context.getModelManager()));
		this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
	}

	private static PlayerSkin skin(Mob entity) {
		PlayerCopyEntity copy = (PlayerCopyEntity) entity;
		return copy.ownerId()
				.map(owner -> Minecraft.getInstance().getConnection() == null ? null
						: Minecraft.getInstance().getConnection().getPlayerInfo(owner))
				.map(info -> info.getSkin())
				.orElseGet(() -> DefaultPlayerSkin.get(entity.getUUID()));
	}

	@Override
	public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
		// Swapping before super.render makes the armor and held-item layers use the same arm
		// width. The skin is looked up again in getTextureLocation.
		this.model = skin(entity).model() == PlayerSkin.Model.SLIM ? this.slim : this.wide;
		super.render(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
	}

	@Override
	public ResourceLocation getTextureLocation(T entity) {
		return skin(entity).texture();
	}
}
