// Stand-in for Minecraft's PotionItem: a drinkable potion; drinking applies its effects and leaves a glass bottle.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class PotionItem extends Item {
    private static final int DRINK_DURATION = 32;

    public PotionItem(Properties properties) {
        super(properties);
    }

    /** Applies the effects (instant ones at once) on the server, then uses up one potion for an empty bottle. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Player player = entity instanceof Player p ? p : null;
        if (!level.isClientSide()) {
            PotionContents contents = stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
            contents.forEachEffect(effect -> {
                if (effect.getEffect().value().isInstantenous())
                    effect.getEffect().value().applyInstantenousEffect(player, player, entity, effect.getAmplifier(), 1.0);
                else entity.addEffect(effect);
            });
        }
        // No drink stat, advancement trigger or drink game event here, unlike Minecraft.
        stack.consume(1, entity);
        if (player == null || !player.hasInfiniteMaterials()) {
            if (stack.isEmpty()) return new ItemStack(Items.GLASS_BOTTLE);
            if (player != null) player.getInventory().add(new ItemStack(Items.GLASS_BOTTLE));
        }
        return stack;
    }

    /** One line per effect of the potion, its name. */
    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
        // Names only; Minecraft's tooltip also gives level, duration and attribute changes.
        stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).forEachEffect(effect -> tooltip.add(effect.getEffect().value().getDisplayName()));
    }

    /** The name key names the potion: the item's key, ".effect." and the potion's name ("empty" without one). */
    @Override
    public String getDescriptionId(ItemStack stack) {
        return net.minecraft.world.item.alchemy.Potion.getName(
                stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion(), getDescriptionId() + ".effect.");
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return DRINK_DURATION;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return ItemUtils.startUsingInstantly(level, player, hand);
    }
}
