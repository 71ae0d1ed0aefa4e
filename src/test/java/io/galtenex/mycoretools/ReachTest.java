package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The drags redraw the selection and the preview, which need Minecraft.getInstance(): the host is launched. */
class ReachTest {
    static final BlockPos LO = new BlockPos(0, 60, 0), HI = new BlockPos(3, 63, 3);
    static final Vec3 SOUTH = new Vec3(0, 0, 1);

    @BeforeAll
    static void host() { Session.run(); }

    /** Grab face f of the box 0..3 × 60..63 × 0..3, as preTick does. */
    static void grab(int f) {
        Editor.a = LO;
        Editor.b = HI;
        Reach.dragFace = f;
        Reach.dragMin = Reach.min();
        Reach.dragMax = Reach.max();
        Reach.dragCentre = Reach.faceCentre(f, Reach.dragMin, Reach.dragMax);
    }

    static Vec3 unit(double x, double y, double z) {
        double n = Math.sqrt(x * x + y * y + z * z);
        return new Vec3(x / n, y / n, z / n);
    }

    @Test
    void draggingAFaceOutwardGrowsOnlyThatFace() {
        grab(0);   // east, its plane at x 4
        assertFalse(Reach.drag(new Vec3(4.2, 62, -10), SOUTH));   // still inside the last block
        // A slanted view through (9, 62, 2): the face moves to x 9, so the last block is 8.
        assertTrue(Reach.drag(new Vec3(20, 62, -10), unit(-11, 0, 12)));
        assertEquals(LO, Editor.a);
        assertEquals(new BlockPos(8, 63, 3), Editor.b);
    }

    @Test
    void draggingPastTheOppositeFaceKeepsOneBlock() {
        grab(0);
        assertTrue(Reach.drag(new Vec3(-20, 62, -10), SOUTH));
        assertEquals(LO, Editor.a);
        assertEquals(new BlockPos(0, 63, 3), Editor.b);

        grab(3);   // bottom, pulled far above the top
        assertTrue(Reach.drag(new Vec3(2, 100, -10), SOUTH));
        assertEquals(new BlockPos(0, 63, 0), Editor.a);
        assertEquals(HI, Editor.b);
    }

    @Test
    void aViewDownTheDragAxisChangesNothing() {
        grab(0);
        // Within about half a degree of the axis there is no honest answer.
        assertFalse(Reach.drag(new Vec3(20, 70, 2), unit(1, 0.001, 0)));
        assertEquals(LO, Editor.a);
        assertEquals(HI, Editor.b);
    }

    @Test
    void gizmoMovesThePasteAlongItsAxisByTheRoundedOffset() {
        Editor.tool = Editor.Tool.PASTE;
        Editor.clip = new BlockState[]{Editor.block("stone")};
        Editor.cw = Editor.ch = Editor.cl = 1;
        Editor.rot = 0;
        BlockPos start = new BlockPos(10, 63, 10);
        Editor.shapeAt = start;
        Reach.gizmoAxis = 0;
        Reach.gizmoStart = start;
        Reach.gizmoOrigin = Reach.gizmoPos(0);   // (12.5, 64.5, 10.5)

        // A slanted view through (15.4, 64.5, 10.5): 2.9 along x.
        assertTrue(Reach.gizmoDrag(new Vec3(25.4, 64.5, 0.5), unit(-10, 0, 10)));
        assertEquals(new BlockPos(13, 63, 10), Editor.shapeAt);
        assertFalse(Reach.gizmoDrag(new Vec3(20, 70, 10.5), unit(1, 0.001, 0)));
        assertEquals(new BlockPos(13, 63, 10), Editor.shapeAt);
        assertTrue(Reach.gizmoDrag(new Vec3(1000, 64.5, 0), SOUTH));   // at most 256 blocks
        assertEquals(new BlockPos(266, 63, 10), Editor.shapeAt);
        Reach.gizmoAxis = -1;
    }
}
