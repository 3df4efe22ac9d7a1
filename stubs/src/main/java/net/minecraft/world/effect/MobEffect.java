package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Stand-in for Minecraft's MobEffect (host); only what the mod calls. An effect kind; it may carry
 * attribute modifiers scaled by level (amplifier + 1) while active, and a periodic tick action.
 */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** addAttributeModifier: the amount is per level. */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect", amount, operation));
        return this;
    }

    /** applyEffectTick: what the effect does on its ticks; most effects do nothing. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /** isDurationEffectTick: whether {@link #m_6742_} runs at this remaining duration. */
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    /** Host-internal: puts the effect's modifiers on the entity for the given amplifier. */
    public void addAttributeModifiers(AttributeMap attributes, int amplifier) {
        modifiers.forEach((attribute, template) -> {
            AttributeInstance instance = attributes.m_22146_(attribute);
            instance.m_22120_(template.m_22209_());
            instance.m_22118_(new AttributeModifier(template.m_22209_(), template.m_22214_(),
                    template.m_22218_() * (amplifier + 1), template.m_22217_()));
        });
    }

    /** Host-internal: takes the effect's modifiers off again. */
    public void removeAttributeModifiers(AttributeMap attributes) {
        modifiers.keySet().forEach(attribute -> attributes.m_22146_(attribute).m_22120_(modifiers.get(attribute).m_22209_()));
    }
}
