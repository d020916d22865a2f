package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the oil bottle a {@link OilSlickBlock} film was laid from. The film's effects and colour
 * are read from that bottle.
 */
public class OilSlickBlockEntity extends BlockEntity {
    /**
     * Matched against each entry's effect id as an exact string.
     */
    private static final String HIGHLY_FLAMMABLE = "create_potioneering:highly_flammable";
    /**
     * Water blue, the tint of a film with no oil, as the block colour handler uses.
     */
    private static final int DEFAULT_COLOR = 0xFF385DC6;
    /**
     * Half the power of a TNT blast (4.0).
     */
    private static final float BURST_POWER = 2.0f;

    /**
     * Never null; EMPTY until a film is laid. Any stored stack has a count of exactly one.
     */
    private ItemStack oil = ItemStack.EMPTY;

    public OilSlickBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.OIL_SLICK_ENTITY.get(), pos, state);
    }

    public void setOil(ItemStack bottle) {
        // A single-count copy, so the caller's stack can change or be used up without touching
        // the film.
        oil = bottle.copyWithCount(1);
        setChanged();
        // Flag 3 pushes the new bottle to clients so the film is retinted. A client level has
        // nothing to send.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public List<MixedPotionComposition.Entry> getEntries() {
        // Read from the bottle on every call; nothing is cached.
        return MixedPotionBottleData.read(oil);
    }

    /** The oil's potion colour with full alpha, or water blue when there is none. */
    public int getColor() {
        PotionContents contents = oil.get(DataComponents.POTION_CONTENTS);
        // Masks to RGB and forces full alpha: a colour of 0x12ABCDEF becomes 0xFFABCDEF.
        return contents != null ? 0xFF000000 | (contents.getColor() & 0xFFFFFF) : DEFAULT_COLOR;
    }

    /** Whether the oil carries Highly Flammable, which makes the film burst on its own when lit. */
    public boolean isHighlyFlammable() {
        for (MixedPotionComposition.Entry entry : getEntries()) {
            if (HIGHLY_FLAMMABLE.equals(entry.effectId())) return true;
        }
        return false;
    }

    /**
     * Bursts this film alone: it is removed first, so the chain scan that called this cannot find
     * it again, then a small fiery blast goes off where it lay.
     */
    public void ignite(ServerLevel level) {
        BlockPos pos = worldPosition;
        // Only acts while this entity still stands at its position, so a second ignite after
        // removal does nothing.
        if (level.getBlockEntity(pos) != this) return;
        level.removeBlock(pos, false);
        // With griefing off the blast still hurts entities and lights fires, but breaks no blocks.
        Level.ExplosionInteraction interaction = CreatePotionAlchemyConfig.potionGriefing()
                ? Level.ExplosionInteraction.BLOCK
                : Level.ExplosionInteraction.NONE;
        // Centred on the cell a tenth of a block up, where the film lies; true makes the blast
        // start fires.
        level.explode(null, pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5,
                BURST_POWER, true, interaction);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty film writes no key, and loading reads a missing key back as EMPTY.
        if (!oil.isEmpty()) tag.put("Oil", oil.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A stack that no longer parses also loads as EMPTY, leaving a film with no oil.
        oil = tag.contains("Oil")
                ? ItemStack.parse(registries, tag.getCompound("Oil")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Clients need the bottle for the film's tint.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
