/*
 * Plays battle effect animations one step per frame, either as a fixed built-in sequence or by
 * interpreting step scripts of 16-bit opcodes read from a resource. loadScript fills the static
 * scripts table and mode, and runFrameScript (modes 0 to 7) or runSpriteScript (modes 16 to 23)
 * then runs scripts[num] against the acting ally, its target or all targets, and the shared effect
 * sprites. Opcodes pass positions to each other through the static offsetX/offsetY and xs/ys
 * fields, so an aligning opcode or 0x0C has to run, in the same or an earlier step, before the
 * opcodes that draw or place at those positions; otherwise they use whatever an earlier call left
 * there. All state is static and shared by every caller, so loadScript must run before playing and
 * a later load changes what both players see.
 */
package scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every field is static, so the instance returned by getInstance only serves to call the
 * non-static players and helpers; all callers share the same script, mode and positions.
 */
public final class ScriptPlayer {
    /**
     * Step table indexed directly by step number: loadScript sizes it to count + 1 and fills
     * indices count down to 1, leaving index 0 null, as well as every step whose size was not
     * positive. It stays null for the built-in code and when the resource is missing.
     */
    public static int[][] scripts = null;

    /**
     * mode selects the opcode set, 0 to 7 in runFrameScript or 16 to 23 in runSpriteScript.
     * offsetX and offsetY are the single shared effect position, written by interpolateOffset,
     * alignToJoint and opcode 0x0C and read by 0x05, 0x0D and the built-in steps.
     */
    private static int mode, offsetX, offsetY;
    /**
     * Per-target positions filled by alignJoints and read by drawJointFrames at the same index.
     * With six slots, a target array longer than six makes alignJoints throw
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] xs = new int[6], ys = new int[6];
    private static ScriptPlayer instance = null;

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static ScriptPlayer getInstance() {
        if (instance == null)
            instance = new ScriptPlayer();
        return instance;
    }

    // Code 1705009 selects the built-in sequence instead of a script resource.
    public static void loadScript(int code) {
        // Clearing first means a built-in load, a missing resource or a failed read never leaves
        // steps of the previous script in the table.
        scripts = null;
        // For the built-in code only mode is set and scripts stays null; runFrameScript's first
        // check lets this code through despite the null table.
        if (code == 1705009)
            mode = 0;
        else {
            // The resource name is the decimal code under /text/, so code 42 reads /text/42. When
            // the resource is missing, scripts stays null and mode keeps its previous value, and
            // both players then return without drawing for script codes.
            InputStream stream = ScriptPlayer.class.getResourceAsStream("/text/" + code);
            if (stream != null) {
                DataInputStream in = new DataInputStream(stream);
                try {
                    // Layout: a signed 16-bit step count, a 16-bit mode, then count records, each
                    // a 16-bit size followed by that many signed 16-bit words.
                    int count = in.readShort();
                    // One extra slot so steps are addressed 1 to count directly by num, with index
                    // 0 left empty.
                    scripts = new int[count + 1][];
                    // mode is assigned before any record is read, so it takes effect even if
                    // reading the records then fails.
                    mode = in.readShort();
                    // Records fill from the highest index down, so the first record in the stream
                    // becomes step count. Since callers run num downward from the highest step,
                    // steps play in file order. Example: count 3 puts the first, second and third
                    // records at scripts[3], scripts[2] and scripts[1].
                    for (int i = count; i > 0; i--) {
                        int size = in.readShort();
                        // A size of 0 or less leaves that step null, which both players treat as a
                        // step with nothing to do.
                        if (size > 0) {
                            scripts[i] = new int[size];
                            for (int j = 0; j < size; j++)
                                scripts[i][j] = in.readShort();
                        }
                    }
                } catch (IOException e) {
                    // A short stream reaches this handler through EOFException; the steps read so
                    // far stay in scripts and the rest remain null.
                    System.err.println("err no = " + code);
                    e.printStackTrace();
                } finally {
                    try {
                        // Closing the DataInputStream also closes the resource stream it wraps.
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Plays one step, num, of the loaded animation for a single frame. Which of allies and foes
     * acts as attacker or target depends on mode. Call it once per frame with decreasing num, from
     * the highest step down to 1.
     */
    public final void runFrameScript(Graphics g, int code, int num, int src,
                                     int target, BattleState[] allies, BattleState[] foes, Sprite sp,
                                     Sprite anchorSprite, int[][] offsets, boolean[] flags) {
        // The code check comes first so the built-in sequence never touches scripts, which is null
        // for it. No loaded script, or a missing step above 0, draws nothing.
        if (code != 1705009 && (scripts == null || scripts[num] == null && num > 0))
            return;
        // mode is whatever the last loadScript set; a mode outside 0 to 7 matches no case here and
        // nothing is drawn.
        switch (mode) {
            // The built-in sequence runs only while mode is 0, which loadScript sets for its code;
            // otherwise mode 0 interprets the loaded script with one attacker from allies and one
            // target from foes.
            case 0:
                // Built-in sequence, played from 25 down to 1: step 25 sets up, 24 to 15 fly an
                // effect from attacker to target, 14 to 8 play the hit, 6 to 2 fly back and 1
                // shows the attacker again. flags[0] decides whether the target sprite is nudged.
                if (code == 1705009) {
                    // src and target must be valid indexes into allies and foes, since both
                    // sprites are looked up on every step, including steps that use only one of
                    // them.
                    Sprite player = allies[src].sprite;
                    BattleState jointPlayer = allies[src];
                    Sprite enemy = foes[target].sprite;
                    BattleState jointEnemy = foes[target];
                    // Only flags[0] is read in this mode, whatever the length of flags.
                    boolean flag = flags[0];
                    // Steps outside 1 to 25 match no case and do nothing.
                    switch (num) {
                        case 1:
                            // Undoes the hide of step 25 once the effect has finished.
                            player.setVisible(true);
                            break;
                        case 2:
                            if (flag)
                                enemy.move(1, 0);
                            // Steps 6 down to 2 use blend steps 1, 3, 5, 7, 9. The effect therefore
                            // flies back from the enemy anchor toward the player sprite, with the
                            // arc divisor 3.
                            interpolateOffset(9, enemy, player, 3);
                            // The blended point is recomputed from the sprites' current positions
                            // each step, so the enemy nudges made just before also shift the
                            // return path.
                            sp.setPosition(offsetX, offsetY);
                            sp.paint(g);
                            break;
                        case 3:
                            if (flag)
                                enemy.move(1, 0);
                            interpolateOffset(7, enemy, player, 3);
                            sp.setPosition(offsetX, offsetY);
                            sp.paint(g);
                            break;
                        case 4:
                            if (flag)
                                enemy.move(1, 0);
                            interpolateOffset(5, enemy, player, 3);
                            sp.setPosition(offsetX, offsetY);
                            sp.paint(g);
                            break;
                        case 5:
                            if (flag)
                                enemy.move(1, 0);
                            interpolateOffset(3, enemy, player, 3);
                            sp.setPosition(offsetX, offsetY);
                            sp.paint(g);
                            break;
                        case 6:
                            if (flag)
                                enemy.move(1, 0);
                            interpolateOffset(1, enemy, player, 3);
                            sp.setPosition(offsetX, offsetY);
                            sp.paint(g);
                            break;
                        // Paints sp at its last flight position without advancing it. The six
                        // one-pixel forward nudges of steps 7 to 2 total +6, cancelling the -2 of
                        // step 10 and the -4 of step 8, so with flag set the target ends where it
                        // started.
                        case 7:
                            if (flag)
                                enemy.move(1, 0);
                            sp.paint(g);
                            break;
                        case 8:
                            // Pushes the target 4 pixels back here, after 2 at step 10; the forward
                            // nudges of steps 7 to 2 then bring it back.
                            if (flag)
                                enemy.move(-4, 0);
                            // The order matters. sp advances before painting and is painted after
                            // anchorSprite, so it stays drawn on top of the hit effect.
                            sp.nextFrame();
                            anchorSprite.paint(g);
                            anchorSprite.nextFrame();
                            sp.paint(g);
                            break;
                        case 9:
                            // anchorSprite is painted and then advanced on each of steps 14 to 8,
                            // seven in all, so each of the seven entries set at step 25 is shown
                            // once, and it wraps back to index 0 after step 8.
                            anchorSprite.paint(g);
                            anchorSprite.nextFrame();
                            sp.paint(g);
                            break;
                        case 10:
                            if (flag)
                                enemy.move(-2, 0);
                            sp.nextFrame();
                            anchorSprite.paint(g);
                            anchorSprite.nextFrame();
                            sp.paint(g);
                            break;
                        case 11:
                            anchorSprite.paint(g);
                            anchorSprite.nextFrame();
                            sp.paint(g);
                            break;
                        case 12:
                            sp.nextFrame();
                            anchorSprite.paint(g);
                            anchorSprite.nextFrame();
                            sp.paint(g);
                            break;
                        case 13:
                            anchorSprite.paint(g);
                            anchorSprite.nextFrame();
                            sp.paint(g);
                            break;
                        // Only the even steps 14, 12, 10 and 8 advance sp: four advances walk its
                        // five-entry sequence from index 0 to its last index 4, while the odd
                        // steps repaint the current frame.
                        case 14:
                            sp.nextFrame();
                            anchorSprite.paint(g);
                            anchorSprite.nextFrame();
                            sp.paint(g);
                            break;
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                            // Blend step num - 15 runs from 9 at step 24 to 0 at step 15, so the
                            // effect flies from the player toward the enemy anchor. The arc
                            // divisor 1 gives three times the lift of the return flight.
                            interpolateOffset(num - 15, enemy, player, 1);
                            // sp is moved to and painted at the blended point; step 15 leaves it
                            // at the enemy-side start point, where steps 14 to 7 keep painting it.
                            sp.setPosition(offsetX, offsetY);
                            sp.paint(g);
                            break;
                        // align
                        case 25:
                            // Hides the attacker for the whole effect; step 1 shows it again.
                            player.setVisible(false);
                            // MIDP's setFrameSequence resets the current sequence index to 0, so
                            // both sprites start from their first entry each time step 25 runs.
                            anchorSprite.setFrameSequence(new int[]{0, 0, 0, 1, 1, 2,
                                    3});
                            // Anchors the hit effect on the enemy joint. Steps 8 to 14 only paint
                            // anchorSprite and never reposition it, so it stays where it is placed
                            // here.
                            alignToJoint(jointPlayer, jointEnemy);
                            anchorSprite.setPosition(offsetX, offsetY);
                            sp.setFrameSequence(new int[]{0, 1, 2, 3, 4});
                            // The flight starts from the attacker's position; step 24 then
                            // replaces it with the first blended point.
                            sp.setPosition(player.getX(), player.getY());
                            break;
                    }
                } else {
                    Sprite player = allies[src].sprite;
                    BattleState jointPlayer = allies[src];
                    Sprite enemy = foes[target].sprite;
                    BattleState jointEnemy = foes[target];
                    // This row goes to moveIfEnabled through 0x07, which does not read it, so 0x07
                    // and 0x08 move the target in the same way.
                    int[] offset = offsets[target];
                    boolean flag = flags[0];
                    // Operands follow their opcode in the same array: 0x02, 0x03 and 0x05 take one
                    // word, 0x07 and 0x08 take two, 0x01 and 0x0D none. An opcode not handled in
                    // this mode is skipped as a single word, so any operands it has are then read
                    // as opcodes.
                    int[] data = scripts[num];
                    for (int i = 0; i < data.length; i++) {
                        switch (data[i]) {
                            case 0x01:
                                // Computes the effect position from the attacker's joint on the
                                // target into offsetX/offsetY and puts sp back on the attacker's
                                // sprite as the start of its motion.
                                alignToJoint(jointPlayer, jointEnemy);
                                if (sp != null)
                                    sp.setPosition(player.getX(), player.getY());
                                break;
                            case 0x02:
                                // Any nonzero operand shows the attacker. MIDP's Sprite.paint
                                // draws only a visible sprite, so operand 0 hides it without
                                // drawing.
                                player.setVisible(data[i + 1] != 0);
                                player.paint(g);
                                i++;
                                break;
                            case 0x03:
                                // The operand is an index into sp's current frame sequence; it is
                                // only set here and is drawn by a later 0x04.
                                sp.setFrame(data[i + 1]);
                                i++;
                                break;
                            case 0x04:
                                sp.paint(g);
                                break;
                            case 0x05:
                                // Draws anchorSprite with the operand frame at offsetX/offsetY,
                                // which an earlier 0x01 in this or a previous step has to have
                                // set.
                                drawFrameAt(g, anchorSprite, data[i + 1], offsetX,
                                        offsetY);
                                i++;
                                break;
                            case 0x07:
                                moveIfEnabled(flag, offset, enemy, data[i + 1],
                                        data[i + 2]);
                                i += 2;
                                break;
                            case 0x08:
                                moveIfEnabled(flag, null, enemy, data[i + 1],
                                        data[i + 2]);
                                i += 2;
                                break;
                            case 0x0D:
                                // Moves anchorSprite to the stored position without painting it,
                                // so its later paints appear there.
                                anchorSprite.setPosition(offsetX, offsetY);
                                break;
                        }
                    }
                }
                break;
            // Mode 1 is the multi-target form of mode 0: foes are all targets, and anchorSprite is
            // the effect drawn on each one.
            case 1: {
                Sprite player = allies[src].sprite;
                BattleState jointPlayer = allies[src];
                // The whole flags and offsets arrays are kept here; moveAllVisible reads them per
                // target at the same index as foes.
                boolean[] flag = flags;
                int[][] offset = offsets;
                BattleState[] jointEnemy = foes;
                // Mode 1 handles no 0x05, 0x07 or 0x08: drawing and moving go through the per-foe
                // opcodes 0x06, 0x09 and 0x0A.
                int[] data = scripts[num];
                for (int i = 0; i < data.length; i++) {
                    switch (data[i]) {
                        case 0x01:
                            // Fills xs/ys with one effect position per foe for 0x06 to draw at;
                            // offsetX/offsetY are left unchanged.
                            alignJoints(jointPlayer, jointEnemy);
                            if (sp != null)
                                sp.setPosition(player.getX(), player.getY());
                            break;
                        case 0x02:
                            player.setVisible(data[i + 1] != 0);
                            player.paint(g);
                            i++;
                            break;
                        case 0x03:
                            sp.setFrame(data[i + 1]);
                            i++;
                            break;
                        case 0x04:
                            sp.paint(g);
                            break;
                        case 0x06:
                            // Draws the one anchorSprite at every foe position stored by 0x01,
                            // moving it each time, so it ends at the last drawn foe.
                            drawJointFrames(g, jointEnemy, anchorSprite, data[i + 1]);
                            i++;
                            break;
                        case 0x09:
                            // Each target moves only if visible and its own flags[i] is set, so
                            // flags must be at least as long as foes.
                            moveAllVisible(g, jointEnemy, flag, offset,
                                    data[i + 1], data[i + 2]);
                            i += 2;
                            break;
                        case 0x0A:
                            moveAllVisible(g, jointEnemy, flag, null,
                                    data[i + 1], data[i + 2]);
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                    }
                }
                break;
            }
            // Mode 2 is the scripted single-target form aimed at an ally: opcodes 0x01 to 0x05 and
            // 0x0D behave as in mode 0, and the target moves 0x07 and 0x08 are not handled.
            case 2: {
                Sprite player = allies[src].sprite;
                BattleState jointPlayer = allies[src];
                // Unlike mode 0, the target here comes from allies, not foes.
                BattleState jointTarget = allies[target];
                int[] info = scripts[num];
                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x01:
                            // Aligns to the ally target's joint, so 0x05 and 0x0D then draw and
                            // place anchorSprite on that ally.
                            alignToJoint(jointPlayer, jointTarget);
                            if (sp != null)
                                sp.setPosition(player.getX(), player.getY());
                            break;
                        case 0x02:
                            player.setVisible(info[i + 1] != 0);
                            player.paint(g);
                            i++;
                            break;
                        case 0x03:
                            sp.setFrame(info[i + 1]);
                            i++;
                            break;
                        case 0x04:
                            sp.paint(g);
                            break;
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                    }
                }
                break;
            }
            // Mode 3 draws per target over all allies through 0x01 and 0x06 and has no movement
            // opcodes.
            case 3: {
                Sprite player = allies[src].sprite;
                BattleState jointPlayer = allies[src];
                // Mode 3 aligns against the whole allies array, including the acting joint itself.
                BattleState[] jointTargets = allies;
                int[] info = scripts[num];

                for (int i = 0; i < info.length; i++) {
                    switch (info[i]) {
                        case 0x01:
                            // Fills xs/ys for every ally, the actor included; offsetX/offsetY are
                            // not changed, so 0x05 in this mode draws wherever they were last set.
                            alignJoints(jointPlayer, jointTargets);
                            if (sp != null)
                                sp.setPosition(player.getX(), player.getY());
                            break;
                        case 0x02:
                            player.setVisible(info[i + 1] != 0);
                            player.paint(g);
                            i++;
                            break;
                        case 0x03:
                            sp.setFrame(info[i + 1]);
                            i++;
                            break;
                        case 0x04:
                            sp.paint(g);
                            break;
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x06:
                            drawJointFrames(g, jointTargets, anchorSprite, info[i + 1]);
                            i++;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                    }
                }
                break;
            }
            // Mode 4 places the effect at a fixed point instead of a joint: 0x01 only puts sp back
            // on the attacker, and 0x0C adds its two operands to RandomSource.baseX and baseY.
            // Example: operands 10 and -5 with a base of (100, 80) give (110, 75).
            case 4: {
                Sprite player = allies[src].sprite;
                Sprite enemy = foes[target].sprite;
                int[] offset = offsets[target];
                boolean flag = flags[0];
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x01:
                            if (sp != null)
                                sp.setPosition(player.getX(), player.getY());
                            break;
                        case 0x02:
                            player.setVisible(info[i + 1] != 0);
                            player.paint(g);
                            i++;
                            break;
                        case 0x03:
                            sp.setFrame(info[i + 1]);
                            i++;
                            break;
                        case 0x04:
                            sp.paint(g);
                            break;
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x07:
                            moveIfEnabled(flag, offset, enemy, info[i + 1],
                                    info[i + 2]);
                            i += 2;
                            break;
                        case 0x08:
                            moveIfEnabled(flag, null, enemy, info[i + 1],
                                    info[i + 2]);
                            i += 2;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                    }
                }
                break;
            }
            // Mode 5 combines mode 4's fixed point with moves of every visible foe through 0x09
            // and 0x0A; with no 0x06, the effect is drawn only at the single point.
            case 5: {
                Sprite player = allies[src].sprite;
                boolean[] flag = flags;
                int[][] offset = offsets;
                BattleState[] jointEnemy = foes;
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x01:
                            if (sp != null)
                                sp.setPosition(player.getX(), player.getY());
                            break;
                        case 0x02:
                            player.setVisible(info[i + 1] != 0);
                            player.paint(g);
                            i++;
                            break;
                        case 0x03:
                            sp.setFrame(info[i + 1]);
                            i++;
                            break;
                        case 0x04:
                            sp.paint(g);
                            break;
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x09:
                            moveAllVisible(g, jointEnemy, flag, offset,
                                    info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                        case 0x0A:
                            moveAllVisible(g, jointEnemy, flag, null,
                                    info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                    }
                }
                break;
            }
            // Modes 6 and 7 read no target, foes, flags or offsets: they only position and draw
            // sp, the attacker and anchorSprite at a fixed point from 0x0C.
            case 6: {
                Sprite player = allies[src].sprite;
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x01:
                            if (sp != null)
                                sp.setPosition(player.getX(), player.getY());
                            break;
                        case 0x02:
                            player.setVisible(info[i + 1] != 0);
                            player.paint(g);
                            i++;
                            break;
                        case 0x03:
                            sp.setFrame(info[i + 1]);
                            i++;
                            break;
                        case 0x04:
                            sp.paint(g);
                            break;
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                    }
                }
                break;
            }
            // Same opcodes and behaviour as mode 6.
            case 7: {
                Sprite player = allies[src].sprite;
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x01:
                            if (sp != null)
                                sp.setPosition(player.getX(), player.getY());
                            break;
                        case 0x02:
                            player.setVisible(info[i + 1] != 0);
                            player.paint(g);
                            i++;
                            break;
                        case 0x03:
                            sp.setFrame(info[i + 1]);
                            i++;
                            break;
                        case 0x04:
                            sp.paint(g);
                            break;
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                    }
                }
                break;
            }
        }
    }

    // Blends between the two sprites at the given step (out of ten) into offsetX/offsetY.
    private static void interpolateOffset(int step, Sprite sp, Sprite other,
                                          int arcDivisor) {
        // Quadratic blend in tenths: t is 0 to 10, and the three weights are multiplied out and
        // divided by 100 at the end. The start point is two thirds across sp, bottom-aligned with
        // other, and t = 10 lands on other. Example: sp anchor x 50, other x 100, t 5: (25*50 +
        // 25*100 + 25*150) / 100 = 75.
        int t = step, x = sp.getX() + 2 * sp.getWidth() / 3;
        // Example: sp at y 40 with height 60 and other of height 30 give y 70, which lines other's
        // bottom up with sp's bottom.
        int y = sp.getY() + sp.getHeight() - other.getHeight();
        // The middle x term is the start x plus other's x, e.g. 50 + 100 = 150 in the example
        // above.
        int x2 = x + other.getX();
        // The middle y term is subtracted, so larger values lift the path upward, and it is
        // divided by arcDivisor. arcDivisor must not be 0, or this throws ArithmeticException.
        // Callers pass 1 or 3.
        int y3 = (sp.getY() + other.getY()) / 10;
        offsetX = ((10 - t) * (10 - t)) * x + other.getX() * (t * t) + t
                * (10 - t) * x2;
        // Continuing the y example with other at y 80 and t 5: y3 is (40 + 80) / 10 = 12, and
        // (25*70 + 25*80 - 25*12/1) / 100 = 34 with divisor 1, or 36 with divisor 3, so the
        // smaller divisor lifts the point higher.
        offsetY = ((10 - t) * (10 - t)) * y + other.getY() * (t * t) - t
                * (10 - t) * y3 / arcDivisor;
        // Integer division truncates toward zero. At t 0 only the first term remains, which gives
        // exactly the start point; at t 10 only the second remains, which gives other's position.
        offsetX /= 100;
        offsetY /= 100;
    }

    /**
     * Places the effect so that the actor's origin point sits on one joint of target. Joint
     * coordinates are stored as pairs: jointIndex 2 reads slot 4 for x and slot 5 for y.
     */
    private static void alignToJoint(BattleState actor, BattleState target) {
        // Example: a target at (100, 50) whose slots 4 and 5 hold 12 and -8, and an actor with
        // jointIndex 2 and origin (10, 20), give offsetX = 100 + 12 - 10 = 102 and offsetY = 50 -
        // 8 - 20 = 22.
        offsetX = target.getX();
        offsetX += target.getJointCoord(actor.jointIndex() << 1);
        offsetX -= actor.getOriginCoord(0);

        offsetY = target.getY();
        offsetY += target.getJointCoord((actor.jointIndex() << 1) + 1);
        offsetY -= actor.getOriginCoord(1);
    }

    /**
     * Same calculation as alignToJoint for every element of targets, written to xs and ys at the
     * same index.
     */
    private static void alignJoints(BattleState actor, BattleState[] targets) {
        // The actor's jointIndex picks the same joint slot on every target. Slots past
        // targets.length keep values from earlier calls, and drawJointFrames reads only as many
        // slots as its array has.
        for (int i = 0; i < targets.length; i++) {
            xs[i] = targets[i].getX();
            xs[i] += targets[i].getJointCoord(actor.jointIndex() << 1);
            xs[i] -= actor.getOriginCoord(0);

            ys[i] = targets[i].getY();
            ys[i] += targets[i].getJointCoord((actor.jointIndex() << 1) + 1);
            ys[i] -= actor.getOriginCoord(1);
        }
    }

    /**
     * Moves sprite only when enabled is true. The offset argument is not consulted.
     */
    private static void moveIfEnabled(boolean enabled, int[] offset, Sprite sprite,
                                      int dx, int dy) {
        // When enabled, the raw deltas are applied to the sprite position with no bounds.
        if (enabled)
            sprite.move(dx, dy);
    }

    /**
     * Moves each visible foe by (dx, dy) when its own flag[i] is set; hidden foes stay put. The
     * two branches differ only in the offset row passed on, which moveIfEnabled does not read, so
     * 0x09 and 0x0A behave alike.
     */
    private void moveAllVisible(Graphics g, BattleState[] jointFoe,
                                boolean[] flag, int[][] offset, int dx, int dy) {
        if (offset == null) {
            for (int i = 0; i < jointFoe.length; i++)
                if (jointFoe[i].sprite.isVisible())
                    moveIfEnabled(flag[i], null, jointFoe[i].sprite, dx, dy);
        } else {
            for (int i = 0; i < jointFoe.length; i++)
                if (jointFoe[i].sprite.isVisible())
                    moveIfEnabled(flag[i], offset[i],
                            jointFoe[i].sprite, dx, dy);
        }
    }

    /**
     * frame is an index into the sprite's current frame sequence. The sprite keeps this frame and
     * position afterwards, so a later paint of it without repositioning appears here.
     */
    private static void drawFrameAt(Graphics g, Sprite sp, int frame, int x,
                                    int y) {
        sp.setFrame(frame);
        sp.setPosition(x, y);
        sp.paint(g);
    }

    /**
     * Paints one shared sprite at each stored xs[i], ys[i], so it ends at the last drawn target's
     * position. A target is drawn when its getFlag() is 0 or its sprite is visible. The positions
     * come from the last alignJoints, which 0x01 must have run for this same array.
     */
    private void drawJointFrames(Graphics g, BattleState[] jointFoe,
                                 Sprite sprite, int frame) {
        for (int i = 0; i < jointFoe.length; i++)
            if (jointFoe[i].getFlag() == 0 || jointFoe[i].sprite.isVisible())
                drawFrameAt(g, sprite, frame, xs[i], ys[i]);
    }

    /**
     * Entry point for modes 16 to 23; foes comes before allies here, the reverse of
     * runFrameScript. There is no built-in code, so a null table always returns at once, and each
     * mode uses the actor's row offset[src] rather than the target's.
     */
    public final void runSpriteScript(Graphics g, int num, int src, int target,
                                      BattleState[] foes, BattleState[] allies, Sprite[] overlays,
                                      Sprite anchorSprite, int[][] offset, boolean[] flag) {
        int[] data;
        if (scripts == null)
            return;
        if (scripts[num] == null) {
            if (num > 0)
                return;
        }
        // A mode outside 16 to 23, including 0 to 7, matches no case here and nothing is drawn.
        switch (mode) {
            // Single-target mode. Only overlays[0] and flag[0] are used, and 0x11 and 0x15 act only
            // when flag[0] is true.
            case 16: {
                Sprite actor = allies[src].sprite;
                BattleState jointActor = allies[src];
                Sprite other = foes[target].sprite;
                BattleState jointOther = foes[target];
                Sprite overlay = overlays[0];
                boolean foeFlag = flag[0];
                // 0x10 passes this row to moveIfEnabled with true, which does not read it, so 0x10
                // moves the actor exactly as 0x0F does.
                int[] actorOffset = offset[src];
                data = scripts[num];
                for (int i = 0; i < data.length && scripts != null; i++) {
                    switch (data[i]) {
                        case 0x01:
                            // Unlike 0x01 in runFrameScript, this only computes offsetX/offsetY,
                            // since there is no sp here to reposition.
                            alignToJoint(jointActor, jointOther);
                            break;
                        case 0x05:
                            drawFrameAt(g, anchorSprite, data[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = data[i + 1] + RandomSource.baseX;
                            offsetY = data[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                        case 0x0F:
                            actor.move(data[i + 1], data[i + 2]);
                            i += 2;
                            break;
                        case 0x10:
                            moveIfEnabled(true, actorOffset, actor, data[i + 1],
                                    data[i + 2]);
                            i += 2;
                            break;
                        case 0x11:
                            // Operand 0 hides the target without drawing; any other value shows
                            // and paints it.
                            drawVisibility(g, other, foeFlag,
                                    data[i + 1] != 0);
                            i++;
                            break;
                        case 0x13:
                            // Puts the overlay on the target's current top-left, so a later 0x15
                            // draws it over the target.
                            overlay.setPosition(other.getX(), other.getY());
                            break;
                        case 0x15:
                            drawFrameIf(g, overlay, foeFlag, data[i + 1]);
                            i++;
                            break;
                    }
                }
                break;
            }
            // Mode 17 is the all-foes form of mode 16: visibility, overlays and effect frames are
            // handled per foe with flag[i] and overlays[j].
            case 17: {
                Sprite player = allies[src].sprite;
                BattleState jointPlayer = allies[src];
                int[] offset0 = offset[src];
                BattleState[] jointEnemy = foes;
                data = scripts[num];
                for (int i = 0; i < data.length && scripts != null; i++) {
                    switch (data[i]) {
                        case 0x01:
                            // Fills xs/ys for every foe for 0x06; offsetX/offsetY are left
                            // unchanged.
                            alignJoints(jointPlayer, jointEnemy);
                            break;
                        case 0x06:
                            drawJointFrames(g, jointEnemy, anchorSprite, data[i + 1]);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = data[i + 1] + RandomSource.baseX;
                            offsetY = data[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                        case 0x0F:
                            player.move(data[i + 1], data[i + 2]);
                            i += 2;
                            break;
                        case 0x10:
                            moveIfEnabled(true, offset0, player, data[i + 1],
                                    data[i + 2]);
                            i += 2;
                            break;
                        case 0x12:
                            // Applies to each foe whose getKind() is not 2, each gated by its own
                            // flag[i].
                            setAllVisible(g, jointEnemy, flag, data[i + 1] != 0);
                            i++;
                            break;
                        case 0x14:
                            // The overlays array must have at least as many sprites as jointEnemy.
                            // Each overlay j follows target j.
                            for (int j = 0; j < jointEnemy.length; j++)
                                overlays[j].setPosition(jointEnemy[j].sprite.getX(),
                                        jointEnemy[j].sprite.getY());
                            break;
                        case 0x16:
                            // Draws overlay i with the operand frame over each foe that is not of
                            // kind 2 and whose flag is set.
                            drawSprites(g, jointEnemy, overlays, flag, data[i + 1]);
                            i++;
                            break;
                    }
                }
                break;
            }
            // Mode 18 aims a single-joint effect at an ally and has none of mode 16's visibility
            // and overlay opcodes.
            case 18: {
                Sprite player = allies[src].sprite;
                BattleState jointPlayer = allies[src];
                // Unlike mode 16, both the acting and the target joint come from allies.
                BattleState jointTarget = allies[target];
                int[] offset0 = offset[src];
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x01:
                            alignToJoint(jointPlayer, jointTarget);
                            break;
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                        case 0x0F:
                            player.move(info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                        case 0x10:
                            moveIfEnabled(true, offset0, player, info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                    }
                }
                break;
            }
            // Mode 19 draws per-target effect frames on every ally through 0x01 and 0x06, with the
            // same actor moves as the other modes here.
            case 19: {
                Sprite player = allies[src].sprite;
                BattleState jointPlayer = allies[src];
                // Mode 19 aligns against every element of allies, including the acting one.
                BattleState[] jointTargets = allies;
                int[] offset0 = offset[src];
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x01:
                            alignJoints(jointPlayer, jointTargets);
                            break;
                        case 0x06:
                            drawJointFrames(g, jointTargets, anchorSprite, info[i + 1]);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                        case 0x0F:
                            player.move(info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                        case 0x10:
                            moveIfEnabled(true, offset0, player, info[i + 1],
                                    info[i + 2]);
                            i += 2;
                            break;
                    }
                }
                break;
            }
            // Mode 20 is mode 16 without 0x01: the effect position comes only from 0x0C or from
            // what offsetX/offsetY already hold.
            case 20: {
                Sprite actor = allies[src].sprite;
                Sprite other = foes[target].sprite;
                Sprite overlay = overlays[0];
                boolean otherFlag = flag[0];
                int[] actorOffset = offset[src];
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                        case 0x0F:
                            actor.move(info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                        case 0x10:
                            moveIfEnabled(true, actorOffset, actor, info[i + 1],
                                    info[i + 2]);
                            i += 2;
                            break;
                        case 0x11:
                            drawVisibility(g, other, otherFlag,
                                    info[i + 1] != 0);
                            i++;
                            break;
                        case 0x13:
                            overlay.setPosition(other.getX(), other.getY());
                            break;
                        case 0x15:
                            drawFrameIf(g, overlay, otherFlag, info[i + 1]);
                            i++;
                            break;
                    }
                }
                break;
            }
            // Mode 21 is mode 17 without 0x01 and 0x06, so the effect is drawn only at the single
            // point from 0x0C.
            case 21: {
                Sprite actor = allies[src].sprite;
                int[] actorOffset = offset[src];
                BattleState[] jointEnemy = foes;
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                        case 0x0F:
                            actor.move(info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                        case 0x10:
                            moveIfEnabled(true, actorOffset, actor, info[i + 1],
                                    info[i + 2]);
                            i += 2;
                            break;
                        case 0x12:
                            setAllVisible(g, jointEnemy, flag, info[i + 1] != 0);
                            i++;
                            break;
                        case 0x14:
                            for (int j = 0; j < jointEnemy.length; j++)
                                overlays[j].setPosition(jointEnemy[j].sprite.getX(),
                                        jointEnemy[j].sprite.getY());
                            break;
                        case 0x16:
                            drawSprites(g, jointEnemy, overlays, flag, info[i + 1]);
                            i++;
                            break;
                    }
                }
                break;
            }
            // Modes 22 and 23 handle the same opcodes: a fixed-point effect through 0x0C, 0x05 and
            // 0x0D plus actor moves, touching no other sprite.
            case 22: {
                Sprite actor = allies[src].sprite;
                int[] actorOffset = offset[src];
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                        case 0x0F:
                            actor.move(info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                        case 0x10:
                            moveIfEnabled(true, actorOffset, actor, info[i + 1],
                                    info[i + 2]);
                            i += 2;
                            break;
                    }
                }
                break;
            }
            // Same opcodes and behaviour as mode 22.
            case 23: {
                Sprite actor = allies[src].sprite;
                int[] actorOffset = offset[src];
                int[] info = scripts[num];

                for (int i = 0; i < info.length && scripts != null; i++) {
                    switch (info[i]) {
                        case 0x05:
                            drawFrameAt(g, anchorSprite, info[i + 1], offsetX, offsetY);
                            i++;
                            break;
                        case 0x0C:
                            offsetX = info[i + 1] + RandomSource.baseX;
                            offsetY = info[i + 2] + RandomSource.baseY;
                            i += 2;
                            break;
                        case 0x0D:
                            anchorSprite.setPosition(offsetX, offsetY);
                            break;
                        case 0x0F:
                            actor.move(info[i + 1], info[i + 2]);
                            i += 2;
                            break;
                        case 0x10:
                            moveIfEnabled(true, actorOffset, actor, info[i + 1],
                                    info[i + 2]);
                            i += 2;
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Does nothing when enabled is false. When it is true, the sprite is hidden without painting
     * or shown and painted at once.
     */
    private static void drawVisibility(Graphics g, Sprite sprite, boolean enabled,
                                       boolean visible) {
        // Hiding does not paint, so the sprite simply drops out of what is drawn this frame.
        if (enabled) {
            sprite.setVisible(visible);
            if (visible)
                sprite.paint(g);
        }
    }

    /**
     * Entries of kind 2 are skipped and keep their visibility; every other entry goes through
     * drawVisibility with its own flag[i], so flag must be at least as long as jointEnemy.
     */
    private void setAllVisible(Graphics g, BattleState[] jointEnemy,
                               boolean[] flag, boolean visible) {
        for (int i = 0; i < jointEnemy.length; i++) {
            if (jointEnemy[i].getKind() != 2) {
                drawVisibility(g, jointEnemy[i].sprite, flag[i], visible);
            }
        }
    }

    /**
     * Sets the frame only when enabled is true, so a skipped sprite keeps its previous frame.
     */
    private static void drawFrameIf(Graphics g, Sprite sprite, boolean enabled,
                                    int frame) {
        // The paint uses the sprite's existing position, so callers place it first, as 0x13 and
        // 0x14 do.
        if (enabled) {
            sprite.setFrame(frame);
            sprite.paint(g);
        }
    }

    /**
     * Draws overlay i for target i, skipping kind 2 and any entry whose flag is false. overlays and
     * flag must be at least as long as jointEnemy.
     */
    private void drawSprites(Graphics g, BattleState[] jointEnemy,
                             Sprite[] overlays, boolean[] flag, int frame) {
        for (int i = 0; i < jointEnemy.length; i++) {
            if (jointEnemy[i].getKind() != 2) {
                drawFrameIf(g, overlays[i], flag[i], frame);
            }
        }
    }
}
