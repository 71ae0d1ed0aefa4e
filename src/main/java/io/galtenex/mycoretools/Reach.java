package io.galtenex.mycoretools;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

/**
 * Long-range targeting for the editor: picking blocks, dragging the selection's face handles,
 * brush strokes, path points and the paste gizmo, all out to {@link #RANGE} blocks.
 */
public final class Reach {
	private Reach() {}
	public static final double RANGE = 256.0;

	/** Dev tracing (set MYCORETOOLS_DEVTASKS). Read once at class load. */
	static final boolean DEV = System.getenv("MYCORETOOLS_DEVTASKS") != null;

	// ---- easy selection: pull a block-box face to resize the selection ----
	static int dragFace = -1, dragKey = 1; // the face being pulled and which button grabbed it
	static int[] dragMin, dragMax;
	static Vec3 dragCentre;

	// handle order: +x(east) -x(west) +y(top) -y(bottom) +z(south) -z(north)
	private static final int[][] NORMALS = { {1,0,0}, {-1,0,0}, {0,1,0}, {0,-1,0}, {0,0,1}, {0,0,-1} };

	/** The block directly under the crosshair, anywhere within {@link #RANGE}. */
	public static BlockPos far() {
		Minecraft mc = Minecraft.getInstance();
		// Falls back to the player when no camera entity is set. There is no pick when neither
		// exists or no level is loaded.
		Entity cam = mc.getCameraEntity() != null ? mc.getCameraEntity() : mc.player;
		if (cam == null || mc.level == null) return null;
		// Partial tick 1 uses the current position. The last argument keeps fluids out of the
		// pick, so water and lava are looked through.
		HitResult h = cam.pick(RANGE, 1, false);
		return h instanceof BlockHitResult bh && h.getType() == HitResult.Type.BLOCK ? bh.getBlockPos() : null;
	}

	/**
	 * Both min() and max() need Editor.a and Editor.b to be non-null.
	 */
	static int[] min() { return new int[] { Math.min(Editor.a.getX(), Editor.b.getX()), Math.min(Editor.a.getY(), Editor.b.getY()), Math.min(Editor.a.getZ(), Editor.b.getZ()) }; }
	static int[] max() { return new int[] { Math.max(Editor.a.getX(), Editor.b.getX()), Math.max(Editor.a.getY(), Editor.b.getY()), Math.max(Editor.a.getZ(), Editor.b.getZ()) }; }

	/** Centre of a face, measured to the block edge of the selection. */
	static Vec3 faceCentre(int f, int[] lo, int[] hi) {
		// A block at coordinate n spans n to n+1, so the box edge is hi+1. For example, lo 0 and
		// hi 3 give a centre of 2.0 on a box from 0 to 4.
		double cx = (lo[0]+hi[0]+1)/2.0, cy = (lo[1]+hi[1]+1)/2.0, cz = (lo[2]+hi[2]+1)/2.0;
		return switch (f) {
			case 0 -> new Vec3(hi[0]+1, cy, cz); case 1 -> new Vec3(lo[0], cy, cz);
			case 2 -> new Vec3(cx, hi[1]+1, cz); case 3 -> new Vec3(cx, lo[1], cz);
			case 4 -> new Vec3(cx, cy, hi[2]+1); default -> new Vec3(cx, cy, lo[2]);
		};
	}

	/** A face's grab handle, pushed outward so it sits proud of the box. */
	public static Vec3 handlePos(int f) {
		if (Editor.a == null || Editor.b == null) return null;
		int[] lo = min(), hi = max();
		Vec3 c = faceCentre(f, lo, hi);
		// The offset is 0.6 along the face's outward normal from NORMALS, so the handle clears the
		// box surface.
		return c.add(NORMALS[f][0] * 0.6, NORMALS[f][1] * 0.6, NORMALS[f][2] * 0.6);
	}

	/** Which face handle sits under the crosshair, or -1. */
	static int handleUnderCursor(Minecraft mc) {
		if (Editor.a == null || Editor.b == null || mc.player == null) return -1;
		Vec3 o = mc.player.getEyePosition(1f), d = mc.player.getViewVector(1f);
		int best = -1; double bt = 1e9;
		for (int f = 0; f < 6; f++) {
			// t is how far along the view ray the handle's closest approach lies. Handles behind
			// the eye are skipped.
			Vec3 c = handlePos(f); Vec3 oc = c.subtract(o); double t = oc.dot(d); if (t < 0) continue;
			// This is the squared distance from the handle to the ray, by Pythagoras.
			double dist2 = oc.lengthSqr() - t * t;
			// At t 50 this gives 0.95. The 0.55 floor applies up to about t 17.
			double r = Math.max(0.55, 0.012 * t + 0.35); // bigger when far, so it stays grabbable
			// When grab spheres overlap, the handle nearest along the ray wins.
			if (dist2 <= r * r && t < bt) { bt = t; best = f; }
		}
		return best;
	}

	/** Handles the editor's clicks and drags; call once per client tick. */
	public static void preTick(Minecraft mc) {
		if (DEV && (mc.options.keyAttack.isDown() || mc.options.keyUse.isDown()))
			LoggerFactory.getLogger("MyCoreTools").info("[tasks] preTick: editor {} screen {} attackDown {} useDown {}",
				MyCoreToolsClient.editor, Compat.screen(mc), mc.options.keyAttack.isDown(), mc.options.keyUse.isDown());
		// Leaving the editor or opening a screen drops any drag in progress.
		if (!MyCoreToolsClient.editor || mc.player == null || Compat.screen(mc) != null) { dragFace = -1; return; }
		// Any tool: pick the block you look at (Minecraft's pick key - middle click by default).
		while (mc.options.keyPickItem.consumeClick()) {
			BlockPos p = far();
			if (p != null) {
				Editor.mix = Editor.withState(mc.level.getBlockState(p));
				Editor.clearPreview();
				Editor.status("Picked " + Editor.mix + " (with its state) into the block box.");
			}
		}
		// Brush and path tools handle their own clicks and return before the selection logic below.
		if (Editor.tool.brush()) { brushTick(mc); while (mc.options.keyUse.consumeClick()) {} return; }
		if (Editor.tool == Editor.Tool.PATH) {
			while (mc.options.keyUse.consumeClick()) {
				BlockPos p = far();
				if (p == null) { Editor.status("Nothing in sight (up to 256 blocks)."); continue; }
				if (Editor.pathPts.size() >= ToolMath.MAX_POINTS) { Editor.status("§cA path can have up to " + ToolMath.MAX_POINTS + " points."); continue; }
				Editor.pathPts.add(new int[] { p.getX(), p.getY(), p.getZ() });
				Editor.clearPreview();
				// A path preview needs at least two points.
				if (Editor.pathPts.size() >= 2) Editor.preview();
				else Editor.status("Path point 1 set: right-click the next point.");
			}
			while (mc.options.keyAttack.consumeClick()) { // undo the last point
				if (!Editor.pathPts.isEmpty()) {
					Editor.pathPts.remove(Editor.pathPts.size() - 1); Editor.clearPreview();
					if (Editor.pathPts.size() >= 2) Editor.preview();
					else Editor.status("Path: " + Editor.pathPts.size() + " point(s).");
				}
			}
			return;
		}
		// Light the face handle being dragged or under the crosshair (none while pasting).
		int look = Editor.tool == Editor.Tool.PASTE ? -1 : dragFace >= 0 ? dragFace : handleUnderCursor(mc);
		if (look != Editor.litKnob) { Editor.lightKnob(look); if (look >= 0 && dragFace < 0) Editor.status("Hold left- or right-click to drag the " + faceName(look) + " side."); }

		while (mc.options.keyAttack.consumeClick()) { // left click: point A, or grab a handle
			BlockPos p = far();
			if (DEV) LoggerFactory.getLogger("MyCoreTools").info("[tasks] editor left-click -> {}", p);
			// A second handle can't be grabbed while one is being dragged, and handles are ignored
			// while pasting.
			int hf = Editor.tool != Editor.Tool.PASTE && dragFace < 0 ? handleUnderCursor(mc) : -1;
			// The box and face centre are snapshotted at the grab, so drag() measures from the
			// original box and not the one it keeps resizing.
			if (hf >= 0) { dragFace = hf; dragKey = 0; dragMin = min(); dragMax = max(); dragCentre = faceCentre(hf, dragMin, dragMax);
				Editor.status("Dragging the " + faceName(hf) + " side: move the view, let go to finish."); continue; }
			if (p != null) Editor.corner(true, p);
			else Editor.status("Nothing in sight (up to 256 blocks).");
		}
		// Left clicks are already consumed above, so point A still works in paste mode. Use clicks
		// go to pasteTick.
		if (Editor.tool == Editor.Tool.PASTE && Editor.clip != null) { pasteTick(mc); return; }
		while (mc.options.keyUse.consumeClick()) { // right click: point B, or grab a handle
			if (dragFace >= 0) continue;
			int f = handleUnderCursor(mc);
			if (DEV) LoggerFactory.getLogger("MyCoreTools").info("[tasks] editor right-click -> handle {} block {}", f, far());
			if (f >= 0) { dragFace = f; dragKey = 1; dragMin = min(); dragMax = max(); dragCentre = faceCentre(f, dragMin, dragMax);
				Editor.status("Dragging the " + faceName(f) + " side: move the view, let go to finish."); continue; }
			BlockPos p = far();
			if (p != null) Editor.corner(false, p);
			else Editor.status("Nothing in sight (up to 256 blocks).");
		}
		if (dragFace >= 0) {
			// The drag lasts only while the button that grabbed it stays held.
			boolean down = dragKey == 0 ? mc.options.keyAttack.isDown() : mc.options.keyUse.isDown();
			if (!down) { dragFace = -1; Editor.status("Selection " + Editor.size()); }
			else drag(mc.player.getEyePosition(1f), mc.player.getViewVector(1f));
		}
	}

	// =================================================================================
	// Brush stroke: hold attack to draw the stroke; release paints.
	// =================================================================================
	static boolean stroking;

	static void brushTick(Minecraft mc) {
		boolean pressed = false;
		while (mc.options.keyAttack.consumeClick()) pressed = true; // click + hold = one stroke
		// A new press starts a fresh stroke and discards the previous one.
		if (pressed && !stroking) { stroking = true; Editor.stroke.clear(); Editor.clearPreview(); }
		if (!stroking) return;
		// Checking !pressed keeps a click that was pressed and released within one tick from
		// ending the stroke before it records anything.
		if (!mc.options.keyAttack.isDown() && !pressed) {
			stroking = false;
			if (!Editor.stroke.isEmpty()) Editor.confirm(); // release paints onto the world
			return;
		}
		// Only look-vector raycasts: the stroke is an ordered path.
		BlockPos p = far();
		if (p != null) {
			int[] last = Editor.stroke.isEmpty() ? null : Editor.stroke.get(Editor.stroke.size() - 1);
			// For example, radius 6 adds a point every 3 blocks. It is never closer than 1 block.
			double step = Math.max(1, Editor.radius / 2.0);
			// Spacing is horizontal only, so height changes alone add no point.
			if (last == null || Math.hypot(p.getX() - last[0], p.getZ() - last[2]) >= step) {
				// Points beyond 400 are dropped while the stroke continues.
				if (Editor.stroke.size() < 400) Editor.stroke.add(new int[] { p.getX(), p.getY(), p.getZ() });
			}
		}
		// Redraw as it goes so the brush is visible before the release, but only every fourth tick.
		if (++sinceRedraw >= 4) {
			sinceRedraw = 0;
			if (!Editor.stroke.isEmpty()) Editor.preview();
		}
	}

	static int sinceRedraw;

	// =================================================================================
	// Paste placement: three arrows extrude from the ghost's size, along its actual axes.
	// =================================================================================
	static int gizmoAxis = -1; // the arrow being pulled (0 = X east, 1 = Y up, 2 = Z south)
	static BlockPos gizmoStart;
	static Vec3 gizmoOrigin;

	/** The paste's footprint (x, y, z) after the current rotation. */
	static int[] pasteSize() {
		// The double modulo also handles negative angles. Both -90 and 270 count as a quarter turn
		// and swap width and length, while 180 does not.
		boolean quarter = ((Editor.rot / 90) % 2 + 2) % 2 == 1;
		return new int[] { quarter ? Editor.cl : Editor.cw, Editor.ch, quarter ? Editor.cw : Editor.cl };
	}

	/** Where an arrow sits: outward from the paste's centre, past its face. */
	public static Vec3 gizmoPos(int k) {
		BlockPos at = Editor.shapeAt;
		if (at == null || Editor.clip == null) return null;
		int[] sz = pasteSize();
		// The centre starts one block above shapeAt and is raised by half the paste's height.
		Vec3 c = new Vec3(at.getX() + 0.5, at.getY() + 1 + sz[1] / 2.0, at.getZ() + 0.5);
		// Each arrow sits 1.5 blocks beyond the half-size, on the positive side of its axis only.
		return c.add(k == 0 ? sz[0] / 2.0 + 1.5 : 0, k == 1 ? sz[1] / 2.0 + 1.5 : 0, k == 2 ? sz[2] / 2.0 + 1.5 : 0);
	}

	static int gizmoUnderCursor(Minecraft mc) {
		Vec3 o = mc.player.getEyePosition(1f), d = mc.player.getViewVector(1f);
		int best = -1; double bt = 1e9;
		for (int k = 0; k < 3; k++) {
			Vec3 c = gizmoPos(k); if (c == null) continue;
			Vec3 oc = c.subtract(o); double t = oc.dot(d); if (t < 0) continue;
			double r = Math.max(0.7, 0.012 * t + 0.45); // bigger when far, so it stays grabbable
			if (oc.lengthSqr() - t * t <= r * r && t < bt) { bt = t; best = k; }
		}
		return best;
	}

	static void pasteTick(Minecraft mc) {
		while (mc.options.keyAttack.consumeClick()) { var p = far(); if (p != null) Editor.corner(true, p); }
		while (mc.options.keyUse.consumeClick()) {
			if (gizmoAxis >= 0) continue;
			int k = gizmoUnderCursor(mc);
			// The start block and arrow position are snapshotted, so gizmoDrag offsets from where
			// the grab began.
			if (k >= 0) { gizmoAxis = k; gizmoStart = Editor.shapeAt; gizmoOrigin = gizmoPos(k);
				Editor.status("Moving the paste along " + "xyz".charAt(k) + ": move the view, let go to finish."); continue; }
			BlockPos p = far();
			if (p != null) { Editor.shapeAt = p; Editor.clearPreview(); Editor.preview(); } // move the paste to the block in sight
		}
		if (gizmoAxis >= 0) {
			if (!mc.options.keyUse.isDown()) { gizmoAxis = -1; Editor.status("Paste at " + Editor.shapeAt.getX() + ", " + Editor.shapeAt.getY() + ", " + Editor.shapeAt.getZ() + ". Confirm to place it."); }
			else gizmoDrag(mc.player.getEyePosition(1f), mc.player.getViewVector(1f));
		}
	}

	/**
	 * Move the paste along one axis to the point on that axis nearest the view ray, clamped to
	 * 256 blocks either way.
	 */
	public static boolean gizmoDrag(Vec3 o, Vec3 d) {
		int k = gizmoAxis; if (k < 0 || gizmoStart == null) return false;
		Vec3 axis = new Vec3(k == 0 ? 1 : 0, k == 1 ? 1 : 0, k == 2 ? 1 : 0);
		Vec3 w = o.subtract(gizmoOrigin);
		// den is 1 minus cos² of the angle between the axis and the view, which is sin². Below
		// 1e-4 the angle is under about 0.6°.
		double ad = axis.dot(d), den = 1 - ad * ad;
		if (den < 1e-4) return false; // the view is looking down the axis: no honest answer
		// This is the closest-approach parameter between the view line and the axis line through
		// gizmoOrigin. It assumes d is unit length.
		double t = (w.dot(axis) - w.dot(d) * ad) / den; // nearest point on the axis line
		// The value is rounded to a whole-block offset from gizmoStart.
		int n = (int) Math.round(Math.max(-256, Math.min(256, t)));
		BlockPos na = gizmoStart.offset(k == 0 ? n : 0, k == 1 ? n : 0, k == 2 ? n : 0);
		if (na.equals(Editor.shapeAt)) return false; // not crossed into a new block yet
		Editor.shapeAt = na; Editor.clearPreview(); Editor.preview();
		return true;
	}

	/**
	 * Indices follow the handle order of NORMALS.
	 */
	static String faceName(int f) { return new String[] { "east (+x)", "west (-x)", "top", "bottom", "south (+z)", "north (-z)" }[f]; }

	/**
	 * Move the dragged face to the point on its axis nearest the view ray, never past the
	 * opposite face.
	 */
	public static boolean drag(Vec3 o, Vec3 d) {
		int f = dragFace; if (f < 0) return false;
		// Faces come in pairs per axis: 0 and 1 are x, 2 and 3 are y, 4 and 5 are z.
		int k = f / 2;
		Vec3 axis = new Vec3(k == 0 ? 1 : 0, k == 1 ? 1 : 0, k == 2 ? 1 : 0);
		Vec3 w = o.subtract(dragCentre);
		double ad = axis.dot(d), den = 1 - ad * ad;
		if (den < 1e-4) return false; // the view is looking down the axis: no honest answer
		double t = (w.dot(axis) - w.dot(d) * ad) / den; // nearest point on the axis line
		t = Math.max(-512, Math.min(512, t));
		int[] lo = dragMin.clone(), hi = dragMax.clone();
		// The new face position is the grabbed face's coordinate plus the offset along the axis.
		double plane = (k == 0 ? dragCentre.x : k == 1 ? dragCentre.y : dragCentre.z) + t;
		int v = (int) Math.round(plane);
		// Even faces are block edges, so the last block is v-1. Clamping to the opposite side
		// keeps at least one block. For example, lo 0 and plane 0.3 give v 0, and hi stays 0.
		if (f % 2 == 0) hi[k] = Math.max(lo[k], v - 1); else lo[k] = Math.min(hi[k], v);
		// Editor.a becomes the min corner and Editor.b the max corner.
		BlockPos na = new BlockPos(lo[0], lo[1], lo[2]), nb = new BlockPos(hi[0], hi[1], hi[2]);
		if (na.equals(Editor.a) && nb.equals(Editor.b)) return false; // not crossed into a new block yet
		Editor.a = na; Editor.b = nb; Editor.redrawSelection();
		Editor.status("Selection " + Editor.size());
		return true;
	}
}
