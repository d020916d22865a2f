// Stand-in for Minecraft's ComponentSerialization: chat text as saved data ({text} or {translate, with}, colour, italic,
// extra siblings) and over the in-memory buffer (as a copy).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::encode, ComponentSerialization::decode);
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of((buf, component) -> buf.writeValue(component.copy()), buf -> buf.<Component>readValue());

    private ComponentSerialization() {}

    private static Object encode(Component component) {
        Map<String, Object> out = new LinkedHashMap<>();
        MutableComponent copy = component.copy();
        if (copy.getKey() == null) {
            out.put("text", copy.getSiblings().isEmpty() ? copy.getString() : ownText(copy));
        } else {
            out.put("translate", copy.getKey());
            List<Object> with = new ArrayList<>();
            for (Object arg : copy.getArgs()) with.add(arg instanceof Component c ? encode(c) : arg instanceof Number || arg instanceof Boolean ? arg : String.valueOf(arg));
            if (!with.isEmpty()) out.put("with", with);
        }
        if (copy.getStyle().color() != null) out.put("color", copy.getStyle().color());
        if (copy.getStyle().italic()) out.put("italic", true);
        if (!copy.getSiblings().isEmpty()) {
            List<Object> extra = new ArrayList<>();
            for (Component sibling : copy.getSiblings()) extra.add(encode(sibling));
            out.put("extra", extra);
        }
        return out;
    }

    /** A literal's own text: its whole string less what its siblings add. */
    private static String ownText(MutableComponent component) {
        StringBuilder siblings = new StringBuilder();
        for (Component sibling : component.getSiblings()) siblings.append(sibling.getString());
        String all = component.getString();
        return all.substring(0, all.length() - siblings.length());
    }

    private static Component decode(Object plain) {
        if (plain instanceof String s) return Component.literal(s);
        // Any input that is not a string or a map fails with ClassCastException here, including
        // the list form that Minecraft's codec accepts.
        Map<?, ?> in = (Map<?, ?>) plain;
        MutableComponent out;
        if (in.containsKey("translate")) {
            List<Object> args = new ArrayList<>();
            if (in.get("with") instanceof List<?> with) for (Object arg : with) args.add(arg instanceof Map<?, ?> ? decode(arg) : arg);
            out = Component.translatable((String) in.get("translate"), args.toArray());
        } else {
            out = Component.literal(String.valueOf(in.get("text")));
        }
        // Only a number is read as a colour here. Minecraft's colour name or #-hex string form is
        // dropped and leaves the colour null.
        Integer color = in.get("color") instanceof Number n ? n.intValue() : null;
        boolean italic = in.get("italic") instanceof Boolean b ? b : in.get("italic") instanceof Number n && n.intValue() != 0;
        out.setStyle(new Style(color, italic));
        if (in.get("extra") instanceof List<?> extra) for (Object sibling : extra) out.append(decode(sibling));
        return out;
    }
}
