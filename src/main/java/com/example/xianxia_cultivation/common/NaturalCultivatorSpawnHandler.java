/*
 * Every FALLBACK_INTERVAL server ticks, gives each player one chance to have a cultivator mob
 * spawn nearby. This covers every level whose GameRules.f_46134_ rule is on, except players for
 * whom m_5833_ is true. trySpawnForPlayer decides between an elder-only attempt and a weighted
 * pool of wandering, orthodox and demonic cultivators. chooseEligibleChoice then picks one type by
 * weight among those valid at the player's own position. Random surface positions around the
 * player are sampled, and each one is re-checked by isEligible before spawn applies the crowding
 * cap and adds the mob. Nothing is kept between ticks, and all randomness comes from the level's
 * RandomSource.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.config.MobSpawnsConfig;
import com.example.xianxia_cultivation.content.AnciaoDesconhecidoEntity;
import com.example.xianxia_cultivation.content.WanderingCultivator;
import com.example.xianxia_cultivation.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NaturalCultivatorSpawnHandler {
    private NaturalCultivatorSpawnHandler() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs only in the END phase and only on ticks that divide evenly by the interval;
        // with an interval of 200, ticks 0, 200, 400 and so on qualify.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % MobSpawnsConfig.FALLBACK_INTERVAL.get() != 0) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            if (!level.m_46469_().m_46207_(GameRules.f_46134_)) continue;
            for (ServerPlayer player : level.m_6907_()) if (!player.m_5833_()) trySpawnForPlayer(level, player);
        }
    }

    private static void trySpawnForPlayer(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.m_213780_();
        List<SpawnChoice> choices = new ArrayList<>();
        // The elder path needs both the placement preconditions and a roll below
        // UNKNOWN_ELDER_VILLAGE_CHANCE. When it wins, the elder is the sole candidate and the
        // normal pool, including its peaceful and crowding checks, is skipped for this player this
        // time.
        boolean elderAttempt = canAttemptUnknownElderSpawn(level, player)
                && random.m_188500_() < MobSpawnsConfig.UNKNOWN_ELDER_VILLAGE_CHANCE.get();
        if (elderAttempt) {
            choices.add(new SpawnChoice(ModEntities.ANCIAO_DESCONHECIDO.get(), 1.0F));
        } else {
            // Peaceful difficulty blocks the normal pool. So does any WanderingCultivator already
            // inside the player's box inflated by SEARCH_RADIUS_MAX, and this counts all three
            // cultivator types because their entity types are typed as WanderingCultivator.
            if (level.m_46791_() == Difficulty.PEACEFUL) return;
            if (!level.m_45976_(WanderingCultivator.class, player.m_20191_().m_82400_(MobSpawnsConfig.SEARCH_RADIUS_MAX.get())).isEmpty()) return;
            // Wandering and orthodox share this coarse dimension and daytime gate; the orthodox
            // biome and its own daytime setting are checked later in isEligible.
            if (level.m_46472_() == Level.f_46428_ && (!MobSpawnsConfig.WANDERING_DAY_ONLY.get() || level.m_46461_())) {
                choices.add(new SpawnChoice(ModEntities.WANDERING_CULTIVATOR.get(), MobSpawnsConfig.WANDERING_FALLBACK_WEIGHT.get().floatValue()));
                choices.add(new SpawnChoice(ModEntities.ORTHODOX_CULTIVATOR.get(), MobSpawnsConfig.ORTHODOX_FALLBACK_WEIGHT.get().floatValue()));
            }
            // isDemonicLocation may consume a random roll in villages, so the same position can
            // pass here and fail the later re-check.
            if (isDemonicLocation(level, player.m_20183_(), random)) choices.add(new SpawnChoice(ModEntities.DEMONIC_CULTIVATOR.get(), MobSpawnsConfig.DEMONIC_FALLBACK_WEIGHT.get().floatValue()));
        }
        if (choices.isEmpty()) return;
        SpawnChoice selected = chooseEligibleChoice(level, player, choices, random);
        if (selected == null) return;
        // The elder gets 24 position tries because its positions must also pass the m_8802_ check,
        // which rejects more samples.
        int attempts = selected.type == ModEntities.ANCIAO_DESCONHECIDO.get() ? 24 : 12;
        for (int i = 0; i < attempts; i++) {
            BlockPos pos = selected.type == ModEntities.ANCIAO_DESCONHECIDO.get()
                    ? randomVillageSurfacePosition(level, player.m_20183_(), random)
                    : randomSurfacePosition(level, player.m_20183_(), random);
            // The chosen type was only validated at the player's position, so each sampled
            // position is checked again; a null means no usable ground or out-of-bounds height.
            if (pos == null || !isEligible(selected, level, pos, random)) continue;
            // The first successful spawn ends the attempt; a failed spawn falls through to the
            // next sampled position.
            if (spawn(level, selected, pos, random)) return;
        }
    }

    /**
     * Requires the Level.f_46428_ dimension, a player position passing m_8802_, and no elder
     * already within UNKNOWN_ELDER_SEARCH_RADIUS, so at most one elder is sought per area.
     */
    private static boolean canAttemptUnknownElderSpawn(ServerLevel level, ServerPlayer player) {
        return level.m_46472_() == Level.f_46428_
                && level.m_8802_(player.m_20183_())
                && level.m_45976_(AnciaoDesconhecidoEntity.class, player.m_20191_().m_82400_(MobSpawnsConfig.UNKNOWN_ELDER_SEARCH_RADIUS.get())).isEmpty();
    }

    /**
     * Weighted pick among candidates with positive weight that are valid at the player's position;
     * returns null when none qualify.
     */
    private static SpawnChoice chooseEligibleChoice(ServerLevel level, ServerPlayer player, List<SpawnChoice> choices, RandomSource random) {
        List<SpawnChoice> eligible = choices.stream()
                .filter(choice -> choice.weight > 0.0F)
                .filter(choice -> isEligible(choice, level, player.m_20183_(), random))
                .toList();
        if (eligible.isEmpty()) return null;
        float totalWeight = 0.0F;
        for (SpawnChoice choice : eligible) totalWeight += choice.weight;
        // With weights 3 and 1 the total is 4. A roll of 2.5 becomes -0.5 after the first
        // subtraction and picks the first; a roll of 3.5 leaves 0.5, then -0.5, and picks the
        // second.
        float roll = random.m_188501_() * totalWeight;
        for (SpawnChoice choice : eligible) {
            roll -= choice.weight;
            if (roll <= 0.0F) return choice;
        }
        // Reached only if float rounding leaves the roll just above zero after every subtraction.
        return eligible.get(eligible.size() - 1);
    }

    private static BlockPos randomSurfacePosition(ServerLevel level, BlockPos origin, RandomSource random) {
        double angle = random.m_188500_() * Math.PI * 2.0D;
        // Min and max are swapped if misconfigured; with 24 and 48, the distance is 24 plus
        // nextInt(25), giving 24 to 48 inclusive.
        int minimumRadius = Math.min(MobSpawnsConfig.SEARCH_RADIUS_MIN.get(), MobSpawnsConfig.SEARCH_RADIUS_MAX.get());
        int maximumRadius = Math.max(MobSpawnsConfig.SEARCH_RADIUS_MIN.get(), MobSpawnsConfig.SEARCH_RADIUS_MAX.get());
        int distance = minimumRadius + random.m_188503_(maximumRadius - minimumRadius + 1);
        int x = origin.m_123341_() + (int)Math.round(Math.cos(angle) * distance);
        int z = origin.m_123343_() + (int)Math.round(Math.sin(angle) * distance);
        // Height comes from the heightmap that ignores leaves, so mobs land on the ground under
        // trees rather than on canopies.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Positions at the world bottom or within two blocks of the build limit are rejected,
        // leaving room for a two-block-tall mob.
        if (y <= level.m_141937_() || y >= level.m_151558_() - 2) return null;
        BlockPos pos = new BlockPos(x, y, z);
        return hasValidGround(level, pos) ? pos : null;
    }

    private static BlockPos randomVillageSurfacePosition(ServerLevel level, BlockPos origin, RandomSource random) {
        int maximumRadius = MobSpawnsConfig.UNKNOWN_ELDER_SPAWN_RADIUS.get();
        // The inner radius is 4 unless the spawn radius is smaller; a radius of 32 gives distances
        // from 4 to 32.
        int minimumRadius = Math.min(4, maximumRadius);
        int distance = minimumRadius + random.m_188503_(maximumRadius - minimumRadius + 1);
        double angle = random.m_188500_() * Math.PI * 2.0D;
        int x = origin.m_123341_() + (int)Math.round(Math.cos(angle) * distance);
        int z = origin.m_123343_() + (int)Math.round(Math.sin(angle) * distance);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (y <= level.m_141937_() || y >= level.m_151558_() - 2) return null;
        BlockPos pos = new BlockPos(x, y, z);
        // Unlike randomSurfacePosition, the sampled position itself must also pass m_8802_.
        return level.m_8802_(pos) && hasValidGround(level, pos) ? pos : null;
    }

    private static boolean hasValidGround(ServerLevel level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // The block below must have a sturdy upward face, and both the feet and head blocks must
        // pass m_60795_.
        return below.m_60783_(level, pos.m_7495_(), Direction.UP) && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    /**
     * Rules per type; any type not matched above falls through to the demonic location rules.
     */
    private static boolean isEligible(SpawnChoice choice, ServerLevel level, BlockPos pos, RandomSource random) {
        if (choice.type == ModEntities.ANCIAO_DESCONHECIDO.get()) {
            return level.m_46472_() == Level.f_46428_ && level.m_8802_(pos);
        }
        if (choice.type == ModEntities.WANDERING_CULTIVATOR.get()) {
            return level.m_46472_() == Level.f_46428_ && (!MobSpawnsConfig.WANDERING_DAY_ONLY.get() || level.m_46461_());
        }
        if (choice.type == ModEntities.ORTHODOX_CULTIVATOR.get()) {
            // Orthodox needs the f_46428_ dimension, its own daytime setting, and either the
            // f_207606_ biome tag (when mountains are enabled) or one of the two listed biome keys
            // (when plains are enabled).
            return level.m_46472_() == Level.f_46428_
                    && (!MobSpawnsConfig.ORTHODOX_DAY_ONLY.get() || level.m_46461_())
                    && ((MobSpawnsConfig.ORTHODOX_MOUNTAINS.get() && level.m_204166_(pos).m_203656_(net.minecraft.tags.BiomeTags.f_207606_))
                        || (MobSpawnsConfig.ORTHODOX_PLAINS.get() && (level.m_204166_(pos).m_203565_(net.minecraft.world.level.biome.Biomes.f_48202_)
                        || level.m_204166_(pos).m_203565_(net.minecraft.world.level.biome.Biomes.f_48176_))));
        }
        return isDemonicLocation(level, pos, random);
    }

    private static boolean isDemonicLocation(ServerLevel level, BlockPos pos, RandomSource random) {
        // In the f_46429_ dimension only the DEMONIC_NETHER setting decides, and other dimensions
        // besides f_46428_ never qualify.
        if (level.m_46472_() == Level.f_46429_) return MobSpawnsConfig.DEMONIC_NETHER.get();
        if (level.m_46472_() != Level.f_46428_) return false;
        // Inside a structure matching StructureTags.f_215889_, only the village setting and a
        // chance roll decide, and biome rules are not consulted.
        if (level.m_215010_().m_220491_(pos, StructureTags.f_215889_).m_73603_()) {
            return MobSpawnsConfig.DEMONIC_VILLAGES.get() && random.m_188500_() < MobSpawnsConfig.DEMONIC_VILLAGE_CHANCE.get();
        }
        boolean mountain = level.m_204166_(pos).m_203656_(net.minecraft.tags.BiomeTags.f_207606_);
        boolean swamp = level.m_204166_(pos).m_203565_(net.minecraft.world.level.biome.Biomes.f_48207_)
                || level.m_204166_(pos).m_203565_(net.minecraft.world.level.biome.Biomes.f_220595_);
        boolean plainsAtNight = (level.m_204166_(pos).m_203565_(net.minecraft.world.level.biome.Biomes.f_48202_)
                || level.m_204166_(pos).m_203565_(net.minecraft.world.level.biome.Biomes.f_48176_)) && !level.m_46461_();
        // The cave case needs a height below m_5736_ and a position failing m_45527_.
        boolean cave = pos.m_123342_() < level.m_5736_() && !level.m_45527_(pos);
        return (MobSpawnsConfig.DEMONIC_MOUNTAINS.get() && mountain)
                || (MobSpawnsConfig.DEMONIC_SWAMPS.get() && swamp)
                || (MobSpawnsConfig.DEMONIC_PLAINS_AT_NIGHT.get() && plainsAtNight)
                || (MobSpawnsConfig.DEMONIC_CAVES.get() && cave);
    }

    private static boolean spawn(ServerLevel level, SpawnChoice choice, BlockPos pos, RandomSource random) {
        EntityType<? extends WanderingCultivator> type = choice.type;
        Mob mob = type.m_20615_(level);
        // If the entity cannot be created, returning false lets the caller try another position.
        if (mob == null) return false;
        // Centred on the block with a random yaw from 0 to 360 degrees.
        mob.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, random.m_188501_() * 360.0F, 0.0F);
        mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        if (mob instanceof AnciaoDesconhecidoEntity elder) elder.m_21530_();
        // The crowding cap is measured around the placed but not yet added mob; if too many
        // cultivators are already near, the mob is dropped without being added to the level.
        if (level.m_45976_(WanderingCultivator.class, mob.m_20191_().m_82400_(MobSpawnsConfig.SEARCH_RADIUS_MIN.get())).size() >= MobSpawnsConfig.MAX_NEARBY_CULTIVATORS.get()) return false;
        // The result of adding the mob to the level decides whether the caller stops trying.
        return level.m_7967_(mob);
    }

    /**
     * A candidate entity type paired with its relative weight for chooseEligibleChoice.
     */
    private record SpawnChoice(EntityType<? extends WanderingCultivator> type, float weight) {}
}
