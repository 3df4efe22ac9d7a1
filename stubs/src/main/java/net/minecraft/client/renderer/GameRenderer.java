package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in for the host's GameRenderer: owns the main camera and the crosshair pick. Only what the mod calls plus host plumbing. */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private final Camera mainCamera = new Camera();

    /** getMainCamera */
    public Camera m_109153_() {
        return mainCamera;
    }

    /** checkEntityPostEffect: post-processing shaders do not exist here. */
    public void m_109106_(Entity entity) {
    }

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    /**
     * Host-internal (the mixin's "pick"): sets the client's hit result and crosshair entity from a
     * ray along the camera entity's view, as far as the pick range; an entity nearer than the block
     * hit wins.
     */
    public void pick(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        Entity viewer = minecraft.m_91288_();
        if (viewer == null || minecraft.f_91073_ == null || minecraft.f_91072_ == null) {
            return;
        }
        minecraft.f_91076_ = null;
        double range = minecraft.f_91072_.m_105286_();
        Vec3 eye = viewer.m_20299_(partialTick);
        Vec3 look = viewer.m_20252_(partialTick);
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        HitResult hit = minecraft.f_91073_.m_45547_(
                new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        double limitSqr = hit.m_6662_() == HitResult.Type.MISS ? range * range : eye.m_82557_(hit.m_82450_());
        EntityHitResult entityHit = ProjectileUtil.m_37287_(viewer, eye, end,
                viewer.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0D),
                candidate -> !candidate.m_5833_() && candidate.m_6087_(), limitSqr);
        if (entityHit != null) {
            hit = entityHit;
            minecraft.f_91076_ = entityHit.m_82443_();
        }
        minecraft.f_91077_ = hit;
    }
}
