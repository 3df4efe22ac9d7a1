/*
 * A mob base that ticks its selectors, navigation and movement each server step, and saves
 * equipment and drop chances with its flags.
 */
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Stand-in for Minecraft's Mob (host); only what the mod calls. Goal and target selectors, a
 * target, navigation and move control, equipment drop chances and melee attacks. Saves its
 * equipment and drop chances with the rest of its state, as the game does.
 */
public abstract class Mob extends LivingEntity {
    /** Chance for equipment without an explicit drop chance. */
    private static final float DEFAULT_DROP_CHANCE = 0.085F;

    private final EnumMap<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean noAi;

    /** moveControl and navigation; subclasses may swap them (flying). */
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    /** goalSelector and targetSelector */
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = new PathNavigation(this, level);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    /** registerGoals */
    protected void m_8099_() {
    }

    /**
     * Unlike the game, there is no sensing, look or jump control, custom AI runs after movement
     * instead of before it, and body rotation is just set to yaw.
     */
    @Override
    protected void serverAiStep() {
        if (noAi) {
            return;
        }
        f_21346_.tick();
        f_21345_.tick();
        f_21344_.tick();
        f_21342_.tick();
        m_8024_();
        f_20883_ = m_146908_();
    }

    /** customServerAiStep */
    protected void m_8024_() {
    }

    /** getTarget */
    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget */
    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    /** doHurtTarget: a melee hit with the attack-damage attribute. */
    public boolean m_7327_(Entity target) {
        // Uses only the raw attack-damage attribute, with no enchantment bonus, knockback or fire
        // aspect as in the game.
        float damage = (float) m_21133_(Attributes.f_22281_);
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }

    /** getMaxSpawnClusterSize */
    public int m_5792_() {
        return 4;
    }

    /** finalizeSpawn: the base mob keeps the group data as given. */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        return spawnData;
    }

    /** mobInteract */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Host-internal: a player's right click on the mob. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return m_6071_(player, hand);
    }

    /** setDropChance; above 1 the item always drops. */
    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** setPersistenceRequired */
    public void m_21530_() {
        persistenceRequired = true;
    }

    /** setCanPickUpLoot */
    public void m_21553_(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    /** setNoAi */
    public void m_21557_(boolean noAi) {
        this.noAi = noAi;
    }

    /** getMoveControl */
    public MoveControl m_21566_() {
        return f_21342_;
    }

    /** getNavigation */
    public PathNavigation m_21573_() {
        return f_21344_;
    }

    @Override
    protected int experienceReward() {
        return 5;
    }

    @Override
    protected void dropEquipment(List<ItemEntity> drops, boolean killedByPlayer) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChances.getOrDefault(slot, DEFAULT_DROP_CHANCE);
            // Unlike the game, there is no looting bonus and no vanishing-curse check.
            if (stack.m_41619_() || !(chance > 1.0F || killedByPlayer && f_19796_.m_188501_() < chance)) {
                continue;
            }
            drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
            m_8061_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Saves per-slot compounds keyed by slot name, not the game's ArmorItems and HandItems lists.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
        tag.m_128379_("NoAI", noAi);
        CompoundTag equipment = new CompoundTag();
        CompoundTag chances = new CompoundTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!m_6844_(slot).m_41619_()) equipment.m_128365_(slot.name(), m_6844_(slot).m_41739_(new CompoundTag()));
            if (dropChances.containsKey(slot)) chances.m_128350_(slot.name(), dropChances.get(slot));
        }
        tag.m_128365_("Equipment", equipment);
        tag.m_128365_("DropChances", chances);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
        noAi = tag.m_128471_("NoAI");
        CompoundTag equipment = tag.m_128469_("Equipment");
        CompoundTag chances = tag.m_128469_("DropChances");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (equipment.m_128441_(slot.name())) m_8061_(slot, ItemStack.m_41712_(equipment.m_128469_(slot.name())));
            if (chances.m_128441_(slot.name())) dropChances.put(slot, chances.m_128457_(slot.name()));
        }
    }
}
