package app.game;

import java.util.Vector;

/** Command 2: a battle with encounter battleParams[0]; the win, lose and escape lists may be null. */
final class MenuData extends ScreenEffects {
    int[] battleParams;
    Vector winList;
    Vector loseList;
    Vector escapeList;

    MenuData(int[] values, Vector win, Vector lose, Vector escape) {
        // The runner's case 2; the arrays and lists are kept as given, not copied.
        state = 2;
        battleParams = values;
        winList = win;
        loseList = lose;
        escapeList = escape;
    }
}
