package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stand-in for Minecraft's Player (host); only what the mod calls. Profile, inventory and menus,
 * abilities, food, item cooldowns, game mode, item dropping and the melee attack.
 */
public abstract class Player extends LivingEntity {
    static {
        AttributeSupplier.defaults().put(EntityType.PLAYER, new AttributeSupplier.Builder()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22284_, 0.0D)
                .m_22268_(Attributes.f_22285_, 0.0D)
                .m_22265_());
    }

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private boolean creative;
    private boolean spectator;
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu, the inventory menu when none is open */
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
    }

    /**
     * tick; a living player on the server picks up the item entities that touch it (within a block
     * sideways, half a block up and down).
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.tick();
        if (!m_9236_().f_46443_ && m_21223_() > 0.0F && !m_5833_()) {
            AABB box = m_20191_();
            AABB reach = new AABB(box.f_82288_ - 1.0D, box.f_82289_ - 0.5D, box.f_82290_ - 1.0D,
                    box.f_82291_ + 1.0D, box.f_82292_ + 0.5D, box.f_82293_ + 1.0D);
            for (ItemEntity item : m_9236_().m_6443_(ItemEntity.class, reach, Entity::m_6084_)) {
                item.playerTouch(this);
            }
        }
    }

    @Override
    public float eyeHeight() {
        return 1.62F;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getFoodData */
    public FoodData m_36324_() {
        return foodData;
    }

    /** getCooldowns */
    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    /** isCreative */
    public boolean m_7500_() {
        return creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    /** Host-internal: switches game mode; the abilities follow it as the game sets them. */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        abilities.f_35937_ = creative;
        abilities.f_35934_ = creative || spectator;
        abilities.f_35936_ = creative || spectator;
        if (!abilities.f_35936_) {
            abilities.f_35935_ = false;
        }
        m_6885_();
    }

    /** onUpdateAbilities: the server player sends them to its client. */
    public void m_6885_() {
    }

    /** displayClientMessage: chat line or action-bar text; only server players deliver it. */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** awardStat: statistics are not tracked by the host. */
    public void m_36246_(Stat<?> stat) {
    }

    /** isModelPartShown: the host shows every skin layer. */
    public boolean m_36170_(PlayerModelPart part) {
        return true;
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return super.m_6673_(source) || abilities.f_35934_ && !source.bypassesInvulnerability();
    }

    /** Forge: block interaction range, a little longer in creative. */
    public double getBlockReach() {
        double range = m_21133_(ForgeMod.BLOCK_REACH.get());
        return range == 0.0D ? 0.0D : range + (m_7500_() ? 0.5D : 0.0D);
    }

    /** Forge: entity interaction range, longer in creative. */
    public double getEntityReach() {
        double range = m_21133_(ForgeMod.ENTITY_REACH.get());
        return range == 0.0D ? 0.0D : range + (m_7500_() ? 2.0D : 0.0D);
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand().get(0);
            case FEET -> inventory.armor().get(0);
            case LEGS -> inventory.armor().get(1);
            case CHEST -> inventory.armor().get(2);
            case HEAD -> inventory.armor().get(3);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.m_6836_(inventory.f_35977_, stack);
            case OFFHAND -> inventory.offhand().set(0, stack);
            case FEET -> inventory.armor().set(0, stack);
            case LEGS -> inventory.armor().set(1, stack);
            case CHEST -> inventory.armor().set(2, stack);
            case HEAD -> inventory.armor().set(3, stack);
        }
    }

    /**
     * drop: throws the stack from the eyes as an item entity, which nobody can pick up for two
     * seconds. Forge posts ItemTossEvent first; a cancelled toss drops nothing.
     */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + eyeHeight() - 0.3D, m_20189_(), stack);
        entity.m_20256_(m_20252_(1.0F).m_82490_(0.3D));
        entity.setPickUpDelay(40);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(entity, this))) {
            return null;
        }
        m_9236_().m_7967_(entity);
        return entity;
    }

    /**
     * Host-internal attack: a melee hit on the target. AttackEntityEvent may cancel it;
     * CriticalHitEvent decides the critical multiplier before the damage is dealt.
     */
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) {
            return;
        }
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean vanillaCritical = f_19789_ > 0.0F && !m_20096_() && !m_20142_() && target instanceof LivingEntity;
        CriticalHitEvent critical = new CriticalHitEvent(this, target, vanillaCritical ? 1.5F : 1.0F, vanillaCritical);
        MinecraftForge.EVENT_BUS.post(critical);
        if (critical.getResult() == Event.Result.ALLOW || critical.getResult() == Event.Result.DEFAULT && vanillaCritical) {
            damage *= critical.getDamageModifier();
        }
        target.m_6469_(m_269291_().playerAttack(this), damage);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128379_("Creative", creative);
        tag.m_128379_("Spectator", spectator);
        tag.m_128379_("Flying", abilities.f_35935_);
        tag.m_128379_("MayFly", abilities.f_35936_);
        tag.m_128350_("FlySpeed", abilities.m_35942_());
        tag.m_128405_("FoodLevel", foodData.getFoodLevel());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.m_128469_("Inventory"));
        setGameMode(tag.m_128471_("Creative"), tag.m_128471_("Spectator"));
        abilities.f_35935_ = tag.m_128471_("Flying");
        abilities.f_35936_ = abilities.f_35936_ || tag.m_128471_("MayFly");
        if (tag.m_128441_("FlySpeed")) {
            abilities.m_35943_(tag.m_128457_("FlySpeed"));
        }
        if (tag.m_128441_("FoodLevel")) {
            foodData.m_38705_(tag.m_128451_("FoodLevel"));
        }
    }

    @Override
    public void copyStateFrom(Entity source) {
        super.copyStateFrom(source);
        if (source instanceof Player player) {
            inventory.copyFrom(player.inventory);
            abilities.copyFrom(player.abilities);
            creative = player.creative;
            spectator = player.spectator;
        }
    }
}
