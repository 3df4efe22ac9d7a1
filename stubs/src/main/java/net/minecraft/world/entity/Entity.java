package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

/**
 * Stand-in for Minecraft's Entity (host); only what the mod calls. Holds id, UUID, position,
 * rotation, motion, synched data, Forge persistent data and capabilities. The host has no terrain
 * physics: motion is applied as is, without gravity or collisions.
 */
public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround = true;
    private boolean noGravity;
    private boolean removed;
    private boolean invulnerable;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean invisible;
    private Pose pose = Pose.STANDING;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private CompoundTag persistentData;

    /** Previous-tick position and rotation, for interpolation. */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;
    /** tickCount */
    public int f_19797_;
    /** fallDistance */
    public float f_19789_;
    /** hurtMarked: motion changed on the server and must reach the client. */
    public boolean f_19864_;
    /** random: seeded from the level's, so a world's mobs act the same on every run. */
    protected final RandomSource f_19796_;
    protected final SynchedEntityData f_19804_;

    protected Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.f_19796_ = level == null ? RandomSource.m_216327_() : RandomSource.m_216335_(level.m_213780_().m_188505_());
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        // As under Forge, capabilities attach once the entity is built.
        this.gatherCapabilities();
    }

    /** defineSynchedData */
    protected abstract void m_8097_();

    /** addAdditionalSaveData */
    protected abstract void m_7380_(CompoundTag tag);

    /** readAdditionalSaveData */
    protected abstract void m_7378_(CompoundTag tag);

    /** tick: one server (or client mirror) tick. */
    public void m_8119_() {
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    // ---- identity and level ----

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** Host-internal: client mirrors take the server entity's id. */
    public void setId(int id) {
        this.id = id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** Host-internal: client mirrors and loaded entities keep their UUID. */
    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** Host-internal: moves the entity to another level (respawn, dimension change). */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** Forge: data the mods keep on the entity; saved with it. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** damageSources */
    public DamageSources m_269291_() {
        return DamageSources.INSTANCE;
    }

    // ---- position, rotation, motion ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** position */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo: places the entity without interpolation from the old spot. */
    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
        f_19790_ = f_19854_ = x;
        f_19791_ = f_19855_ = y;
        f_19792_ = f_19856_ = z;
    }

    /** moveTo with rotation */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6027_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = this.yRot;
        f_19860_ = this.xRot;
    }

    /** teleportTo */
    public void m_6021_(double x, double y, double z) {
        m_6027_(x, y, z);
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** setYRot */
    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    /** setXRot */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = xRot;
        }
    }

    /** setYHeadRot; only living entities turn their head apart from the body. */
    public void m_5616_(float yHeadRot) {
    }

    /** getViewYRot */
    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTick;
    }

    /** getViewXRot */
    public float m_5686_(float partialTick) {
        return partialTick == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTick;
    }

    /** getViewVector: unit look vector; yaw 0 looks along +z, yaw 90 along -x, pitch 90 straight down. */
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(m_5686_(partialTick));
        double yaw = Math.toRadians(m_5675_(partialTick));
        double horizontal = Math.cos(pitch);
        return new Vec3(-Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    /** Host-internal: height of the eyes above the feet. */
    public float eyeHeight() {
        return m_20206_() * 0.85F;
    }

    /** getEyePosition, interpolated */
    public Vec3 m_20299_(float partialTick) {
        double px = f_19854_ + (x - f_19854_) * partialTick;
        double py = f_19855_ + (y - f_19855_) * partialTick;
        double pz = f_19856_ + (z - f_19856_) * partialTick;
        return new Vec3(px, py + eyeHeight(), pz);
    }

    /** getEyePosition */
    public Vec3 m_146892_() {
        return new Vec3(x, y + eyeHeight(), z);
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement */
    public void m_20334_(double dx, double dy, double dz) {
        m_20256_(new Vec3(dx, dy, dz));
    }

    /** onGround */
    public boolean m_20096_() {
        return onGround;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    // ---- size and distance ----

    /** getBbWidth */
    public float m_20205_() {
        return type.width();
    }

    /** getBbHeight */
    public float m_20206_() {
        return type.height();
    }

    /** getBoundingBox: centred on x/z, from the feet up. */
    public AABB m_20191_() {
        double half = m_20205_() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 point) {
        double dx = point.f_82479_ - x;
        double dy = point.f_82480_ - y;
        double dz = point.f_82481_ - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) {
        return m_20238_(new Vec3(px, py, pz));
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        return m_20238_(other.m_20182_());
    }

    // ---- state flags ----

    /** isAlive */
    public boolean m_6084_() {
        return !removed;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removed;
    }

    /** discard: the level drops removed entities on its next pass; capabilities end with it. */
    public void m_146870_() {
        removed = true;
        invalidateCaps();
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPickable */
    public boolean m_6087_() {
        return false;
    }

    /** isPassenger: nothing rides in the host. */
    public boolean m_20159_() {
        return false;
    }

    /**
     * setSilent: the stand-in plays no sounds. (Not setInvulnerable: its caller, the strength-trial
     * projection, counts the hits its hurt event sees.)
     */
    public void m_20225_(boolean silent) {
    }

    /** isInvulnerableTo */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || invulnerable && !source.bypassesInvulnerability();
    }

    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return invisible;
    }

    /** isSprinting */
    public boolean m_20142_() {
        return sprinting;
    }

    /** setSprinting */
    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** setPose */
    public void m_20124_(Pose pose) {
        this.pose = pose;
    }

    // ---- names and messages ----

    /** getName */
    public Component m_7755_() {
        return customName != null ? customName : type.m_20676_();
    }

    /** getDisplayName */
    public Component m_5446_() {
        return m_7755_();
    }

    /** getCustomName */
    @Nullable
    public Component m_7770_() {
        return customName;
    }

    /** setCustomName */
    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    /** setCustomNameVisible */
    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    /** sendSystemMessage: entities other than players ignore messages. */
    public void m_213846_(Component message) {
    }

    // ---- host-internal saving and mirroring ----

    /** Host-internal: writes the whole entity (position, motion, ids, custom name, Forge data and capabilities, then the subclass data). */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        if (customName != null) {
            tag.m_128359_("CustomName", MutableComponent.toJson(customName));
        }
        tag.m_128379_("CustomNameVisible", customNameVisible);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        tag.m_128365_("ForgeCaps", serializeCaps());
        m_7380_(tag);
        return tag;
    }

    /** Host-internal: reads what {@link #saveWithoutId} wrote. */
    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("YRot"), tag.m_128457_("XRot"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        customName = tag.m_128441_("CustomName") ? MutableComponent.fromJson(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        if (tag.m_128441_("ForgeCaps")) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
        m_7378_(tag);
    }

    /** Host-internal: client mirrors copy what the client reads from the server entity each tick. */
    public void copyStateFrom(Entity source) {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        x = source.x;
        y = source.y;
        z = source.z;
        yRot = source.yRot;
        xRot = source.xRot;
        deltaMovement = source.deltaMovement;
        onGround = source.onGround;
        noGravity = source.noGravity;
        sprinting = source.sprinting;
        shiftKeyDown = source.shiftKeyDown;
        invisible = source.invisible;
        pose = source.pose;
        customName = source.customName;
        customNameVisible = source.customNameVisible;
        f_19797_ = source.f_19797_;
        f_19789_ = source.f_19789_;
        source.f_19804_.copyAllTo(f_19804_);
    }
}
