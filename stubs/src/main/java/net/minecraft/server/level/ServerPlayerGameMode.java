// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode, which sets its abilities, and block breaking and right-clicks as the player.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Breaks a block as the player: posts the break event, and unless it is cancelled removes the
     * block; outside creative the block then drops what it drops for the player's tool. False when nothing was broken.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState removed = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        if (gameModeForPlayer == GameType.CREATIVE) return true;
        // The tool takes no wear and drops skip the correct-tool check; Minecraft does both.
        state.getBlock().playerDestroy(level, player, pos, removed, blockEntity, player.getMainHandItem().copy());
        return true;
    }

    /**
     * The player right-clicks a block with the stack in the hand (maybe empty): PlayerInteractEvent.RightClickBlock may
     * take the click; else the block's use with the item, its plain use (main hand, when it passes to that), then the
     * item's own use on the block.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        BlockState state = level.getBlockState(hit.getBlockPos());
        // No sneak check: Minecraft skips the block's use when a sneaking player holds an item.
        switch (state.useItemOn(stack, level, player, hand, hit)) {
            case SUCCESS: return InteractionResult.SUCCESS;
            case CONSUME: return InteractionResult.CONSUME;
            case CONSUME_PARTIAL: return InteractionResult.CONSUME_PARTIAL;
            case PASS_TO_DEFAULT_BLOCK_INTERACTION:
                if (hand == InteractionHand.MAIN_HAND) {
                    InteractionResult plain = state.useWithoutItem(level, player, hit);
                    if (plain != InteractionResult.PASS && plain != InteractionResult.FAIL) return plain;
                }
                break;
            default:
                break;
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }
}
