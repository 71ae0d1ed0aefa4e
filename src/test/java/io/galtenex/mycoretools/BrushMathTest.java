package io.galtenex.mycoretools;

import static io.galtenex.mycoretools.BrushMath.AIR;
import static io.galtenex.mycoretools.BrushMath.key;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class BrushMathTest {
    static final String STONE = "minecraft:stone", DIRT = "minecraft:dirt", GRASS = "minecraft:grass_block",
            GOLD = "minecraft:gold_block";
    static final int[][] DAB = {{0, 10, 0}};

    /** Grass on top at y 10, dirt down to 7, stone below, air above; `set` overrides cells. */
    static BrushMath.World world(Map<Long, String> set) {
        return (x, y, z) -> set.getOrDefault(key(x, y, z), y > 10 ? AIR : y == 10 ? GRASS : y >= 7 ? DIRT : STONE);
    }

    static Map<Long, String> apply(BrushMath.World w, String kind, int r, int strength) {
        return BrushMath.apply(w, kind, r, strength, DAB, (x, y, z) -> GOLD);
    }

    /** Column (0,0) of the default world, with the cells from..to (inclusive) set to id. */
    static BrushMath.World column(int from, int to, String id) {
        Map<Long, String> set = new HashMap<>();
        for (int y = from; y <= to; y++) set.put(key(0, y, 0), id);
        return world(set);
    }

    @Test
    void keysUnpackToTheirCoordinatesNegativesIncluded() {
        int[][] ps = {{0, 0, 0}, {-1, -1, -1}, {5, -64, -7}, {-123456, -64, 654321},
                {-33554432, -2048, 33554431}, {33554431, 2047, -33554432}};
        for (int[] p : ps) {
            long k = key(p[0], p[1], p[2]);
            assertArrayEquals(p, new int[]{BrushMath.kx(k), BrushMath.ky(k), BrushMath.kz(k)}, () -> "key " + k);
        }
    }

    @Test
    void raiseBuildsUpTheTopAndKeepsGrassOnlyOnTheNewTop() {
        Map<Long, String> out = apply(world(Map.of()), "raise", 2, 4);
        // The centre (f = 1) rises by the full strength: 10 -> 14.
        assertEquals(DIRT, out.get(key(0, 10, 0)));
        for (int y = 11; y <= 13; y++) assertEquals(DIRT, out.get(key(0, y, 0)));
        assertEquals(GRASS, out.get(key(0, 14, 0)));
        assertNull(out.get(key(0, 15, 0)));
        for (long k : out.keySet())
            assertTrue(Math.hypot(BrushMath.kx(k), BrushMath.kz(k)) <= 2, "outside the radius: " + k);

        // A plain top is copied upward and itself left alone.
        Map<Long, String> plain = apply((x, y, z) -> y > 10 ? AIR : STONE, "raise", 2, 4);
        for (int y = 11; y <= 14; y++) assertEquals(STONE, plain.get(key(0, y, 0)));
        assertFalse(plain.containsKey(key(0, 10, 0)));
    }

    @Test
    void lowerClearsTheTopAndPutsTheSurfaceBlockOnTheNewTop() {
        Map<Long, String> out = apply(world(Map.of()), "lower", 2, 3);
        for (int y = 8; y <= 10; y++) assertEquals(AIR, out.get(key(0, y, 0)));
        assertEquals(GRASS, out.get(key(0, 7, 0)));
        assertFalse(out.containsKey(key(0, 6, 0)));
    }

    @Test
    void smoothPullsAPeakDownAndAPitUp() {
        // A stone pillar up to 14 over ground at 10: the weighted average is about 10.7, so the
        // centre goes to 11 and its neighbours stay.
        Map<Long, String> peak = apply(column(11, 14, STONE), "smooth", 2, 8);
        for (int y = 12; y <= 14; y++) assertEquals(AIR, peak.get(key(0, y, 0)));
        assertEquals(STONE, peak.get(key(0, 11, 0)));
        for (long k : peak.keySet()) assertEquals(0, BrushMath.kx(k) | BrushMath.kz(k), "a neighbour moved: " + k);

        // A pit down to 6 (average about 9.3) is filled up to 9 with its own top block.
        Map<Long, String> pit = apply(column(7, 10, AIR), "smooth", 2, 8);
        assertEquals(Map.of(key(0, 7, 0), STONE, key(0, 8, 0), STONE, key(0, 9, 0), STONE), pit);
    }

    @Test
    void meltOnlyLowersColumnsAboveTheAverage() {
        Map<Long, String> peak = apply(column(11, 14, STONE), "melt", 2, 8);
        assertEquals(AIR, peak.get(key(0, 14, 0)));
        assertEquals(AIR, peak.get(key(0, 12, 0)));
        assertEquals(STONE, peak.get(key(0, 11, 0)));
        assertTrue(apply(column(7, 10, AIR), "melt", 2, 8).isEmpty());
    }

    @Test
    void paintChangesOnlyTopsWhereFalloffTimesStrengthReachesAHalf() {
        BrushMath.World w = world(Map.of(key(1, 10, 0), GOLD));
        // At distance 3 of radius 4 the falloff is about 0.26: below a half at strength 1, above at 2.
        Map<Long, String> weak = apply(w, "paint", 4, 1), strong = apply(w, "paint", 4, 2);
        assertEquals(GOLD, weak.get(key(0, 10, 0)));
        assertFalse(weak.containsKey(key(3, 10, 0)));
        assertEquals(GOLD, strong.get(key(3, 10, 0)));
        // Already the paint block: not listed.
        assertFalse(strong.containsKey(key(1, 10, 0)));
        for (long k : strong.keySet()) assertEquals(10, BrushMath.ky(k), "height changed at " + k);
    }

    @Test
    void anUnknownKindChangesNothing() {
        assertTrue(apply(world(Map.of()), "bogus", 3, 8).isEmpty());
    }
}
