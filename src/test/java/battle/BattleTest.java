package battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameData;
import app.game.TitleCanvas;
import scene.BattleFlags;
import scene.BattleState;
import scene.EffectConfig;
import scene.RandomSource;
import support.Emulator;
import support.Play;

/**
 * Battles of one new game, in name order: from (7,8), the NPC on the left (6,8) starts 1801001
 * (slime, bat) with win/lose/escape lists, the one on the right (8,8) 1801002 (two 魔王) without.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * Static: tests share one game in name order (a, b, bp, bw, c, d), and each meets its NPC from
     * the cell the last one left.
     */
    private static boolean started;
    private EffectConfig battle;

    /** Faces the NPC (new game and two cells up first) and presses FIRE through its line until the battle runs. */
    private void meet(int action) {
        if (!started) {
            Play.newGame();
            Play.walk(Canvas.UP, 2);
            started = true;
        }
        Play.walk(action, 1);
        // Up to 20 presses to get through the NPC's line.
        for (int i = 0; i < 20 && EffectConfig.current == null; i++) {
            Emulator.press(Canvas.FIRE);
        }
        Emulator.waitFor("the battle", () -> EffectConfig.current != null, 3000);
        battle = EffectConfig.current;
    }

    /** At the next menu: moves the cursor to row n and confirms (again if a key was missed). */
    private void choose(int n) {
        Emulator.waitFor("a menu", () -> Play.get(battle, "menu") != null, 10000);
        // Presses until the field shows row n; DOWN wraps, so any row is reached.
        while ((Integer) Play.get(battle, "cursor") != n) {
            Emulator.press(Canvas.DOWN);
        }
        confirm("menu");
    }

    /** At the next target cursor: moves it to the unit and confirms. */
    private void target(BattleState unit) {
        Emulator.waitFor("a target", () -> Play.get(battle, "pointed") != null, 10000);
        while (Play.get(battle, "pointed") != unit) {
            Emulator.press(Canvas.DOWN);
        }
        confirm("pointed");
    }

    private void confirm(String field) {
        Object shown = Play.get(battle, field);
        // Presses until the menu or cursor field changes, which repeats a press the game missed.
        while (Play.get(battle, field) == shown) {
            Emulator.press(Canvas.FIRE);
        }
    }

    /** Attacks the first enemy (FIRE on every menu and cursor) while the battle runs and the party stands. */
    private void fight() {
        // Each FIRE takes row 0 (攻击) and the first target the cursor lands on.
        while (EffectConfig.current == battle && (hp(0) > 0 || hp(1) > 0)) {
            Emulator.press(Canvas.FIRE);
        }
    }

    private static int hp(int i) {
        return Play.member(i).getHp();
    }

    private BattleState unit(String side, int i) {
        return ((BattleState[]) Play.get(battle, side))[i];
    }

    /** Waits for the first menu of round n. */
    private void round(int n) {
        Emulator.waitFor("round " + n, () -> battle.round == n && Play.get(battle, "menu") != null, 15000);
    }

    private static void assertMusicReleased() {
        assertNull(EffectConfig.player);
        assertNull(EffectConfig.battleMusic);
    }

    @Test
    public void c_winGivesExpLevelGoldItemAndRunsTheWinList() {
        meet(Canvas.LEFT);
        int gold = Play.gold(), potions = Play.count(1101001), herbs = Play.count(1101002);
        assertEquals("2205004.mid", EffectConfig.battleMusic);
        fight();
        Emulator.waitFor("the battle's end", () -> EffectConfig.current == null, 10000);
        assertTrue(battle.success);
        assertFalse(battle.cancelled);
        Play.fireThrough();
        assertTrue("win list", GameData.switches[11]);
        assertEquals(herbs + 1, Play.count(1101002));
        for (int i = 0; i < 2; i++) {
            assertEquals(40, Play.member(i).getExp());
            assertEquals("level 2", 2, Play.member(i).getLevel());
            assertEquals(140, Play.member(i).getHpCap(0));
        }
        assertEquals(gold + 50, Play.gold());
        assertEquals(potions + 1, Play.count(1101001));
        assertMusicReleased();
    }

    /** 林风 tries to poison the first 魔王, who is immune to poison; then the party falls. */
    @Test
    public void d_immunityThenLossWithoutListIsGameOverThenTitle() {
        meet(Canvas.RIGHT);
        choose(1);
        choose(3); // 毒雾
        target(unit("enemies", 0));
        choose(0);
        assertTrue("immune", BattleFlags.immune);
        assertEquals(0, unit("enemies", 0).effects.size());
        fight();
        Emulator.waitFor("the game over", () -> Play.in("GameScene.showGameOver"), 10000);
        assertFalse(battle.success);
        assertFalse(battle.cancelled);
        assertEquals(0, hp(0) + hp(1));
        for (int i = 0; i < 10 && Play.in("GameScene.showGameOver"); i++) {
            // Held 400 ms, longer than the screen's 300 ms poll, so one check sees it.
            Emulator.hold(Emulator.canvas().getKeyCode(Canvas.FIRE), 400); // it polls every 300 ms
        }
        Emulator.waitFor("the title menu", () -> Play.in("TitleCanvas.runMenu") && !Play.in("GameScene.runLoop"), 5000);
    }

    @Test
    public void a_escapeRunsOnlyTheEscapeListAndTheMapMusic() {
        meet(Canvas.LEFT);
        int gold = Play.gold(), herbs = Play.count(1101002);
        choose(3);
        Emulator.waitFor("the battle's end", () -> EffectConfig.current == null, 5000);
        assertTrue(battle.cancelled);
        assertFalse(battle.success);
        Play.fireThrough();
        assertTrue("escape list", GameData.switches[12]);
        assertFalse("no win list", GameData.switches[11]);
        assertEquals(herbs, Play.count(1101002));
        assertEquals("map 1's music again", "2205002.mid", TitleCanvas.currentMusic);
        assertEquals(0, Play.member(0).getExp());
        assertEquals(1, Play.member(0).getLevel());
        assertEquals(gold, Play.gold());
        assertMusicReleased();
    }

    /**
     * Round 1: 林风 paralyses the slime (麻痹2回合) and 苏月 poisons it (中毒, 10 a turn for 3 turns);
     * then the heroes only use items on themselves. Skills always hit and the slime has no evade,
     * so its HP is exact; what it does is read from the battle's messages.
     */
    @Test
    public void b_poisonAndParalysisActAndExpire() {
        meet(Canvas.LEFT);
        List<String> said = listen();
        BattleState slime = unit("enemies", 0);
        choose(1);
        choose(4); // 麻痹针
        target(slime);
        choose(1);
        choose(0); // 毒雾
        target(slime);
        round(2);
        // 60 - 5 - 8 - 10 = 37. Poison then takes 10 a round: 27, then 17.
        assertEquals("5 + 8 by the skills, 10 poison", 37, slime.hero.getHp());
        assertEquals(2, slime.effects.size());
        assertTrue(said.contains("史莱姆 麻痹，无法行动"));
        itemsOnThemselves();
        round(3);
        assertEquals(27, slime.hero.getHp());
        assertEquals("paralysis over after 2 turns", 1, slime.effects.size());
        // Messages are recorded on change only, so the other messages between rounds keep the two
        // occurrences apart.
        assertEquals("paralysed in rounds 1 and 2", 2, Collections.frequency(said, "史莱姆 麻痹，无法行动"));
        itemsOnThemselves();
        round(4);
        assertEquals(17, slime.hero.getHp());
        assertEquals("poison over after 3 turns", 0, slime.effects.size());
        assertTrue("acts again in round 3", said.stream().anyMatch(m -> m.startsWith("史莱姆 攻击")));
        choose(3);
        Emulator.waitFor("the escape", () -> EffectConfig.current == null, 5000);
        Play.fireThrough();
    }

    /**
     * Round 1: 林风 poisons the slime (3 turns) and 苏月 the bat, which then uses no skill; round 2:
     * 林风 paralyses the slime (2 turns). Both of the slime's effects end as round 4 starts.
     */
    @Test
    public void bp_twoEffectsEndingOnTheSameTurnBothEnd() {
        meet(Canvas.LEFT);
        BattleState slime = unit("enemies", 0);
        choose(1);
        choose(3); // 毒雾
        target(slime);
        choose(1);
        choose(0); // 毒雾
        target(unit("enemies", 1));
        round(2);
        choose(1);
        choose(4); // 麻痹针
        target(slime);
        choose(1);
        choose(1); // 群疗
        round(3);
        assertEquals(2, slime.effects.size());
        choose(1);
        choose(1); // 治疗
        target(unit("heroes", 0));
        choose(1);
        choose(1); // 群疗
        round(4);
        assertEquals(0, slime.effects.size());
        choose(3);
        Emulator.waitFor("the escape", () -> EffectConfig.current == null, 5000);
        Play.fireThrough();
    }

    /** 林风's plain attack on the slime with the same seed, bare-handed and then with 铁剑 (ATK 8). */
    @Test
    public void bw_aWeaponRaisesAPlainAttacksDamage() {
        int bare = attackTheSlimeThenEscape();
        Play.menu(3);
        // The equip menu path: FIRE picks slot 0, then its first candidate.
        Emulator.press(Canvas.FIRE, Canvas.FIRE); // slot 0, its first candidate
        assertEquals(1201001, Play.member(0).getSlots()[0]);
        for (int i = 0; i < 5 && Play.in("StatusScreen.show"); i++) {
            Emulator.pressKey(Emulator.RIGHT_SOFT);
        }
        assertTrue(attackTheSlimeThenEscape() > bare);
    }

    private int attackTheSlimeThenEscape() {
        meet(Canvas.LEFT);
        BattleState slime = unit("enemies", 0);
        int before = slime.hero.getHp();
        choose(0);
        // Seeded between menu and target. The first roll after the confirm is 林风's accuracy roll,
        // then the spread roll, so both match on each run.
        RandomSource.random.setSeed(2); // the same accuracy (a hit) and spread rolls for 林风's attack
        target(slime);
        choose(3);
        Emulator.waitFor("the escape", () -> EffectConfig.current == null, 5000);
        Play.fireThrough();
        assertTrue("hit", slime.hero.getHp() < before);
        return before - slime.hero.getHp();
    }

    /** Both heroes use the bag's first usable item on themselves. */
    private void itemsOnThemselves() {
        for (int i = 0; i < 2; i++) {
            choose(2);
            choose(0);
            target(unit("heroes", i));
        }
    }

    /** The battle's messages as they are shown, until it ends. */
    private List<String> listen() {
        // Written by the listener thread while the test reads it.
        List<String> said = new CopyOnWriteArrayList<>();
        EffectConfig b = battle;
        Thread t = new Thread(() -> {
            String last = "";
            while (EffectConfig.current == b) {
                String m = (String) Play.get(b, "message");
                // The same message twice in a row counts once; an empty message means none is
                // shown.
                if (!m.equals(last) && m.length() > 0) {
                    said.add(m);
                }
                last = m;
                Emulator.sleep(20);
            }
        });
        // A daemon thread, so it cannot keep the test JVM alive.
        t.setDaemon(true);
        t.start();
        return said;
    }
}
