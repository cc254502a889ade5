/*
 * Runs one turn-based battle inside run(). The constructor stores the encounter id and registers
 * itself in both statics. run then builds the party and enemy units, starts the music and repeats
 * rounds: expired effects are dropped, then each unit takes a turn, heroes first. Heroes act
 * through blocking menus drawn by choose and pick, enemies act at random, and both go through act,
 * which rolls, animates, applies and reports with say. At the end run shows the outcome, grants
 * rewards on victory, clears hero effects and stops the music.
 */
package scene;

import app.game.SettingsScreen;
import app.game.TitleCanvas;
import current.Config;
import current.Effect;
import current.Hero;
import current.HeroLoader;
import current.Inventory;
import current.Item;
import current.RPGMIDlet;
import current.Skill;
import layout.StatusScreen;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// 战斗画面：由事件指令 2 建立，run() 进行到胜利、全灭或逃跑为止。
public final class EffectConfig {
    // 进行中的战斗（Effect 读取 config.round）
    public static EffectConfig current, config;
    // 战斗音乐
    public static Player player;
    public static String battleMusic;

    /**
     * success turns true only when the enemies fall without fleeing; cancelled is set by the flee
     * command and ends both loops in run.
     */
    public boolean success, cancelled;
    // 当前回合数
    public int round;

    private GameCanvas canvas;
    private Graphics g;
    private int battleId;
    // 敌人在左，我方在右（脚本的击退方向）
    BattleState[] heroes, enemies = new BattleState[0];
    private String music = "2205004.mid";
    /**
     * exp goes whole to each hero still standing and gold is added once; both stay 0 if the
     * encounter record cannot be read.
     */
    private int exp, gold;
    // 战利品 {道具编号, 数量, ...}
    private int[] loot = new int[0];
    private Sprite sp, anchorSprite, icons;
    /**
     * Six overlay sprites and six x,y offset pairs, the same count as the hit array in act; the
     * script player receives them on each animation step.
     */
    private Sprite[] overlays = new Sprite[6];
    private int[][] offsets = new int[6][2];
    private String message = "";
    // 光标所在单位（选择目标时）、正在下令的武将与显示中的菜单
    private BattleState pointed, acting;
    private String[] menu;
    private int cursor;

    public EffectConfig(GameCanvas canvas, Graphics g, int[] params) {
        this.canvas = canvas;
        this.g = g;
        this.battleId = params[0];
        current = config = this;
    }

    // 读取遭遇 /text/<battleId>：音乐、敌人、经验、金钱、战利品
    private void load() {
        // Party units are built first, so heroes hold indices 0 to n-1 in at() and act before any
        // enemy in each round.
        Vector party = RPGMIDlet.instance.party.activeHeroes;
        heroes = new BattleState[party.size()];
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = unit((Hero) party.elementAt(i), false, i);
        }
        // enemies is replaced only after every enemy is read, so a missing record leaves it empty;
        // alive(enemies) is then false and run ends at once as a victory with no exp, gold or
        // loot.
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/text/" + battleId));
            music = dis.readUTF();
            BattleState[] side = new BattleState[dis.readByte()];
            for (int i = 0; i < side.length; i++) {
                side[i] = unit(new HeroLoader().loadHero(dis.readInt()), true, i);
            }
            enemies = side;
            exp = dis.readInt();
            gold = dis.readInt();
            // Loot is stored as id,count pairs, so a count byte of 2 reads four ints: {id1, n1,
            // id2, n2}.
            loot = new int[dis.readByte() * 2];
            for (int i = 0; i < loot.length; i++) {
                loot[i] = dis.readInt();
            }
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Image fx = TitleCanvas.loadImage("/images/battle/effect.png");
        sp = new Sprite(fx, 32, 32);
        anchorSprite = new Sprite(fx, 32, 32);
        Image hit = TitleCanvas.loadImage("/images/battle/hit.png");
        for (int i = 0; i < overlays.length; i++) {
            overlays[i] = new Sprite(hit, 32, 32);
        }
        icons = new Sprite(TitleCanvas.loadImage("/images/battle/status.png"), 8, 8);
    }

    private BattleState unit(Hero hero, boolean enemy, int i) {
        BattleState u = new BattleState(hero, new Sprite(TitleCanvas.loadImage("/images/battle/" + hero.getSprite())), enemy);
        // Empties the effect vector that getBuffs returned for this hero, so each battle starts
        // with no statuses.
        u.effects.removeAllElements();
        home(u, i);
        return u;
    }

    // 回到站位，倒下的单位隐藏
    private void home(BattleState u, int i) {
        // Enemies stand in columns of three, 40 pixels apart from x 16; heroes share one column at
        // x 128; rows are 44 pixels apart. Enemy 4 lands at x baseX+56, y baseY+56.
        u.sprite.setPosition(RandomSource.baseX + (u.enemy ? 16 + i / 3 * 40 : 128), RandomSource.baseY + 12 + i % 3 * 44);
        u.sprite.setVisible(hp(u) > 0);
    }

    public final void run() {
        RandomSource.baseX = TitleCanvas.offsetX;
        RandomSource.baseY = TitleCanvas.offsetY;
        load();
        play(music, -1);
        TitleCanvas.clearKeys();
        while (!cancelled && alive(heroes) && alive(enemies)) {
            round++;
            for (int i = 0; i < heroes.length + enemies.length; i++) {
                Effect.removeExpired(at(i).effects, round);
            }
            // The end checks run before every turn, so a round stops as soon as one side falls or
            // flight is chosen.
            for (int i = 0; i < heroes.length + enemies.length && !cancelled && alive(heroes) && alive(enemies); i++) {
                turn(at(i));
            }
        }
        acting = null;
        if (cancelled) {
            say("逃跑成功");
        } else if (!alive(enemies)) {
            success = true;
            reward();
        } else {
            say("全军覆没");
        }
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].effects.removeAllElements();
        }
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
        battleMusic = null;
        TitleCanvas.clearKeys();
    }

    // 第 i 个单位：先我方后敌方
    private BattleState at(int i) {
        return i < heroes.length ? heroes[i] : enemies[i - heroes.length];
    }

    private static boolean alive(BattleState[] side) {
        for (int i = 0; i < side.length; i++) {
            if (hp(side[i]) > 0) return true;
        }
        return false;
    }

    // 当前血量 getHp，上限 getHpCap（敌人上限 99999）
    static int hp(BattleState u) {
        return u.hero.getHp();
    }

    private static void setHp(BattleState u, int v) {
        // Clamps to 0..cap, with the cap fetched by argument 1 for enemies and 0 for heroes. With
        // cap 500, v = 620 gives 500 and v = -20 gives 0.
        u.hero.setHp(Math.max(0, Math.min(v, u.hero.getHpCap(u.enemy ? 1 : 0))));
    }

    private static int rand(int n) {
        // The shift leaves a value from 0 to 65535, so the result falls in 0..n-1; n must be above
        // 0.
        return (RandomSource.random.nextInt() >>> 16) % n;
    }

    // 一个单位的回合：毒伤，麻痹则跳过，否则行动
    void turn(BattleState u) {
        if (hp(u) <= 0) return;
        acting = u;
        // Poison hits before the action and can end the turn by knocking the unit out.
        int dot = Effect.getPoisonDamage(u.effects);
        if (dot > 0) {
            setHp(u, hp(u) - dot);
            say(u.hero.getName() + " 毒伤 " + dot);
            if (hp(u) <= 0) {
                u.sprite.setVisible(false);
                return;
            }
        }
        if (Effect.hasStunned(u.effects) || Effect.hasParalysed(u.effects)) {
            say(u.hero.getName() + " 麻痹，无法行动");
            return;
        }
        // Enemies use a skill about one time in three, and only when they have one, are not
        // skill-blocked and have enough MP; otherwise they attack.
        if (u.enemy) {
            Vector names = u.hero.getSkills();
            Skill s = null;
            if (names.size() > 0 && rand(3) == 0 && !Effect.hasSkillBlock(u.effects)) {
                s = new Skill(Integer.parseInt((String) names.elementAt(rand(names.size()))));
                if (u.hero.getMp() < s.mpCost) s = null;
            }
            // Skills with target types 1 to 4 aim at the enemy's own side, everything else at the
            // heroes.
            BattleState[] side = s != null && s.targetType >= 1 && s.targetType <= 4 ? enemies : heroes;
            int t;
            // Rerolls until a living unit comes up; run's loop conditions keep a hero alive, and
            // the acting enemy is alive whenever its own side is chosen.
            do {
                t = rand(side.length);
            } while (hp(side[t]) <= 0);
            act(u, s, null, t);
            return;
        }
        // Backing out of any submenu, or a failed check, returns here by continue; each path that
        // acts ends the turn through the return below.
        while (true) {
            int c = choose(new String[]{"攻击", "技能", "道具", "逃跑"});
            if (c < 0) {
                continue;
            } else if (c == 0) {
                int t = pick(enemies, false);
                if (t < 0) continue;
                act(u, null, null, t);
            } else if (c == 1) {
                if (Effect.hasSkillBlock(u.effects)) {
                    say("无法使用技能");
                    continue;
                }
                Vector names = u.hero.getSkills();
                Skill[] list = new Skill[names.size()];
                String[] rows = new String[list.length];
                for (int i = 0; i < rows.length; i++) {
                    list[i] = new Skill(Integer.parseInt((String) names.elementAt(i)));
                    rows[i] = list[i].name + " " + list[i].mpCost;
                }
                int k = choose(rows);
                if (k < 0) continue;
                Skill s = list[k];
                if (u.hero.getMp() < s.mpCost) {
                    say("魔法不足");
                    continue;
                }
                boolean ally = s.targetType >= 1 && s.targetType <= 4;
                // Whole-side skills (types 2, 4 and 5) skip targeting and pass 0; act then hits
                // every unit on that side.
                int t = s.targetType == 2 || s.targetType >= 4 ? 0 : pick(ally ? heroes : enemies, false);
                if (t < 0) continue;
                act(u, s, null, t);
            } else if (c == 2) {
                // 可用的道具：类别 5、未锁定、目标为我方
                Inventory bag = RPGMIDlet.instance.inventory;
                Vector usable = new Vector();
                Vector entries = bag.getEntries();
                for (int i = 0; i < entries.size(); i++) {
                    int[] entry = (int[]) entries.elementAt(i);
                    Item item = Config.getItem(entry[0]);
                    if (item != null && item.type == 5 && item.locked != 1 && item.targetType >= 1 && item.targetType <= 4) {
                        usable.addElement(item);
                    }
                }
                String[] rows = new String[usable.size()];
                for (int i = 0; i < rows.length; i++) {
                    Item item = (Item) usable.elementAt(i);
                    rows[i] = item.name + " " + bag.findEntry(item.id)[1];
                }
                int k = choose(rows);
                if (k < 0) continue;
                Item item = (Item) usable.elementAt(k);
                // Types 2 and 4 cover the whole party; a single target may be a downed hero, since
                // pick is called with dead true.
                int t = item.targetType == 2 || item.targetType == 4 ? 0 : pick(heroes, true);
                if (t < 0) continue;
                bag.removeItem(item.id, 1);
                act(u, null, item, t);
            } else {
                // Sets the flag that stops both loops in run and makes it report a successful
                // escape.
                cancelled = true;
            }
            return;
        }
    }

    /**
     * One action with its animation: a plain attack (skill and item null), a skill or an item.
     * Attack: (attack x2 - defence) +-10%, missed by the accuracy roll. Skill: StatusScreen's rule,
     * power +- spread%, damage reduced by the target's evade percent. Statuses of the skill go
     * through Effect.applyEffects; BattleFlags.immune tells an immune target.
     */
    void act(BattleState u, Skill s, Item item, int target) {
        BattleState[] own = u.enemy ? enemies : heroes;
        // Plain attacks get type 0, so they are single-target and aim at the other side.
        int type = item != null ? item.targetType : s != null ? s.targetType : 0;
        boolean ally = type >= 1 && type <= 4;
        boolean all = type == 2 || type >= 4;
        BattleState[] side = ally ? own : u.enemy ? heroes : enemies;
        if (s != null) u.hero.setMp(u.hero.getMp() - s.mpCost);
        // Each unit's effects combine into an array of percent scales; the actor's entries 2, 8
        // and 10 and the target's entries 3, 9 and 11 feed the formulas below.
        int[] sa = Effect.combinedScales(u.effects);
        int[] amount = new int[side.length];
        boolean[] hit = new boolean[6];
        for (int i = 0; i < side.length; i++) {
            BattleState v = side[i];
            int[] sv = Effect.combinedScales(v.effects);
            // Only these two item ids may land on a downed unit.
            boolean revive = item != null && (item.id == 1101003 || item.id == 1102006);
            if (!all && i != target || hp(v) <= 0 && !revive) continue;
            // Whole-side actions use one slot per unit of the side, up to six; single ones use
            // slot 0.
            hit[all ? i : 0] = true;
            if (item != null) {
                // An item's hp is made negative so the shared setHp step below raises hit points:
                // hp 50 gives amount -50.
                amount[i] = -item.hp;
            } else if (s == null) {
                // The hit chance in percent is accuracy scaled by the actor's sa[8] and divided by
                // the target's sv[9]; accuracy 90 with both at 100 gives 90, so rolls 90..99 miss.
                if (rand(100) >= u.hero.getAccuracy() * sa[8] / 100 * 100 / sv[9]) {
                    hit[0] = false;
                    continue;
                }
                // Magic 30 and defence 20 with all scales at 100 give 60 - 20 = 40, never less
                // than 1.
                int d = Math.max(1, u.hero.getMagic() * sa[2] / 50 - v.hero.getDefense() * sv[3] / 100);
                // rand(21) - 10 is -10..10, so 40 becomes 36..44.
                d += d * (rand(21) - 10) / 100;
                // Evade 10 turns a roll of 40 into 36; the result stays at least 1.
                amount[i] = Math.max(1, d * (100 - v.hero.getEvade()) / 100);
            } else {
                // Power 100 with spread 20 rolls -20..20 percent, giving 80..120; spread 0 uses
                // the power as it is.
                int d = s.power + (s.spread == 0 ? 0 : s.power * (rand(s.spread * 2 + 1) - s.spread) / 100);
                // Positive amounts are scaled and cut by evade; zero or negative ones pass
                // unchanged, so a negative power raises the target's hit points.
                amount[i] = d > 0 ? Math.max(1, d * sa[10] / sv[11] * (100 - v.hero.getEvade()) / 100) : d;
            }
        }
        String who = u.hero.getName() + " " + (item != null ? item.name : s != null ? s.name : "攻击");
        animate(u, item != null ? 1705004 : s != null ? s.anim : u.enemy ? 1705001 : 1705009, indexOf(own, u), target, hit);
        StringBuffer text = new StringBuffer(who);
        for (int i = 0; i < side.length; i++) {
            BattleState v = side[i];
            if (!all && i != target) continue;
            if (!hit[all ? i : 0]) {
                if (s == null && item == null) text.append(" 未命中");
                continue;
            }
            int before = hp(v);
            setHp(v, before - amount[i]);
            if (item != null) v.hero.setMp(Math.min(v.hero.getMp() + item.mp, v.hero.getMpCap()));
            // The number shown is the real change after clamping: hp 30 hit for 50 shows -30, not
            // -50.
            text.append(" ").append(v.hero.getName()).append(amount[i] < 0 ? " +" + (hp(v) - before) : " -" + (before - hp(v)));
            // Statuses from a skill land only on targets still standing; the immune flag is reset
            // first so an earlier result cannot show here.
            if (s != null && hp(v) > 0) {
                BattleFlags.immune = false;
                Effect.applyEffects(v, s.removeIds, s.addIds);
                if (BattleFlags.immune) text.append(" 无效");
            }
            if (item != null && item.id == 1101002) Effect.applyEffects(v, new int[]{1901013, 1901014, 1901015}, null);
        }
        // Every unit returns to its post, and anyone knocked out is hidden before the result text.
        for (int i = 0; i < heroes.length; i++) {
            home(heroes[i], i);
        }
        for (int i = 0; i < enemies.length; i++) {
            home(enemies[i], i);
        }
        say(text.toString());
    }

    private static int indexOf(BattleState[] side, BattleState u) {
        int i = 0;
        while (side[i] != u) i++;
        return i;
    }

    // 播放动画：步骤由大到小；我方用 runFrameScript，敌方用 runSpriteScript
    private void animate(BattleState u, int code, int src, int target, boolean[] hit) {
        ScriptPlayer.loadScript(code);
        // The hero attack code runs a fixed 25 steps; any other runs one step per script entry
        // after the first, or none if no script is loaded.
        int steps = code == 1705009 ? 25 : ScriptPlayer.scripts == null ? 0 : ScriptPlayer.scripts.length - 1;
        sp.setFrameSequence(null);
        anchorSprite.setFrameSequence(null);
        for (int n = steps; n > 0; n--) {
            draw();
            if (u.enemy) {
                ScriptPlayer.getInstance().runSpriteScript(g, n, src, target, heroes, enemies, overlays, anchorSprite, offsets, hit);
            } else {
                ScriptPlayer.getInstance().runFrameScript(g, code, n, src, target, heroes, enemies, sp, anchorSprite, offsets, hit);
            }
            canvas.flushGraphics();
            TitleCanvas.sleep(40);
        }
    }

    // 胜利：经验（升级到上限）、金钱、道具
    private void reward() {
        say("胜利 经验" + exp + " 金钱" + gold);
        for (int i = 0; i < heroes.length; i++) {
            Hero h = heroes[i].hero;
            if (h.getHp() <= 0) continue;
            h.setExp(h.getExp() + exp);
            // Can raise several levels in one call; it stops at the level cap even if exp still
            // exceeds getNextExp.
            while (h.getExp() >= h.getNextExp() && h.getLevel() < h.getLevelCap()) {
                StatusScreen.applyLevelUp(h.getLevel() + 1, h);
                say(h.getName() + " 升到" + h.getLevel() + "级");
            }
        }
        Inventory bag = RPGMIDlet.instance.inventory;
        bag.addGold(gold);
        // Walks the id,count pairs two at a time; each item is added, then named in its own
        // message.
        for (int i = 0; i < loot.length; i += 2) {
            bag.addItemById(loot[i], loot[i + 1]);
            say("得到 " + Config.getItem(loot[i]).name + " x" + loot[i + 1]);
        }
    }

    private void draw() {
        int x = RandomSource.baseX, y = RandomSource.baseY;
        g.setColor(0);
        g.fillRect(0, 0, TitleCanvas.screenWidth, TitleCanvas.screenHeight);
        g.setColor(0x203048);
        g.fillRect(x, y, 176, 220);
        for (int i = 0; i < heroes.length + enemies.length; i++) {
            BattleState u = at(i);
            if (!u.sprite.isVisible()) continue;
            u.sprite.paint(g);
            for (int k = 0; k < u.effects.size(); k++) {
                icons.setFrame(((Effect) u.effects.elementAt(k)).iconFrame);
                icons.setPosition(u.getX() + k * 9, u.getY() - 9);
                icons.paint(g);
            }
            if (u == pointed) {
                g.setColor(0xFFFF00);
                // A 35-pixel yellow frame around the 32-pixel sprite marks the unit under the
                // target cursor.
                g.drawRect(u.getX() - 2, u.getY() - 2, 35, 35);
            }
        }
        int line = TitleCanvas.lineHeight;
        g.setFont(TitleCanvas.font);
        g.setColor(0);
        g.fillRect(x, y + 148, 176, 72);
        for (int i = 0; i < heroes.length; i++) {
            Hero h = heroes[i].hero;
            g.setColor(heroes[i] == acting ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(h.getName() + " " + h.getHp() + "/" + h.getHpCap(0) + " " + h.getMp() + "/" + h.getMpCap(), x + 4, y + 150 + i * line, Graphics.LEFT | Graphics.TOP);
        }
        g.setColor(0xFFFFFF);
        // The message is wrapped to 168 pixels and stacked upward, so its last line ends near the
        // panel bottom.
        String[] lines = TitleCanvas.splitText(message, TitleCanvas.font, 168);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], x + 4, y + 218 - (lines.length - i) * line, Graphics.LEFT | Graphics.TOP);
        }
        if (menu != null) {
            g.setColor(0);
            g.fillRect(x + 56, y + 8, 68, menu.length * line + 4);
            for (int i = 0; i < menu.length; i++) {
                g.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
                g.drawString(menu[i], x + 60, y + 10 + i * line, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    // 显示一句话，按确认键或约一秒后继续
    void say(String text) {
        message = text;
        TitleCanvas.clearKeys();
        // Waits up to 20 frames of 40 ms, about 0.8 s, or until a key is held; keys are cleared
        // before and after, so one press does not also answer the next menu.
        for (int i = 0; i < 20 && canvas.getKeyStates() == 0; i++) {
            draw();
            canvas.flushGraphics();
            TitleCanvas.sleep(40);
        }
        TitleCanvas.clearKeys();
        message = "";
    }

    // 菜单：上下或左右移动，确认返回行号，取消返回 -1
    int choose(String[] rows) {
        cursor = 0;
        menu = rows;
        while (true) {
            draw();
            canvas.flushGraphics();
            int key = canvas.getKeyStates();
            TitleCanvas.clearKeys();
            // Confirm (-6 or FIRE) counts only when there are rows; -7 or GAME_C cancels with -1,
            // so an empty list can only be backed out of.
            if ((key == -6 || key == GameCanvas.FIRE_PRESSED) && rows.length > 0 || key == -7 || key == GameCanvas.GAME_C_PRESSED) {
                menu = null;
                return key == -7 || key == GameCanvas.GAME_C_PRESSED ? -1 : cursor;
            }
            if (rows.length > 0 && (key == GameCanvas.UP_PRESSED || key == GameCanvas.LEFT_PRESSED || key == GameCanvas.RIGHT_PRESSED || key == GameCanvas.DOWN_PRESSED)) {
                // Up and left add length - 1, a step back with wraparound: with 3 rows, cursor 0,
                // up gives 2.
                cursor = (cursor + (key == GameCanvas.UP_PRESSED || key == GameCanvas.LEFT_PRESSED ? rows.length - 1 : 1)) % rows.length;
            }
            TitleCanvas.sleep(50);
        }
    }

    // 选择目标：倒下的单位只有 dead 为 true 时可选；取消返回 -1
    int pick(BattleState[] side, boolean dead) {
        int t = -1;
        // Starting with DOWN makes the first pass step t from -1 to the first selectable unit;
        // with dead false the side needs a living unit, or this search never ends.
        int key = GameCanvas.DOWN_PRESSED;
        while (true) {
            if (key == GameCanvas.UP_PRESSED || key == GameCanvas.LEFT_PRESSED || key == GameCanvas.RIGHT_PRESSED || key == GameCanvas.DOWN_PRESSED) {
                do {
                    t = (t + (key == GameCanvas.UP_PRESSED || key == GameCanvas.LEFT_PRESSED ? side.length - 1 : 1)) % side.length;
                } while (!dead && hp(side[t]) <= 0);
                pointed = side[t];
            }
            draw();
            canvas.flushGraphics();
            key = canvas.getKeyStates();
            TitleCanvas.clearKeys();
            if (key == -6 || key == GameCanvas.FIRE_PRESSED || key == -7 || key == GameCanvas.GAME_C_PRESSED) {
                pointed = null;
                // Returns the unit under the cursor on confirm and -1 on cancel; pointed is
                // cleared either way.
                return key == -6 || key == GameCanvas.FIRE_PRESSED ? t : -1;
            }
            TitleCanvas.sleep(50);
        }
    }

    public static void play(String name, int loopCount) {
        battleMusic = name;
        TitleCanvas.currentMusic = name;
        try {
            // A player is built only when none exists, so a call while one is open restarts that
            // player rather than loading name.
            if (player == null && SettingsScreen.soundOn) {
                player = Manager.createPlayer(EffectConfig.class.getResourceAsStream("/voice/sound/" + name), "audio/midi");
                player.realize();
                player.setLoopCount(loopCount);
                player.prefetch();
                VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
                if (volume != null) volume.setLevel(SettingsScreen.getVolume());
            }
            if (player != null && SettingsScreen.soundOn) player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
