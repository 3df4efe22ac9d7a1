package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stand-in for Minecraft's Level (host); only what the mod calls. Holds entities by id, the blocks
 * set over flat ground (stone up to y 63, air above, as a flat world has), one biome for the whole
 * level and game time. {@link #tick()} advances time and ticks entities.
 */
public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = dimension("overworld");
    public static final ResourceKey<Level> f_46429_ = dimension("the_nether");
    public static final ResourceKey<Level> f_46430_ = dimension("the_end");

    private static final int MIN_BUILD_HEIGHT = -64;
    private static final int MAX_BUILD_HEIGHT = 320;
    /** The top layer of the flat ground; players stand at y 64. */
    private static final int GROUND_TOP = 63;

    /** isClientSide. */
    public final boolean f_46443_;
    /** random; fixed-seeded, as a fixed world seed would, so each new world plays out the same. */
    public final RandomSource f_46441_ = RandomSource.m_216335_(0L);

    private final ResourceKey<Level> dimension;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private final StructureManager structureManager = new StructureManager();
    private long gameTime;
    private long dayTime = 1000L;
    private Difficulty difficulty = Difficulty.NORMAL;
    private ResourceKey<Biome> biome = Biomes.f_48202_;
    private Set<TagKey<Biome>> biomeTags = Set.of();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }

    // ---- side, time, settings ----

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    /** getGameTime: ticks since the level began. */
    public long m_46467_() {
        return gameTime;
    }

    /** isDay: the first half of each 24000-tick day. */
    public boolean m_46461_() {
        return Math.floorMod(dayTime, 24000L) < 12000L;
    }

    /** Host-internal: sets the time of day. */
    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** dimension. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public Difficulty m_46791_() {
        return difficulty;
    }

    /** Host-internal: changes the difficulty. */
    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /** getCurrentDifficultyAt. */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(difficulty);
    }

    /** getGameRules. */
    public GameRules m_46469_() {
        return gameRules;
    }

    /** getWorldBorder. */
    public WorldBorder m_6857_() {
        return worldBorder;
    }

    /** structureManager. */
    public StructureManager m_215010_() {
        return structureManager;
    }

    /** damageSources. */
    public DamageSources m_269111_() {
        return DamageSources.INSTANCE;
    }

    // ---- biome ----

    /** getBiome: the level's single biome, with its key and tags. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        ResourceKey<Biome> key = biome;
        Set<TagKey<Biome>> tags = biomeTags;
        return new Holder<>() {
            @Override
            public Biome m_203334_() {
                return null;
            }

            @Override
            public boolean m_203656_(TagKey<Biome> tag) {
                return tags.contains(tag);
            }

            @Override
            public boolean m_203565_(ResourceKey<Biome> other) {
                return key.equals(other);
            }
        };
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, ground(pos));
    }

    /** The flat ground's block at the position: stone from the bottom of the world up to y 63. */
    private static BlockState ground(BlockPos pos) {
        return (pos.m_123342_() <= GROUND_TOP && pos.m_123342_() >= MIN_BUILD_HEIGHT ? Blocks.STONE : Blocks.AIR).m_49966_();
    }

    /**
     * setBlock: stores the state (the ground's own block clears the cell); flags are ignored. The
     * old block hears onRemove, and a block that carries a block entity gets a new one.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        BlockState old = m_8055_(key);
        if (state.m_60734_() == ground(key).m_60734_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        old.onRemove(this, key, state);
        if (state.m_60734_() instanceof EntityBlock entityBlock && !blockEntities.containsKey(key)) {
            BlockEntity blockEntity = entityBlock.m_142194_(key, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(key, blockEntity);
            }
        }
        return true;
    }

    /** getBlockEntity. */
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Host-internal: drops the block entity at the position. */
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /**
     * Host-internal: what a world save keeps of this level: the blocks set over the ground (air
     * where ground was dug) with their block entities' data, and the entities other than players
     * under their type id.
     */
    public CompoundTag saveContents() {
        ListTag blockList = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("X", pos.m_123341_());
            entry.m_128405_("Y", pos.m_123342_());
            entry.m_128405_("Z", pos.m_123343_());
            entry.m_128359_("Block", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString());
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null) entry.m_128365_("BlockEntity", blockEntity.saveWithoutMetadata());
            blockList.add(entry);
        });
        ListTag entityList = new ListTag();
        for (Entity entity : allEntities()) {
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (entity instanceof Player || entity.m_213877_() || type == null) continue;
            CompoundTag entry = entity.saveWithoutId(new CompoundTag());
            entry.m_128359_("id", type.toString());
            entityList.add(entry);
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Blocks", blockList);
        tag.m_128365_("Entities", entityList);
        return tag;
    }

    /** Host-internal: puts back what {@link #saveContents} wrote. */
    public void loadContents(CompoundTag tag) {
        ListTag blockList = tag.m_128437_("Blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.m_128728_(i);
            Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.m_135820_(entry.m_128461_("Block")));
            if (block == null) continue;
            BlockPos pos = new BlockPos(entry.m_128451_("X"), entry.m_128451_("Y"), entry.m_128451_("Z"));
            m_7731_(pos, block.m_49966_(), 3);
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null) blockEntity.m_142466_(entry.m_128469_("BlockEntity"));
        }
        ListTag entityList = tag.m_128437_("Entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag entry = entityList.m_128728_(i);
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(entry.m_128461_("id")));
            Entity entity = type == null ? null : type.m_20615_(this);
            if (entity == null) continue;
            entity.load(entry);
            addEntity(entity);
        }
    }

    /** getFluidState: the stand-in has no fluids. */
    public FluidState m_6425_(BlockPos pos) {
        return FluidState.EMPTY;
    }

    /** isLoaded: every position within the build height. */
    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= MIN_BUILD_HEIGHT && pos.m_123342_() < MAX_BUILD_HEIGHT;
    }

    /** getMinBuildHeight. */
    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    /** getMaxBuildHeight. */
    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    /** getSeaLevel. */
    public int m_5736_() {
        return 63;
    }

    /** getHeight: one above the top collidable block of the column, or the bottom of the world. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = MAX_BUILD_HEIGHT - 1; y >= MIN_BUILD_HEIGHT; y--) {
            if (m_8055_(new BlockPos(x, y, z)).m_60734_().hasCollision()) {
                return y + 1;
            }
        }
        return MIN_BUILD_HEIGHT;
    }

    /** canSeeSky: no block above the position. */
    public boolean m_45527_(BlockPos pos) {
        return m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_();
    }

    /** getBlockCollisions: the world-space boxes of collidable blocks touching the box. */
    public Iterable<VoxelShape> m_186434_(@Nullable Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.f_82288_); x <= (int) Math.floor(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y <= (int) Math.floor(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z <= (int) Math.floor(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    List<AABB> moved = new ArrayList<>();
                    for (AABB part : m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                        AABB world = part.move(x, y, z);
                        if (world.intersects(box)) {
                            moved.add(world);
                        }
                    }
                    if (!moved.isEmpty()) {
                        shapes.add(new VoxelShape(moved));
                    }
                }
            }
        }
        return shapes;
    }

    /** noCollision(box): no collidable block overlaps the box. */
    public boolean m_45772_(AABB box) {
        return !m_186434_(null, box).iterator().hasNext();
    }

    /** noCollision(entity): no collidable block overlaps the entity's box. */
    public boolean m_45786_(Entity entity) {
        return m_45772_(entity.m_20191_());
    }

    /**
     * clip: the first block along the ray (collidable ones only for COLLIDER), met cell by cell
     * from the start, or a MISS at its end.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from();
        Vec3 to = context.to();
        Vec3 ray = from.m_82546_(to);
        Direction face = Direction.m_122366_(ray.f_82479_, ray.f_82480_, ray.f_82481_);
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] cell = new int[3];
        // Per axis: the part of the ray that crosses one cell, and the part at which the next cell begins.
        double[] across = new double[3];
        double[] next = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            across[axis] = Math.abs(1.0D / delta[axis]);
            next[axis] = delta[axis] == 0.0D ? Double.POSITIVE_INFINITY
                    : (delta[axis] > 0.0D ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis]) * across[axis];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState state = m_8055_(pos);
            if (!state.m_60795_() && (context.block() != ClipContext.Block.COLLIDER || state.m_60734_().hasCollision())) {
                Vec3 hit = new AABB(cell[0], cell[1], cell[2], cell[0] + 1, cell[1] + 1, cell[2] + 1).clip(from, to).orElse(null);
                if (hit != null) {
                    return new BlockHitResult(hit, face, pos, false);
                }
            }
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0D) {
                return BlockHitResult.m_82426_(to, face, BlockPos.m_274446_(to));
            }
            cell[axis] += delta[axis] > 0.0D ? 1 : -1;
            next[axis] += across[axis];
        }
    }

    // ---- entities ----

    /** getEntity by network id. */
    @Nullable
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    /** Host-internal: the entity with the UUID, if in this level. */
    @Nullable
    public Entity entityByUuid(UUID uuid) {
        for (Entity entity : entities.values()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** getPlayerByUUID. */
    @Nullable
    public Player m_46003_(UUID uuid) {
        return entityByUuid(uuid) instanceof Player player ? player : null;
    }

    /** players. */
    public List<? extends Player> m_6907_() {
        return entitiesOf(Player.class);
    }

    /** Host-internal: every entity of the class still in the level. */
    public <T> List<T> entitiesOf(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.m_213877_()) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    /** Host-internal: every entity in the level, in the order added. */
    public List<Entity> allEntities() {
        return new ArrayList<>(entities.values());
    }

    /** getEntitiesOfClass with a filter: entities whose box overlaps the area. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (T entity : entitiesOf(type)) {
            if (entity.m_20191_().intersects(area) && filter.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    /** getEntitiesOfClass: living members of the class whose box overlaps the area. */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) {
        return m_6443_(type, area, Entity::m_6084_);
    }

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled join keeps the entity out. */
    public boolean m_7967_(Entity entity) {
        return addEntity(entity);
    }

    /** Host-internal: adds an entity (players too) after EntityJoinLevelEvent; false when cancelled. */
    public boolean addEntity(Entity entity) {
        if (entities.containsKey(entity.m_19879_())) {
            return false;
        }
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Host-internal: takes an entity out of the level and posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_()) != null) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    /**
     * Host-internal: one level tick. Time advances, each entity still present ticks (players
     * wrapped in PlayerTickEvent START/END), then removed entities leave the level.
     */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : allEntities()) {
            if (entity.m_213877_()) {
                continue;
            }
            if (entity instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                entity.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            } else {
                entity.m_8119_();
            }
        }
        for (Entity entity : allEntities()) {
            if (entity.m_213877_()) {
                removeEntity(entity);
            }
        }
    }

    // ---- sounds ----

    /** playSound at a block, heard by everyone but the given player. */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /** playSound at a point; nothing is heard. */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    /** playLocalSound (client); nothing is heard. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
    }
}
