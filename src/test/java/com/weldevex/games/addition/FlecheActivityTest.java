/*
 * Drives the arrow game by touch: each turn takes the first visible sum in questionView, picks a
 * visible result that does or does not equal it, drags a finger between their centres and waits
 * out the animation. GameRules runs its shared checks through play with eight rounds. The test
 * here expects a right line to score and hide both ends, and a wrong one to take a heart and leave
 * the sum shown.
 */
package com.weldevex.games.addition;

import static com.weldevex.games.addition.Player.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class FlecheActivityTest extends GameRules<FlecheActivity> {

    public FlecheActivityTest() {
        // Eight rounds, then the message, menu, replay and next ids that the shared rules look up
        // on this screen.
        super(FlecheActivity.class, 8, R.id.resultat, R.id.menu, R.id.replay, R.id.play);
    }

    static int sum(TextView question) {
        // The question must read "a + b": "3 + 4" splits into "3" and "4" and gives 7; any other
        // shape throws.
        String[] terms = text(question).split(" \\+ ");
        return Integer.parseInt(terms[0]) + Integer.parseInt(terms[1]);
    }

    /** A visible result that is, or is not, the sum of the question. */
    static TextView result(FlecheActivity fleche, TextView question, boolean right) {
        for (TextView reponse : fleche.reponseView) {
            // Hidden results are skipped because matched pairs go invisible, so a wrong pick is
            // any shown result whose value differs from the sum.
            if (reponse.getVisibility() == View.VISIBLE && (Integer.parseInt(text(reponse)) == sum(question)) == right) {
                return reponse;
            }
        }
        // No such result on screen fails the test here.
        throw new AssertionError();
    }

    static void line(FlecheActivity fleche, TextView from, TextView to) {
        // Ends on the target's centre; drag starts from the centre of the sum.
        drag(fleche, from, to.getX() + to.getWidth() / 2f, to.getY() + to.getHeight() / 2f);
        // One second of main-looper time lets the answer animation finish before the next look at
        // the screen.
        waitMillis(1000);
    }

    @Override
    void play(FlecheActivity fleche, boolean right) {
        for (TextView question : fleche.questionView) {
            if (question.getVisibility() == View.VISIBLE) {
                line(fleche, question, result(fleche, question, right));
                return;
            }
        }
    }

    @Test
    public void aLineFromASumToItsResultScoresAndHidesThePair() {
        FlecheActivity fleche = open(FlecheActivity.class, 1);
        TextView question = fleche.q1;
        TextView reponse = result(fleche, question, true);
        line(fleche, question, reponse);
        assertEquals("Point : 1/8", text(fleche.point));
        assertEquals(View.INVISIBLE, question.getVisibility());
        assertEquals(View.INVISIBLE, reponse.getVisibility());

        // A wrong line costs the last heart first, and the score stays where it was.
        line(fleche, fleche.q2, result(fleche, fleche.q2, false));
        assertEquals(View.INVISIBLE, fleche.coeur3.getVisibility());
        assertEquals(View.VISIBLE, fleche.q2.getVisibility());
        assertEquals("Point : 1/8", text(fleche.point));
    }
}
