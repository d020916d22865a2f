/*
 * Gives a plain slime the magic-slime state. Colour, shiny variant, mix colours and tiredness sit
 * in synched entity data that reaches clients, while the imbue tag and generation are ordinary
 * fields. MagicSlimeAccess calls go straight to those stores, and getName uses a custom name when
 * present, otherwise the name from SlimeImbue. Saves hold colour, shiny id, generation and the
 * imbue tag when it is not empty.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;

/**
 * A {@link Slime} carrying the magic slime data: colour, shiny variant, mix colours, tiredness,
 * imbue tag and generation.
 */
public class MagicSlime extends Slime implements MagicSlimeAccess {

    /**
     * Each id is tied to this class; defineSynchedData registers its default, which must happen
     * before the entity reads or writes it.
     */
    private static final EntityDataAccessor<Integer> DATA_COLOR =
            SynchedEntityData.defineId(MagicSlime.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SHINY =
            SynchedEntityData.defineId(MagicSlime.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_MIX_COLORS =
            SynchedEntityData.defineId(MagicSlime.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> DATA_TIRED =
            SynchedEntityData.defineId(MagicSlime.class, EntityDataSerializers.BOOLEAN);

    /**
     * Kept non-null by setImbueTag and by the loader.
     */
    private CompoundTag imbue = new CompoundTag();
    private int generation;

    public MagicSlime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The parent's entries are defined first; a default colour of 0 keeps a fresh slime
        // un-imbued.
        builder.define(DATA_COLOR, 0);
        builder.define(DATA_SHINY, 0);
        builder.define(DATA_MIX_COLORS, "");
        builder.define(DATA_TIRED, false);
    }

    @Override
    public boolean tired() { return entityData.get(DATA_TIRED); }

    @Override
    public void setTired(boolean tired) { entityData.set(DATA_TIRED, tired); }

    @Override
    public String mixColors() { return entityData.get(DATA_MIX_COLORS); }

    /**
     * A null argument becomes the empty string, the same as the default.
     */
    @Override
    public void setMixColors(String csv) { entityData.set(DATA_MIX_COLORS, csv == null ? "" : csv); }

    @Override
    public Component getName() {
        return hasCustomName() ? getCustomName() : SlimeImbue.slimeDisplayName(this);
    }

    // ── MagicSlimeAccess ───────────────────────────────────────────────────

    @Override
    public int colorArgb() { return entityData.get(DATA_COLOR); }

    @Override
    public void setColorArgb(int argb) { entityData.set(DATA_COLOR, argb); }

    @Override
    public ShinyVariant shiny() { return ShinyVariant.byId(entityData.get(DATA_SHINY)); }

    /**
     * The ordinal is what is synced and saved, and byId turns it back, so the enum's order fixes
     * the meaning of stored ids.
     */
    @Override
    public void setShiny(ShinyVariant variant) { entityData.set(DATA_SHINY, variant.ordinal()); }

    // ── MagicSlimeAccess (imbue storage) ───────────────────────────────────

    @Override
    public boolean isImbued() { return colorArgb() != 0; }

    /**
     * The field itself is returned, so changes made through it reach the next save.
     */
    @Override
    public CompoundTag imbueTag() { return imbue; }

    @Override
    public void setImbueTag(CompoundTag tag) { imbue = tag == null ? new CompoundTag() : tag; }

    @Override
    public int generation() { return generation; }

    /**
     * Bounded to 0..3, e.g. 7 becomes 3 and -1 becomes 0.
     */
    @Override
    public void setGeneration(int generation) { this.generation = Math.max(0, Math.min(3, generation)); }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Color", colorArgb());
        tag.putInt("Shiny", entityData.get(DATA_SHINY));
        tag.putInt("Generation", generation);
        // A copy is written, so later edits to the live tag do not alter the compound being saved.
        if (!imbue.isEmpty()) tag.put("Imbue", imbue.copy());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Absent keys read as 0, leaving colour 0, shiny id 0 and generation 0.
        setColorArgb(tag.getInt("Color"));
        entityData.set(DATA_SHINY, tag.getInt("Shiny"));
        generation = tag.getInt("Generation");
        imbue = tag.contains("Imbue") ? tag.getCompound("Imbue") : new CompoundTag();
    }
}
