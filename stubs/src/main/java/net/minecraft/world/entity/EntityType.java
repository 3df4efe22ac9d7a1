package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** Stand-in for Minecraft's EntityType (host); only what the mod calls. A factory plus size. */
public class EntityType<T extends Entity> {
    /** The vanilla lightning bolt, used visually by the tribulation. */
    public static final EntityType<LightningBolt> f_20465_ =
            Builder.m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20712_("lightning_bolt");

    /** Host-internal: dropped item stacks. */
    public static final EntityType<ItemEntity> ITEM =
            Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    /** Host-internal: players are built by the host, never through the factory. */
    public static final EntityType<Player> PLAYER =
            Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player");

    /**
     * Host-internal: the vanilla mobs the mod tells apart, by their class (pillager, iron golem,
     * ghast) or, as a standard, heavy or boss hostile, by their vanilla max health; registered under
     * {@code minecraft:} so they can be spawned. They have no AI goals.
     */
    public static final EntityType<Pillager> PILLAGER = vanillaMob("pillager", Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F, 24.0D);
    public static final EntityType<IronGolem> IRON_GOLEM = vanillaMob("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F, 100.0D);
    public static final EntityType<Ghast> GHAST = vanillaMob("ghast", Ghast::new, MobCategory.MONSTER, 4.0F, 4.0F, 10.0D);
    public static final EntityType<Monster> ZOMBIE = vanillaMob("zombie", EntityType::plainMonster, MobCategory.MONSTER, 0.6F, 1.95F, 20.0D);
    public static final EntityType<Monster> RAVAGER = vanillaMob("ravager", EntityType::plainMonster, MobCategory.MONSTER, 1.95F, 2.2F, 100.0D);
    public static final EntityType<Monster> WITHER = vanillaMob("wither", EntityType::plainMonster, MobCategory.MONSTER, 0.9F, 3.5F, 300.0D);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String buildId;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String buildId) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.buildId = buildId;
    }

    private static <T extends Mob> EntityType<T> vanillaMob(String id, EntityFactory<T> factory, MobCategory category,
                                                           float width, float height, double maxHealth) {
        EntityType<T> type = Builder.m_20704_(factory, category).m_20699_(width, height).m_20712_(id);
        AttributeSupplier.defaults().put(type, Monster.m_33035_().m_22268_(Attributes.f_22276_, maxHealth).m_22265_());
        ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).register(ResourceLocation.fromNamespaceAndPath("minecraft", id), type);
        return type;
    }

    /** A hostile mob with nothing of its own beyond its type. */
    private static Monster plainMonster(EntityType<Monster> type, Level level) {
        return new Monster(type, level) {
        };
    }

    /** create: a fresh entity of this type in the level, not yet added to it. */
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    /** getDescription: the translated entity name. */
    public Component m_20676_() {
        return Component.m_237115_(descriptionId());
    }

    /** Host-internal: "entity.namespace.path" from the registry name, or the build id for vanilla types. */
    public String descriptionId() {
        ResourceLocation key = this == f_20465_ || this == ITEM || this == PLAYER ? null : ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key == null ? "entity.minecraft." + buildId : "entity." + key.m_135827_() + "." + key.m_135815_();
    }

    /** Host-internal accessors for spawning and bounding boxes. */
    public MobCategory category() {
        return category;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    /** Builds an entity from its type and level (the mod passes constructor references). */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /** Collects the factory, category and size of a new entity type. */
    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** clientTrackingRange (in chunks); the single-process host mirrors every entity, so it is not kept. */
        public Builder<T> m_20702_(int range) {
            return this;
        }

        /** build */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, width, height, id);
        }
    }
}
