package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.MixingFlaskRenderer;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.createmod.catnip.data.Pair;
import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * 1000 mB mixed-potion fluid store, held in a {@code SimpleFluidContent} data component.
 * Right-clicking vessels onto it (or it onto them) in the inventory draws bottles, vials and
 * buckets out or pours them in; using it on a mixed-potion source block scoops the source up,
 * and a held use drinks REGULAR blends 250 mB at a time.
 */
public class MixingFlaskItem extends Item {
	public static final int CAPACITY = 1000;

	public MixingFlaskItem(Item.Properties props) {
		super(props);
	}

	// A filled flask doesn't stack.
	@Override
	public int getMaxStackSize(ItemStack stack) {
		return stack.has(ModDataComponents.POTION_FLUID.get()) ? 1 : super.getMaxStackSize(stack);
	}

	// ---------- store ----------

	public static FluidStack contents(ItemStack stack) {
		SimpleFluidContent content = stack.get(ModDataComponents.POTION_FLUID.get());
		return content == null ? FluidStack.EMPTY : content.copy();
	}

	public static void setContents(ItemStack stack, FluidStack fluid) {
		if (fluid.isEmpty())
			stack.remove(ModDataComponents.POTION_FLUID.get());
		else
			stack.set(ModDataComponents.POTION_FLUID.get(), SimpleFluidContent.copyOf(fluid));
	}

	public static float fillFraction(ItemStack stack) {
		FluidStack contents = contents(stack);
		// Clamped to 1 because a stack may hold more than 1000 mB, for example when it is a
		// backtank.
		return contents.isEmpty() ? 0 : Math.min(1f, contents.getAmount() / (float) CAPACITY);
	}

	// ---------- pouring ----------

	/** Capacity of the vessel: a Potion Backtank holds 4000 mB, a mine 250 mB, a flask 1000 mB. */
	public static int capacityOf(ItemStack vessel) {
		if (vessel.getItem() instanceof LandminePotionItem) return LandmineBlockEntity.CAPACITY;
		return vessel.getItem() instanceof PotionBacktankItem ? 4000 : CAPACITY;
	}

	/** Pours as much of the offered mixed-potion fluid as fits; returns the leftover. */
	public static FluidStack pourIn(ItemStack stack, FluidStack offered) {
		if (offered.isEmpty())
			return offered;
		// A stacked flask would share one data component across every item; callers split off a
		// single flask first through fillSplit.
		if (stack.getCount() > 1)
			return offered; // a stacked flask takes nothing
		FluidStack contents = contents(stack);
		// The tank is sized by vessel, so a backtank takes up to 4000 mB while a flask stops at
		// 1000 mB.
		FluidTank tank = new FluidTank(capacityOf(stack));
		if (!contents.isEmpty())
			tank.setFluid(contents.copy());
		BlendingFluidHandler handler = new BlendingFluidHandler(tank);
		int accepted = handler.fill(offered, IFluidHandler.FluidAction.EXECUTE);
		if (accepted <= 0)
			return offered;
		setContents(stack, tank.getFluid());
		// Example: offering 400 mB into a flask holding 800 mB accepts 200 and returns 200 mB.
		return offered.copyWithAmount(offered.getAmount() - accepted);
	}

	/** Runs the fill on a single flask; from a stack, one flask is split off, filled and
	 * handed to the player (dropped if the inventory is full). */
	private static boolean fillSplit(ItemStack stack, Player player, Predicate<ItemStack> fill) {
		if (stack.getCount() == 1)
			return fill.test(stack);
		// The copy is filled first and the stack shrinks only if the fill succeeded, so a failed
		// fill leaves the stack untouched.
		ItemStack drawn = stack.copyWithCount(1);
		if (!fill.test(drawn))
			return false;
		stack.shrink(1);
		if (!player.getInventory().add(drawn))
			player.drop(drawn, false);
		return true;
	}

	/** Right-clicking a carried vessel onto the flask: empty vessels are filled from it,
	 * filled ones are poured into it. */
	@Override
	public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack carried, Slot slot,
			ClickAction action, Player player, SlotAccess access) {
		if (action != ClickAction.SECONDARY || carried.isEmpty())
			return false;
		if (BottleVariants.isEmptyBottle(carried))
			return drawBottleOut(stack, carried, player);
		if (carried.is(ModItems.VIAL.get()))
			return drawVialOut(stack, carried, player);
		if (carried.is(ModItems.POTION_VIAL.get()))
			return fillSplit(stack, player, target -> drainVialInto(target, carried, player));
		if (carried.is(Items.BUCKET))
			return fillBucketFrom(stack, carried, player);
		if (carried.getItem() instanceof MixedPotionBucketItem)
			return fillSplit(stack, player, target -> drainBucketInto(target, carried, player));
		if (carried.getItem() instanceof MixingFlaskItem)
			// Pours the carried flask into this one.
			return fillSplit(stack, player, target -> pourFlaskInto(carried, target, player));
		// Anything not matched above is tried as a filled bottle; drainBottleInto returns false
		// for items that yield no potion fluid, leaving the click unhandled.
		return fillSplit(stack, player, target -> drainBottleInto(target, carried, player));
	}

	// Right-clicking the carried flask onto a vessel in a slot: the same actions, with the
	// flask as the carried stack.
	@Override
	public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
		if (action != ClickAction.SECONDARY)
			return false;
		ItemStack other = slot.getItem();
		if (other.isEmpty())
			return false;
		boolean ok;
		if (BottleVariants.isEmptyBottle(other))
			ok = drawBottleOut(stack, other, player);
		else if (other.is(ModItems.VIAL.get()))
			ok = drawVialOut(stack, other, player);
		else if (other.is(ModItems.POTION_VIAL.get()))
			ok = fillSplit(stack, player, target -> drainVialInto(target, other, player));
		else if (other.is(Items.BUCKET))
			ok = fillBucketFrom(stack, other, player);
		else if (other.getItem() instanceof MixedPotionBucketItem)
			ok = fillSplit(stack, player, target -> drainBucketInto(target, other, player));
		else if (other.getItem() instanceof MixingFlaskItem)
			ok = fillSplit(other, player, target -> pourFlaskInto(stack, target, player));
		else
			ok = fillSplit(stack, player, target -> drainBottleInto(target, other, player));
		if (!ok)
			return false;
		// Mutating the slot's stack in place does not always mark the container dirty; setting the
		// same instance again makes the slot send the update.
		if (slot.getItem() == other) // re-set so the slot registers the change
			slot.set(other);
		return true;
	}

	/** Pours as much of the source flask as fits into the target flask. */
	static boolean pourFlaskInto(ItemStack source, ItemStack target, Player player) {
		FluidStack offered = contents(source);
		if (offered.isEmpty())
			return false;
		FluidStack leftover = pourIn(target, offered.copy());
		// Measured from the leftover, since pourIn may take only part of the offer when the target
		// is near full.
		int drained = offered.getAmount() - leftover.getAmount();
		if (drained <= 0)
			return false;
		// The source keeps whatever did not fit; an amount of zero removes its component through
		// setContents.
		setContents(source, offered.copyWithAmount(offered.getAmount() - drained));
		player.playSound(SoundEvents.BOTTLE_EMPTY, 0.8f, 1f);
		return true;
	}

	/** Empties a full (1000 mB) flask into an empty bucket, giving a mixed-potion bucket that
	 * carries the blend's data. */
	private boolean fillBucketFrom(ItemStack stack, ItemStack bucket, Player player) {
		if (!bucket.is(Items.BUCKET))
			return false;
		FluidStack contents = contents(stack);
		// A bucket needs a full 1000 mB; a partly filled flask cannot be bucketed.
		if (contents.getAmount() < CAPACITY)
			return false;
		ItemStack filled = new ItemStack(CompatFluidsNeoForge.mixedPotionBucket());
		CompoundTag tag = NeoForgeFluidStackAdapter.customData(contents);
		// Non-mixed-potion data is not copied, so such a bucket carries no custom data.
		if (MixedPotionData.isMixedPotion(tag))
			filled.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		setContents(stack, FluidStack.EMPTY);
		bucket.shrink(1);
		if (!player.getInventory().add(filled))
			player.drop(filled, false);
		player.playSound(SoundEvents.BUCKET_FILL, 0.8f, 1f);
		return true;
	}

	/** Pours a mixed-potion bucket wholly into an empty flask, handing back the empty bucket. */
	static boolean drainBucketInto(ItemStack stack, ItemStack bucket, Player player) {
		CustomData customData = bucket.get(DataComponents.CUSTOM_DATA);
		// Only an empty flask accepts a bucket, as a full 1000 mB would not fit alongside anything
		// else.
		if (customData == null || !contents(stack).isEmpty())
			return false;
		FluidStack offered = NeoForgeFluidStackAdapter.mixedPotionStack(CAPACITY, customData.copyTag());
		// All 1000 mB must be accepted, otherwise the bucket is kept and nothing changes.
		if (!pourIn(stack, offered).isEmpty())
			return false;
		bucket.shrink(1);
		ItemStack empty = new ItemStack(Items.BUCKET);
		if (!player.getInventory().add(empty))
			player.drop(empty, false);
		player.playSound(SoundEvents.BUCKET_EMPTY, 0.8f, 1f);
		return true;
	}

	/** Fills an empty bucket with 1000 mB drawn from the vessel, carrying the blend's data. */
	static boolean drawBucketOut(ItemStack bucket, ItemStack stack, Player player) {
		if (!stack.is(Items.BUCKET))
			return false;
		FluidStack contents = contents(bucket);
		if (contents.getAmount() < CAPACITY)
			return false;
		ItemStack filled = new ItemStack(CompatFluidsNeoForge.mixedPotionBucket());
		filled.set(DataComponents.CUSTOM_DATA,
				CustomData.of(NeoForgeFluidStackAdapter.customData(contents).copy()));
		// Example: a backtank with 2600 mB keeps 1600 mB after drawing one bucket.
		setContents(bucket, contents.copyWithAmount(contents.getAmount() - CAPACITY));
		stack.shrink(1);
		if (!player.getInventory().add(filled))
			player.drop(filled, false);
		player.playSound(SoundEvents.BUCKET_FILL, 0.8f, 1f);
		return true;
	}

	/** Moves up to 250 mB from the vessel into a flask. */
	static boolean drawIntoFlask(ItemStack bucket, ItemStack stack, Player player) {
		FluidStack contents = contents(bucket);
		if (contents.getAmount() < 250)
			return false;
		FluidStack offered = contents.copyWithAmount(250);
		FluidStack leftover = pourIn(stack, offered);
		// Example: 250 mB offered to a flask with 900 mB accepts 100, so only 100 mB leave the
		// vessel.
		int drained = 250 - leftover.getAmount();
		if (drained <= 0)
			return false;
		setContents(bucket, contents.copyWithAmount(contents.getAmount() - drained));
		player.playSound(SoundEvents.BOTTLE_FILL, 0.8f, 1f);
		return true;
	}

	/** Fills an empty vial with 25 mB from the flask, keeping the vial's variant and glass. */
	static boolean drawVialOut(ItemStack flask, ItemStack vial, Player player) {
		if (!vial.is(ModItems.VIAL.get()))
			return false;
		FluidStack contents = contents(flask);
		if (contents.getAmount() < 25)
			return false;
		// The vial is built before anything is spent, so impure or unreadable contents cost
		// nothing.
		Optional<ItemStack> sip = vialFrom(contents);
		if (sip.isEmpty())
			return false;
		BottleVariants.carry(vial, sip.get());
		StainedGlass.carry(vial, sip.get());
		setContents(flask, contents.copyWithAmount(contents.getAmount() - 25));
		vial.shrink(1);
		if (!player.getInventory().add(sip.get()))
			player.drop(sip.get(), false);
		player.playSound(SoundEvents.BOTTLE_FILL, 0.7f, 1.5f);
		return true;
	}

	/** Pours a filled potion vial's 25 mB into the flask, handing back the empty vial. */
	static boolean drainVialInto(ItemStack flask, ItemStack vial, Player player) {
		if (!vial.is(ModItems.POTION_VIAL.get()))
			return false;
		Optional<FluidStack> offered = CreatePotionFluidAccess.potionItemToMixedFluid(vial, 25);
		if (offered.isEmpty())
			return false;
		FluidStack leftover = pourIn(flask, offered.get().copy());
		// Nothing accepted means the vial stays filled; partial acceptance still consumes the
		// whole vial.
		if (leftover.getAmount() == offered.get().getAmount())
			return false;
		// The returned empty vial keeps the filled vial's variant and glass.
		ItemStack empty = BottleVariants.mark(new ItemStack(ModItems.VIAL.get()), BottleVariants.of(vial));
		StainedGlass.carry(vial, empty);
		vial.shrink(1);
		if (!player.getInventory().add(empty))
			player.drop(empty, false);
		player.playSound(SoundEvents.BOTTLE_EMPTY, 0.7f, 1.5f);
		return true;
	}

	/** Volume of one bottle drawn from or drunk out of the flask, in mB. */
	private static final int ITEM_TAP_MB = 250;

	/** Fills an empty bottle with 250 mB from the flask, keeping the bottle's variant and glass. */
	static boolean drawBottleOut(ItemStack flask, ItemStack glass, Player player) {
		if (!BottleVariants.isEmptyBottle(glass))
			return false;
		FluidStack contents = contents(flask);
		if (contents.getAmount() < ITEM_TAP_MB)
			return false;
		Optional<ItemStack> sip = bottleFrom(contents);
		if (sip.isEmpty())
			return false;
		BottleVariants.carry(glass, sip.get());
		StainedGlass.carry(glass, sip.get());
		setContents(flask, contents.copyWithAmount(contents.getAmount() - ITEM_TAP_MB));
		glass.shrink(1);
		if (!player.getInventory().add(sip.get()))
			player.drop(sip.get(), false);
		player.playSound(SoundEvents.BOTTLE_FILL, 0.8f, 1.1f);
		return true;
	}

	/** Builds the 250 mB potion bottle for the given contents; impure blends give none. */
	static Optional<ItemStack> bottleFrom(FluidStack contents) {
		CompoundTag tag = NeoForgeFluidStackAdapter.customData(contents);
		Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(tag);
		if (composition.isEmpty() || MixedPotionData.readImpure(tag))
			return Optional.empty();
		Optional<ItemStack> bottle = MixedPotionBottling.bottle(
				MixedPotionData.readBottleType(tag), composition.get(), ITEM_TAP_MB,
				MixedPotionData.readGasType(tag));
		bottle.ifPresent(stack -> TriggerBottles.sealBottle(stack, tag, ITEM_TAP_MB));
		return bottle;
	}

	/** Pours a filled mod bottle, or a vanilla potion bottle as 250 mB, into the flask and
	 * hands back what is left of the bottle. */
	static boolean drainBottleInto(ItemStack flask, ItemStack bottle, Player player) {
		// The dry run (true) only probes; the real emptying at the second call happens after the
		// flask accepted the fluid.
		Optional<Pair<FluidStack, ItemStack>> modded = MixedPotionBottleEmptying.empty(bottle, true);
		boolean vanilla = modded.isEmpty();
		FluidStack offered;
		ItemStack leave;
		if (vanilla) {
			Optional<FluidStack> vanillaBrew = CreatePotionFluidAccess.potionItemToMixedFluid(bottle, 250);
			if (vanillaBrew.isEmpty())
				return false;
			offered = vanillaBrew.get();
			leave = new ItemStack(Items.GLASS_BOTTLE);
		} else {
			offered = modded.get().getFirst();
			leave = modded.get().getSecond();
		}
		FluidStack leftover = pourIn(flask, offered.copy());
		// As with vials, partial acceptance still consumes the whole bottle.
		if (leftover.getAmount() == offered.getAmount())
			return false;
		if (vanilla)
			bottle.shrink(1);
		else
			MixedPotionBottleEmptying.empty(bottle, false);
		// Copies are handed out so the same stack instance is never both added and dropped.
		if (!leave.isEmpty() && !player.getInventory().add(leave.copy()))
			player.drop(leave.copy(), false);
		player.playSound(SoundEvents.BOTTLE_EMPTY, 0.8f, 1.1f);
		return true;
	}

	/** Builds the 25 mB potion vial for the given contents; impure blends give none. */
	static Optional<ItemStack> vialFrom(FluidStack contents) {
		CompoundTag tag = NeoForgeFluidStackAdapter.customData(contents);
		Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(tag);
		if (composition.isEmpty() || MixedPotionData.readImpure(tag))
			return Optional.empty();
		Optional<ItemStack> vial = MixedPotionBottling.bottleAs(ModItems.POTION_VIAL.get(),
				MixedPotionData.readBottleType(tag), composition.get(), 25,
				MixedPotionData.readGasType(tag));
		vial.ifPresent(stack -> {
			// Source records are cleared on vials.
			MixedPotionBottleData.writeSources(stack, List.of());
			// Only a dormant trigger blend keeps its custom name.
			if (!TriggerBlockData.isDormant(tag))
				stack.remove(DataComponents.CUSTOM_NAME);
			TriggerBottles.sealBottle(stack, tag, 25);
		});
		return vial;
	}

	// ---------- drinking ----------

	/** Only a REGULAR blend with at least one dose in the flask can be drunk. */
	private static boolean canDrink(ItemStack stack) {
		FluidStack contents = contents(stack);
		// Below 250 mB there is not a full dose to drink.
		if (contents.getAmount() < ITEM_TAP_MB)
			return false;
		return MixedPotionData.readBottleType(NeoForgeFluidStackAdapter.customData(contents))
				== BottleType.REGULAR;
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Scoop a mixed-potion source block into an empty flask before falling through to the drink.
		BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
		if (hit.getType() == HitResult.Type.BLOCK) {
			BlockPos pos = hit.getBlockPos();
			if (CompatFluidsNeoForge.isMixedPotionFluid(level.getFluidState(pos).getType())
					&& level.getFluidState(pos).isSource()
					&& player.mayUseItemAt(pos, hit.getDirection(), stack)) {
				PotionSourceBlockEntity carrier = PotionLiquidBlock.findCarrier(level, pos);
				CompoundTag payload = carrier == null ? null : carrier.getPayload();
				if (payload != null && !payload.isEmpty() && contents(stack).isEmpty()) {
					// A source block is a full 1000 mB.
					FluidStack lifted = NeoForgeFluidStackAdapter.mixedPotionStack(CAPACITY,
							payload.copy());
					// From a stack, fill one split-off flask and hand it to the player.
					ItemStack single = stack.getCount() == 1 ? stack : stack.copyWithCount(1);
					FluidStack spill = pourIn(single, lifted.copy());
					if (spill.isEmpty()) {
						// Block removal and the sound run on the server only; the client still
						// returns success so the arm swings without desyncing the world.
						if (!level.isClientSide) {
							BlockState state = level.getBlockState(pos);
							if (state.getBlock() instanceof BucketPickup pickup)
								pickup.pickupBlock(player, level, pos, state);
							else
								level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
							level.playSound(null, pos, SoundEvents.BOTTLE_FILL,
								SoundSource.PLAYERS, 1f, 1f);
						}
						// The split-off flask is only handed out after the block is removed, so
						// the stack loses exactly one empty flask per scooped source.
						if (single != stack) {
							stack.shrink(1);
							if (!player.getInventory().add(single))
								player.drop(single, false);
						}
						return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
					}
				}
			}
		}
		if (canDrink(stack)) {
			player.startUsingItem(hand);
			return InteractionResultHolder.consume(stack);
		}
		return InteractionResultHolder.pass(stack);
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return canDrink(stack) ? UseAnim.DRINK : UseAnim.NONE;
	}

	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		// 32 ticks, the length of a potion drink.
		return 32;
	}

	@Override
	public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
		// Re-checked here because the contents can change while the drink animation runs.
		if (!canDrink(stack))
			return stack;
		if (!level.isClientSide) {
			FluidStack contents = contents(stack);
			int sip = ITEM_TAP_MB; // mB
			CompoundTag tag = NeoForgeFluidStackAdapter.customData(contents);
			if (TriggerBlockData.isDormant(tag)) {
				// A dormant trigger blend applies its plain part now and arms the trigger on the drinker.
				TriggerBlending.decompose(tag, sip)
						.map(TriggerBlending.Part::plain)
						.ifPresent(plain -> {
							if (plain != null)
								MixedPotionSprayEffects.applyScaled(entity,
										plain.effectsForBottle(plain.totalVolumeMb()), 1.0, entity, entity);
						});
				TriggerRuntime.arm(entity, tag, sip);
			} else {
				MixedPotionData.readComposition(tag)
						.ifPresent(composition -> MixedPotionSprayEffects.applyScaled(entity,
								composition.effectsForBottle(sip), 1.0, entity, entity));
			}
			// Contents shrink only on the server; the component then syncs to the client.
			setContents(stack, contents.copyWithAmount(contents.getAmount() - sip));
		}
		entity.playSound(SoundEvents.GENERIC_DRINK, 0.8f, 1f);
		// Returning the same stack keeps the flask in hand instead of swapping in an empty bottle.
		return stack; // the flask stays in hand
	}

	// ---------- goggle readout ----------

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context,
			List<Component> tooltip, TooltipFlag flag) {
		FluidStack contents = contents(stack);
		if (contents.isEmpty()) {
			tooltip.add(Component.translatable("item.create_potioneering.mixing_flask.empty")
					.withStyle(ChatFormatting.DARK_GRAY));
			return;
		}
		tooltip.add(Component.literal(contents.getAmount() + " / " + CAPACITY + " mB")
				.withStyle(ChatFormatting.GRAY));
		tooltip.addAll(NeoForgeFluidStackAdapter.goggleLines(contents));
	}

	@Override
	public Component getName(ItemStack stack) {
		Component variants = BottleVariants.nameOf(stack, getDescriptionId());
		return variants != null ? variants : super.getName(stack);
	}

	/** RGB colour of the contents: white when empty, the blend's colour for mixed potions. */
	public static int tint(ItemStack stack) {
		FluidStack contents = contents(stack);
		if (contents.isEmpty())
			return 0xFFFFFF;
		CompoundTag tag = NeoForgeFluidStackAdapter.customData(contents);
		// Non-mixed-potion fluid falls back to a fixed colour.
		return MixedPotionData.isMixedPotion(tag)
				? MixedPotionData.unwrap(tag).getInt("color")
				: 0x385DC6;
	}

	/** Custom renderer for the held model. */
	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(new IClientItemExtensions() {
			@OnlyIn(Dist.CLIENT)
			private MixingFlaskRenderer renderer;

			@Override
			public BlockEntityWithoutLevelRenderer getCustomRenderer() {
				// Built lazily on first render, so the renderer is only created where rendering
				// happens.
				if (renderer == null)
					renderer = new MixingFlaskRenderer();
				return renderer;
			}
		});
	}

	/** Bottle type of the contents; REGULAR when empty. */
	public static BottleType delivery(ItemStack stack) {
		FluidStack contents = contents(stack);
		// An empty flask reports REGULAR so callers always get a bottle type.
		return contents.isEmpty() ? BottleType.REGULAR
				: MixedPotionData.readBottleType(
						NeoForgeFluidStackAdapter.customData(contents));
	}
}
