// Stand-in for Minecraft's Equipable: an item worn in an equipment slot; using it swaps it with what is worn there.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        // Unlike Minecraft, a worn item with Curse of Binding does not block the swap here.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack wornCopy = worn.isEmpty() ? held : worn.copyAndClear();
        ItemStack heldCopy = player.hasInfiniteMaterials() ? held.copy() : held.copyAndClear();
        player.setItemSlot(slot, heldCopy);
        return InteractionResultHolder.sidedSuccess(wornCopy, level.isClientSide());
    }
}
