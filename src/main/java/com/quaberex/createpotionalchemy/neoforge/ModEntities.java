/*
 * Registers seven entity types for the create_potioneering namespace through one DeferredRegister,
 * each built with a hitbox size, a client tracking range and, for some, an update interval. The
 * four living types (decoy, phantom clone and the two magic slimes) also get attribute sets in
 * registerAttributes. For that to happen, registerAttributes must be subscribed to
 * EntityAttributeCreationEvent and register must be given the mod bus.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "create_potioneering");

    /**
     * The sized values are hitbox width and height in blocks, clientTrackingRange is in chunks,
     * and updateInterval is the number of ticks between position updates sent to clients. The id
     * passed to build matches the registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MixedPotionProjectile>> MIXED_POTION_PROJECTILE =
            ENTITY_TYPES.register("mixed_potion_projectile", () -> EntityType.Builder
                    .<MixedPotionProjectile>of(MixedPotionProjectile::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F)
                    .clientTrackingRange(13)
                    .updateInterval(2)
                    .build("mixed_potion_projectile"));

    /**
     * A player-sized 0.6 by 1.8 hitbox with no explicit update interval, so the builder's default
     * interval applies.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DecoyEntity>> DECOY =
            ENTITY_TYPES.register("decoy", () -> EntityType.Builder
                    .<DecoyEntity>of(DecoyEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(8)
                    .build("decoy"));

    public static final DeferredHolder<EntityType<?>, EntityType<PhantomCloneEntity>> PHANTOM_CLONE =
            ENTITY_TYPES.register("phantom_clone", () -> EntityType.Builder
                    .<PhantomCloneEntity>of(PhantomCloneEntity::new, MobCategory.MISC)
                    .sized(0.6F, 1.8F)
                    .clientTrackingRange(10)
                    .build("phantom_clone"));

    /**
     * An update interval of 1 means position updates are sent every tick, more often than the
     * projectile's 2 or the cube's 3.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PotionStreamEntity>> POTION_STREAM =
            ENTITY_TYPES.register("potion_stream", () -> EntityType.Builder
                    .<PotionStreamEntity>of(PotionStreamEntity::new, MobCategory.MISC)
                    .sized(0.2F, 0.2F)
                    .clientTrackingRange(13)
                    .updateInterval(1)
                    .build("potion_stream"));

    public static final DeferredHolder<EntityType<?>, EntityType<PotionCubeEntity>> POTION_CUBE =
            ENTITY_TYPES.register("potion_cube", () -> EntityType.Builder
                    .<PotionCubeEntity>of(PotionCubeEntity::new, MobCategory.MISC)
                    .sized(0.9F, 0.9F)
                    .clientTrackingRange(6)
                    .updateInterval(3)
                    .build("potion_cube"));

    /**
     * Placed in MobCategory.MONSTER, unlike the MISC types above. Its 0.52 hitbox matches
     * MAGIC_MAGMA_SLIME.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MagicSlime>> MAGIC_SLIME =
            ENTITY_TYPES.register("magic_slime", () -> EntityType.Builder
                    .<MagicSlime>of(
                            MagicSlime::new, MobCategory.MONSTER)
                    .sized(0.52F, 0.52F)
                    .clientTrackingRange(10)
                    .build("magic_slime"));

    public static final DeferredHolder<EntityType<?>, EntityType<MagicMagmaSlime>> MAGIC_MAGMA_SLIME =
            ENTITY_TYPES.register("magic_magma_slime", () -> EntityType.Builder
                    .<MagicMagmaSlime>of(
                            MagicMagmaSlime::new, MobCategory.MONSTER)
                    .sized(0.52F, 0.52F)
                    .clientTrackingRange(10)
                    .build("magic_magma_slime"));

    private ModEntities() {
    }

    /**
     * Must be called with the mod event bus; the DECOY, PHANTOM_CLONE and other holders resolve
     * only after that.
     */
    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }

    /**
     * Called when EntityAttributeCreationEvent fires. The decoy and clone use attribute builders
     * from their own classes, while both magic slimes share the generic monster attribute set. A
     * new living type added above also needs its own put here.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(DECOY.get(), DecoyEntity.createAttributes().build());
        event.put(PHANTOM_CLONE.get(), PhantomCloneEntity.createAttributes().build());
        event.put(MAGIC_SLIME.get(),
                Monster.createMonsterAttributes().build());
        event.put(MAGIC_MAGMA_SLIME.get(),
                Monster.createMonsterAttributes().build());
    }
}
