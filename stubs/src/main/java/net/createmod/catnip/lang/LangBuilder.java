// Stand-in for Catnip's LangBuilder: builds a chat component piece by piece and adds it to tooltips.
package net.createmod.catnip.lang;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import java.util.List;

public class LangBuilder {
    private final String namespace;
    private MutableComponent component;

    public LangBuilder(String namespace) {
        this.namespace = namespace;
    }

    public LangBuilder text(String literalText) {
        return add(Component.literal(literalText));
    }

    public LangBuilder translate(String langKey, Object... args) {
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            resolved[i] = args[i] instanceof LangBuilder builder ? builder.component() : args[i];
        return add(Component.translatable(namespace + "." + langKey, resolved));
    }

    public LangBuilder add(LangBuilder otherBuilder) {
        return add(otherBuilder.component());
    }

    public LangBuilder add(Component customComponent) {
        component = component == null ? customComponent.copy() : component.append(customComponent);
        return this;
    }

    public LangBuilder style(ChatFormatting format) {
        component = component().withStyle(format);
        return this;
    }

    public MutableComponent component() {
        return component == null ? Component.empty() : component;
    }

    public void forGoggles(List<? super MutableComponent> tooltip) {
        forGoggles(tooltip, 0);
    }

    public void forGoggles(List<? super MutableComponent> tooltip, int indents) {
        tooltip.add(Component.literal(" ".repeat(4 + indents)).append(component()));
    }
}
