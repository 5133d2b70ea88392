// Stand-in for Minecraft's Attributes: the ones the mod uses, with a player's base values.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = of(20);
    public static final Holder<Attribute> ARMOR = of(0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = of(0);
    public static final Holder<Attribute> ATTACK_DAMAGE = of(1);
    public static final Holder<Attribute> ATTACK_SPEED = of(4);
    public static final Holder<Attribute> SWEEPING_DAMAGE_RATIO = of(0);
    public static final Holder<Attribute> BLOCK_BREAK_SPEED = of(1);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = of(4.5);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = of(3);
    public static final Holder<Attribute> BURNING_TIME = of(1);
    public static final Holder<Attribute> OXYGEN_BONUS = of(0);
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = of(3);
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = of(1);
    public static final Holder<Attribute> MOVEMENT_SPEED = of(0.1);
    public static final Holder<Attribute> JUMP_STRENGTH = of(0.42);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = of(0);
    public static final Holder<Attribute> EXPLOSION_KNOCKBACK_RESISTANCE = of(0);
    public static final Holder<Attribute> LUCK = of(0);

    /**
     * Only a base value; Minecraft's attributes also carry ranges their values are clamped to.
     */
    private static Holder<Attribute> of(double base) {
        return new Holder<>(new Attribute(base));
    }
}
