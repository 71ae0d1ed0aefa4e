/*
 * Exercises ToolMath's brush geometry against a fake world given as a function of coordinates. It
 * covers soft blocks, finding the ground, sampling a curve through clicked points, sweeping a
 * path, seeded scatter and mirroring a change map. Changes are maps from BrushMath.key packed
 * coordinates to block ids. MIX paints every cell gravel, so results can be compared exactly.
 */
package io.galtenex.mycoretools;

import static io.galtenex.mycoretools.BrushMath.key;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ToolMathTest {
    static final String AIR = "minecraft:air", STONE = "minecraft:stone", GRAVEL = "minecraft:gravel";
    static final BrushMath.Mix MIX = (x, y, z) -> GRAVEL;
    static final int[][] LINE = {{0, 10, 0}, {10, 10, 0}};

    /** Stone up to y 10, air above; `set` overrides cells. */
    static BrushMath.World world(Map<Long, String> set) {
        // Entries in set win; otherwise y up to 10 is stone and above is air, so the surface is y
        // 10 and headroom starts at 11.
        return (x, y, z) -> set.getOrDefault(key(x, y, z), y > 10 ? AIR : STONE);
    }

    static int maxAbsZ(Map<Long, String> m) {
        // Gives -1 for an empty map, so an empty result can't pass as width 0.
        return m.keySet().stream().mapToInt(k -> Math.abs(BrushMath.kz(k))).max().orElse(-1);
    }

    @Test
    void softTellsWalkThroughBlocksFromSolidOnes() {
        for (String id : List.of("air", "cave_air", "water", "short_grass", "poppy", "oak_leaves", "vine", "snow",
                "red_mushroom", "rose_bush", "sugar_cane", "glow_lichen",
                "twisting_vines", "weeping_vines"))
            assertTrue(ToolMath.soft("minecraft:" + id), id);
        // Full blocks are solid even where their names share a word with soft ones, such as
        // snow_block and red_mushroom_block.
        for (String id : List.of("stone", "grass_block", "snow_block", "red_mushroom_block", "mushroom_stem", "oak_log"))
            assertFalse(ToolMath.soft("minecraft:" + id), id);
    }

    @Test
    void groundIsTheHighestSolidBlockWithSoftHeadroomInRange() {
        BrushMath.World w = world(Map.of(key(0, 11, 0), "minecraft:poppy", key(2, 13, 2), STONE));
        assertEquals(10, ToolMath.ground(w, 0, 10, 0));   // the poppy above is headroom
        assertEquals(13, ToolMath.ground(w, 2, 10, 2));   // a ledge above wins
        assertNull(ToolMath.ground(w, 0, 30, 0));         // only air from 18 to 36
        assertNull(ToolMath.ground(w, 0, -10, 0));        // only buried stone
    }

    @Test
    void curvePassesThroughEveryClickedPointAndEndsOnTheLast() {
        int[][] p = {{0, 10, 0}, {4, 10, 0}, {4, 12, 4}};
        List<double[]> c = ToolMath.curve(p);
        for (int[] q : p)
            assertTrue(c.stream().anyMatch(s -> s[0] == q[0] && s[1] == q[1] && s[2] == q[2]), () -> "misses " + q[0] + "," + q[2]);
        assertArrayEquals(new double[]{0, 10, 0}, c.get(0));
        assertArrayEquals(new double[]{4, 12, 4}, c.get(c.size() - 1));
        // About two samples per block: 8 for the first leg, ceil(2*sqrt(20)) = 9 for the second, plus the end.
        assertEquals(18, c.size());
        // A single point gives one sample, with no legs to walk.
        assertEquals(1, ToolMath.curve(new int[][]{{3, 4, 5}}).size());
    }

    @Test
    void pathWidthIsSweptAroundTheCurveAndCapped() {
        BrushMath.World w = world(Map.of());
        Map<Long, String> one = ToolMath.path(w, LINE, 1, MIX), three = ToolMath.path(w, LINE, 3, MIX);
        // Width 1 on the line from x 0 to 10 gives 11 cells, all at z 0.
        assertEquals(11, one.size());
        assertEquals(0, maxAbsZ(one));
        assertEquals(1, maxAbsZ(three));
        // Width 3 widens the line by one each side and also past both ends, reaching x -1 and x
        // 11.
        assertTrue(three.containsKey(key(-1, 10, 0)) && three.containsKey(key(11, 10, 1)));
        for (var e : three.entrySet()) {
            assertEquals(10, BrushMath.ky(e.getKey()));
            assertEquals(GRAVEL, e.getValue());
        }
        // MAX_WIDTH reaches 7 either side, and a width of 100 is capped to give the same map.
        Map<Long, String> max = ToolMath.path(w, LINE, ToolMath.MAX_WIDTH, MIX);
        assertEquals(7, maxAbsZ(max));
        assertEquals(max, ToolMath.path(w, LINE, 100, MIX));
    }

    @Test
    void pathNeedsTwoToMaxPointsAndClearsThePlantAboveIt() {
        BrushMath.World w = world(Map.of(key(5, 11, 0), "minecraft:sugar_cane"));
        // One point, or one more than MAX_POINTS, gives an empty result; exactly MAX_POINTS still
        // builds.
        assertTrue(ToolMath.path(w, new int[][]{{0, 10, 0}}, 3, MIX).isEmpty());
        int[][] many = new int[ToolMath.MAX_POINTS + 1][];
        for (int i = 0; i < many.length; i++) many[i] = new int[]{i, 10, 0};
        assertTrue(ToolMath.path(w, many, 3, MIX).isEmpty());
        assertFalse(ToolMath.path(w, java.util.Arrays.copyOf(many, ToolMath.MAX_POINTS), 3, MIX).isEmpty());

        Map<Long, String> out = ToolMath.path(w, LINE, 1, MIX);
        // The sugar cane above the path cell at x 5 is set to air, while plain air above x 4 is
        // left out of the map.
        assertEquals(GRAVEL, out.get(key(5, 10, 0)));
        assertEquals(AIR, out.get(key(5, 11, 0)));
        assertFalse(out.containsKey(key(4, 11, 0)));
    }

    @Test
    void scatterCoversAboutPctOfTheColumnsAndFollowsItsSeed() {
        BrushMath.World w = world(Map.of());
        int[] a = {0, 10, 0}, b = {39, 12, 39};
        Map<Long, String> s = ToolMath.scatter(w, a, b, 25, MIX, 42);
        // 40 by 40 gives 1600 columns, so 25 percent is about 400. Each placement sits at y 11, on
        // top of the surface.
        assertTrue(s.size() > 300 && s.size() < 500, "1600 columns at 25%: " + s.size());
        for (long k : s.keySet()) assertEquals(11, BrushMath.ky(k), "not on the ground");
        // The same seed repeats the same cells, a different seed moves them, and 100 percent fills
        // every column.
        assertEquals(s, ToolMath.scatter(w, a, b, 25, MIX, 42));
        assertNotEquals(s.keySet(), ToolMath.scatter(w, a, b, 25, MIX, 43).keySet());
        assertEquals(1600, ToolMath.scatter(w, a, b, 100, MIX, 42).size());
    }

    @Test
    void mirrorAddsTwinsAboutC2AndKeepsExistingChanges() {
        Map<Long, String> ch = new HashMap<>(Map.of(key(8, 5, 3), "a", key(13, 5, 3), "b", key(10, 5, 3), "c"));
        // The plane is at 21 / 2 = 10.5, so x maps to 21 - x. That takes 10 to 11, which is added
        // as c. The twins of 8 and 13 already have changes, which keep a and b.
        Map<Long, String> x = ToolMath.mirror(ch, "x", 21);
        assertEquals(Map.of(key(8, 5, 3), "a", key(13, 5, 3), "b", key(10, 5, 3), "c", key(11, 5, 3), "c"), x);
        // On z with 10, z 3 maps to 10 - 3 = 7.
        Map<Long, String> z = ToolMath.mirror(Map.of(key(8, -64, 3), "a"), "z", 10);
        assertEquals(Map.of(key(8, -64, 3), "a", key(8, -64, 7), "a"), z);
        // An empty axis returns the very map passed in.
        assertSame(ch, ToolMath.mirror(ch, "", 21));
    }
}
