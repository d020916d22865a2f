/*
 * Binds each fluid munition projectile type from CBCMunitions to a Create Big Cannons renderer
 * when the client renderer event fires: both cluster shells draw as big cannon projectiles, the
 * mortar as a drop mortar shell, and the flak and machine-gun rounds as autocannon projectiles.
 * Each get() needs the entity holders to be registered already.
 */
package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import rbasamoyai.createbigcannons.munitions.autocannon.AutocannonProjectileRenderer;
import rbasamoyai.createbigcannons.munitions.big_cannon.BigCannonProjectileRenderer;
import rbasamoyai.createbigcannons.munitions.big_cannon.drop_mortar_shell.DropMortarShellRenderer;

public final class CBCMunitionsClient {

    private CBCMunitionsClient() {}

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CBCMunitions.DOWNBURST_ENTITY.get(), BigCannonProjectileRenderer::new);
        event.registerEntityRenderer(CBCMunitions.CARPET_ENTITY.get(), BigCannonProjectileRenderer::new);
        event.registerEntityRenderer(CBCMunitions.MORTAR_ENTITY.get(), DropMortarShellRenderer::new);
        event.registerEntityRenderer(CBCMunitions.FLAK_ENTITY.get(), AutocannonProjectileRenderer::new);
        event.registerEntityRenderer(CBCMunitions.MG_ENTITY.get(), AutocannonProjectileRenderer::new);
    }
}
