// Stand-in for Minecraft's Player: a living entity with a profile, inventory, abilities, food, stats and an open menu.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import java.util.OptionalInt;
import java.util.function.Consumer;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    public AbstractContainerMenu containerMenu;
    public net.minecraft.world.entity.projectile.FishingHook fishing;
    private int containerCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** A player's own edge back-off (the host's sneaking clamp is not run here): the movement as it is. */
    protected net.minecraft.world.phys.Vec3 maybeBackOffFromEdge(net.minecraft.world.phys.Vec3 movement, net.minecraft.world.entity.MoverType type) {
        return movement;
    }

    /** Besides the living tick: items (and other entities) within reach of the body are touched, so items are picked up. */
    public void tick() {
        super.tick();
        if (level() == null || level().isClientSide() || getHealth() <= 0.0F || isSpectator()) return;
        for (net.minecraft.world.entity.Entity e : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            if (!e.isRemoved()) e.playerTouch(this);
        }
    }

    /** Right-clicks an entity: PlayerInteractEvent.EntityInteract may take the click (its result is returned); the stand-in's entities have no click use of their own. */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        if (isSpectator()) return net.minecraft.world.InteractionResult.PASS;
        net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) return event.getCancellationResult();
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Creative and spectator players are not hurt. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (isCreative() || isSpectator()) return false;
        return super.hurt(source, amount);
    }

    public net.minecraft.sounds.SoundSource getSoundSource() {
        return net.minecraft.sounds.SoundSource.PLAYERS;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public double blockInteractionRange() {
        return getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE);
    }

    public void onUpdateAbilities() {}

    /** Eating also feeds the player by the food's nutrition and saturation. */
    public ItemStack eat(Level level, ItemStack food) {
        net.minecraft.world.food.FoodProperties props = food.get(net.minecraft.core.component.DataComponents.FOOD);
        if (props != null) foodData.eat(props);
        return super.eat(level, food);
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean canEat(boolean canAlwaysEat) {
        // Minecraft also lets invulnerable players eat.
        return canAlwaysEat || foodData.needsFood();
    }

    public abstract boolean isCreative();

    public abstract boolean isSpectator();

    public HumanoidArm getMainArm() {
        // Always right here; Minecraft reads the player's chosen main arm.
        return HumanoidArm.RIGHT;
    }

    /** Main hand is the selected hotbar slot, the armour slots and offhand are the inventory's own. */
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            default -> {}
        }
    }

    /** Throws the stack out in front of the player as an item entity; null when there is nothing to drop. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        // throwRandomly and retainOwnership are ignored: no random spread and no thrower set,
        // unlike Minecraft.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    public void displayClientMessage(Component message, boolean actionBar) {}

    /** Stats are counted on the server's player (ServerPlayer). */
    public void awardStat(Stat<?> stat) {}

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    /** Operator level; no operator list is kept here, so every player has level 0. */
    protected int getPermissionLevel() {
        return 0;
    }

    public boolean mayUseItemAt(BlockPos pos, net.minecraft.core.Direction face, ItemStack stack) {
        // Always true here; Minecraft checks the mayBuild ability and adventure-mode block rules.
        return true;
    }

    /** Makes the provider's menu with the next container id and keeps it open. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        // The previous menu is not closed first, unlike Minecraft's server player.
        containerMenu = menu;
        return OptionalInt.of(menu.containerId);
    }

    /** NeoForge's variant that also writes extra data for the client's menu; the data is not needed here. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        return openMenu(provider);
    }
}
