// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names, by their minecraft: ids.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = create("block.amethyst_block.chime");
    public static final SoundEvent BLAZE_SHOOT = create("entity.blaze.shoot");
    public static final SoundEvent BOOK_PAGE_TURN = create("item.book.page_turn");
    public static final SoundEvent BOOK_PUT = create("item.book.put");
    public static final SoundEvent BOTTLE_EMPTY = create("item.bottle.empty");
    public static final SoundEvent BOTTLE_FILL = create("item.bottle.fill");
    public static final SoundEvent BREWING_STAND_BREW = create("block.brewing_stand.brew");
    public static final SoundEvent BUBBLE_COLUMN_UPWARDS_INSIDE = create("block.bubble_column.upwards_inside");
    public static final SoundEvent BUCKET_EMPTY = create("item.bucket.empty");
    public static final SoundEvent BUCKET_FILL = create("item.bucket.fill");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = create("item.chorus_fruit.teleport");
    public static final SoundEvent CONDUIT_ACTIVATE = create("block.conduit.activate");
    public static final SoundEvent CREEPER_PRIMED = create("entity.creeper.primed");
    public static final SoundEvent DISPENSER_FAIL = create("block.dispenser.fail");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = create("entity.elder_guardian.curse");
    public static final SoundEvent ENDERMAN_AMBIENT = create("entity.enderman.ambient");
    public static final SoundEvent ENDERMAN_STARE = create("entity.enderman.stare");
    public static final SoundEvent ENDERMAN_TELEPORT = create("entity.enderman.teleport");
    public static final SoundEvent FENCE_GATE_CLOSE = create("block.fence_gate.close");
    public static final SoundEvent FENCE_GATE_OPEN = create("block.fence_gate.open");
    public static final SoundEvent FIRECHARGE_USE = create("item.firecharge.use");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST = create("entity.firework_rocket.large_blast");
    public static final SoundEvent FIRE_EXTINGUISH = create("block.fire.extinguish");
    public static final SoundEvent GENERIC_DRINK = create("entity.generic.drink");
    public static final SoundEvent GENERIC_EAT = create("entity.generic.eat");
    public static final SoundEvent GENERIC_SPLASH = create("entity.generic.splash");
    public static final SoundEvent GLASS_BREAK = create("block.glass.break");
    public static final SoundEvent GLASS_HIT = create("block.glass.hit");
    public static final SoundEvent GLASS_PLACE = create("block.glass.place");
    public static final SoundEvent GOAT_RAM_IMPACT = create("entity.goat.ram_impact");
    public static final SoundEvent GRASS_PLACE = create("block.grass.place");
    public static final SoundEvent HONEY_DRINK = create("item.honey_bottle.drink");
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = create("entity.item_frame.add_item");
    public static final SoundEvent ITEM_FRAME_REMOVE_ITEM = create("entity.item_frame.remove_item");
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = create("entity.item_frame.rotate_item");
    public static final SoundEvent ITEM_PICKUP = create("entity.item.pickup");
    public static final SoundEvent LAVA_EXTINGUISH = create("block.lava.extinguish");
    public static final SoundEvent LAVA_POP = create("block.lava.pop");
    public static final SoundEvent PHANTOM_AMBIENT = create("entity.phantom.ambient");
    public static final SoundEvent PHANTOM_SWOOP = create("entity.phantom.swoop");
    public static final SoundEvent PLAYER_HURT = create("entity.player.hurt");
    public static final SoundEvent PORTAL_TRIGGER = create("block.portal.trigger");
    public static final SoundEvent PUFFER_FISH_STING = create("entity.puffer_fish.sting");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = create("block.sculk_shrieker.shriek");
    public static final SoundEvent SHIELD_BLOCK = create("item.shield.block");
    public static final SoundEvent SHOVEL_FLATTEN = create("item.shovel.flatten");
    public static final SoundEvent SKELETON_AMBIENT = create("entity.skeleton.ambient");
    public static final SoundEvent SKELETON_STEP = create("entity.skeleton.step");
    public static final SoundEvent SLIME_BLOCK_BREAK = create("block.slime_block.break");
    public static final SoundEvent SLIME_BLOCK_PLACE = create("block.slime_block.place");
    public static final SoundEvent SLIME_SQUISH = create("entity.slime.squish");
    public static final SoundEvent SPIDER_AMBIENT = create("entity.spider.ambient");
    public static final SoundEvent SPLASH_POTION_THROW = create("entity.splash_potion.throw");
    public static final SoundEvent STONE_BUTTON_CLICK_ON = create("block.stone_button.click_on");
    public static final SoundEvent SPLASH_POTION_BREAK = create("entity.splash_potion.break");
    public static final SoundEvent STONE_BREAK = create("block.stone.break");
    public static final SoundEvent STONE_HIT = create("block.stone.hit");
    public static final SoundEvent TOTEM_USE = create("item.totem.use");
    public static final SoundEvent TRIDENT_RETURN = create("item.trident.return");
    public static final SoundEvent TRIPWIRE_ATTACH = create("block.tripwire.attach");
    public static final SoundEvent UI_STONECUTTER_SELECT_RECIPE = create("ui.stonecutter.select_recipe");
    public static final SoundEvent WARDEN_EMERGE = create("entity.warden.emerge");
    public static final SoundEvent WIND_CHARGE_THROW = create("entity.wind_charge.throw");
    public static final SoundEvent WITCH_DRINK = create("entity.witch.drink");
    public static final SoundEvent WITCH_THROW = create("entity.witch.throw");
    public static final SoundEvent WITHER_HURT = create("entity.wither.hurt");
    public static final SoundEvent WOODEN_TRAPDOOR_CLOSE = create("block.wooden_trapdoor.close");
    public static final SoundEvent WOODEN_TRAPDOOR_OPEN = create("block.wooden_trapdoor.open");
    public static final SoundEvent WOOL_PLACE = create("block.wool.place");
    public static final SoundEvent ZOMBIE_AMBIENT = create("entity.zombie.ambient");
    public static final SoundEvent ZOMBIE_STEP = create("entity.zombie.step");
    public static final SoundEvent ZOMBIE_VILLAGER_CONVERTED = create("entity.zombie_villager.converted");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final Holder<SoundEvent> TRIDENT_THROW = holder("item.trident.throw");
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = holder("entity.wind_charge.wind_burst");

    private SoundEvents() {}

    /**
     * Builds an event that is never registered, whereas the game registers each of its sounds in
     * the sound event registry.
     */
    private static SoundEvent create(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * Gives a direct holder with no registry key, where the game hands out registry reference
     * holders.
     */
    private static Holder<SoundEvent> holder(String name) {
        return Holder.direct(create(name));
    }
}
