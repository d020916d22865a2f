package com.quaberex.createpotionalchemy.neoforge.client;

import com.quaberex.createpotionalchemy.neoforge.MagicSlimeAccess;

import net.minecraft.client.Minecraft;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.DyeColor;

/**
 * Renderer-side tint overrides for the Magic Slime's shiny variants.
 */
public final class MagicSlimeShiny {

    /** Ticks to spend on each colour of a Mix Colors cycle. */
    private static final float PRISMATIC_STEP_TICKS = 70f;

    /** Ticks per dye colour in the jeb_-style cycle, driven by the entity's tick count. */
    private static final int JEB_STEP_TICKS = 25;

    private MagicSlimeShiny() {}

    /**
     * Applies the entity's shiny variant to the current tint colour: Prismatic cycles colours,
     * Inverted flips the tint's RGB, Albino turns it white, anything else keeps it.
     *
     * No-ops on a zero tint or on anything that isn't a {@link MagicSlimeAccess} entity.
     *
     * @param tint the current tint colour
     */
    public static int adjustTint(Entity entity, int tint, float partialTick) {
        // A zero tint passes straight through, so an uncoloured layer stays uncoloured.
        if (tint == 0 || !(entity instanceof MagicSlimeAccess slime)) return tint;
        return switch (slime.shiny()) {
            // The alpha is forced opaque, replacing whatever alpha the incoming tint had.
            case PRISMATIC -> 0xFF000000 | (prismaticRgb(entity, slime, tint, partialTick) & 0xFFFFFF);
            // Inverts only the RGB, so a tint of 0x00FF00 becomes 0xFF00FF.
            case INVERTED -> 0xFF000000 | (~tint & 0xFFFFFF);
            case ALBINO -> 0xFFFFFFFF;
            default -> tint;
        };
    }

    /** The current colour of a Mix Colors (Prismatic) cycle, blending through the comma-separated
     *  palette by game time. No palette, an empty one, or one of a single colour falls back to the
     *  jeb_-style dye cycle. */
    private static int prismaticRgb(Entity entity, MagicSlimeAccess slime, int tint, float partialTick) {
        String palette = slime.mixColors();
        if (palette == null || palette.isEmpty()) return jebRgb(entity, partialTick);
        String[] parts = palette.split(",");
        // A single colour has nothing to blend toward, so it uses the dye cycle instead.
        if (parts.length < 2) return jebRgb(entity, partialTick);

        int[] colors = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                // Entries are decimal integers, and only their low 24 bits are kept.
                colors[i] = Integer.parseInt(parts[i].trim()) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                // An unparsable entry takes the current tint instead.
                colors[i] = tint & 0xFFFFFF;
            }
        }

        Minecraft mc = Minecraft.getInstance();
        long clock = mc.level != null ? mc.level.getGameTime() : 0L;
        // With three colours the cycle repeats every 210 ticks. Game time 105 gives t = 1.5, so
        // the colour sits halfway from colour 1 to colour 2.
        float t = (clock % (long) (PRISMATIC_STEP_TICKS * colors.length)) / PRISMATIC_STEP_TICKS;
        int from = (int) t % colors.length;
        // After the last colour the blend wraps back to the first, so the cycle loops smoothly.
        int to = (from + 1) % colors.length;
        float f = t - (float) Math.floor(t);
        int r = (int) Mth.lerp(f, (colors[from] >> 16) & 0xFF, (colors[to] >> 16) & 0xFF);
        int g = (int) Mth.lerp(f, (colors[from] >> 8) & 0xFF, (colors[to] >> 8) & 0xFF);
        int b = (int) Mth.lerp(f, colors[from] & 0xFF, colors[to] & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

    private static int jebRgb(Entity entity, float partialTick) {
        // Adding the entity id offsets each slime's phase so nearby slimes do not cycle in step.
        int phase = (entity.tickCount / JEB_STEP_TICKS) + entity.getId();
        int count = DyeColor.values().length;
        int from = DyeColor.byId(phase % count).getTextureDiffuseColor();
        int to = DyeColor.byId((phase + 1) % count).getTextureDiffuseColor();
        // partialTick smooths the blend between ticks; f reaches 1 just as the phase moves on.
        float f = ((entity.tickCount % JEB_STEP_TICKS) + partialTick) / JEB_STEP_TICKS;
        return FastColor.ARGB32.lerp(f, from, to) & 0xFFFFFF;
    }
}
