// Stand-in for Minecraft's GameEvent: a vibration kind with its range (nothing listens to them here).
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_CLOSE = Holder.direct(new GameEvent(16));
    public static final Holder<GameEvent> BLOCK_OPEN = Holder.direct(new GameEvent(16));
    public static final Holder<GameEvent> NOTE_BLOCK_PLAY = Holder.direct(new GameEvent(16));
}
