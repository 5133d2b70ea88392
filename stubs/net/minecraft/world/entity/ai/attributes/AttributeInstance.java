// Stand-in for Minecraft's AttributeInstance: the base plus the ADD_VALUE modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<Identifier, AttributeModifier> modifiers = new HashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
    }

    public AttributeModifier getModifier(Identifier id) {
        return modifiers.get(id);
    }

    public void removeModifier(Identifier id) {
        modifiers.remove(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public double getValue() {
        // Sums all amounts unclamped; Minecraft applies each operation in turn and clamps to the
        // attribute's range.
        double value = attribute.base;
        for (AttributeModifier modifier : modifiers.values()) {
            value += modifier.amount();
        }
        return value;
    }
}
