/*
 * Holds the rules the three games share and runs each test once for every subclass, which names
 * its screen, round count and button ids. Subclasses supply play, one answer plus its wait; win,
 * hearts and visible are built on it. Progress, sound and rating are read back from the saved
 * database row through Player, and dialogs are answered through the latest AlertDialog shadow.
 */
package com.weldevex.games.addition;

import static com.weldevex.games.addition.Player.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the three games do alike, run for each game by its own test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRules<T extends Activity> {
    /**
     * Number of right answers that wins a level.
     */
    private final Class<T> screen;
    /**
     * Layout ids: message shows "Bravo" or "No"; menu, replay and next are the end-of-game
     * buttons.
     */
    private final int rounds, message, menu, replay, next;

    GameRules(Class<T> screen, int rounds, int message, int menu, int replay, int next) {
        this.screen = screen;
        this.rounds = rounds;
        this.message = message;
        this.menu = menu;
        this.replay = replay;
        this.next = next;
    }

    /** One right or wrong answer (a click, a line or a drop), then the time its animation takes. */
    abstract void play(T game, boolean right);

    /**
     * Needs a fresh or replayed game: it plays exactly rounds right answers, then expects "Bravo".
     */
    void win(T game) {
        for (int i = 0; i < rounds; i++) {
            play(game, true);
        }
        assertEquals("Bravo", text(game.findViewById(message)));
    }

    static void choose(int button) {
        // Clicks a button of the newest dialog; it throws if no dialog was shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // A zero idle still runs the tasks the click posted on the main looper.
        waitMillis(0);
    }

    /**
     * Counts the given views that are VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    static int visible(Activity game, int... ids) {
        int count = 0;
        for (int id : ids) {
            count += game.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    static int hearts(Activity game) {
        return visible(game, R.id.coeur1, R.id.coeur2, R.id.coeur3);
    }

    @Test
    public void progressIsSavedOnlyAboveTheSavedLevelAndNeverForTables() {
        // Levels from 102 up are tables: winning one writes no row, so saved gives -1.
        win(open(screen, 102));
        assertEquals(-1, saved("SCORE_LOCAL"));

        saveProgress(5, 0, 1);
        T game = open(screen, 4);
        // Saved 5, winning level 4 leaves 5; next then plays level 5, and winning it raises the
        // save to 6; a table win after that changes nothing.
        win(game);
        assertEquals(5, saved("SCORE_LOCAL"));
        game.findViewById(next).performClick();
        win(game);
        assertEquals(6, saved("SCORE_LOCAL"));
        win(open(screen, 109));
        assertEquals(6, saved("SCORE_LOCAL"));
    }

    @Test
    public void heartsCountDownAndTheLastOneOffersThemBackForAnAd() {
        T game = open(screen, 1);
        // Three wrong answers leave 2, 1, then 0 hearts; the last one opens the ad dialog.
        for (int left = 2; left >= 0; left--) {
            play(game, false);
            assertEquals(left, hearts(game));
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Yes shows the rewarded ad, which grants its reward at once here, so all three hearts
        // come back and play goes on.
        choose(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, hearts(game));
        play(game, true);
        assertEquals("Point : 1/" + rounds, text(game.findViewById(R.id.point)));

        // the ad reloaded after the reward: losing all the hearts again offers them again
        for (int i = 0; i < 3; i++) {
            play(game, false);
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("No", text(game.findViewById(message)));
    }

    @Test
    public void refusingTheAdEndsTheGameAndReplayStartsAgain() {
        T game = open(screen, 1);
        play(game, true);
        for (int i = 0; i < 3; i++) {
            play(game, false);
        }
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("No", text(game.findViewById(message)));
        // After a refusal, menu and replay both show and next does not.
        assertEquals(2, visible(game, menu, replay));
        assertEquals(0, visible(game, next));

        game.findViewById(replay).performClick();
        assertEquals(3, hearts(game));
        assertEquals("Point : 0/" + rounds, text(game.findViewById(R.id.point)));
        // Replay resets hearts, score and the first star to its empty drawable.
        assertEquals(R.drawable.etoile_1, background(game.findViewById(R.id.etoile1)));
        assertEquals(0, visible(game, menu, replay));
    }

    @Test
    public void soundButtonTogglesAndIsRememberedByTheNextGame() {
        T game = open(screen, 1);
        assertEquals(R.drawable.sound1, background(game.findViewById(R.id.sound)));
        game.findViewById(R.id.sound).performClick();
        assertEquals(R.drawable.sound2, background(game.findViewById(R.id.sound)));

        game = open(screen, 1);
        assertEquals(R.drawable.sound2, background(game.findViewById(R.id.sound)));
        game.findViewById(R.id.sound).performClick();
        assertEquals(R.drawable.sound1, background(game.findViewById(R.id.sound)));
        // Sound on is stored as 0: two toggles across two games end back on.
        assertEquals(0, saved("SAWT"));
    }

    @Test
    public void ratePromptAtLevelThreeUntilRated() {
        // A saved level of 3 with the rating flag at 0 brings the rate prompt when level 3 opens.
        saveProgress(3, 0, 0);
        T game = open(screen, 3);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        choose(AlertDialog.BUTTON_POSITIVE);
        Intent store = started(game);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.weldevex.games.addition", store.getDataString());
        assertEquals(1, saved("NOTER_APP"));

        // Once rated (flag 1), reopening the level must add no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        open(screen, 3);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
