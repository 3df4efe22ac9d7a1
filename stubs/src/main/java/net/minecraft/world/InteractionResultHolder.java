package net.minecraft.world;

/** Stand-in for Minecraft's InteractionResultHolder (host); only what the mod calls. */
public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    /** The use was refused; the object is handed back unchanged. */
    public static <T> InteractionResultHolder<T> m_19100_(T object) {
        return new InteractionResultHolder<>(InteractionResult.FAIL, object);
    }

    /** sidedSuccess: SUCCESS on the client, CONSUME on the server. */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(InteractionResult.m_19078_(clientSide), object);
    }

    /** Host-internal: the outcome.
    public InteractionResult getResult() {
        return result;
    }

    /** Host-internal: the object, usually the item stack now in the hand. */
    public T getObject() {
        return object;
    }
}
