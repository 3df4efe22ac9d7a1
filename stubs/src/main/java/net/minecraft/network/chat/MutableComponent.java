package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Stand-in for Minecraft's MutableComponent (host); only what the mod calls. Holds either literal
 * text or a translation key with arguments, a style and appended siblings.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(String): appends a literal. */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.withFormat(format);
        return this;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    /** This component's own text without siblings (host-internal). */
    public String contentsText() {
        return literal != null ? literal : format(Language.getInstance().getOrDefault(key), args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(contentsText());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    /** Fills %s, %d, %n$s and %% from the arguments; a missing argument leaves the specifier as written. */
    private static String format(String pattern, Object[] args) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if ("%".equals(m.group(2))) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // Minecraft fails the whole format on a missing argument or on any specifier but
                // %s and %%, then shows the unformatted translation; this stub fills %d and leaves
                // only the missing specifier as written.
                replacement = index >= 0 && index < args.length ? text(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String text(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    /**
     * Host-internal: the JSON form the game saves a component in (a custom name, for one). Arguments
     * that are not components are saved as their text, as the game saves them.
     */
    public static String toJson(Component component) {
        return json(component).toString();
    }

    private static JsonObject json(Component component) {
        MutableComponent c = (MutableComponent) component;
        JsonObject object = new JsonObject();
        if (c.literal != null) {
            object.addProperty("text", c.literal);
        } else {
            object.addProperty("translate", c.key);
            JsonArray with = new JsonArray();
            for (Object arg : c.args) {
                if (arg instanceof Component argument) with.add(json(argument));
                else with.add(String.valueOf(arg));
            }
            object.add("with", with);
        }
        // Only the colour of the style is saved, unlike Minecraft, which also saves bold, italic
        // and the other style fields.
        if (c.style.getColor() != null) object.addProperty("color", c.style.getColor());
        if (!c.siblings.isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : c.siblings) extra.add(json(sibling));
            object.add("extra", extra);
        }
        return object;
    }

    /** Host-internal: reads what {@link #toJson} wrote. */
    public static MutableComponent fromJson(String json) {
        return component(JsonParser.parseString(json).getAsJsonObject());
    }

    private static MutableComponent component(JsonObject object) {
        MutableComponent c;
        if (object.has("translate")) {
            List<Object> args = new ArrayList<>();
            // Minecraft treats a translate object without a with array as having no arguments;
            // this stub requires the array.
            for (JsonElement arg : object.getAsJsonArray("with")) {
                args.add(arg.isJsonObject() ? component(arg.getAsJsonObject()) : arg.getAsString());
            }
            c = new MutableComponent(null, object.get("translate").getAsString(), args.toArray());
        } else {
            c = new MutableComponent(object.get("text").getAsString(), null, null);
        }
        if (object.has("color")) c.style = c.style.withColor(object.get("color").getAsInt());
        if (object.has("extra")) {
            for (JsonElement sibling : object.getAsJsonArray("extra")) c.siblings.add(component(sibling.getAsJsonObject()));
        }
        return c;
    }

    @Override
    public MutableComponent m_6881_() {
        Object[] argsCopy = args == null ? null
                : Arrays.stream(args).map(a -> a instanceof Component c ? c.m_6881_() : a).toArray();
        MutableComponent copy = new MutableComponent(literal, key, argsCopy);
        copy.style = style;
        // Minecraft's copy puts the same sibling objects in a new list; this stub copies each
        // sibling and component argument deeply.
        for (Component sibling : siblings) copy.siblings.add(sibling.m_6881_());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(literal, other.literal) && Objects.equals(key, other.key)
                && Arrays.equals(args, other.args) && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
