/*
 * Contract for particles that can be tied to an owning entity's id.
 */
package com.example.xianxia_cultivation.client.particle;

public interface EntityBoundAuraParticle {

    void bindToAuraOwner(int entityId);
}
