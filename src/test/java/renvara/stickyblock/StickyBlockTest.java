/*
 * Drives the StickyBlock plug-in end to end: each test wipes the plugins folder, then start builds
 * a Console that loads the plug-in from this class's own code location and feeds it lines that
 * place blocks, set the held item and permissions, click, move pistons and pass ticks. The
 * assertions compare what those lines print, chat and look lines alike, with the settings and data
 * files the plug-in writes. start must come before run, since run uses the console that start last
 * made, and a second start loads the plug-in again in a fresh server.
 */
package renvara.stickyblock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Console;

/** Runs the plug-in in the stand-in server, as a player and the console would. */
class StickyBlockTest {
    /**
     * Relative to the working directory, where Console makes its plugins folder.
     */
    private static final Path SETTINGS = Path.of("plugins/stickyBlock/settings.txt");
    /**
     * One line per mark, world/x/y/z/value, as in world/1.0/64.0/0.0/63 for mark 63 on block 1 64
     * 0.
     */
    private static final Path STORE = Path.of("plugins/stickyBlock/data/stickyBlocks.doNotEdit");
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Console console;

    @BeforeEach
    void removePluginFiles() throws IOException {
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                // Reverse order puts each path ahead of the folder holding it, so folders are
                // already empty when File.delete reaches them.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** Starts a server that loads the plug-in as it loads a jar, then runs the console lines. */
    private String start(String... lines) {
        console = new Console(new PrintStream(output, true, StandardCharsets.UTF_8));
        console.load(StickyBlock.class.getProtectionDomain().getCodeSource().getLocation());
        return run(lines);
    }

    /** Runs console lines on the running server and returns what they print. */
    private String run(String... lines) {
        // Cleared first, so the text returned holds only what these lines printed.
        output.reset();
        for (String line : lines) {
            console.execute(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    @Test
    void settingsAreWrittenWhenMissingOrEmptyAndSetThePullReach() throws IOException {
        String defaults = "# StickyBlock 1.0 settings file #\n---General settings---\nBlocks=12\n";
        start();
        assertEquals(defaults, Files.readString(SETTINGS));
        Files.writeString(SETTINGS, "");
        // An empty settings file gets the defaults again, as a missing one did.
        start();
        assertEquals(defaults, Files.readString(SETTINGS));
        Files.writeString(SETTINGS, "#\n#\nBlocks=1\n");
        start("hold 341 9", "perm sticky.set on", "place 0 64 0 29", "right 2 64 0", "right 3 64 0");
        // The expected line shows the mark on 3 64 0 left in place after the pull and the tick,
        // while with the default 12 (see retractingPistonsPullMarkedBlocksAfterATick) the mark
        // there moves one step toward the piston.
        assertEquals("3 64 0: type 0, data 0, metadata {stick=[63]}\n", run("pull 0 64 0 EAST", "tick", "look 3 64 0"));
    }

    @Test
    void rightClickWithASlimeballMarksTheBlock() {
        // Two of item 341 pay for the marks on 1 64 0 and 2 64 0 and empty the hand; the repeat
        // click on 1 64 0 is refused at no cost, or the second mark would have failed. With
        // sticky.free the mark on 3 64 0 leaves the one item in hand. Without sticky.set, or
        // holding item 1, nothing is marked, and the item 1 click prints nothing.
        assertEquals("""
                [player] §2<StickyBlock> §aThis sticks together ;)
                1 64 0: type 1, data 0, metadata {stick=[63]}
                [player] §2<StickyBlock> §4This block is already sticky!
                [player] §2<StickyBlock> §aThis sticks together ;)
                hand: 0, amount 0
                [player] §2<StickyBlock> §aThis sticks together ;)
                hand: 341, amount 1
                [player] §2<StickyBlock> §4You do not have the permissions to do that!
                4 64 0: type 0, data 0, metadata {}
                5 64 0: type 0, data 0, metadata {}
                """, start("hold 341 2", "perm sticky.set on", "place 1 64 0 1", "right 1 64 0", "look 1 64 0", "right 1 64 0",
                "right 2 64 0", "hand", "perm sticky.free on", "hold 341 1", "right 3 64 0", "hand",
                "perm sticky.set off", "right 4 64 0", "perm sticky.set on", "hold 1 5", "right 5 64 0", "look 4 64 0", "look 5 64 0"));
    }

    @Test
    void leftClickWithASlimeballTellsWhetherTheBlockIsSticky() {
        // Holding sticky.set is not enough to read a mark; that needs sticky.get, and 2 64 0 was
        // never marked.
        assertEquals("""
                [player] §2<StickyBlock> §aThis sticks together ;)
                [player] §2<StickyBlock> §4You do not have the permissions to do that!
                [player] §2<StickyBlock> §aThis block is sticky!
                [player] §2<StickyBlock> §7No slime to find here!
                """, start("hold 341 2", "perm sticky.set on", "right 1 64 0", "left 1 64 0",
                "perm sticky.get on", "left 1 64 0", "left 2 64 0"));
    }

    @Test
    void retractingPistonsPullMarkedBlocksAfterATick() throws IOException {
        start("hold 341 9", "perm sticky.set on", "place 0 64 0 29", "place 2 64 0 1", "place 3 64 0 4", "place 4 64 0 5",
                "place 5 64 0 7", "right 2 64 0", "right 3 64 0", "place 0 64 2 33", "place 2 64 2 1", "right 2 64 2");
        // Right after the pulls the mark still sits on 2 64 0, although Console has already moved
        // its block to 1 64 0.
        assertEquals("2 64 0: type 0, data 0, metadata {stick=[63]}\n", run("pull 0 64 0 EAST", "pull 0 64 2 EAST", "look 2 64 0"));
        // After the tick the marked type 4 block has moved from 3 64 0 to 2 64 0 with its mark,
        // the type 5 block behind it has followed without one, and the type 7 block stays; at z 2
        // the piston is type 33, which Console does not pull, yet the marked block still ends on 1
        // 64 2.
        assertEquals("""
                1 64 0: type 1, data 0, metadata {stick=[63]}
                2 64 0: type 4, data 0, metadata {stick=[63]}
                3 64 0: type 5, data 0, metadata {}
                4 64 0: type 0, data 0, metadata {}
                5 64 0: type 7, data 0, metadata {}
                1 64 2: type 1, data 0, metadata {stick=[63]}
                """, run("tick", "look 1 64 0", "look 2 64 0", "look 3 64 0", "look 4 64 0", "look 5 64 0", "look 1 64 2", "stop"));
        assertEquals("world/1.0/64.0/0.0/63\nworld/2.0/64.0/0.0/63\nworld/1.0/64.0/2.0/63\n", Files.readString(STORE));
    }

    @Test
    void pushingPistonsCarryTheMarksOfThePushedBlocks() throws IOException {
        start("hold 341 9", "perm sticky.set on", "place 0 64 0 33", "place 1 64 0 1", "place 2 64 0 5",
                "place 3 64 0 4", "right 1 64 0", "right 3 64 0");
        // The marks move with their blocks during the push itself, with no tick: 1 to 2 and 3 to
        // 4, while 1 64 0 is left as air.
        assertEquals("""
                1 64 0: type 0, data 0, metadata {}
                2 64 0: type 1, data 0, metadata {stick=[63]}
                3 64 0: type 5, data 0, metadata {}
                4 64 0: type 4, data 0, metadata {stick=[63]}
                """, run("push 0 64 0 EAST 3", "look 1 64 0", "look 2 64 0", "look 3 64 0", "look 4 64 0", "stop"));
        assertEquals("world/4.0/64.0/0.0/63\nworld/2.0/64.0/0.0/63\n", Files.readString(STORE));
    }

    @Test
    void placingOrFadingDropsTheMark() throws IOException {
        start("hold 341 9", "perm sticky.set on", "right 1 64 0", "right 2 64 0");
        // Placing over a mark or fading the block drops the mark at once.
        assertEquals("1 64 0: type 1, data 0, metadata {}\n2 64 0: type 0, data 0, metadata {}\n",
                run("place 1 64 0 1", "fade 2 64 0", "look 1 64 0", "look 2 64 0"));
        run("right 2 64 0", "stop");
        // Only the new mark on 2 64 0 is saved; the one dropped from 1 64 0 is gone.
        assertEquals("world/2.0/64.0/0.0/63\n", Files.readString(STORE));
    }

    @Test
    void marksAreSavedEvery6000TicksAndAtStopAndPutBackAtStart() throws IOException {
        start("hold 341 9", "perm sticky.set on", "right 1 64 0", "tick 5999");
        // The store already exists but stays empty through 5999 ticks; the save comes on tick
        // 6000.
        assertEquals("", Files.readString(STORE));
        run("tick");
        assertEquals("world/1.0/64.0/0.0/63\n", Files.readString(STORE));
        Files.writeString(STORE, "nether/5.0/64.0/0.0/63\n", StandardOpenOption.APPEND);
        assertEquals("[player] §2<StickyBlock> §aThis block is sticky!\n",
                start("hold 341 1", "perm sticky.get on", "left 1 64 0", "stop"));
        // The server holds no world named nether, yet that line is kept and written back at stop
        // beside the mark read back at start.
        assertEquals("world/1.0/64.0/0.0/63\nnether/5.0/64.0/0.0/63\n", Files.readString(STORE));
    }

    @Test
    void theCommandAnswersWithItsUsage() {
        // Console sends plugin.yml's usage, with <command> replaced by the label, only when
        // onCommand returns false, so a bare /stickyblock gets false.
        assertEquals("[player] /stickyblock: holding a slimeball, right-click a block to make it sticky,"
                + " left-click a block to tell whether it is sticky.\n", start("/stickyblock"));
    }
}
