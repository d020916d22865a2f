// Stand-in for Create Big Cannons' DropMortarShellRenderer: draws mortar shells; nothing is drawn here.
package rbasamoyai.createbigcannons.munitions.big_cannon.drop_mortar_shell;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;


public class DropMortarShellRenderer<T extends DropMortarShellProjectile> extends EntityRenderer<T> {
    public DropMortarShellRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    }
}
