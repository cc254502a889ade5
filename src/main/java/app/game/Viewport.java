package app.game;

import java.util.Random;

import javax.microedition.lcdui.Image;

/** The one shared Random of the game and the blank sprite image. */
public class Viewport {
    /**
     * RandomSource.random is this same object, so seeding either one fixes every roll.
     */
    public static Random random = new Random();

    public static Image manEmptyImage;
}
