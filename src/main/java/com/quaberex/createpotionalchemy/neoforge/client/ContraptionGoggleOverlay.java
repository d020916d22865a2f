package com.quaberex.createpotionalchemy.neoforge.client;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.ContraptionHandlerClient;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Shows the goggle tooltip for blocks on moving contraptions: when the player wears goggles and is
 * not looking at a world block, this picks the aimed contraption block itself and renders the
 * tooltip of its block entity next to the crosshair.
 */
public final class ContraptionGoggleOverlay {

	/** Reach for the aimed-block pick around the player. */
	private static final double SEARCH_RADIUS = 48.0;

	private ContraptionGoggleOverlay() {}

	public static void onRenderGui(RenderGuiEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		LocalPlayer player = mc.player;
		if (player == null || mc.level == null || !GogglesItem.isWearingGoggles(player)) {
			return;
		}

		// A world block directly in view is left to the regular goggle overlay.
		if (mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
			return;
		}

		Hit hit = pickAimedContraptionBlock(mc, player);
		if (hit == null) {
			return;
		}

		BlockEntity blockEntity = hit.contraption.getBlockEntityClientSide(hit.localPos);
		// Guarded so the Sable helper class is only touched when Sable is present.
		if (ModList.get().isLoaded("sable")) {
			// A block entity from the Sable sub-level replaces the contraption's own copy when one
			// is found.
			BlockEntity subLevelBlockEntity = SableSubLevelAccess.subLevelTank(hit.entity, hit.localPos, blockEntity);
			if (subLevelBlockEntity != null) {
				blockEntity = subLevelBlockEntity;
			}
		}
		if (!(blockEntity instanceof IHaveGoggleInformation goggleInfo)) {
			return;
		}

		List<Component> tooltip = new ArrayList<>();
		boolean added = goggleInfo.addToGoggleTooltip(tooltip, player.isShiftKeyDown());
		// Both the return flag and a non-empty list are needed; a provider can add lines yet
		// report false.
		if (!added || tooltip.isEmpty()) {
			return;
		}

		GuiGraphics graphics = event.getGuiGraphics();
		// The tooltip is drawn just right of and above the screen centre, next to the crosshair.
		int x = mc.getWindow().getGuiScaledWidth() / 2 + 10;
		int y = mc.getWindow().getGuiScaledHeight() / 2 - 10;
		graphics.renderComponentTooltip(mc.font, tooltip, x, y);
	}

	/**
	 * Picks the contraption block under the crosshair across every contraption entity in range,
	 * returning the nearest hit.
	 */
	private static Hit pickAimedContraptionBlock(Minecraft mc, LocalPlayer player) {
		Couple<Vec3> rayInputs = ContraptionHandlerClient.getRayInputs(player);
		Vec3 origin = rayInputs.getFirst();
		Vec3 target = rayInputs.getSecond();
		// Only contraption entities whose boxes meet this inflated box are ray-traced.
		AABB range = player.getBoundingBox().inflate(SEARCH_RADIUS);

		Hit best = null;
		double bestDistSqr = Double.MAX_VALUE;
		for (AbstractContraptionEntity entity : mc.level.getEntitiesOfClass(AbstractContraptionEntity.class, range)) {
			BlockHitResult result = ContraptionHandlerClient.rayTraceContraption(origin, target, entity);
			if (result == null || result.getType() == HitResult.Type.MISS) {
				continue;
			}
			// The nearest hit wins, so a contraption behind another one can't take the tooltip.
			double distSqr = result.getLocation().distanceToSqr(origin);
			if (distSqr < bestDistSqr) {
				bestDistSqr = distSqr;
				best = new Hit(entity, entity.getContraption(), result.getBlockPos());
			}
		}
		return best;
	}

	private record Hit(AbstractContraptionEntity entity, Contraption contraption, BlockPos localPos) {}
}
