package app.game;

import java.util.Vector;

/** Command 2: a battle with encounter intValues[0]; the win, lose and escape lists may be null. */
final class MenuData extends ScreenEffects {
    int[] intValues;
    Vector listOne;
    Vector listTwo;
    Vector listThree;

    MenuData(int[] values, Vector win, Vector lose, Vector escape) {
        state = 2;
        intValues = values;
        listOne = win;
        listTwo = lose;
        listThree = escape;
    }
}
