/*
 * Starts a new game, steps one cell down to (7, 11) and talks to the event on its right, (8, 11).
 * It then checks the switch, the variables, the branch results and the music that event leaves
 * behind.
 */
package events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.game.GameData;
import app.game.TileMap;
import support.Play;

public class BranchesTest {
    /** (8, 11): switch 10, each variable operation and operand kind, local switch 1, branch types 0-7 (variables 40-47: 1 then, 2 else). */
    @Test
    public void switchesVariablesAndEveryBranchType() {
        Play.newGame();
        Play.walk(Canvas.DOWN, 1);
        Play.talk(Canvas.RIGHT);
        assertTrue(GameData.switches[10]);
        // The operations run left to right with integer division: 7+3=10, 10-4=6, 6*5=30, 30/4=7,
        // 7%4=3.
        assertEquals("7 +3 -4 *5 /4 %4", 3, GameData.variables[30]);
        assertEquals("copied from variable 30", 7, GameData.variables[31]);
        assertTrue("random 3..5", GameData.variables[32] >= 3 && GameData.variables[32] <= 5);
        // Each of variables 40-47 records which arm its branch type took, so the array reads as
        // then/else per type 0-7.
        assertArrayEquals(new int[] {1, 2, 1, 1, 1, 2, 1, 1}, Arrays.copyOfRange(GameData.variables, 40, 48));
        // The event changes the music and changes it back, so the map track is expected again.
        assertEquals("music changed back", "2205002.mid", Play.get(TileMap.class, "currentMusic"));
    }
}
