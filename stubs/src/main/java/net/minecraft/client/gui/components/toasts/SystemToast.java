// Stand-in for Minecraft's SystemToast: a titled message toast, one per id; adding again with the same id replaces its text.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class SystemToast implements Toast {
    private final SystemToastId id;
    private Component title;
    private Component message;
    private boolean changed;
    private long lastChanged;

    public SystemToast(SystemToastId id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    public static void add(ToastComponent toasts, SystemToastId id, Component title, Component message) {
        SystemToast existing = toasts.getToast(SystemToast.class, id);
        if (existing == null) toasts.addToast(new SystemToast(id, title, message));
        else existing.reset(title, message);
    }

    public void reset(Component title, Component message) {
        this.title = title;
        this.message = message;
        this.changed = true;
    }

    @Override
    public SystemToastId getToken() {
        return id;
    }

    @Override
    public Visibility render(GuiGraphics graphics, ToastComponent toastComponent, long time) {
        // Draws nothing, unlike Minecraft; the SHOW/HIDE timing matches.
        if (changed) {
            lastChanged = time;
            changed = false;
        }
        return time - lastChanged < id.displayTime * toastComponent.getNotificationDisplayTimeMultiplier()
                ? Visibility.SHOW : Visibility.HIDE;
    }

    public static class SystemToastId {
        final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }

        public SystemToastId() {
            this(5000L);
        }
    }
}
