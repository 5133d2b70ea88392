// Stand-in for Minecraft's ServerPlayer: level, health and attributes.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ServerPlayer {
    public final String name;
    public int experienceLevel;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float health;

    public ServerPlayer(String name) {
        this.name = name;
        this.health = getMaxHealth();
    }

    public UUID getUUID() {
        // Always the offline-mode UUID from the name; Minecraft takes it from the player's
        // profile.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.value()));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    public void sendSystemMessage(Component message) {
        // Printed to standard output instead of sent to the player's client.
        System.out.println("[to " + name + "] " + message.getString());
    }
}
