package net.minecraft.world.level.block.state;

/** Stand-in for Minecraft's BlockBehaviour (host): block settings shared by every state of a block. */
public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    protected final boolean isAir;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.hasCollision = properties.hasCollision;
        this.isAir = properties.isAir;
    }

    /** Builder of block settings; every call returns this builder. */
    public static class Properties {
        private boolean hasCollision = true;
        private boolean isAir;
        private float destroyTime;

        /** of: a solid, collidable block. */
        public static BlockBehaviour.Properties m_284310_() {
            return new BlockBehaviour.Properties();
        }

        /** strength: time to break. */
        public BlockBehaviour.Properties m_60978_(float strength) {
            this.destroyTime = strength;
            return this;
        }

        /** instabreak. */
        public BlockBehaviour.Properties m_60966_() {
            return m_60978_(0.0F);
        }

        /** noCollission: entities pass through (plants). */
        public BlockBehaviour.Properties m_60910_() {
            this.hasCollision = false;
            return this;
        }

        /** noOcclusion: render hint only. */
        public BlockBehaviour.Properties m_60955_() {
            return this;
        }

        /** Host-internal: marks the air block. */
        public BlockBehaviour.Properties air() {
            this.isAir = true;
            this.hasCollision = false;
            return this;
        }
    }
}
