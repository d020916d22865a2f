// Stand-in for Minecraft's ServerPlayer: the server's player, with its game mode, stats, respawn point and the messages it is sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.loading.FMLEnvironment;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Moves the player to the place, into the other level when it is not the one the player is in. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        if (newLevel != level()) {
            level().removeEntity(this);
            setLevel(newLevel);
            newLevel.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }

    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    public void awardStat(net.minecraft.stats.Stat<?> stat) {
        stats.increment(this, stat, 1);
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    /** The player's operator level, from the server's op list. */
    protected int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    /** The player as a command source: at its position, in its level, with its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), serverLevel(), getPermissionLevel(),
                getName().getString(), getDisplayName(), server, this);
    }

    /** What the player is told is printed, as the launcher's console shows it. */
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        // actionBar is ignored; Minecraft shows the message above the hotbar when it is true.
        sendSystemMessage(message);
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, null);
    }

    /**
     * Opens the menu; when the launcher runs this player's client, the client then opens the menu type's screen on a
     * menu of its own made from the opening data, as the open-screen packet has it do.
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        OptionalInt id = super.openMenu(provider);
        Minecraft mc = Minecraft.getInstance();
        if (id.isPresent() && FMLEnvironment.dist.isClient() && mc.player != null && mc.player.getUUID().equals(getUUID())) {
            RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
            // extraData runs only for the launcher's own client; NeoForge always writes it into
            // the open-screen packet.
            if (extraData != null) extraData.accept(data);
            MenuType type = containerMenu.getType();
            MenuScreens.create(type, type.create(id.getAsInt(), mc.player.getInventory(), data), mc, provider.getDisplayName());
        }
        return id;
    }
}
