package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Stand-in for Minecraft's LivingEntity (host); only what the mod calls. Health, attributes,
 * effects, equipment, item use, and the damage path that posts Forge's living events in order
 * (attack, hurt, damage, death, drops) synchronously on the Forge bus.
 */
public abstract class LivingEntity extends Entity {
    /** Ticks of damage immunity after a hit; a stronger hit within the second half still lands its surplus. */
    private static final int INVULNERABLE_TICKS = 20;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final EnumMap<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private int invulnerableTime;
    private float lastHurt;
    private boolean dead;
    private int deathTime;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    /** Body and head yaw with their previous-tick values. */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** Strafe and forward input. */
    public float f_20900_;
    public float f_20902_;
    /** hurtTime: counts down from 10 after a hit. */
    public int f_20916_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(AttributeSupplier.defaultFor(type));
        this.health = m_21233_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.m_8119_();
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (m_9236_().f_46443_) {
            return;
        }
        if (m_21224_()) {
            // Dead mobs linger briefly, then leave the level; players wait for the host's respawn.
            if (++deathTime >= 20 && !(this instanceof Player)) {
                m_146870_();
            }
            return;
        }
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) {
            lastHurtByPlayer = null;
        }
        updateEquipmentModifiers();
        tickEffects();
        updateUsingItem();
        serverAiStep();
        travel();
    }

    /** Host-internal: AI of mobs runs here on the server. */
    protected void serverAiStep() {
    }

    /** Host-internal: applies motion with air friction; the host has no terrain collision. */
    protected void travel() {
        var motion = m_20184_();
        if (motion.m_82556_() < 1.0E-8D) {
            return;
        }
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_20256_(motion.m_82490_(0.91D));
    }

    // ---- health ----

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    /** setHealth, kept within 0..max */
    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    /** getMaxHealth: the max-health attribute with all its modifiers. */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** heal; Forge lets LivingHealEvent change or cancel the amount. */
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F) {
            return;
        }
        if (m_21223_() > 0.0F) {
            m_21153_(m_21223_() + event.getAmount());
        }
    }

    /** isDeadOrDying */
    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && !m_21224_();
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    // ---- attributes ----

    /** getAttribute */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.m_22146_(attribute);
    }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) {
        return attributes.m_22181_(attribute);
    }

    /** getAttributes */
    public AttributeMap m_21204_() {
        return attributes;
    }

    // ---- effects ----

    /** addEffect: a stronger or longer instance replaces the current one. */
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffect effect = instance.m_19544_();
        MobEffectInstance current = activeEffects.get(effect);
        if (current != null) {
            boolean stronger = instance.m_19564_() > current.m_19564_();
            boolean longer = instance.m_19564_() == current.m_19564_() && instance.m_19557_() > current.m_19557_();
            if (!stronger && !longer) {
                return false;
            }
            effect.removeAttributeModifiers(attributes);
        }
        activeEffects.put(effect, new MobEffectInstance(instance));
        effect.addAttributeModifiers(attributes, instance.m_19564_());
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) {
            return false;
        }
        effect.removeAttributeModifiers(attributes);
        return true;
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** getEffect */
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            MobEffect effect = instance.m_19544_();
            if (effect.m_6584_(instance.m_19557_(), instance.m_19564_())) {
                effect.m_6742_(this, instance.m_19564_());
            }
            if (!instance.tickDown()) {
                it.remove();
                effect.removeAttributeModifiers(attributes);
            }
        }
    }

    // ---- damage ----

    /** hurt: posts LivingAttackEvent, then applies the hit through {@link #m_6475_}; death follows at once. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        if (invulnerableTime > INVULNERABLE_TICKS / 2) {
            if (amount <= lastHurt) {
                return false;
            }
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = INVULNERABLE_TICKS;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            m_6703_(attacker);
            if (attacker instanceof Player player) {
                lastHurtByPlayer = player;
                lastHurtByPlayerTime = 100;
            }
        }
        if (m_21224_()) {
            m_6667_(source);
        }
        return true;
    }

    /** actuallyHurt: LivingHurtEvent, armour, LivingDamageEvent, then health. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return;
        }
        amount = hurt.getAmount();
        if (!source.bypassesArmor()) {
            amount = afterArmor(amount, (float) m_21133_(Attributes.f_22284_), (float) m_21133_(Attributes.f_22285_));
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() == 0.0F) {
            return;
        }
        m_21153_(m_21223_() - damage.getAmount());
    }

    /** Armour absorbs up to 80 % (4 % per effective point, 20 points at most); toughness resists heavy hits. */
    private static float afterArmor(float damage, float armor, float toughness) {
        float resistance = 2.0F + toughness / 4.0F;
        float effective = Math.max(armor * 0.2F, Math.min(armor - damage / resistance, 20.0F));
        return damage * (1.0F - effective / 25.0F);
    }

    /** die: LivingDeathEvent may cancel (the canceller restores health); otherwise the loot drops. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source)) || dead || m_213877_()) {
            return;
        }
        dead = true;
        if (!m_9236_().f_46443_) {
            dropAllDeathLoot(source);
        }
    }

    /** Host-internal: collects the drops, lets LivingDropsEvent edit or cancel them, then adds them to the level. */
    protected void dropAllDeathLoot(DamageSource source) {
        java.util.List<ItemEntity> drops = new java.util.ArrayList<>();
        dropEquipment(drops, lastHurtByPlayerTime > 0);
        LivingDropsEvent event = new LivingDropsEvent(this, source, drops);
        if (!MinecraftForge.EVENT_BUS.post(event)) {
            event.getDrops().forEach(m_9236_()::m_7967_);
        }
        // Experience only drops for kills by a player; the host spawns no orbs, the event is for the mods.
        if (lastHurtByPlayer != null && lastHurtByPlayerTime > 0 && experienceReward() > 0) {
            MinecraftForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, experienceReward()));
        }
    }

    /** Host-internal: experience this entity gives when a player kills it. */
    protected int experienceReward() {
        return 0;
    }

    /** Host-internal: what the entity drops of its own equipment; mobs decide by their drop chances. */
    protected void dropEquipment(java.util.List<ItemEntity> drops, boolean killedByPlayer) {
    }

    /** getKillCredit: the player who hit recently, else the last mob attacker. */
    @Nullable
    public LivingEntity m_21232_() {
        return lastHurtByPlayer != null ? lastHurtByPlayer : lastHurtByMob;
    }

    /** getLastHurtByMob */
    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp */
    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    /** setLastHurtByMob */
    public void m_6703_(@Nullable LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    /** hasLineOfSight: no collidable block between the eyes, within 128 blocks. */
    public boolean m_142582_(Entity other) {
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        if (other.m_9236_() != m_9236_() || from.m_82557_(to) > 128.0D * 128.0D) {
            return false;
        }
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- equipment and hands ----

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** getMainArm */
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /** isFallFlying: the host has no elytra flight. */
    public boolean m_21255_() {
        return false;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    /** Keeps the attribute modifiers of worn and held items in step with the equipment, as the game does each tick. */
    private void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack previous = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack current = m_6844_(slot);
            if (previous == current) {
                continue;
            }
            applyItemModifiers(previous.m_41638_(slot), false);
            applyItemModifiers(current.m_41638_(slot), true);
            lastEquipment.put(slot, current);
        }
    }

    private void applyItemModifiers(Multimap<Attribute, AttributeModifier> modifiers, boolean add) {
        modifiers.forEach((attribute, modifier) -> {
            AttributeInstance instance = m_21051_(attribute);
            instance.m_22120_(modifier.m_22209_());
            if (add) {
                instance.m_22118_(modifier);
            }
        });
    }

    // ---- item use (pills) ----

    /** startUsingItem: begins the item's use duration in the given hand. */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || isUsingItem()) {
            return;
        }
        useItem = stack;
        useHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    /** Host-internal */
    public boolean isUsingItem() {
        return !useItem.m_41619_();
    }

    /** Host-internal: abandons the use (switching slots, releasing the key). */
    public void stopUsingItem() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    /** Counts the use down; at zero the item finishes (Item.finishUsingItem) and its result goes back to the hand. */
    private void updateUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (m_21120_(useHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining > 0) {
            return;
        }
        ItemStack using = useItem;
        InteractionHand hand = useHand;
        stopUsingItem();
        ItemStack result = using.m_41720_().m_5922_(using, m_9236_(), this);
        if (result != using) {
            m_21008_(hand, result);
        }
    }

    // ---- saving and mirroring ----

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128365_("Attributes", attributes.save());
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Attributes")) {
            attributes.load(tag.m_128469_("Attributes"));
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
    }

    @Override
    public void copyStateFrom(Entity source) {
        super.copyStateFrom(source);
        if (source instanceof LivingEntity living) {
            attributes.copyFrom(living.attributes);
            health = living.health;
            f_20883_ = living.f_20883_;
            f_20885_ = living.f_20885_;
            f_20900_ = living.f_20900_;
            f_20902_ = living.f_20902_;
            f_20916_ = living.f_20916_;
            activeEffects.clear();
            living.activeEffects.forEach((effect, instance) -> activeEffects.put(effect, new MobEffectInstance(instance)));
            equipment.clear();
            equipment.putAll(living.equipment);
        }
    }
}
