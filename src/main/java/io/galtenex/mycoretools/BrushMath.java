/*
 * Computes terrain brush edits from a read-only world view and returns them as an ordered map from
 * packed block positions to block ids, leaving the world itself untouched. apply walks each dab
 * point and uses top and the empty test to find the surface height of every column within the
 * radius. It then turns a weighted height target into writes for single cells. Reads go through an
 * overlay of the result map, so later dabs and columns see earlier edits. Positions are packed
 * with key and unpacked with kx, ky and kz, so x and z must fit 26 signed bits and y 12.
 */
package io.galtenex.mycoretools;

import java.util.LinkedHashMap;
import java.util.Map;

/** Pure terrain-brush algorithms. Mutations are derived FROM the world (heightmap-driven)
 *  and returned as an override map. */
public final class BrushMath {
    public static final String AIR = "minecraft:air";

    private BrushMath() {}

    /** Pack (x,y,z) -> 64-bit key: x 26 bits signed | y 12 bits signed | z 26 bits signed. */
    public static long key(int x, int y, int z) {
        // Each coordinate is masked to its width before shifting, so negatives keep only their low
        // bits; y covers -2048..2047 and x and z cover -33554432..33554431, and values outside
        // those ranges wrap silently.
        return ((x & 0x3FFFFFFL) << 38) | ((y & 0xFFFL) << 26) | (z & 0x3FFFFFFL);
    }
    /**
     * x sits in the top 26 bits, so the arithmetic shift alone restores its sign: key(-1, 0, 0) >>
     * 38 gives -1.
     */
    public static int kx(long k) { return (int) (k >> 38); }
    /**
     * y and z need manual sign extension: a raw 12-bit y of 4095 becomes -1, and kz subtracts 2^26
     * in the same way.
     */
    public static int ky(long k) { final int v = (int) ((k >> 26) & 0xFFFL); return v >= 2048 ? v - 4096 : v; }
    public static int kz(long k) { final int v = (int) (k & 0x3FFFFFFL); return v >= 33554432 ? v - 67108864 : v; }

    /** Empty/foliage blocks — the brush treats these as non-ground and ignores/spares them. */
    public static boolean empty(String id) {
        // Ids without the minecraft: prefix are tested as they stand, and the fragment tests such
        // as endsWith air or contains flower match any id containing that fragment, so cave_air
        // also counts as empty.
        final String s = id.startsWith("minecraft:") ? id.substring(10) : id;
        return s.endsWith("air")
            || s.equals("water") || s.equals("lava")
            || s.equals("short_grass") || s.equals("tall_grass") || s.equals("grass")
            || s.equals("fern") || s.equals("large_fern") || s.equals("snow")
            || s.contains("flower") || s.contains("sapling") || s.endsWith("bush")
            || s.contains("tulip") || s.equals("poppy") || s.equals("dandelion")
            || s.contains("orchid") || s.equals("allium") || s.equals("azure_bluet")
            || s.contains("daisy") || s.equals("cornflower") || s.contains("lily")
            || s.equals("dead_bush") || s.equals("seagrass") || s.equals("tall_seagrass")
            || s.equals("kelp") || s.equals("kelp_plant");
    }

    /** Read-only world view. */
    public interface World { String block(int x, int y, int z); }
    /** Gradient mix target for "paint". */
    public interface Mix { String at(int x, int y, int z); }

    /** Apply brush `kind` around the dab points: returns overrides (key → block id). A key
     *  mapped to AIR means "clear this cell". r=1..16 radius, strength 1..8. */
    public static Map<Long, String> apply(World base, String kind, int r, int strength, int[][] pts, Mix mix) {
        r = Math.max(1, Math.min(16, r));
        strength = Math.max(1, Math.min(8, strength));
        final Map<Long, String> out = new LinkedHashMap<>();
        // Overlay view: a cell already written to out wins over the base world, so later dabs
        // stack on earlier ones and cleared cells read as air.
        final World w = (x, y, z) -> { final String o = out.get(key(x, y, z)); return o != null ? o : base.block(x, y, z); };
        // Ground is sought within 2r+6 blocks above and below the dab's y, for example 16 either
        // way for r=5; a column with no ground in that window is skipped.
        final int span = 2 * r + 6;
        for (final int[] p : pts) {
            final int n = 2 * r + 1;
            final int[] tops = new int[n * n];
            final double[] wt = new double[n * n];
            double sum = 0, wsum = 0;
            for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
                final int i = (dz + r) * n + (dx + r);
                final double d = Math.sqrt(dx * dx + dz * dz);
                // Cells outside the circle get the MIN_VALUE sentinel, which the second pass
                // skips.
                if (d > r) { tops[i] = Integer.MIN_VALUE; continue; }
                // Dividing by r+0.5 keeps the rim weight above zero: for r=2 the centre gets 1,
                // and a cell at distance 2 gets 0.2, which smoothstep maps to 0.104.
                double f = 1.0 - d / (r + 0.5);
                f = f * f * (3.0 - 2.0 * f); // smoothstep falloff
                wt[i] = f;
                tops[i] = top(w, p[0] + dx, p[2] + dz, p[1] + span, p[1] - span);
                if (tops[i] != Integer.MIN_VALUE) { sum += tops[i] * f; wsum += f; }
            }
            // This is the weighted mean surface height; it stays 0 only when no column had ground,
            // and then the second pass changes nothing.
            final double avg = wsum > 0 ? sum / wsum : 0;

            for (int dz = -r; dz <= r; dz++) for (int dx = -r; dx <= r; dx++) {
                final int i = (dz + r) * n + (dx + r);
                final int t = tops[i];
                if (t == Integer.MIN_VALUE) continue;
                final double f = wt[i];
                final int x = p[0] + dx, z = p[2] + dz;
                int target = t;
                switch (kind) {
                    case "raise": target = t + (int) Math.round(strength * f); break;
                    case "lower": target = t - (int) Math.round(strength * f); break;
                    // Smooth moves a column toward avg by a share of f·strength/8: with t=70,
                    // avg=66, f=1 and strength 4, the result is 70 + round(-2) = 68. Melt uses the
                    // same formula but only lowers columns that stand above avg.
                    case "smooth": target = t + (int) Math.round((avg - t) * f * strength / 8.0); break;
                    case "melt": if (t > avg) target = t - (int) Math.round((t - avg) * f * strength / 8.0); break;
                    case "paint": {
                        // Paint swaps only the surface block, only where f·strength reaches 0.5,
                        // and writes nothing when the mix already matches; continue skips the
                        // height edit below.
                        if (f * strength >= 0.5) {
                            final String m = mix.at(x, t, z);
                            if (!m.equals(w.block(x, t, z))) out.put(key(x, t, z), m);
                        }
                        continue;
                    }
                    // Any unknown kind leaves every column untouched, so apply returns an empty
                    // map for it.
                    default: continue;
                }

                // topId is read before any write to this column, so raising and lowering both copy
                // the original surface material.
                final String topId = w.block(x, t, z);
                if (target > t) {
                    // Grass, mycelium and podzol stay only on the new top: with t=64 and target=66
                    // on grass, cells 64 and 65 become dirt and 66 becomes grass.
                    final boolean cover = topId.equals("minecraft:grass_block") || topId.equals("minecraft:mycelium") || topId.equals("minecraft:podzol");
                    for (int y = t + 1; y <= target; y++) out.put(key(x, y, z), (cover && y < target) ? "minecraft:dirt" : topId);
                    if (cover) out.put(key(x, t, z), "minecraft:dirt");
                } else if (target < t) {
                    // Clears from the old top down to target+1, then gives the new surface cell
                    // the old top material unless it is empty; for example, t=70 and target=67
                    // clear cells 70..68 and set cell 67.
                    for (int y = t; y > target; y--) out.put(key(x, y, z), AIR);
                    if (!empty(w.block(x, target, z))) out.put(key(x, target, z), topId);
                }
            }
        }
        return out;
    }

    /** Highest non-empty y at (x,z) in [yLow..yHigh], or MIN_VALUE. */
    static int top(World w, int x, int z, int yHigh, int yLow) {
        // Scans downward, so the first non-empty hit is the highest; both bounds are inclusive.
        for (int y = yHigh; y >= yLow; y--) if (!empty(w.block(x, y, z))) return y;
        return Integer.MIN_VALUE;
    }
}
