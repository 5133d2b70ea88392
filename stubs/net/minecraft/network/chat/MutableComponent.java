// Stand-in for Minecraft's MutableComponent: text, style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}
