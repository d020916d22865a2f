// Stand-in for Minecraft's EntitySelector: a parsed player selector, resolved against the server's players.
package net.minecraft.commands.arguments.selector;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EntitySelector {
    private final char kind;
    private final String playerName;

    public EntitySelector(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    /** @s the source's own player, @p the nearest, @r one at random, @a all, else the player of that name. */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        switch (kind) {
            case 's':
                return source.getEntity() instanceof ServerPlayer self ? List.of(self) : List.of();
            case 'a':
                return all;
            case 'p':
                return all.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).map(List::of).orElse(List.of());
            case 'r':
                return all.isEmpty() ? List.of() : List.of(all.get(source.getLevel().getRandom().nextInt(all.size())));
            default:
                ServerPlayer named = source.getServer().getPlayerList().getPlayerByName(playerName);
                return named == null ? List.of() : List.of(named);
        }
    }
}
