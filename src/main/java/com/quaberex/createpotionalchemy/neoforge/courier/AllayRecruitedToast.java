/*
 * Shows a client toast announcing recruited allays under one fixed toast id. A count above 1 gives
 * the plural title and the count, and any other count gives the singular title and the allay's
 * name.
 */
package com.quaberex.createpotionalchemy.neoforge.courier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

/** Client-only toast shown when allays are recruited. */
public final class AllayRecruitedToast {
    // A dedicated toast id for these notifications.
    private static final SystemToast.SystemToastId TOAST_ID = new SystemToast.SystemToastId(5000L);

    private AllayRecruitedToast() {}

    public static void show(String allayName, int count) {
        Minecraft minecraft = Minecraft.getInstance();
        // A count of 3 gives "Allays Recruited!" and "3 allays joined your courier roster". A
        // count of 1, or even 0, names allayName instead.
        Component title  = Component.literal(count > 1 ? "Allays Recruited!" : "Allay Recruited!");
        Component desc   = count > 1
                ? Component.literal(count + " allays joined your courier roster")
                : Component.literal(allayName + " joined your courier roster");
        SystemToast.add(minecraft.getToasts(), TOAST_ID, title, desc);
    }
}
