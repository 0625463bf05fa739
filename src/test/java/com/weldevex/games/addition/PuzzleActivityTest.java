/*
 * Plays the drag-and-drop game: piece finds a shown number that is or is not a given sum, drop
 * carries it to that sum's slot, and play does this for the first sum still shown. Five rounds win
 * a level. The test here checks that a right piece scores and hides, and a wrong one costs a heart
 * and returns to its spot.
 */
package com.weldevex.games.addition;

import static com.weldevex.games.addition.Player.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class PuzzleActivityTest extends GameRules<PuzzleActivity> {

    public PuzzleActivityTest() {
        // Five rounds, one per slot.
        super(PuzzleActivity.class, 5, R.id.resultat, R.id.menu, R.id.replay, R.id.play);
    }

    /** A visible piece that is, or is not, the result of sum {@code i}. */
    static TextView piece(PuzzleActivity puzzle, int i, boolean right) {
        // Sum i is read from its two term views, e.g. "2" and "5" make 7.
        int sum = Integer.parseInt(text(puzzle.question_aView[i])) + Integer.parseInt(text(puzzle.question_bView[i]));
        for (TextView choix : puzzle.puzzleView) {
            if (choix.getVisibility() == View.VISIBLE && (Integer.parseInt(text(choix)) == sum) == right) {
                return choix;
            }
        }
        throw new AssertionError();
    }

    /** Drags a piece onto slot {@code i}: the piece rides above the finger, so the finger stays below the slot. */
    static void drop(PuzzleActivity puzzle, TextView piece, int i) {
        TextView slot = puzzle.reponseView[i];
        // The finger ends at the slot's centre x and two slot heights below its top: a slot at y
        // 300 with height 50 gets the finger at 400.
        drag(puzzle, piece, slot.getX() + slot.getWidth() / 2f, slot.getY() + slot.getHeight() * 2);
        waitMillis(1000);
    }

    @Override
    void play(PuzzleActivity puzzle, boolean right) {
        // Sums are played in slot order; answered ones are hidden, so the first shown is next.
        for (int i = 0; i < 5; i++) {
            if (puzzle.question_aView[i].getVisibility() == View.VISIBLE) {
                drop(puzzle, piece(puzzle, i, right), i);
                return;
            }
        }
    }

    @Test
    public void droppingTheRightResultScoresAndAWrongOneGoesBack() {
        PuzzleActivity puzzle = open(PuzzleActivity.class, 1);
        TextView right = piece(puzzle, 0, true);
        drop(puzzle, right, 0);
        assertEquals("Point : 1/5", text(puzzle.point));
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.INVISIBLE, puzzle.question_aView[0].getVisibility());

        TextView wrong = piece(puzzle, 1, false);
        // Kept to check that a wrong piece comes back to where it started.
        float x = wrong.getX(), y = wrong.getY();
        drop(puzzle, wrong, 1);
        assertEquals(View.INVISIBLE, puzzle.coeur3.getVisibility());
        assertEquals("Point : 1/5", text(puzzle.point));
        assertEquals(View.VISIBLE, wrong.getVisibility());
        assertEquals(x, wrong.getX(), 0);
        assertEquals(y, wrong.getY(), 0);
        // The slot still shows "?" after the wrong drop.
        assertEquals("?", text(puzzle.reponseView[1]));
    }
}
