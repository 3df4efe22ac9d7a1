package com.example.xianxia_cultivation.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attaches one CultivationData to a player and saves it with the entity. The clone handler revives
 * a dead player's capabilities to copy them and then invalidates them, so the optional is rebuilt
 * whenever a previous invalidation has emptied it.
 */
public class CultivationProvider implements ICapabilitySerializable<CompoundTag> {
    public static final Capability<ICultivationData> CULTIVATION = CapabilityManager.get(new CapabilityToken<>() {
    });

    private final CultivationData data = new CultivationData();
    private LazyOptional<ICultivationData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability != CULTIVATION) {
            return LazyOptional.empty();
        }
        if (!optional.isPresent()) {
            optional = LazyOptional.of(() -> data);
        }
        return optional.cast();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.deserializeNBT(tag);
    }
}
