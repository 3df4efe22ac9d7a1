/*
 * Defines a neutral cultivator mob that spawns alone on solid ground with two free blocks above,
 * under a village check. Its realm, stage, human race, empty hands and translated name are
 * reapplied after both spawn setup and loading. A synced revealed flag starts false, switches on
 * when a player damages it on the server, and is written to its own NBT key. A main-hand
 * right-click records a quest interaction and opens a dialogue for that player on the server.
 * Anger is tracked through a target UUID and a countdown drawn from PERSISTENT_ANGER_TIME; setting
 * a target fills both, and each server AI step passes them on to the inherited anger update.
 */
package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.common.CultivationQuestManager;
import com.example.xianxia_cultivation.network.ModNetwork;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public class AnciaoDesconhecidoEntity extends WanderingCultivator implements NeutralMob {
    /**
     * Spawn setup and loading both reset the elder to this realm, so a realm stored in the tag is
     * overwritten.
     */
    public static final CultivationRealm FIXED_REALM = CultivationRealm.FOUNDATION_ESTABLISHMENT;
    /**
     * Taken from the realm's own maximum, so it tracks whatever getMaxStage returns.
     */
    public static final int FIXED_STAGE = FIXED_REALM.getMaxStage();

    private static final UniformInt PERSISTENT_ANGER_TIME = TimeUtil.m_145020_(25, 45);
    private static final String REVEALED_NBT_KEY = "UnknownElderRevealed";
    /**
     * Synced flag registered for this class. REVEALED_NBT_KEY only persists it in saved data.
     */
    private static final EntityDataAccessor<Boolean> DATA_IS_REVEALED = SynchedEntityData.m_135353_(AnciaoDesconhecidoEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Plain fields backing the anger getter and setter overrides at the end of the class.
     */
    private int remainingPersistentAngerTime;
    @Nullable
    private UUID persistentAngerTarget;

    public AnciaoDesconhecidoEntity(EntityType<? extends AnciaoDesconhecidoEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Allows a spawn only on a solid block with two free blocks above it, inside a village.
     */
    public static boolean checkVillageSpawnRules(EntityType<? extends AnciaoDesconhecidoEntity> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP) && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_() && level.m_6018_().m_8802_(pos);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Starts false, so a fresh elder stays unrevealed until a player hurts it or a loaded tag
        // sets the flag.
        f_19804_.m_135372_(DATA_IS_REVEALED, false);
    }

    /**
     * Always spawns alone.
     */
    @Override
    public int m_5792_() {
        return 1;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win. Floating at 0 and attacking at 2 take precedence over strolling and
        // looking at 7 to 9, so a set target interrupts wandering.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.1D, true));
        this.f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        // Target goals: retaliation against attackers at 1, then the anger-reset goal at 2.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new ResetUniversalAngerTargetGoal<>(this, true));
    }

    /**
     * Unlike other cultivators, the Unknown Elder does not ignore targets of the same alignment.
     */
    @Override
    protected boolean ignoresSameAlignmentTargets() {
        return false;
    }

    /**
     * After the normal spawn setup, forces the fixed realm and stage, the human race,
     * empty hands and the permanent name.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        // Super runs first, so any realm, race or held item it assigns is replaced by the fixed
        // values that follow.
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, tag);
        this.setCultivationLevel(FIXED_REALM, FIXED_STAGE);
        this.setCultivatorRace(PlayerRace.HUMAN);
        this.clearHands();
        // Passed true here and false on load, so the two paths scale differently.
        this.applyCultivationScaling(true);
        this.restorePermanentName();
        return data;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.m_21678_(tag);
        tag.m_128379_(REVEALED_NBT_KEY, this.isRevealed());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Fixed values are reapplied after super reads the tag, so a save holding another realm,
        // race or held item loads back as this fixed elder.
        this.setCultivationLevel(FIXED_REALM, FIXED_STAGE);
        this.setCultivatorRace(PlayerRace.HUMAN);
        this.clearHands();
        // A tag without the key reads false, so the elder loads unrevealed.
        this.setRevealed(tag.m_128471_(REVEALED_NBT_KEY));
        this.applyCultivationScaling(false);
        this.restorePermanentName();
        this.m_147285_(this.m_9236_(), tag);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Flips only when super reports the hit landed, only on the server, and only when the
        // source's entity is a player. Nothing in this class sets it back to false.
        boolean damaged = super.m_6469_(source, amount);
        if (damaged && !this.m_9236_().f_46443_ && !this.isRevealed() && source.m_7639_() instanceof Player) {
            this.setRevealed(true);
        }
        return damaged;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Off-hand clicks pass, so one right-click triggers the quest record and dialogue only
        // once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            CultivationQuestManager.recordUnknownElderInteraction(serverPlayer);
            ModNetwork.openUnknownElderDialogue(serverPlayer, this.m_19879_());
        }
        // The result depends only on which side runs. Both the quest record and the dialogue
        // happen solely on the server.
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Updates the persistent anger on the server on every AI step.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Runs only on a server level, after the parent step.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            this.m_21666_(serverLevel, true);
        }
    }

    /**
     * A newly accepted target becomes the persistent anger target and restarts the anger timer.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        super.m_6710_(target);
        // Checks that super actually kept the target before storing its UUID and restarting the
        // timer. A null target leaves the stored anger untouched.
        if (target != null && this.m_5448_() == target) {
            this.m_6925_(target.m_20148_());
            this.m_6825_();
        }
    }

    public boolean isRevealed() {
        return f_19804_.m_135370_(DATA_IS_REVEALED);
    }

    public void setRevealed(boolean revealed) {
        f_19804_.m_135381_(DATA_IS_REVEALED, revealed);
    }

    private void clearHands() {
        this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        this.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        this.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
    }

    private void restorePermanentName() {
        // Uses a translation key, so the displayed name follows the client's language, and it is
        // reapplied on every spawn and load.
        this.m_6593_(Component.m_237115_("entity.xianxia_cultivation.anciao_desconhecido"));
        this.m_20340_(true);
    }

    @Override
    public int m_6784_() {
        return remainingPersistentAngerTime;
    }

    @Override
    public void m_7870_(int time) {
        remainingPersistentAngerTime = time;
    }

    @Nullable
    @Override
    public UUID m_6120_() {
        return persistentAngerTarget;
    }

    @Override
    public void m_6925_(@Nullable UUID uuid) {
        persistentAngerTarget = uuid;
    }

    @Override
    public void m_6825_() {
        // Each start draws a fresh duration from PERSISTENT_ANGER_TIME with the entity's random
        // source.
        this.m_7870_(PERSISTENT_ANGER_TIME.m_214085_(this.f_19796_));
    }
}
