// Stand-in for Minecraft's MinecraftServer: holds the levels and the recipe manager, and counts ticks.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import java.util.LinkedHashMap;
import java.util.Map;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RecipeManager recipeManager = new RecipeManager();
    private int tickCount;
    private final net.minecraft.server.players.PlayerList playerList = new net.minecraft.server.players.PlayerList(this);
    private final net.minecraft.commands.Commands commands = new net.minecraft.commands.Commands();

    public ServerLevel overworld() {
        // Creates the overworld on first call; Minecraft's server has it from startup and only
        // looks it up.
        return levels.computeIfAbsent(Level.OVERWORLD, key -> new ServerLevel(this, key));
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess.Frozen registryAccess() {
        // Always empty here; Minecraft returns the server's loaded registries.
        return RegistryAccess.EMPTY;
    }

    public net.minecraft.server.players.PlayerList getPlayerList() {
        return playerList;
    }

    /** The operator level of a profile: 4 for an op, else 0. */
    public int getProfilePermissions(com.mojang.authlib.GameProfile profile) {
        // Ops get 4 here; Minecraft uses the level stored in each op's entry.
        return playerList.isOp(profile) ? 4 : 0;
    }

    public net.minecraft.commands.Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: every level ticks (see ServerLevel.tick), between NeoForge's server and level tick events. */
    public void tickServer() {
        tickCount++;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Pre(this));
        for (ServerLevel level : new java.util.ArrayList<>(levels.values())) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(level));
            level.tick(() -> true);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(level));
        }
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(this));
    }
}
