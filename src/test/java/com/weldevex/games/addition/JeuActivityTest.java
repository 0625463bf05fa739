/*
 * Plays the four-button game: rightAnswer reads the question text, answer finds an untried button
 * that does or does not hold it, and play clicks it and waits. Ten rounds win a level. The tests
 * check scoring, stars and the next level, a repeated tap on a dimmed answer, the missing-term
 * levels, and that every generated question offers its right answer.
 */
package com.weldevex.games.addition;

import static com.weldevex.games.addition.Player.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

public class JeuActivityTest extends GameRules<JeuActivity> {

    public JeuActivityTest() {
        // Ten rounds; the question view doubles as the message line.
        super(JeuActivity.class, 10, R.id.question, R.id.b_menu, R.id.b_replay, R.id.b_play);
    }

    /** The right answer to the question on screen: the sum, or the missing term on levels 7 to 12. */
    static int rightAnswer(JeuActivity jeu) {
        // Splits on single spaces: "3 + 4 = ?" gives 3 and 4, so 7; "4 + ? = 9" has "?" as its
        // third token and gives 9 - 4 = 5.
        String[] terms = text(jeu.question).split(" ");
        if (terms[2].equals("?")) {
            return Integer.parseInt(terms[4]) - Integer.parseInt(terms[0]);
        }
        return Integer.parseInt(terms[0]) + Integer.parseInt(terms[2]);
    }

    /** An answer not yet tried that is, or is not, the right one. */
    static Button answer(JeuActivity jeu, boolean right) {
        for (Button reponse : new Button[]{jeu.reponse1, jeu.reponse2, jeu.reponse3, jeu.reponse4}) {
            // Alpha 1 marks an answer not yet tried; a wrong tap dims it, so it is never picked
            // twice.
            if ((Integer.parseInt(text(reponse)) == rightAnswer(jeu)) == right && reponse.getAlpha() == 1) {
                return reponse;
            }
        }
        // Fails with the question so the broken level can be seen.
        throw new AssertionError("no such answer offered to " + text(jeu.question));
    }

    @Override
    void play(JeuActivity jeu, boolean right) {
        answer(jeu, right).performClick();
        // One second lets the answer animation settle and the next question appear.
        waitMillis(1000);
    }

    @Test
    public void tenRightAnswersWinTheLevelAndOpenTheNext() {
        JeuActivity jeu = open(JeuActivity.class, 1);
        String first = text(jeu.question);
        play(jeu, true);
        assertEquals("Point : 1/10", text(jeu.point));
        assertEquals(R.drawable.etoile, background(jeu.etoile1));
        assertNotEquals(first, text(jeu.question));
        for (int i = 1; i < 10; i++) {
            play(jeu, true);
        }
        assertEquals("Bravo", text(jeu.question));
        assertEquals(R.drawable.etoile, background(jeu.etoile10));

        // the app started again: level 2 is open on the level map
        EtapeActivity etape = open(EtapeActivity.class, null);
        etape.im_etape_2.performClick();
        // The map opens level 2 only if winning level 1 saved it.
        Intent type = started(etape);
        assertEquals(2, type.getIntExtra("nivo", 0));

        // Next resets the board at level 2, whose questions the test expects to start with 4 or 5.
        jeu.b_play.performClick();
        assertEquals("Point : 0/10", text(jeu.point));
        assertEquals(R.drawable.etoile_1, background(jeu.etoile1));
        assertEquals(View.INVISIBLE, jeu.b_play.getVisibility());
        assertTrue(text(jeu.question).matches("[45] \\+ \\d+ = \\?"));
    }

    @Test
    public void aDimmedAnswerTappedAgainLeavesTheOthersOpen() {
        JeuActivity jeu = open(JeuActivity.class, 1);
        Button wrong = answer(jeu, false);
        wrong.performClick();
        waitMillis(1000);
        // The second tap on a dimmed answer must not block the other buttons: the right one still
        // scores.
        wrong.performClick();
        play(jeu, true);
        assertEquals("Point : 1/10", text(jeu.point));
    }

    @Test
    public void levelsSevenToTwelveAskForTheMissingTerm() {
        JeuActivity jeu = open(JeuActivity.class, 7);
        // Level 7 shows the missing term in the middle.
        assertTrue(text(jeu.question).matches("\\d+ \\+ \\? = \\d+"));
        play(jeu, true);
        assertEquals("Point : 1/10", text(jeu.point));
    }

    @Test
    public void theOfferedAnswersAlwaysHoldTheRightOne() {
        // All story levels 1 to 12 and tables 102 to 110.
        int[] levels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 102, 103, 104, 105, 106, 107, 108, 109, 110};
        for (int nivo : levels) {
            JeuActivity jeu = open(JeuActivity.class, nivo);
            for (Question_jeu q : jeu.list_question) {
                // Levels 7 to 12 ask for b, the missing term; levels 1 to 6 and tables ask for the
                // sum.
                int right = nivo > 6 && nivo < 100 ? q.getB() : q.getResultat();
                assertEquals(q.getA() + q.getB(), q.getResultat());
                assertTrue("level " + nivo, right == q.getReponse1() || right == q.getReponse2()
                        || right == q.getReponse3() || right == q.getReponse4());
            }
        }
    }
}
