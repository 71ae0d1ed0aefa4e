package io.galtenex.mycoretools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The maths of the structure tools: what to place so that it sits on what is actually there.
 *
 * All functions only read from {@link BrushMath.World} and return the planned changes.
 */
public final class ToolMath {
	private ToolMath() {}

	public static final int MAX_POINTS = 64;
	public static final int MAX_WIDTH = 15;
	public static final int MAX_CHANGES = 400_000;

	/** Blocks a player walks through: empty blocks and plants such as grass, flowers, vines, leaves and snow layers. */
	public static boolean soft(String id) {
		// The 10 characters are the "minecraft:" prefix.
		String b = id.startsWith("minecraft:") ? id.substring(10) : id;
		// A listed name may stand anywhere in the id. ^grass$ and ^snow$ only accept those exact
		// ids, and mushroom$ only ids that end with it.
		return BrushMath.empty(id) || b.matches(".*(short_grass|tall_grass|^grass$|fern|flower|poppy|dandelion|tulip|orchid|allium|bluet|daisy|cornflower|lily_of|rose|peony|lilac|sunflower|bush|sapling|^snow$|vine|leaves|mushroom$|petals|leaf_litter|dead_bush|seagrass|kelp|sugar_cane|moss_carpet|lichen|firefly|cactus_flower).*");
	}

	/**
	 * The top of the ground at (x,z): the first solid block with soft headroom, searching from
	 * 6 blocks above {@code y} down to 12 below. Null when there's no ground within the search.
	 */
	public static Integer ground(BrushMath.World w, int x, int y, int z) {
		// The scan covers 19 rows from the top down, so the highest standing top wins.
		for (int yy = y + 6; yy >= y - 12; yy--) {
			String b = w.block(x, yy, z);
			if (!soft(b) && soft(w.block(x, yy + 1, z))) return yy; // solid with headroom = standing top
		}
		return null;
	}

	/** Catmull-Rom points through the clicked points. */
	public static List<double[]> curve(int[][] p) {
		List<double[]> out = new ArrayList<>();
		int n = p.length;
		if (n == 0) return out;
		if (n == 1) { out.add(new double[]{p[0][0], p[0][1], p[0][2]}); return out; }
		for (int i = 0; i < n - 1; i++) {
			// At the ends, the first or last point is reused as the missing neighbour.
			int[] a = p[Math.max(0, i - 1)], b = p[i], c = p[i + 1], d = p[Math.min(n - 1, i + 2)];
			double len = Math.sqrt(Math.pow(c[0]-b[0],2) + Math.pow(c[1]-b[1],2) + Math.pow(c[2]-b[2],2));
			// For example, a 3-block segment gets 6 samples.
			int steps = Math.max(1, (int) Math.ceil(len * 2)); // about two samples per block
			// t never reaches 1, so a segment's end isn't repeated as the next one's start. The
			// last point is added after the loop.
			for (int s = 0; s < steps; s++) {
				double t = s / (double) steps, t2 = t * t, t3 = t2 * t;
				double[] q = new double[3];
				for (int k = 0; k < 3; k++) {
					q[k] = 0.5 * ((2 * b[k]) + (-a[k] + c[k]) * t + (2 * a[k] - 5 * b[k] + 4 * c[k] - d[k]) * t2 + (-a[k] + 3 * b[k] - 3 * c[k] + d[k]) * t3);
				}
				out.add(q);
			}
		}
		out.add(new double[]{p[n-1][0], p[n-1][1], p[n-1][2]});
		return out;
	}

	/**
	 * Lay the path on the ground: the width swept around every sample of the curve.
	 * Vegetation is not an obstacle, and any block above the path is cleared.
	 */
	public static Map<Long, String> path(BrushMath.World w, int[][] pts, int width, BrushMath.Mix mix) {
		Map<Long, String> out = new LinkedHashMap<>();
		if (pts.length < 2 || pts.length > MAX_POINTS) return out;
		// For example, width 5 gives r 2.5. Width is capped at MAX_WIDTH and r is at least 0.5.
		double r = Math.max(0.5, Math.min(MAX_WIDTH, width) / 2.0);
		for (double[] q : curve(pts)) {
			int R = (int) Math.ceil(r);
			for (int dx = -R; dx <= R; dx++) for (int dz = -R; dz <= R; dz++) {
				// The extra 0.25 widens the disc edge. With r 2.5, offset (2,1) at 5 is kept and
				// (2,2) at 8 is skipped.
				if (dx*dx+dz*dz > r*r + 0.25) continue;
				int x = (int) Math.round(q[0]) + dx, z = (int) Math.round(q[2]) + dz;
				Integer gy = ground(w, x, (int) Math.round(q[1]), z);
				if (gy == null) continue;
				long k = BrushMath.key(x, gy, z);
				// Where samples overlap, the first one to reach a block keeps it.
				if (out.containsKey(k)) continue;
				out.put(k, mix.at(x, gy, z));
				if (!BrushMath.empty(w.block(x, gy + 1, z))) out.put(BrushMath.key(x, gy + 1, z), BrushMath.AIR); // clear the plant above it
			}
		}
		return out;
	}

	/** A stable 0..99 per column and seed. */
	public static int roll(int x, int z, long seed) {
		long h = x * 73856093L ^ z * 19349663L ^ seed * 83492791L;
		h ^= (h >>> 33); h *= -49064778989728563L; h ^= (h >>> 33);
		// floorMod keeps the result in 0..99 even when h is negative.
		return Math.floorMod(h, 100);
	}

	/**
	 * Spread blocks over a patch: about {@code pct} of the columns get one, placed on the highest
	 * solid ground with air above it.
	 */
	public static Map<Long, String> scatter(BrushMath.World w, int[] a, int[] b, int pct, BrushMath.Mix mix, long seed) {
		Map<Long, String> out = new LinkedHashMap<>();
		int x0 = Math.min(a[0], b[0]), x1 = Math.max(a[0], b[0]);
		int y0 = Math.min(a[1], b[1]), y1 = Math.max(a[1], b[1]);
		int z0 = Math.min(a[2], b[2]), z1 = Math.max(a[2], b[2]);
		// For example, pct 25 puts a block on about a quarter of the columns, those rolling below
		// 25.
		pct = Math.max(1, Math.min(100, pct));
		for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
			if (roll(x, z, seed) >= pct) continue;
			// The scan goes one row under the box, so a block can still be set on its bottom row.
			for (int y = y1; y >= y0 - 1; y--) {
				String g = w.block(x, y, z);
				if (soft(g) || !BrushMath.empty(w.block(x, y + 1, z))) continue; // needs solid ground with air above
				out.put(BrushMath.key(x, y + 1, z), mix.at(x, y + 1, z));
				break;
			}
		}
		return out;
	}

	/** Add the mirror image of every change: x becomes {@code c2 - x} for "x", otherwise z becomes {@code c2 - z}. */
	public static Map<Long, String> mirror(Map<Long, String> ch, String axis, int c2) {
		// Without an axis the same map is returned, not a copy.
		if (axis == null || axis.isEmpty()) return ch;
		Map<Long, String> out = new LinkedHashMap<>(ch);
		for (var e : ch.entrySet()) {
			long k = e.getKey();
			int x = BrushMath.kx(k), y = BrushMath.ky(k), z = BrushMath.kz(k);
			// Any axis other than "x" mirrors z. c2 is twice the mirror line: a line at 10.5 gives
			// c2 21, which maps 8 to 13.
			long m = axis.equals("x") ? BrushMath.key(c2 - x, y, z) : BrushMath.key(x, y, c2 - z);
			out.putIfAbsent(m, e.getValue()); // an existing change at the mirrored spot wins
		}
		return out;
	}
}
