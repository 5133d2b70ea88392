// Stand-in for Minecraft's Attribute: each one distinct, with a player's base value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    final double base;

    Attribute(double base) {
        this.base = base;
    }
}
