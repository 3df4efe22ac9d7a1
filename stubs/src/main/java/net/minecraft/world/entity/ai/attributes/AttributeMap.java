package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Stand-in for Minecraft's AttributeMap (host); only what the mod calls. Instances start from the
 * type's supplier. Attributes the supplier lacks (Forge's reach attributes on players, for one)
 * are created at their default on first request, so lookups never come back empty.
 */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues().forEach((attribute, base) -> m_22146_(attribute).m_22100_(base));
    }

    /** getInstance */
    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.computeIfAbsent(attribute, AttributeInstance::new);
    }

    /** getValue */
    public double m_22181_(Attribute attribute) {
        return m_22146_(attribute).m_22135_();
    }

    /** Host-internal: base values and permanent modifiers, by attribute description id. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        instances.forEach((attribute, instance) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128347_("Base", instance.m_22115_());
            ListTag modifiers = new ListTag();
            for (UUID id : instance.permanentIds()) {
                AttributeModifier modifier = instance.m_22111_(id);
                CompoundTag saved = new CompoundTag();
                saved.m_128362_("UUID", id);
                saved.m_128359_("Name", modifier.m_22214_());
                saved.m_128347_("Amount", modifier.m_22218_());
                saved.m_128405_("Operation", modifier.m_22217_().ordinal());
                modifiers.add(saved);
            }
            entry.m_128365_("Modifiers", modifiers);
            tag.m_128365_(attribute.m_22087_(), entry);
        });
        return tag;
    }

    /** Host-internal: reads what {@link #save()} wrote; unknown attributes are skipped. */
    public void load(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            Attribute attribute = Attribute.byDescriptionId(key);
            if (attribute == null) {
                continue;
            }
            CompoundTag entry = tag.m_128469_(key);
            AttributeInstance instance = m_22146_(attribute);
            instance.m_22100_(entry.m_128459_("Base"));
            ListTag modifiers = entry.m_128437_("Modifiers", 10);
            for (int i = 0; i < modifiers.size(); i++) {
                CompoundTag saved = modifiers.m_128728_(i);
                UUID id = saved.m_128342_("UUID");
                instance.m_22120_(id);
                instance.m_22125_(new AttributeModifier(id, saved.m_128461_("Name"), saved.m_128459_("Amount"),
                        AttributeModifier.Operation.values()[saved.m_128451_("Operation")]));
            }
        }
    }

    /** Host-internal: copies every instance (client mirrors read attributes). */
    public void copyFrom(AttributeMap other) {
        other.instances.forEach((attribute, instance) -> m_22146_(attribute).copyFrom(instance));
    }
}
