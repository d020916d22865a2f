// Stand-in for Minecraft's ToastComponent: the list of toasts added, with the time each was added; render drops the ones that say HIDE.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import java.util.LinkedHashMap;
import java.util.Map;

public class ToastComponent {
    private final Map<Toast, Long> toasts = new LinkedHashMap<>();
    /**
     * Fixed here, unlike Minecraft, which reads the notification time option.
     */
    private double notificationDisplayTimeMultiplier = 1.0;

    public void addToast(Toast toast) {
        // Timed from adding; Minecraft times from when a queued toast shows.
        toasts.put(toast, System.currentTimeMillis());
    }

    @SuppressWarnings("unchecked")
    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Toast toast : toasts.keySet()) {
            if (type.isAssignableFrom(toast.getClass()) && toast.getToken().equals(token)) return (T) toast;
        }
        return null;
    }

    public void render(GuiGraphics graphics) {
        long now = System.currentTimeMillis();
        toasts.entrySet().removeIf(e -> e.getKey().render(graphics, this, now - e.getValue()) == Toast.Visibility.HIDE);
    }

    public void clear() {
        toasts.clear();
    }

    public Minecraft getMinecraft() {
        return Minecraft.getInstance();
    }

    public double getNotificationDisplayTimeMultiplier() {
        return notificationDisplayTimeMultiplier;
    }
}
