/*
 * Registers operator-only (permission level 2) server commands that give the running player mixed
 * potion items. The random and "everything" commands take a filtered pool of this mod's potions,
 * deduplicated by effect set, from effectPool. They shuffle it, turn each potion into a
 * composition through PotionIntake, blend the parts with MixedPotionComposition.combine and bottle
 * the whole blended volume. The explicit-mix command resolves typed effect tokens, scales each
 * duration by how often it repeats, and bottles 250 mB. The bucket command stores one potion's
 * composition as custom data on a bucket. Every giver returns 1 on success, or sends a failure
 * message and returns 0.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.PotionIntake;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class MixedPotionGiveCommands {
	/**
	 * Pairs the bottle form with the gas type handed to MixedPotionBottling; the non-gas forms
	 * carry GasType.REGULAR.
	 */
	private record Variant(BottleType bottle, GasType gasType) {}

	/** Bottle variants each command exposes as a subcommand, mapped to their form and gas type. */
	private static final Map<String, Variant> TYPES = buildTypes();

	/**
	 * A LinkedHashMap keeps insertion order, so the subcommand literals are added in this order;
	 * the keys become those literals, and the gas form appears four times with different gas
	 * types.
	 */
	private static Map<String, Variant> buildTypes() {
		Map<String, Variant> types = new LinkedHashMap<>();
		types.put("regular", new Variant(BottleType.REGULAR, GasType.REGULAR));
		types.put("splash", new Variant(BottleType.SPLASH, GasType.REGULAR));
		types.put("lingering", new Variant(BottleType.LINGERING, GasType.REGULAR));
		types.put("gas", new Variant(BottleType.GAS, GasType.REGULAR));
		types.put("gas_expanding", new Variant(BottleType.GAS, GasType.EXPANDING));
		types.put("gas_lingering", new Variant(BottleType.GAS, GasType.LINGERING));
		types.put("gas_dense", new Variant(BottleType.GAS, GasType.DENSE));
		types.put("oil", new Variant(BottleType.OIL, GasType.REGULAR));
		return types;
	}

	/** Which potions feed the blend commands. */
	private enum Filter { ANY, GOOD, BAD }

	private MixedPotionGiveCommands() {}

	public static void register(RegisterCommandsEvent event) {
		// The count must be between 1 and 500. The bare form gives a regular drinkable blend, and
		// each TYPES key adds a literal after the count, such as "giverandommixedpotion 5 splash".
		RequiredArgumentBuilder<CommandSourceStack, Integer> counted =
				Commands.argument("effects", IntegerArgumentType.integer(1, 500))
						.executes(ctx -> give(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "effects"),
								Filter.ANY, BottleType.REGULAR, GasType.REGULAR));
		// Each lambda captures its own loop entry, so every literal runs give with that entry's
		// bottle and gas type.
		for (Map.Entry<String, Variant> type : TYPES.entrySet()) {
			counted.then(Commands.literal(type.getKey())
					.executes(ctx -> give(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "effects"),
							Filter.ANY, type.getValue().bottle(), type.getValue().gasType())));
		}
		event.getDispatcher().register(Commands.literal("giverandommixedpotion")
				.requires(source -> source.hasPermission(2))
				.then(counted));

		// These three commands differ only in the filter that selects the pool.
		event.getDispatcher().register(everything("giveomnipotion", Filter.ANY));
		event.getDispatcher().register(everything("givegoodpotion", Filter.GOOD));
		event.getDispatcher().register(everything("givebadpotion", Filter.BAD));
		// Suggestions come from singleEffectPotions, which is rebuilt on every request. The parsed
		// id is turned back into a "namespace:path" string so it matches that map's keys; an id
		// typed without a namespace parses under minecraft.
		event.getDispatcher().register(Commands.literal("givepotionbucket")
				.requires(stack -> stack.hasPermission(2))
				.then(Commands.argument("effect", ResourceLocationArgument.id())
						.suggests((ctx, builder) -> SharedSuggestionProvider.suggestResource(
								singleEffectPotions().keySet().stream().map(ResourceLocation::parse), builder))
						.executes(ctx -> giveBucket(ctx.getSource(),
								ResourceLocationArgument.getId(ctx, "effect").toString()))));
		// The gas form needs a further subtype literal before the shared tail, while the other
		// forms go straight to it, as in "givemixedpotion gas dense 2 30 speed".
		LiteralArgumentBuilder<CommandSourceStack> mixed = Commands.literal("givemixedpotion")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("drinkable").then(mixTail(BottleType.REGULAR, GasType.REGULAR)))
				.then(Commands.literal("splash").then(mixTail(BottleType.SPLASH, GasType.REGULAR)))
				.then(Commands.literal("lingering").then(mixTail(BottleType.LINGERING, GasType.REGULAR)))
				.then(Commands.literal("oil").then(mixTail(BottleType.OIL, GasType.REGULAR)))
				.then(Commands.literal("gas")
						.then(Commands.literal("regular").then(mixTail(BottleType.GAS, GasType.REGULAR)))
						.then(Commands.literal("expanding").then(mixTail(BottleType.GAS, GasType.EXPANDING)))
						.then(Commands.literal("dense").then(mixTail(BottleType.GAS, GasType.DENSE)))
						.then(Commands.literal("lingering").then(mixTail(BottleType.GAS, GasType.LINGERING))));
		event.getDispatcher().register(mixed);
	}

	/** Suggests mob-effect ids, completing only the token being typed. */
	private static CompletableFuture<Suggestions> suggestEffectIds(CommandContext<CommandSourceStack> ctx,
																   SuggestionsBuilder builder) {
		// The effects argument is greedy, so the remaining text holds every token typed so far.
		// Offsetting to just after the last space replaces only the current token. For example,
		// "speed stre" gives a lastIndexOf of 5, so completion starts at index 6 on "stre"; with
		// no space, lastIndexOf is -1 and the offset is 0.
		String remaining = builder.getRemaining();
		int tokenStart = remaining.lastIndexOf(' ') + 1;
		SuggestionsBuilder offset = builder.createOffset(builder.getStart() + tokenStart);
		List<String> ids = new ArrayList<>();
		for (ResourceLocation id : BuiltInRegistries.MOB_EFFECT.keySet()) {
			ids.add(id.toString());
			// Bare paths are offered only for this namespace, because resolveEffect tries it first
			// when a token has no colon.
			if (id.getNamespace().equals("create_potioneering")) {
				ids.add(id.getPath());
			}
		}
		return SharedSuggestionProvider.suggest(ids, offset);
	}

	/** Resolves a command token against the mob-effect registry, defaulting the namespace. */
	private static Optional<Holder<MobEffect>> resolveEffect(String token) {
		// A token with a colon is used as written. Otherwise this mod's namespace is tried before
		// minecraft, so a bare name that exists in both resolves to this mod's effect.
		List<String> candidates = token.contains(":")
				? List.of(token)
				: List.of("create_potioneering:" + token, "minecraft:" + token);
		for (String candidate : candidates) {
			ResourceLocation id = ResourceLocation.tryParse(candidate);
			// tryParse returns null for ids with invalid characters, so such a candidate is
			// skipped instead of throwing.
			if (id == null) {
				continue;
			}
			Optional<Holder.Reference<MobEffect>> holder = BuiltInRegistries.MOB_EFFECT.getHolder(id);
			if (holder.isPresent()) {
				return Optional.of(holder.get());
			}
		}
		return Optional.empty();
	}

	/** Builds the shared "<amplifier> <seconds> <effects...>" argument chain for one bottle type. */
	private static RequiredArgumentBuilder<CommandSourceStack, Integer> mixTail(BottleType bottle, GasType gasType) {
		// The amplifier argument is the 1-based level, converted to a 0-based amplifier in
		// giveMix. The duration is capped at 36000 seconds.
		return Commands.argument("amplifier", IntegerArgumentType.integer(1, 10))
				.then(Commands.argument("durationSeconds", IntegerArgumentType.integer(1, 36000))
						.then(Commands.argument("effects", StringArgumentType.greedyString())
								.suggests(MixedPotionGiveCommands::suggestEffectIds)
								.executes(ctx -> giveMix(ctx.getSource(), bottle, gasType,
										IntegerArgumentType.getInteger(ctx, "amplifier"),
										IntegerArgumentType.getInteger(ctx, "durationSeconds"),
										StringArgumentType.getString(ctx, "effects")))));
	}

	private static int giveMix(CommandSourceStack source, BottleType bottle, GasType gasType,
							   int level, int durationSeconds, String effectTokens)
			throws CommandSyntaxException {
		// Throws a command syntax error when the source is not a player, such as the server
		// console.
		ServerPlayer player = source.getPlayerOrException();
		List<Holder<MobEffect>> effects = new ArrayList<>();
		// The trim removes a leading empty token. The isEmpty check covers blank input, where
		// split returns a single empty string, so that case ends with "No effects given.".
		for (String token : effectTokens.trim().split("\\s+")) {
			if (token.isEmpty()) continue;
			Optional<Holder<MobEffect>> holder = resolveEffect(token);
			// The first token that does not resolve aborts the whole command, so nothing is given.
			if (holder.isEmpty()) {
				source.sendFailure(Component.literal("Unknown effect " + token + "."));
				return 0;
			}
			effects.add(holder.get());
		}
		if (effects.isEmpty()) {
			source.sendFailure(Component.literal("No effects given."));
			return 0;
		}

		// Each duration is scaled by the total token count over how often that effect was repeated.
		Map<String, Integer> weights = new LinkedHashMap<>();
		for (Holder<MobEffect> effect : effects) {
			// Counting by registered name merges repeats, while the effects list still keeps one
			// entry per token.
			weights.merge(effect.getRegisteredName(), 1, Integer::sum);
		}
		int totalWeight = effects.size();
		int durationTicks = durationSeconds * 20;
		List<MobEffectInstance> instances = new ArrayList<>();
		for (Holder<MobEffect> effect : effects) {
			int weight = weights.get(effect.getRegisteredName());
			// Instant effects get 1 tick. For example, "speed speed regeneration" at 10 seconds
			// gives 200 ticks and a totalWeight of 3, so speed gets 200*3/2 = 300 ticks per
			// instance and regeneration gets 600. Math.max keeps the result at least 1.
			int duration = effect.value().isInstantenous() ? 1 : Math.max(1, durationTicks * totalWeight / weight);
			// The level minus 1 is the 0-based amplifier that MobEffectInstance expects.
			instances.add(new MobEffectInstance(effect, duration, level - 1));
		}

		// Carries only custom effects, with no potion holder and no custom color.
		PotionContents contents = new PotionContents(Optional.empty(), Optional.empty(), instances);
		Optional<MixedPotionComposition> composition = PotionIntake.fromPotionContents(contents, 250);
		if (composition.isEmpty()) {
			source.sendFailure(Component.literal("Could not build a composition from those effects."));
			return 0;
		}

		MixedPotionComposition mix = composition.get();
		// The third argument is the volume in mB, so this fills 250 mB, the same figure given to
		// PotionIntake above.
		Optional<ItemStack> bottled = MixedPotionBottling.bottle(bottle, mix, 250, gasType);
		if (bottled.isEmpty()) {
			source.sendFailure(Component.literal("The mix produced no bottleable effects."));
			return 0;
		}
		ItemStack stack = bottled.get();
		// If the inventory does not take the stack, it is dropped at the player instead.
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}
		// Counts tokens, so repeated effects are counted once per repeat.
		int count = effects.size();
		source.sendSuccess(() -> Component.literal("Gave a mixed potion with " + count + " effects at level "
				+ level + " for " + durationSeconds + " seconds."), false);
		return 1;
	}

	/** Maps each effect id to the first pooled potion whose first effect it is. */
	private static Map<String, Holder<Potion>> singleEffectPotions() {
		// putIfAbsent keeps the first potion, in registry order, for each effect. A potion is
		// keyed by its first effect only, and effectPool has already collapsed potions with the
		// same effect set.
		Map<String, Holder<Potion>> byEffect = new LinkedHashMap<>();
		for (Holder<Potion> holder : effectPool(Filter.ANY)) {
			List<MobEffectInstance> effects = holder.value().getEffects();
			if (effects.isEmpty()) {
				continue;
			}
			// String.valueOf turns a missing registry key into "null" instead of throwing.
			String effectId = String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(effects.get(0).getEffect().value()));
			byEffect.putIfAbsent(effectId, holder);
		}
		return byEffect;
	}

	private static int giveBucket(CommandSourceStack source, String effectId)
			throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		// The key must be the full "namespace:path" form, which is why register passes the parsed
		// id as a string.
		Holder<Potion> potion = singleEffectPotions().get(effectId);
		if (potion == null) {
			source.sendFailure(Component.literal("No registered potion carries the effect " + effectId + "."));
			return 0;
		}
		Optional<MixedPotionComposition> composition =
				PotionIntake.fromPotionContents(new PotionContents(potion), 1000);
		if (composition.isEmpty()) {
			source.sendFailure(Component.literal("Could not build a composition for " + effectId + "."));
			return 0;
		}
		// The payload records a regular bottle type with the potion's composition, built from 1000
		// rather than the 250 that bottles use.
		ItemStack stack = new ItemStack(CompatFluidsNeoForge.mixedPotionBucket());
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(
				MixedPotionData.wrap(
						MixedPotionData.createPayload(
								BottleType.REGULAR, composition.get()))));
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}
		source.sendSuccess(() -> Component.literal("Gave a bucket of " + effectId + " potion."), false);
		return 1;
	}

	/** Builds a bare-or-typed command that blends one potion of each distinct effect set. */
	private static LiteralArgumentBuilder<CommandSourceStack> everything(String name, Filter filter) {
		// Run bare, the command gives a regular drinkable; each TYPES literal picks another form.
		LiteralArgumentBuilder<CommandSourceStack> builder = Commands.literal(name)
				.requires(source -> source.hasPermission(2))
				.executes(ctx -> give(ctx.getSource(), Integer.MAX_VALUE, filter, BottleType.REGULAR, GasType.REGULAR));
		for (Map.Entry<String, Variant> type : TYPES.entrySet()) {
			builder.then(Commands.literal(type.getKey())
					.executes(ctx -> give(ctx.getSource(), Integer.MAX_VALUE, filter,
							type.getValue().bottle(), type.getValue().gasType())));
		}
		return builder;
	}

	private static int give(CommandSourceStack source, int requested, Filter filter, BottleType bottleType,
							GasType gasType) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		// effectPool returns a new list, so shuffling it leaves the registry untouched.
		List<Holder<Potion>> pool = effectPool(filter);
		if (pool.isEmpty()) {
			source.sendFailure(Component.literal("No potions matched that filter."));
			return 0;
		}
		// Seeded from the player's random source, so each run draws a different order.
		Collections.shuffle(pool, new Random(player.getRandom().nextLong()));
		// Caps the request at the pool size; for example, 5 requested from a pool of 3 gives 3,
		// and Integer.MAX_VALUE takes the whole pool.
		int count = Math.min(requested, pool.size());
		List<MixedPotionComposition> parts = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// A potion whose intake returns empty is skipped without notice, so parts can hold
			// fewer entries than count.
			PotionIntake.fromPotionContents(new PotionContents(pool.get(i)),
					250).ifPresent(parts::add);
		}

		// Equal source volume per potion.
		Optional<MixedPotionComposition> combined = MixedPotionComposition.combine(parts);
		if (combined.isEmpty()) {
			source.sendFailure(Component.literal("Could not blend a composition from the chosen potions."));
			return 0;
		}
		MixedPotionComposition mix = combined.get();
		// Bottle the whole blended volume.
		Optional<ItemStack> bottled = MixedPotionBottling.bottle(bottleType, mix, mix.totalVolumeMb(), gasType);
		if (bottled.isEmpty()) {
			source.sendFailure(Component.literal("The blend produced no bottleable effects."));
			return 0;
		}
		ItemStack stack = bottled.get();
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}

		// blended is the number of potions that produced a composition.
		int blended = parts.size();
		// Only the form is named; the gas subtype is left out of the message.
		String typeName = bottleType.name().toLowerCase(Locale.ROOT);
		source.sendSuccess(() -> Component.literal("Gave a " + typeName + " mixed potion with " + blended
				+ " effects."), false);
		return 1;
	}

	/** This mod's potions with effects matching the filter, deduped by their effect set. */
	private static List<Holder<Potion>> effectPool(Filter filter) {
		List<Holder<Potion>> pool = new ArrayList<>();
		// Holds each potion's sorted, comma-joined effect ids. Potions with the same effects in
		// any order, or with different durations or amplifiers, share a key, so only the first in
		// registry order joins the pool.
		Set<String> seen = new HashSet<>();
		for (Holder.Reference<Potion> holder : BuiltInRegistries.POTION.holders().toList()) {
			// Only potions registered under this mod's namespace are considered.
			if (!holder.key().location().getNamespace().equals("create_potioneering")) {
				continue;
			}
			if (holder.value().getEffects().isEmpty()) {
				continue;
			}
			// GOOD needs every effect to be BENEFICIAL and BAD needs every effect to be HARMFUL. A
			// potion with any neutral effect, or with both kinds, is in neither pool and appears
			// only under ANY.
			if (filter != Filter.ANY && !holder.value().getEffects().stream().allMatch(instance -> {
				MobEffectCategory category = instance.getEffect().value().getCategory();
				return filter == Filter.GOOD
						? category == MobEffectCategory.BENEFICIAL
						: category == MobEffectCategory.HARMFUL;
			})) {
				continue;
			}
			List<String> ids = new ArrayList<>();
			holder.value().getEffects().forEach(instance ->
					ids.add(String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value()))));
			Collections.sort(ids);
			if (seen.add(String.join(",", ids))) {
				pool.add(holder);
			}
		}
		return pool;
	}
}
