// Stand-in for Minecraft's VillagerTrades: what a trade listing is, and the trade tables the game keeps (each
// profession's listings by level, 1-5, and the wandering trader's: 1 generic, 2 rare), filled at server start.
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;
import java.util.HashMap;
import java.util.Map;

public class VillagerTrades {
    /** The professions that trade (the stand-in's, with no vanilla listings of their own). */
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> TRADES = new HashMap<>(Map.of(
            VillagerProfession.CLERIC, new Int2ObjectOpenHashMap<>(), VillagerProfession.FLETCHER, new Int2ObjectOpenHashMap<>()));
    public static final Int2ObjectMap<ItemListing[]> WANDERING_TRADER_TRADES = new Int2ObjectOpenHashMap<>();

    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
