/*
 * Calls Editor's static helpers directly, with the host started once before all tests, and checks
 * their rules. These cover palette parsing and weights, shape membership, paste turning and
 * mirroring, block-font text, thick lines, the magic wand, fluid and drain cells, and name
 * suggestions. The tests set Editor's static fields, such as clip, rot, mirror, text, thick and
 * tool, directly. Some put a field back at the end because other tests read the same fields.
 */
package io.galtenex.mycoretools;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EditorRulesTest {
    @BeforeAll
    static void host() { Session.run(); }

    /**
     * Turns a block id into its state through Editor.block.
     */
    static BlockState st(String id) { return Editor.block(id); }

    /** The cells as "x y z" → block with state, for readable comparisons. */
    static Map<String, String> show(Map<BlockPos, BlockState> m) {
        // A TreeMap keeps the "x y z" keys sorted, so a failure lists the cells in a stable order.
        Map<String, String> out = new TreeMap<>();
        m.forEach((p, s) -> out.put(p.getX() + " " + p.getY() + " " + p.getZ(), Editor.withState(s)));
        return out;
    }

    /**
     * All positions of the closed box, both corners included.
     */
    static Set<BlockPos> box(int x0, int y0, int z0, int x1, int y1, int z1) {
        Set<BlockPos> s = new HashSet<>();
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1))) s.add(p);
        return s;
    }

    @Test
    void paletteFormsGiveTheirBlocksAndWeights() {
        Editor.Pal one = Editor.pal("stone");
        assertEquals(List.of(st("stone")), one.states());
        assertEquals(1, one.total());

        Editor.Pal pct = Editor.pal("60% stone, 40% andesite");
        assertEquals(List.of(st("stone"), st("andesite")), pct.states());
        assertEquals(List.of(60, 40), pct.weights());
        assertEquals(100, pct.total());
        // Over 400 columns, 60% means about 240 stone; the 200..280 window allows for the spread
        // of pal.at from cell to cell.
        int stone = 0;
        for (int x = 0; x < 20; x++) for (int z = 0; z < 20; z++) if (pct.at(x, 64, z).equals(st("stone"))) stone++;
        assertTrue(stone > 200 && stone < 280, "stone in 400 cells at 60%: " + stone);

        // Bare numbers after the names are weights too: 60 + 30 = 90.
        Editor.Pal spaced = Editor.pal("stone 60 andesite 30");
        assertEquals(List.of(st("stone"), st("andesite")), spaced.states());
        assertEquals(90, spaced.total());

        assertEquals("polished_deepslate[axis=x]", Editor.withState(Editor.pal("polished_deepslate[axis=x]").states().get(0)));
        // A comma inside a state doesn't split the palette; a weight of 0 counts as 1.
        Editor.Pal stairs = Editor.pal("oak_stairs[facing=east,half=top] 3, 0 stone");
        assertEquals("oak_stairs[facing=east,half=top]", Editor.withState(stairs.states().get(0)));
        assertEquals(List.of(3, 1), stairs.weights());

        // One unknown block makes the whole palette null.
        assertNull(Editor.pal("stone, no_such_block"));
    }

    @Test
    void insideFollowsEachShape() {
        // shape, x, y, z, inside? (r 3, h 5)
        Object[][] cases = {
            {"sphere", 0, 0, 0, true}, {"sphere", 0, 6, 0, true}, {"sphere", 0, 7, 0, false}, {"sphere", 3, 3, 1, true},
            {"sphere", 3, 0, 0, false}, {"sphere", 0, -1, 0, false},
            {"dome", 0, 3, 0, true}, {"dome", 0, 4, 0, false}, {"dome", 3, 1, 1, true}, {"dome", 3, 2, 0, false},
            {"cylinder", 3, 4, 0, true}, {"cylinder", 3, 5, 0, false}, {"cylinder", 2, 0, 2, true}, {"cylinder", 3, 0, 2, false},
            {"cone", 3, 0, 0, true}, {"cone", 1, 4, 0, true}, {"cone", 1, 4, 1, false}, {"cone", 2, 3, 0, false}, {"cone", 0, 5, 0, false},
            {"pyramid", 3, 0, 3, true}, {"pyramid", 3, 1, 0, false}, {"pyramid", 0, 3, 0, true}, {"pyramid", 0, 4, 0, false},
            {"cube", 0, 0, 0, false}};
        // With r 3 and h 5, the cases put the sphere on y 0 to 6, resting on the base, and the
        // dome on y 0 to 3. The cylinder fills y 0 to 4 within radius 3, so (2, 0, 2) is in and
        // (3, 0, 2) out. The cone and pyramid narrow upward, and the unknown shape cube is inside
        // nowhere.
        for (Object[] c : cases)
            assertEquals(c[4], Editor.inside((String) c[0], (int) c[1], (int) c[2], (int) c[3], 3, 5),
                    () -> c[0] + " at " + c[1] + "," + c[2] + "," + c[3]);
    }

    @Test
    void pasteTurnsAndMirrorsCellsAndStates() {
        // 3 wide (x) by 2 long (z): x fastest, then z. The air cell isn't pasted.
        Editor.clip = new BlockState[]{st("stone"), st("andesite"), st("oak_stairs[facing=east]"),
                st("dirt"), st("air"), st("granite")};
        // The clip is 3×1×2, indexed x + 3·z: row z 0 is stone, andesite, stairs; row z 1 is dirt,
        // air, granite.
        Editor.cw = 3; Editor.ch = 1; Editor.cl = 2;
        // With pasteAir off the air cell is left out, so each paste gives 5 cells.
        Editor.pasteAir = false;
        BlockPos at = new BlockPos(0, 10, 0);

        Editor.rot = 90; Editor.mirror = "";
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        // A 90° turn lays row z 0 along z −1..1 at x 0 and row z 1 at x −1, and the east stairs
        // face south. Every cell lands on y 11, one above at.
        Editor.pasteCells(out, at);
        assertEquals(Map.of("0 11 -1", "stone", "0 11 0", "andesite", "0 11 1", "oak_stairs[facing=south,half=bottom]",
                "-1 11 -1", "dirt", "-1 11 1", "granite"), show(out));

        Editor.rot = 0; Editor.mirror = "x";
        out.clear();
        // Mirror x reverses each row: stone goes to x 1 and the stairs to x −1, turned from east
        // to west. Row z 0 sits at z −1 and row z 1 at z 0.
        Editor.pasteCells(out, at);
        assertEquals(Map.of("1 11 -1", "stone", "0 11 -1", "andesite", "-1 11 -1", "oak_stairs[facing=west,half=bottom]",
                "1 11 0", "dirt", "-1 11 0", "granite"), show(out));

        Editor.mirror = "z";
        out.clear();
        // Mirror z swaps the rows, putting row z 0 at z 0 and row z 1 at z −1. The x order is kept
        // and the east-facing stairs don't change.
        Editor.pasteCells(out, at);
        assertEquals(Map.of("-1 11 0", "stone", "0 11 0", "andesite", "1 11 0", "oak_stairs[facing=east,half=bottom]",
                "-1 11 -1", "dirt", "1 11 -1", "granite"), show(out));
        // mirror is put back to empty, as other tests read it.
        Editor.mirror = "";
    }

    @Test
    void textIsCheckedThenPlacedReadingFromThePlayer() {
        Editor.Pal m = Editor.pal("stone");
        BlockPos at = new BlockPos(0, 63, 0);
        String[] err = new String[1];
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        Editor.text = "A#"; Editor.textSize = 1;
        // The whole text is checked first: err names the unknown "#" and not even the A is placed.
        Editor.textCells(out, at, m, err);
        assertTrue(err[0] != null && err[0].contains("\"#\""), err[0]);
        assertTrue(out.isEmpty());

        // "L": its stem is on the reader's left; its 7 rows start one above the spot.
        Editor.text = "l";
        Session.run("tp 0.5 64 0.5", "look 0.5 64 -10");   // facing north: left is -x
        err[0] = null;
        Editor.textCells(out, at, m, err);
        assertNull(err[0]);
        // The L glyph has 11 cells: a 7-cell stem from y 64 to 70 at x −2 and a 5-cell bottom row
        // to x 2, sharing one cell.
        assertEquals(11, out.size());
        assertTrue(out.containsKey(new BlockPos(-2, 70, 0)) && out.containsKey(new BlockPos(2, 64, 0)));
        assertFalse(out.containsKey(new BlockPos(2, 70, 0)));

        Session.run("look 10 64 0.5");                     // facing east: left is -z
        out.clear();
        // Facing east, the glyph's width runs along z, so the stem stands at z −2.
        Editor.textCells(out, at, m, err);
        assertTrue(out.containsKey(new BlockPos(0, 70, -2)) && out.containsKey(new BlockPos(0, 64, 2)));
        assertFalse(out.containsKey(new BlockPos(0, 70, 2)));

        Editor.textSize = 2;
        out.clear();
        Editor.textCells(out, at, m, err);
        // Size 2 makes each glyph cell 2×2 in the letter's plane: 11 × 4 = 44.
        assertEquals(44, out.size());
        Editor.textSize = 1;
    }

    @Test
    void aThickerLineHasMoreCells() {
        Editor.a = new BlockPos(0, 10, 0);
        Editor.b = new BlockPos(10, 10, 0);
        Map<BlockPos, BlockState> thin = new LinkedHashMap<>(), thick = new LinkedHashMap<>();
        Editor.thick = 0;
        Editor.lineCells(thin, Editor.pal("stone"));
        // With thick 0, the line from x 0 to 10 is just its 11 cells.
        assertEquals(box(0, 10, 0, 10, 10, 0), thin.keySet());
        Editor.thick = 1;
        Editor.lineCells(thick, Editor.pal("stone"));
        assertTrue(thick.keySet().containsAll(thin.keySet()) && thick.size() > thin.size());
        // Thick 1 adds cells around the line, such as (5, 11, 1), one off on both y and z.
        assertTrue(thick.containsKey(new BlockPos(5, 11, 1)));
        Editor.thick = 0;
    }

    @Test
    void magicBoxesTheFaceConnectedBlocksOfTheSameKind() {
        Session.run("/setblock 100 64 100 gold_block", "/setblock 101 64 100 gold_block", "/setblock 101 65 100 gold_block",
                "/setblock 101 65 101 gold_block", "/setblock 103 64 100 gold_block", "/setblock 102 66 102 gold_block");
        // Four gold blocks join by faces. (103, 64, 100) is one gap away and (102, 66, 102) meets
        // (101, 65, 101) only at a corner, so neither counts.
        assertEquals(4, Editor.magic(new BlockPos(100, 64, 100)));
        assertEquals(new BlockPos(100, 64, 100), Editor.a);
        assertEquals(new BlockPos(101, 65, 101), Editor.b);
        assertEquals("gold_block", Editor.from);
        // Air selects nothing and leaves the selection.
        assertEquals(0, Editor.magic(new BlockPos(100, 70, 100)));
        assertEquals(new BlockPos(101, 65, 101), Editor.b);
    }

    @Test
    void fluidFillsOnlyAirAndDrainTakesOnlyWaterAndLava() {
        Session.run("/setblock 200 64 200 stone", "/setblock 210 64 210 water", "/setblock 211 65 211 lava");
        String[] err = new String[1];
        Editor.tool = Editor.Tool.FLUID;
        Editor.mix = "water";
        Editor.a = new BlockPos(200, 62, 200);
        Editor.b = new BlockPos(201, 65, 201);
        // The box over x 200..201, y 62..65 and z 200..201 holds 16 cells. The test expects only
        // the air ones to get water: y 64 and 65 without the stone at (200, 64, 200), 7 cells.
        Map<BlockPos, BlockState> fill = Editor.cells(err);
        Set<BlockPos> air = box(200, 64, 200, 201, 65, 201);
        air.remove(new BlockPos(200, 64, 200));
        assertEquals(air, fill.keySet());
        assertTrue(fill.values().stream().allMatch(s -> s.equals(st("water"))));

        Editor.mix = "stone";
        // A mix that isn't water or lava gives null and an error message instead of cells.
        assertNull(Editor.cells(err));
        assertEquals("Fluid: type water or lava in the block box.", err[0]);

        err[0] = null;
        Editor.tool = Editor.Tool.DRAIN;
        Editor.a = new BlockPos(210, 63, 210);
        Editor.b = new BlockPos(211, 65, 211);
        // Drain lists only the water and lava cells, each set to air.
        Map<BlockPos, BlockState> drain = Editor.cells(err);
        assertEquals(Set.of(new BlockPos(210, 64, 210), new BlockPos(211, 65, 211)), drain.keySet());
        assertTrue(drain.values().stream().allMatch(BlockState::isAir));
        // FILL is restored as the tool for the other tests.
        Editor.tool = Editor.Tool.FILL;
    }

    @Test
    void suggestCompletesTheEntryBeingTyped() {
        // Only the entry after the last comma is completed, and its weight is dropped before
        // matching, with or without spaces.
        assertEquals("mossy_stone_bricks", Editor.suggest("mossy_st", 4).get(0));
        List<String> s = Editor.suggest("60% stone, 40% and", 4);
        assertEquals("andesite", s.get(0));
        assertFalse(s.contains("stone"));
        assertEquals("andesite", Editor.suggest("60%stone,40%and", 4).get(0));   // the weight is dropped
    }
}
