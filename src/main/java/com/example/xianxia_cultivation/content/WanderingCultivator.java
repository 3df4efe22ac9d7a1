/*
 * Defines a hostile cultivator mob whose realm, stage and race decide its health, attack, speed,
 * armor, flight and its realm suppression of players. Spawning rolls realm, stage, race and
 * weapon, then applyCultivationScaling turns them into attribute values, and
 * configureStoryEncounter does the same with fixed values. The realm and stage fields are the
 * source of truth; syncCultivationData copies them into synced entries, which the getters read
 * when the level's f_46443_ flag is set. Each tick with that flag clear and m_6084_ true, Qi Fist
 * timing, low-health powers, flight and periodic suppression are updated, and a power change
 * re-runs the scaling.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.RealmSuppressionHandler;
import com.example.xianxia_cultivation.config.MobSpawnsConfig;
import com.example.xianxia_cultivation.config.PlayerAttributesConfig;
import com.example.xianxia_cultivation.registry.ModItems;
import com.example.xianxia_cultivation.registry.ModSounds;
import com.example.xianxia_cultivation.sect.SectAlignment;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public class WanderingCultivator extends Monster {
    /**
     * Dye colour for all four leather robe pieces, given to blackLeather.
     */
    private static final int ROBE_COLOR = 0x111111;
    private static final float MAINHAND_DROP_CHANCE = 0.08F;
    /**
     * Weighted starting-weapon table read by assignRandomWeapon; the 70/30 weights give the first
     * entry 70 of every 100 weight units. The suppliers delay the item lookups until a roll is
     * made.
     */
    private static final List<WeaponPoolEntry> WEAPON_POOL = List.of(
            new WeaponPoolEntry(() -> Items.f_41852_, 70),
            new WeaponPoolEntry(() -> ModItems.COMMON_SPIRITUAL_SWORD.get(), 30)
    );

    /**
     * The Qi Fist flag lives in synced data so isUsingQiFist gives the same answer wherever it is
     * read; the countdown that ends it is the unsynced qiFistTicks.
     */
    private static final EntityDataAccessor<Boolean> USING_QI_FIST = SynchedEntityData.m_135353_(
            WanderingCultivator.class,
            EntityDataSerializers.f_135035_
    );
    /**
     * Stores the race as a PlayerRace ordinal; getCultivatorRace maps any out-of-range value back
     * to HUMAN.
     */
    private static final EntityDataAccessor<Integer> CULTIVATOR_RACE = SynchedEntityData.m_135353_(
            WanderingCultivator.class,
            EntityDataSerializers.f_135028_
    );
    private static final EntityDataAccessor<Boolean> CONSTITUTION_ACTIVE = SynchedEntityData.m_135353_(
            WanderingCultivator.class,
            EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Boolean> PARTIAL_TRANSFORMATION_ACTIVE = SynchedEntityData.m_135353_(
            WanderingCultivator.class,
            EntityDataSerializers.f_135035_
    );
    /**
     * Mirror of the realm field, stored as the realm's command id rather than its name.
     */
    private static final EntityDataAccessor<Integer> CULTIVATION_REALM = SynchedEntityData.m_135353_(
            WanderingCultivator.class,
            EntityDataSerializers.f_135028_
    );
    /**
     * Mirror of the stage field, written together with the realm entry by syncCultivationData.
     */
    private static final EntityDataAccessor<Integer> CULTIVATION_STAGE = SynchedEntityData.m_135353_(
            WanderingCultivator.class,
            EntityDataSerializers.f_135028_
    );

    /**
     * Never left at MORTAL: setCultivationLevel and loading both turn MORTAL into QI_CONDENSATION.
     */
    private CultivationRealm realm = CultivationRealm.QI_CONDENSATION;
    /**
     * Kept between 1 and realm.getMaxStage() wherever it is set from outside input.
     */
    private int stage = 1;
    /**
     * Remaining Qi Fist ticks; only counted down while the synced flag is true, and reset to 0
     * when the fist ends.
     */
    private int qiFistTicks;
    /**
     * Ticks spent without an active target; reaching COMBAT_POWER_COOLDOWN_TICKS ends constitution
     * and partial transformation.
     */
    private int calmCombatTicks;

    /**
     * Field initializers run after the superclass constructor, so these two capture the navigation
     * and move control it created, and updateAerialNavigation uses them to switch back from
     * flight.
     */
    private final PathNavigation groundNavigation = this.f_21344_;
    private final MoveControl groundMoveControl = this.f_21342_;
    /**
     * Built the first time flight is needed and then reused on every later switch.
     */
    private FlyingPathNavigation flightNavigation;
    private FlyingMoveControl flightMoveControl;
    /**
     * Records which controller pair is installed, so updateAerialNavigation only swaps when the
     * flight ability changes.
     */
    private boolean aerialNavigationActive;

    public WanderingCultivator(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * Uses each config entry's default value; applyCultivationScaling later replaces health,
     * attack, speed and armor with values computed from current config and cultivation level.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, MobSpawnsConfig.BASE_HEALTH.getDefault())
                .m_22268_(Attributes.f_22281_, MobSpawnsConfig.BASE_ATTACK.getDefault())
                .m_22268_(Attributes.f_22279_, MobSpawnsConfig.BASE_MOVEMENT_SPEED.getDefault())
                .m_22268_(Attributes.f_22280_, 0.4D)
                .m_22268_(Attributes.f_22277_, MobSpawnsConfig.FOLLOW_RANGE.getDefault())
                .m_22268_(Attributes.f_22284_, MobSpawnsConfig.BASE_ARMOR.getDefault());
    }

    public static boolean checkWanderingSpawnRules(
            EntityType<? extends WanderingCultivator> type,
            ServerLevelAccessor level,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random
    ) {
        // With WANDERING_DAY_ONLY off, any time passes; with it on, the extra m_46461_ check on
        // the level from m_6018_ must also pass.
        return hasValidCultivatorSpawn(level, pos)
                && (!MobSpawnsConfig.WANDERING_DAY_ONLY.get() || level.m_6018_().m_46461_());
    }

    protected static boolean hasValidCultivatorSpawn(ServerLevelAccessor level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        // Needs a non-peaceful difficulty, a block below whose upward face passes m_60783_, and
        // the block at pos and the one above it both passing m_60795_.
        return level.m_46791_() != Difficulty.PEACEFUL
                && level.m_8055_(below).m_60783_(level, below, Direction.UP)
                && level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    @Override
    public int m_5792_() {
        return MobSpawnsConfig.WANDERING_GROUP_MAX.get();
    }

    @Override
    protected void m_8099_() {
        // f_21345_ receives the float, melee, stroll and look goals at priorities 0 to 9; f_21346_
        // receives the hurt-by-target goal with WanderingCultivator.class passed to m_26044_.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.05D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.85D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new CultivatorHurtByTargetGoal(this).m_26044_(WanderingCultivator.class));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults match the field defaults (human, Qi Condensation, stage 1) until spawn
        // setup or loading replaces them.
        this.f_19804_.m_135372_(USING_QI_FIST, false);
        this.f_19804_.m_135372_(CULTIVATOR_RACE, PlayerRace.HUMAN.ordinal());
        this.f_19804_.m_135372_(CONSTITUTION_ACTIVE, false);
        this.f_19804_.m_135372_(PARTIAL_TRANSFORMATION_ACTIVE, false);
        this.f_19804_.m_135372_(CULTIVATION_REALM, CultivationRealm.QI_CONDENSATION.getCommandId());
        this.f_19804_.m_135372_(CULTIVATION_STAGE, 1);
    }

    @Override
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType reason,
            @Nullable SpawnGroupData spawnData,
            @Nullable CompoundTag tag
    ) {
        // The order matters: realm, stage and race must be set before applyCultivationScaling
        // reads them, and the realm must be set before updateAerialNavigation and the nameplate
        // use it.
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, tag);
        randomizeCultivation(level.m_213780_());
        // A pure dragon is chosen when the m_188500_ roll is below PURE_DRAGON_SPAWN_CHANCE; a
        // chance of 0.05 and a roll of 0.03 give DRAGON, a roll of 0.4 gives HUMAN.
        setCultivatorRace(level.m_213780_().m_188500_()
                < MobSpawnsConfig.PURE_DRAGON_SPAWN_CHANCE.get()
                ? PlayerRace.DRAGON
                : PlayerRace.HUMAN);
        equipBlackRobes();
        assignRandomWeapon(level.m_213780_());
        // Passing true sets current health to the new maximum, so a new spawn starts at full
        // health.
        applyCultivationScaling(true);
        updateAerialNavigation();
        refreshDefaultCustomName();
        return data;
    }

    protected void assignRandomWeapon(RandomSource random) {
        // Entries with weight 0 or less are left out of the total and skipped in the loop, so they
        // can never be picked.
        int totalWeight = WEAPON_POOL.stream().mapToInt(WeaponPoolEntry::weight).filter(weight -> weight > 0).sum();

        // An empty or all-zero pool leaves the main hand with ItemStack.f_41583_ and returns
        // before the drop chance is set.
        if (totalWeight <= 0) {
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            return;
        }

        int roll = random.m_188503_(totalWeight);
        Item selectedItem = Items.f_41852_;

        for (WeaponPoolEntry entry : WEAPON_POOL) {

            if (entry.weight() <= 0) {
                continue;
            }

            // Walks the pool, subtracting weights until the roll goes negative: with weights 70
            // and 30, a roll of 45 gives 45 - 70 = -25 and picks the first entry, while a roll of
            // 85 gives 15 and then 15 - 30 = -15 and picks the sword.
            roll -= entry.weight();

            if (roll < 0) {
                selectedItem = entry.itemSupplier().get();
                break;
            }
        }

        // Picking Items.f_41852_ equips ItemStack.f_41583_ instead of a new stack of it.
        this.m_8061_(
                EquipmentSlot.MAINHAND,
                selectedItem == Items.f_41852_
                        ? ItemStack.f_41583_
                        : new ItemStack(selectedItem)
        );

        this.m_21409_(EquipmentSlot.MAINHAND, MAINHAND_DROP_CHANCE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only runs the cultivator logic when the level's f_46443_ flag is clear and this mob
        // passes m_6084_.
        if (!this.m_9236_().f_46443_ && this.m_6084_()) {
            tickQiFistState();
            tickCombatPowers();
            tickCultivatorFlight();
            // Suppression runs only on ticks where the f_19797_ tick count is a multiple of
            // SUPPRESSION_CHECK_INTERVAL, e.g. ticks 0, 20, 40 for an interval of 20.
            if (this.f_19797_ % (int) MobSpawnsConfig.SUPPRESSION_CHECK_INTERVAL.get() == 0) {
                suppressNearbyPlayers();
            }
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Each call may start the Qi Fist, or restart its full duration if it is already on,
        // before the superclass handles the hit.
        maybeActivateQiFist();
        return super.m_7327_(target);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        // Pure dragons are immune to every source in tag DamageTypeTags.f_268745_; all other
        // sources fall through to the superclass check.
        return this.isPureDragon() && source.m_269533_(DamageTypeTags.f_268745_) || super.m_6673_(source);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Realm and race are saved by enum name, while the synced entries hold a command id and an
        // ordinal, so reordering PlayerRace does not change saved races.
        tag.m_128359_("CultivationRealm", realm.name());
        tag.m_128405_("CultivationStage", stage);
        tag.m_128359_("CultivatorRace", getCultivatorRace().name());
        tag.m_128379_("ConstitutionActive", isConstitutionActive());
        tag.m_128379_("PartialTransformationActive", isPartialDragonTransformationActive());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A MORTAL realm read from the tag is raised to Qi Condensation, keeping the realm field
        // from ever holding MORTAL.
        realm = CultivationRealm.byName(tag.m_128461_("CultivationRealm"));
        if (realm == CultivationRealm.MORTAL) {
            realm = CultivationRealm.QI_CONDENSATION;
        }
        // Clamps the saved stage to the realm's range: 0 becomes 1, and 12 becomes 9 for a realm
        // whose maximum stage is 9.
        stage = Math.max(1, Math.min(realm.getMaxStage(), tag.m_128451_("CultivationStage")));
        // The synced entries must be updated here, because loading writes the realm and stage
        // fields directly rather than through setCultivationLevel.
        syncCultivationData();
        setCultivatorRace(PlayerRace.byName(tag.m_128461_("CultivatorRace")));
        this.f_19804_.m_135381_(CONSTITUTION_ACTIVE, tag.m_128471_("ConstitutionActive"));
        // A saved partial transformation is kept only for dragons, so a human cultivator never
        // loads with it active.
        this.f_19804_.m_135381_(
                PARTIAL_TRANSFORMATION_ACTIVE,
                getCultivatorRace() == PlayerRace.DRAGON && tag.m_128471_("PartialTransformationActive")
        );
        // Passing false keeps the loaded health fraction instead of refilling health, while
        // attributes follow the loaded powers and current config.
        applyCultivationScaling(false);
        updateAerialNavigation();
        // A saved name, the nameplate or one the player gave, is kept as loaded.
        if (this.m_7770_() == null) {
            refreshDefaultCustomName();
        }
    }

    public CultivationRealm getCultivationRealm() {
        // When the level's f_46443_ flag is set, the value comes from the synced command id;
        // otherwise the realm field is read directly.
        return this.m_9236_().f_46443_
                ? CultivationRealm.byCommandId(this.f_19804_.m_135370_(CULTIVATION_REALM))
                : realm;
    }

    public int getCultivationStage() {
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(CULTIVATION_STAGE) : stage;
    }

    public PlayerRace getCultivatorRace() {
        int ordinal = this.f_19804_.m_135370_(CULTIVATOR_RACE);
        PlayerRace[] races = PlayerRace.values();
        // An ordinal outside PlayerRace.values() reads as HUMAN rather than throwing.
        return ordinal >= 0 && ordinal < races.length ? races[ordinal] : PlayerRace.HUMAN;
    }

    public boolean isPureDragon() {
        return getCultivatorRace() == PlayerRace.DRAGON;
    }

    public boolean isConstitutionActive() {
        return this.f_19804_.m_135370_(CONSTITUTION_ACTIVE);
    }

    public boolean isPartialDragonTransformationActive() {
        return this.f_19804_.m_135370_(PARTIAL_TRANSFORMATION_ACTIVE);
    }

    public AuraColor getAlignmentAuraColor() {
        // The subclass decides the aura: Demonic is checked first and gives RED, Orthodox gives
        // BLUE, and every other cultivator gives GRAY.
        if (this instanceof DemonicCultivatorEntity) {
            return AuraColor.RED;
        }
        return this instanceof OrthodoxCultivatorEntity ? AuraColor.BLUE : AuraColor.GRAY;
    }

    public SectAlignment getCultivatorAlignment() {
        if (this instanceof DemonicCultivatorEntity) {
            return SectAlignment.DEMONIC;
        }
        return this instanceof OrthodoxCultivatorEntity ? SectAlignment.ORTHODOX : SectAlignment.NEUTRAL;
    }

    public boolean hasSameCultivatorAlignment(WanderingCultivator other) {
        // A null other cultivator never counts as the same alignment.
        return other != null && getCultivatorAlignment() == other.getCultivatorAlignment();
    }

    protected boolean ignoresSameAlignmentTargets() {
        // Subclasses can return false to allow targeting cultivators of their own alignment.
        return true;
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // A request to target a same-alignment cultivator is passed to the superclass as null, so
        // it also drops any current target.
        if (ignoresSameAlignmentTargets()
                && target instanceof WanderingCultivator otherCultivator
                && hasSameCultivatorAlignment(otherCultivator)) {
            super.m_6710_(null);
            return;
        }
        super.m_6710_(target);
    }

    public boolean isUsingQiFist() {
        return this.f_19804_.m_135370_(USING_QI_FIST);
    }

    public void setUsingQiFist(boolean usingQiFist) {
        this.f_19804_.m_135381_(USING_QI_FIST, usingQiFist);
        // Turning on keeps a longer remaining time if one is running: 30 ticks left with a
        // duration of 20 stays at 30. Turning off always zeroes the timer.
        qiFistTicks = usingQiFist ? Math.max(qiFistTicks, MobSpawnsConfig.QI_FIST_DURATION.get()) : 0;
    }

    /**
     * Sets the realm-and-stage nameplate as this mob's custom name, hidden by default.
     */
    private void refreshDefaultCustomName() {
        this.m_6593_(displayName(realm, stage));
        this.m_20340_(false);
    }

    private Component displayName(CultivationRealm realm, int stage) {
        // The nameplate translation gets three arguments: the name from m_6095_().m_20676_(), the
        // realm's translated name, and the stage number.
        return Component.m_237110_(
                "entity.xianxia_cultivation.cultivator_nameplate",
                new Object[]{
                        this.m_6095_().m_20676_(),
                        Component.m_237115_(realm.getTranslationKey()),
                        stage
                }
        );
    }

    private void tickQiFistState() {
        if (!isUsingQiFist()) {
            return;
        }

        // The fist ends at once when there is no target or the target fails m_6084_, without
        // waiting for the timer.
        if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
            setUsingQiFist(false);
            return;
        }

        // With a duration of 20, the flag clears on the 20th tick that starts with an active
        // target.
        qiFistTicks--;

        if (qiFistTicks <= 0) {
            setUsingQiFist(false);
        }
    }

    private void maybeActivateQiFist() {
        if (!canUseQiFist()) {
            return;
        }

        // An attack while the fist is on restarts the full duration, so steady attacking keeps it
        // on.
        if (isUsingQiFist()) {
            qiFistTicks = MobSpawnsConfig.QI_FIST_DURATION.get();
            return;
        }

        // Starts only when the m_188500_ roll is below QI_FIST_ACTIVATION_CHANCE: with a chance of
        // 0.25, a roll of 0.1 starts it and 0.3 does not.
        if (this.m_217043_().m_188500_() >= MobSpawnsConfig.QI_FIST_ACTIVATION_CHANCE.get()) {
            return;
        }

        setUsingQiFist(true);
    }

    private boolean canUseQiFist() {
        // Any realm above Qi Condensation qualifies at any stage; inside Qi Condensation only
        // stage 5 and above do.
        return realm.getCommandId() > CultivationRealm.QI_CONDENSATION.getCommandId() || stage >= 5;
    }

    private void randomizeCultivation(RandomSource random) {
        int realmId = randomRealmId(random);
        realm = CultivationRealm.byCommandId(realmId);
        // Math.max(1, ...) keeps the bound at least 1 for a realm whose max stage is 0; with a max
        // of 9, a roll of 4 gives stage 5.
        stage = 1 + random.m_188503_(Math.max(1, realm.getMaxStage()));
        syncCultivationData();
    }

    private static int randomRealmId(RandomSource random) {
        int qiWeight = MobSpawnsConfig.QI_CONDENSATION_REALM_WEIGHT.get();
        int foundationWeight = MobSpawnsConfig.FOUNDATION_REALM_WEIGHT.get();
        int coreWeight = MobSpawnsConfig.CORE_REALM_WEIGHT.get();
        int nascentWeight = MobSpawnsConfig.NASCENT_REALM_WEIGHT.get();
        int soulWeight = MobSpawnsConfig.SOUL_REALM_WEIGHT.get();
        // Realm weights act as consecutive bands in the order qi, foundation, core, nascent, soul;
        // an all-zero or negative total gives Qi Condensation.
        int totalWeight = qiWeight + foundationWeight + coreWeight + nascentWeight + soulWeight;
        if (totalWeight <= 0) {
            return CultivationRealm.QI_CONDENSATION.getCommandId();
        }

        int roll = random.m_188503_(totalWeight);
        // With weights 50, 25, 15, 7 and 3, a roll of 80 passes the qi band (80 - 50 = 30) and the
        // foundation band (30 - 25 = 5), then 5 < 15 picks Core Formation.
        if (roll < qiWeight) {
            return CultivationRealm.QI_CONDENSATION.getCommandId();
        }
        roll -= qiWeight;
        if (roll < foundationWeight) {
            return CultivationRealm.FOUNDATION_ESTABLISHMENT.getCommandId();
        }
        roll -= foundationWeight;
        if (roll < coreWeight) {
            return CultivationRealm.CORE_FORMATION.getCommandId();
        }
        roll -= coreWeight;
        if (roll < nascentWeight) {
            return CultivationRealm.NASCENT_SOUL.getCommandId();
        }
        // Any roll left after the first four bands gives Soul Formation, so its own weight is
        // never checked here.
        return CultivationRealm.SOUL_FORMATION.getCommandId();
    }

    private void equipBlackRobes() {
        this.m_8061_(EquipmentSlot.HEAD, blackLeather(Items.f_42407_));
        this.m_8061_(EquipmentSlot.CHEST, blackLeather(Items.f_42408_));
        this.m_8061_(EquipmentSlot.LEGS, blackLeather(Items.f_42462_));
        this.m_8061_(EquipmentSlot.FEET, blackLeather(Items.f_42463_));
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            // Each robe piece gets the same 0.05 drop chance.
            this.m_21409_(slot, 0.05F);
        }
    }

    private static ItemStack blackLeather(net.minecraft.world.item.Item item) {
        ItemStack stack = new ItemStack(item);
        // Only items that are DyeableLeatherItem get the robe colour; any other item is returned
        // undyed.
        if (stack.m_41720_() instanceof DyeableLeatherItem dyeable) {
            dyeable.m_41115_(stack, ROBE_COLOR);
        }
        return stack;
    }

    /**
     * A weighted weapon option used when assigning this mob's starting
     * weapon. Higher weights make the weapon more likely to be selected.
     */
    private record WeaponPoolEntry(Supplier<Item> itemSupplier, int weight) {
    }

    /**
     * Sets the realm and stage, falling back to Qi Condensation for a missing
     * or mortal realm and clamping the stage to the realm's range.
     */
    protected final void setCultivationLevel(CultivationRealm realm, int stage) {
        this.realm = realm == null || realm == CultivationRealm.MORTAL
                ? CultivationRealm.QI_CONDENSATION
                : realm;
        // The same bounds as on load: stage 0 becomes 1, and a stage above the maximum becomes the
        // maximum.
        this.stage = Math.max(1, Math.min(this.realm.getMaxStage(), stage));
        syncCultivationData();
    }

    /**
     * Prepares a persistent human story cultivator with a fixed realm, black
     * robes, a non-dropping sword and optionally a guaranteed Qi Fist scroll.
     */
    public final void configureStoryEncounter(
            CultivationRealm realm,
            int stage,
            boolean guaranteedQiFistScroll
    ) {
        // Race is set before applyCultivationScaling, because the race multipliers feed into
        // health, attack, speed and armor.
        setCultivationLevel(realm, stage);
        setCultivatorRace(PlayerRace.HUMAN);
        equipBlackRobes();
        this.m_8061_(
                EquipmentSlot.MAINHAND,
                new ItemStack(ModItems.COMMON_SPIRITUAL_SWORD.get())
        );
        // A drop chance of 0.0F here and 2.0F for the scroll below match the javadoc's
        // non-dropping sword and guaranteed scroll.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        if (guaranteedQiFistScroll) {
            this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModItems.QI_FIST_SCROLL.get()));
            this.m_21409_(EquipmentSlot.OFFHAND, 2.0F);
        }
        applyCultivationScaling(true);
        updateAerialNavigation();
        refreshDefaultCustomName();
        // m_21530_ is called last, after equipment, scaling, navigation and name are set.
        this.m_21530_();
    }

    protected void applyCultivationScaling(boolean refreshHealth) {
        // Health keeps its current fraction when refreshHealth is false: at 30 of 60 health (0.5),
        // a new maximum of 120 sets health to 60, never below 1.
        int power = CultivationRealm.powerRank(realm, stage);
        // A maximum of 0 or less counts as full health, which avoids dividing by zero.
        double healthRatio = this.m_21233_() <= 0.0f ? 1.0D : this.m_21223_() / this.m_21233_();
        double health = CultivationAttributes.baseRealmHealth(realm, stage) * activeHealthMultiplier();
        // Attack is the base plus power rank times ATTACK_PER_POWER_RANK plus the realm bonus,
        // then multiplied by the race and active power multipliers.
        double attack = MobSpawnsConfig.BASE_ATTACK.get()
                + (double) power * MobSpawnsConfig.ATTACK_PER_POWER_RANK.get()
                + realmAttackBonus(realm);
        attack *= activeDamageMultiplier();
        // Speed is scaled by the race, then by constitution and partial transformation when
        // active, and finally capped at MOVEMENT_SPEED_CAP.
        double speed = (MobSpawnsConfig.BASE_MOVEMENT_SPEED.get()
                + CultivationAttributes.movementSpeedBonus(realm, stage))
                * getCultivatorRace().getSpeedMultiplier();
        if (isConstitutionActive()) {
            speed *= PlayerAttributesConfig.CONSTITUTION_MOVEMENT_MULTIPLIER.get();
        }
        if (isPartialDragonTransformationActive()) {
            speed *= PlayerAttributesConfig.PARTIAL_DRAGON_MOVEMENT_MULTIPLIER.get();
        }
        speed = Math.min(speed, MobSpawnsConfig.MOVEMENT_SPEED_CAP.get());
        // Armor per realm starts counting after command id 1, and Math.max(0, ...) keeps the realm
        // term from going negative for lower ids.
        double armor = MobSpawnsConfig.BASE_ARMOR.get()
                + Math.max(0, realm.getCommandId() - 1) * MobSpawnsConfig.ARMOR_PER_REALM.get()
                + stage * MobSpawnsConfig.ARMOR_PER_STAGE.get();
        armor *= activeDefenseMultiplier();

        // Each attribute is written only if this mob has it, so a missing attribute is skipped
        // rather than failing.
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(health);
            this.m_21153_(refreshHealth ? this.m_21233_() : (float) Math.max(1.0D, this.m_21233_() * healthRatio));
        }
        if (this.m_21051_(Attributes.f_22281_) != null) {
            this.m_21051_(Attributes.f_22281_).m_22100_(attack);
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(speed);
        }
        if (this.m_21051_(Attributes.f_22280_) != null) {
            // The same computed speed also goes to Attributes.f_22280_, replacing the 0.4 set in
            // createAttributes.
            this.m_21051_(Attributes.f_22280_).m_22100_(speed);
        }
        if (this.m_21051_(Attributes.f_22284_) != null) {
            this.m_21051_(Attributes.f_22284_).m_22100_(armor);
        }
    }

    protected final void setCultivatorRace(PlayerRace race) {
        // A null race is stored as HUMAN.
        this.f_19804_.m_135381_(CULTIVATOR_RACE, (race == null ? PlayerRace.HUMAN : race).ordinal());
    }

    private void syncCultivationData() {
        // Must follow every change to the realm or stage fields, or the getters and the synced
        // entries will give stale values.
        this.f_19804_.m_135381_(CULTIVATION_REALM, realm.getCommandId());
        this.f_19804_.m_135381_(CULTIVATION_STAGE, stage);
    }

    private void tickCombatPowers() {
        LivingEntity target = this.m_5448_();
        boolean combatActive = target != null && target.m_6084_();
        boolean powerStateChanged = false;

        // An active target means non-null and passing m_6084_; any such tick resets the calm
        // counter.
        if (combatActive) {
            calmCombatTicks = 0;
            double healthRatio = this.m_21233_() <= 0.0F ? 1.0D : this.m_21223_() / this.m_21233_();

            // Constitution starts once health falls to CONSTITUTION_ACTIVATION_HEALTH_RATIO or
            // below, e.g. 0.5 trips at 30 of 60 health, and stays on until the calm cooldown ends.
            if (!isConstitutionActive()
                    && healthRatio <= MobSpawnsConfig.CONSTITUTION_ACTIVATION_HEALTH_RATIO.get()) {
                this.f_19804_.m_135381_(CONSTITUTION_ACTIVE, true);
                powerStateChanged = true;
            }

            // Only pure dragons can enter partial transformation, which plays a sound at a pitch
            // of 0.94 plus up to 0.12 times f_19796_.m_188501_().
            if (isPureDragon()
                    && !isPartialDragonTransformationActive()
                    && healthRatio <= MobSpawnsConfig.PARTIAL_TRANSFORMATION_ACTIVATION_HEALTH_RATIO.get()) {
                this.f_19804_.m_135381_(PARTIAL_TRANSFORMATION_ACTIVE, true);
                this.m_9236_().m_5594_(
                        null,
                        this.m_20183_(),
                        ModSounds.PARTIAL_DRAGON_TRANSFORMATION.get(),
                        SoundSource.HOSTILE,
                        0.85F,
                        0.94F + this.f_19796_.m_188501_() * 0.12F
                );
                powerStateChanged = true;
            }
        } else {
            calmCombatTicks++;

            // Only a full run of calm ticks clears the powers; any tick with an active target
            // restarts the count from 0.
            if (calmCombatTicks >= (int) MobSpawnsConfig.COMBAT_POWER_COOLDOWN_TICKS.get()) {
                calmCombatTicks = 0;
                if (isConstitutionActive()) {
                    this.f_19804_.m_135381_(CONSTITUTION_ACTIVE, false);
                    powerStateChanged = true;
                }
                if (isPartialDragonTransformationActive()) {
                    this.f_19804_.m_135381_(PARTIAL_TRANSFORMATION_ACTIVE, false);
                    powerStateChanged = true;
                }
            }
        }

        if (powerStateChanged) {
            // Rescaling keeps the health fraction: at 40 of 100 health, turning on constitution
            // raises the maximum to 130 and health to 52.
            applyCultivationScaling(false);
        }
    }

    private double activeHealthMultiplier() {
        return getCultivatorRace().getHealthMultiplier() * activePowerMultiplier();
    }

    private double activeDamageMultiplier() {
        return getCultivatorRace().getDamageMultiplier() * activePowerMultiplier();
    }

    private double activeDefenseMultiplier() {
        return getCultivatorRace().getDefenseMultiplier() * activePowerMultiplier();
    }

    private double activePowerMultiplier() {
        // Constitution gives 1.30 and partial transformation 2.50, and together they multiply to
        // 3.25.
        double multiplier = isConstitutionActive() ? 1.30D : 1.0D;
        if (isPartialDragonTransformationActive()) {
            multiplier *= 2.50D;
        }
        return multiplier;
    }

    private boolean canCultivatorFly() {
        // Flight depends only on the realm: Nascent Soul and any realm with a higher command id
        // can fly.
        return this.realm.getCommandId() >= CultivationRealm.NASCENT_SOUL.getCommandId();
    }

    private void updateAerialNavigation() {
        boolean aerialCapable = canCultivatorFly();
        // A no-op unless the flight ability changed, so calling it every tick costs only the
        // comparison.
        if (aerialCapable == aerialNavigationActive) {
            return;
        }

        // m_26573_ is called on the outgoing navigation before the swap, so it does not carry over
        // into the new controller pair.
        this.f_21344_.m_26573_();
        if (aerialCapable) {
            if (this.flightNavigation == null) {
                this.flightNavigation = new FlyingPathNavigation(this, this.m_9236_());
                this.flightMoveControl = new FlyingMoveControl(this, 20, true);
            }
            this.f_21344_ = this.flightNavigation;
            this.f_21342_ = this.flightMoveControl;
        } else {
            this.f_21344_ = this.groundNavigation;
            this.f_21342_ = this.groundMoveControl;
        }
        this.aerialNavigationActive = aerialCapable;
    }

    private void tickCultivatorFlight() {
        // Re-checking every tick means a realm change made by setCultivationLevel takes effect
        // here by the next tick.
        updateAerialNavigation();

        LivingEntity target = this.m_5448_();
        boolean shouldFly = canCultivatorFly() && target != null && target.m_6084_();
        // m_20242_ gets the flight decision every tick, so it is reset as soon as the target is
        // lost or stops passing m_6084_.
        this.m_20242_(shouldFly);
        if (!shouldFly) {
            return;
        }

        // f_19789_ is zeroed on each flying tick.
        this.f_19789_ = 0.0F;
        // Aims at 0.65 of the target's m_20206_ height: for a height of 1.8, that is 1.17 above
        // the target's base y.
        double flightY = target.m_20186_() + target.m_20206_() * 0.65D;
        this.m_21566_().m_6849_(target.m_20185_(), flightY, target.m_20189_(), 1.15D);
        // The move goal is set every tick, but a new path is only requested every 10 ticks of
        // f_19797_.
        if (this.f_19797_ % 10 == 0) {
            this.m_21573_().m_26519_(target.m_20185_(), flightY, target.m_20189_(), 1.15D);
        }
    }

    private static double realmAttackBonus(CultivationRealm realm) {
        // The switch covers every realm; MORTAL gets no bonus, although the realm field is never
        // left at MORTAL.
        return switch (realm) {
            case MORTAL, QI_CONDENSATION -> 0.0D;
            case FOUNDATION_ESTABLISHMENT -> MobSpawnsConfig.FOUNDATION_ATTACK_BONUS.get();
            case CORE_FORMATION -> MobSpawnsConfig.CORE_ATTACK_BONUS.get();
            case NASCENT_SOUL -> MobSpawnsConfig.NASCENT_ATTACK_BONUS.get();
            case SOUL_FORMATION -> MobSpawnsConfig.SOUL_ATTACK_BONUS.get();
        };
    }

    private void suppressNearbyPlayers() {
        // Players are searched in this mob's m_20191_ box grown by the realm-based radius, keeping
        // only those passing m_6084_ and failing both m_7500_ and m_5833_.
        double radius = RealmSuppressionHandler.suppressionRadius(realm, stage);
        List<ServerPlayer> nearby = this.m_9236_().m_6443_(
                ServerPlayer.class,
                this.m_20191_().m_82400_(radius),
                candidate -> candidate.m_6084_() && !candidate.m_7500_() && !candidate.m_5833_()
        );

        boolean suppressed = false;

        for (ServerPlayer player : nearby) {
            // Only the current target passes this check, so each check suppresses at most one
            // player.
            if (!isInCombatWith(player)) {
                continue;
            }

            ICultivationData sourceData = player.getCapability(CultivationProvider.CULTIVATION)
                    .orElse(null);

            // A player without cultivation data, or one that shouldSuppress rejects at their realm
            // and stage, is skipped.
            if (sourceData == null || !RealmSuppressionHandler.shouldSuppress(
                    this.realm,
                    this.stage,
                    sourceData.getRealm(),
                    sourceData.getCultivationStage()
            )) {
                continue;
            }

            RealmSuppressionHandler.applyCultivatorSuppression(this.realm, this.stage, sourceData, player);
            suppressed = true;
        }

        // Particles are spawned once per check, and only if a player was actually suppressed.
        if (suppressed) {
            RealmSuppressionHandler.spawnSuppressionParticles(this, 12);
        }
    }

    private boolean isInCombatWith(ServerPlayer player) {
        // Compares by identity with the current target from m_5448_.
        return this.m_5448_() == player;
    }
}
