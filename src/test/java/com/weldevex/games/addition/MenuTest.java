/*
 * Checks the screens before a game: the main menu opens the level map or a table chooser, the map
 * opens only won or current levels, and the chooser opens each game at its level. Each step clicks
 * a button and reads the intent the screen started, or opens that screen with follow.
 */
package com.weldevex.games.addition;

import static com.weldevex.games.addition.Player.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu, the level map and the game-type chooser. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void mainMenuOpensTheLevelMapAndEachTable() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        main.etape.performClick();
        // follow builds the started screen; the menu must also finish itself.
        assertTrue(follow(main) instanceof EtapeActivity);
        assertTrue(main.isFinishing());

        main = open(MainActivity.class, null);
        main.table7.performClick();
        Activity type = follow(main);
        assertTrue(type instanceof TypeActivity);
        // The table of 7 is passed on as level 107.
        assertEquals(107, ((TypeActivity) type).nivo);
    }

    @Test
    public void levelMapOpensTheLevelsWonAndTheCurrentOneOnly() {
        // Saved level 3: level 2 shows as won, 3 as current, 4 as locked, each by its drawable.
        saveProgress(3, 0, 0);
        EtapeActivity etape = open(EtapeActivity.class, null);
        assertEquals(R.drawable.etape_3, background(etape.im_etape_2));
        assertEquals(R.drawable.etape_2, background(etape.im_etape_3));
        assertEquals(R.drawable.etape_1, background(etape.im_etape_4));

        etape.im_etape_4.performClick();
        // A locked level starts nothing.
        assertNull(started(etape));
        etape.im_etape_3.performClick();
        Intent type = started(etape);
        assertEquals(TypeActivity.class.getName(), type.getComponent().getClassName());
        assertEquals(3, type.getIntExtra("nivo", 0));
    }

    @Test
    public void chooserOpensEachGameAtTheChosenLevel() throws Exception {
        Class<?>[] games = {JeuActivity.class, FlecheActivity.class, PuzzleActivity.class};
        for (int i = 0; i < games.length; i++) {
            TypeActivity type = open(TypeActivity.class, 5);
            // Button i matches games[i]; a fresh chooser each pass keeps earlier intents out.
            new Button[]{type.jeu, type.fleche, type.puzzle}[i].performClick();
            Activity game = follow(type);
            assertEquals(games[i], game.getClass());
            assertEquals(5, game.getIntent().getIntExtra("nivo", 0));
        }
    }
}
