// Stand-in for Minecraft's EntityType: makes entities of one kind and knows their size; the vanilla kinds the mod names are registered here.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import java.util.Optional;
import java.util.function.Function;

/**
 * Registers each vanilla entity kind in the entity type registry as the class first loads, and
 * creates, spawns and loads entities of one kind. Kinds without their own class here become plain
 * monsters, animals or pathfinding mobs, as the factories below show.
 */
public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    public static final EntityType<Allay> ALLAY = register("allay", Allay::new, MobCategory.CREATURE, 0.35F, 0.6F);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC, 6.0F, 0.5F);
    public static final EntityType<Animal> ARMADILLO = register("armadillo", animal(), MobCategory.CREATURE, 0.7F, 0.65F);
    public static final EntityType<LivingEntity> ARMOR_STAND = register("armor_stand", (t, l) -> new LivingEntity(t, l) {}, MobCategory.MISC, 0.5F, 1.975F);
    public static final EntityType<Animal> AXOLOTL = register("axolotl", animal(), MobCategory.AXOLOTLS, 0.75F, 0.42F);
    public static final EntityType<Monster> BLAZE = register("blaze", monster(), MobCategory.MONSTER, 0.6F, 1.8F);
    public static final EntityType<Monster> CAVE_SPIDER = register("cave_spider", monster(), MobCategory.MONSTER, 0.7F, 0.5F);
    public static final EntityType<Chicken> CHICKEN = register("chicken", Chicken::new, MobCategory.CREATURE, 0.4F, 0.7F);
    public static final EntityType<PathfinderMob> COD = register("cod", waterAnimal(), MobCategory.WATER_AMBIENT, 0.5F, 0.3F);
    public static final EntityType<Animal> COW = register("cow", animal(), MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<Monster> CREEPER = register("creeper", monster(), MobCategory.MONSTER, 0.6F, 1.7F);
    public static final EntityType<PathfinderMob> DOLPHIN = register("dolphin", waterAnimal(), MobCategory.WATER_CREATURE, 0.9F, 0.6F);
    public static final EntityType<Monster> DROWNED = register("drowned", monster(), MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> ENDER_DRAGON = register("ender_dragon", monster(), MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<EnderMan> ENDERMAN = register("enderman", EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<Monster> EVOKER = register("evoker", monster(), MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5F, 0.5F);
    public static final EntityType<FishingHook> FISHING_BOBBER = register("fishing_bobber", FishingHook::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<Animal> FOX = register("fox", animal(), MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<Frog> FROG = register("frog", Frog::new, MobCategory.CREATURE, 0.5F, 0.5F);
    public static final EntityType<Monster> GHAST = register("ghast", monster(), MobCategory.MONSTER, 4.0F, 4.0F);
    public static final EntityType<PathfinderMob> GLOW_SQUID = register("glow_squid", waterAnimal(), MobCategory.UNDERGROUND_WATER_CREATURE, 0.8F, 0.8F);
    public static final EntityType<Animal> GOAT = register("goat", animal(), MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Monster> GUARDIAN = register("guardian", monster(), MobCategory.MONSTER, 0.85F, 0.85F);
    public static final EntityType<Monster> HOGLIN = register("hoglin", monster(), MobCategory.MONSTER, 1.3964844F, 1.4F);
    public static final EntityType<Monster> HUSK = register("husk", monster(), MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<MagmaCube> MAGMA_CUBE = register("magma_cube", MagmaCube::new, MobCategory.MONSTER, 0.52F, 0.52F);
    public static final EntityType<Animal> PIG = register("pig", animal(), MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Monster> PIGLIN = register("piglin", monster(), MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> PIGLIN_BRUTE = register("piglin_brute", monster(), MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> PILLAGER = register("pillager", monster(), MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F));
    public static final EntityType<ThrownPotion> POTION = register("potion", ThrownPotion::new, MobCategory.MISC, 0.25F, 0.25F);
    public static final EntityType<PathfinderMob> PUFFERFISH = register("pufferfish", waterAnimal(), MobCategory.WATER_AMBIENT, 0.7F, 0.7F);
    public static final EntityType<Rabbit> RABBIT = register("rabbit", Rabbit::new, MobCategory.CREATURE, 0.4F, 0.5F);
    public static final EntityType<PathfinderMob> SALMON = register("salmon", waterAnimal(), MobCategory.WATER_AMBIENT, 0.7F, 0.4F);
    public static final EntityType<Sheep> SHEEP = register("sheep", Sheep::new, MobCategory.CREATURE, 0.9F, 1.3F);
    public static final EntityType<Monster> SHULKER = register("shulker", monster(), MobCategory.MONSTER, 1.0F, 1.0F);
    public static final EntityType<Monster> SKELETON = register("skeleton", monster(), MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Slime> SLIME = register("slime", Slime::new, MobCategory.MONSTER, 0.52F, 0.52F);
    public static final EntityType<SmallFireball> SMALL_FIREBALL = register("small_fireball", SmallFireball::new, MobCategory.MISC, 0.3125F, 0.3125F);
    public static final EntityType<Monster> SPIDER = register("spider", monster(), MobCategory.MONSTER, 1.4F, 0.9F);
    public static final EntityType<PathfinderMob> SQUID = register("squid", waterAnimal(), MobCategory.WATER_CREATURE, 0.8F, 0.8F);
    public static final EntityType<Monster> STRAY = register("stray", monster(), MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<Animal> STRIDER = register("strider", animal(), MobCategory.CREATURE, 0.9F, 1.7F);
    public static final EntityType<PathfinderMob> TADPOLE = register("tadpole", waterAnimal(), MobCategory.CREATURE, 0.4F, 0.3F);
    public static final EntityType<PathfinderMob> TROPICAL_FISH = register("tropical_fish", waterAnimal(), MobCategory.WATER_AMBIENT, 0.5F, 0.4F);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Monster> VINDICATOR = register("vindicator", monster(), MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<Witch> WITCH = register("witch", Witch::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> WITHER = register("wither", monster(), MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<Monster> WITHER_SKELETON = register("wither_skeleton", monster(), MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Animal> WOLF = register("wolf", animal(), MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Monster> ZOMBIE = register("zombie", monster(), MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Monster> ZOMBIFIED_PIGLIN = register("zombified_piglin", monster(), MobCategory.MONSTER, 0.6F, 1.95F);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
    }

    /**
     * Every kind registered through this overload gets the default eye height of 85% of its
     * height, and only the player sets its own eye height. In the game, many kinds declare their
     * own eye height, so eye positions here can differ from the game's.
     */
    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category, float width, float height) {
        return register(name, factory, category, EntityDimensions.scalable(width, height));
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory, category, dimensions));
    }

    // Vanilla kinds whose own classes the mod never names are made as plain members of their family.
    private static EntityFactory<Monster> monster() {
        return (t, l) -> new Monster(t, l) {};
    }

    private static EntityFactory<Animal> animal() {
        return (t, l) -> new Animal(t, l) {};
    }

    private static EntityFactory<PathfinderMob> waterAnimal() {
        return (t, l) -> new PathfinderMob(t, l) {};
    }

    /** A new entity of this type, or null for types that are not made this way (players). */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Makes the entity at the block's bottom centre, finishes its spawn (after FinalizeSpawnEvent) and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) return null;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, reason));
            if (event.isSpawnCancelled()) return null;
            if (!event.isCanceled()) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    /** Makes the entity named by the tag's "id", loads it, and its passengers, passing each through the function. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        Entity entity = create(tag, level).map(after).orElse(null);
        if (entity == null) return null;
        if (tag.contains("Passengers", Tag.TAG_LIST)) {
            ListTag passengers = tag.getList("Passengers", Tag.TAG_COMPOUND);
            for (int i = 0; i < passengers.size(); i++) {
                Entity passenger = loadEntityRecursive(passengers.getCompound(i), level, after);
                if (passenger != null) passenger.startRiding(entity, true);
            }
        }
        return entity;
    }

    public static Optional<Entity> create(CompoundTag tag, Level level) {
        Entity entity = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(tag.getString("id")))
                .map(type -> (Entity) type.create(level)).orElse(null);
        if (entity != null) entity.load(tag);
        return Optional.ofNullable(entity);
    }

    @SuppressWarnings("unchecked")
    public T tryCast(Entity entity) {
        return entity.getType() == this ? (T) entity : null;
    }

    public Class<? extends Entity> getBaseClass() {
        return Entity.class;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return tag.contains(this);
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }


    public String getDescriptionId() {
        var id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        /** Network tracking settings: there is no client to track for here. */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        /**
         * The id is ignored here, and the type is built from the factory, category and size alone.
         * The game's builder uses the id to look up the type's data-fixer schema.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, category, dimensions);
        }
    }
}
