/*
 * A matching game for additions: for the current level it builds eight sums a + b, shows them
 * shuffled in one column and their results shuffled in another, and the player drags a line from
 * an item to its match. Touches in onTouchEvent are hit-tested by choixView into item codes,
 * tinted by colorChoix and drawn on drawView; on release checkResult compares the two sums and,
 * one second later, hideViews or deselectViews updates stars, hearts and the end of the round.
 * Eight matches win and three misses lose, with an optional rewarded ad that restores the hearts.
 * The level reached, the sound toggle and the rating flag are read from and written to the row
 * with _id 1 of the SQLite table Score through db, which is opened in onResume and closed in
 * onPause. Banner, interstitial and rewarded ads are loaded through the Google Mobile Ads SDK.
 */
package com.weldevex.games.addition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Random;

public class FlecheActivity extends Activity {

    DrawingView drawView;
    /**
     * firstChoix and secondChoix hold item codes: 0 for none, 101–108 for question i at index
     * code-101, 201–208 for answer i at index code-201. forsa is the number of hearts left (3 down
     * to 0), score the number of matched pairs (0 to 8), and sawt is 0 when sounds play and 1 when
     * they are muted.
     */
    int firstChoix, secondChoix, green, red, blue, forsa, score, sawt;
    int NOTER_APP; // ==0 >>> utilisateur n'a pas encore noter l'application
    /**
     * Besides the level, a nonzero value also tells the writers that a row already exists, so they
     * update it instead of inserting a new one.
     */
    int firstscore; // ==0 >>> l'utilisateur n'a pas encore joué, sinon niveau enregistré
    /**
     * Levels 1 to 12 form the progressive series advanced by the play button; 101 to 110 are
     * fixed-operand levels; 101 is the default when the intent carries no value.
     */
    int nivo;

    TextView q1, q2, q3, q4, q5, q6, q7, q8;
    TextView r1, r2, r3, r4, r5, r6, r7, r8;
    Button etoile1, etoile2, etoile3, etoile4, etoile5, etoile6, etoile7, etoile8;
    Button coeur1, coeur2, coeur3;
    Button resultat, menu, replay, play, point;
    Button sound;

    Animation EchecAnim, CorrectAnim;
    /**
     * Set once a pair is completed and cleared only by the delayed runnables, nouveauJeu or
     * setRecompense, so touches are ignored during the one-second feedback and after the round
     * ends.
     */
    boolean choixBlock;
    Handler handler = new Handler();

    /**
     * Both arrays hold the same eight Question_jeu objects, each shuffled on its own; index i of
     * each array is shown in questionView[i] or reponseView[i].
     */
    Question_jeu[] list_question, list_reponse;

    private SQLiteDatabase db;
    DBOpenHelper dbOpenHelper;

    /**
     * Array copies of the numbered fields, so loops and code-to-index arithmetic can reach each
     * view.
     */
    TextView[] questionView, reponseView;
    Button[] etoile, coeur;

    MediaPlayer ok_1, ok_2, ok_3, ko_1, ko_2, click;

    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private RewardedAd mRewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleche);

        Bundle extras = getIntent().getExtras();
        // The level comes from the launching intent; without the "nivo" key the default 101 is
        // used.
        nivo = extras.getInt("nivo", 101);

        this.mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        chargerInterstitialAd();
        chargerRewardedAd();

        // données local
        dbOpenHelper = new DBOpenHelper(this, "myData.db", null, 1);
        // db must be open before the three reads below, which query it directly; each read returns
        // 0 when no row exists yet.
        openDB();

        firstscore = getScoreDatabase(); // récupère le score de la base de donnée
        sawt = getSawtDatabase();
        NOTER_APP = getNoterappDatabase();

        //display scores
        point = findViewById(R.id.point);

        //display questions
        q1 = findViewById(R.id.question1);
        q2 = findViewById(R.id.question2);
        q3 = findViewById(R.id.question3);
        q4 = findViewById(R.id.question4);
        q5 = findViewById(R.id.question5);
        q6 = findViewById(R.id.question6);
        q7 = findViewById(R.id.question7);
        q8 = findViewById(R.id.question8);

        //display Reponses
        r1 = findViewById(R.id.reponse1);
        r2 = findViewById(R.id.reponse2);
        r3 = findViewById(R.id.reponse3);
        r4 = findViewById(R.id.reponse4);
        r5 = findViewById(R.id.reponse5);
        r6 = findViewById(R.id.reponse6);
        r7 = findViewById(R.id.reponse7);
        r8 = findViewById(R.id.reponse8);

        //display etoiles
        etoile1 = findViewById(R.id.etoile1);
        etoile2 = findViewById(R.id.etoile2);
        etoile3 = findViewById(R.id.etoile3);
        etoile4 = findViewById(R.id.etoile4);
        etoile5 = findViewById(R.id.etoile5);
        etoile6 = findViewById(R.id.etoile6);
        etoile7 = findViewById(R.id.etoile7);
        etoile8 = findViewById(R.id.etoile8);

        //display coeurs
        coeur1 = findViewById(R.id.coeur1);
        coeur2 = findViewById(R.id.coeur2);
        coeur3 = findViewById(R.id.coeur3);

        // tableau questions, reponse
        questionView = new TextView[8];
        // Order matters: questionView[i] answers to code 101 + i and reponseView[i] to code 201 +
        // i in choixView and colorChoix.
        questionView[0] = q1;
        questionView[1] = q2;
        questionView[2] = q3;
        questionView[3] = q4;
        questionView[4] = q5;
        questionView[5] = q6;
        questionView[6] = q7;
        questionView[7] = q8;

        reponseView = new TextView[8];
        reponseView[0] = r1;
        reponseView[1] = r2;
        reponseView[2] = r3;
        reponseView[3] = r4;
        reponseView[4] = r5;
        reponseView[5] = r6;
        reponseView[6] = r7;
        reponseView[7] = r8;

        etoile = new Button[8];
        etoile[0] = etoile1;
        etoile[1] = etoile2;
        etoile[2] = etoile3;
        etoile[3] = etoile4;
        etoile[4] = etoile5;
        etoile[5] = etoile6;
        etoile[6] = etoile7;
        etoile[7] = etoile8;

        coeur = new Button[3];
        coeur[0] = coeur1;
        coeur[1] = coeur2;
        coeur[2] = coeur3;

        green = ContextCompat.getColor(this, R.color.green);
        red = ContextCompat.getColor(this, R.color.red);
        blue = ContextCompat.getColor(this, R.color.blue);

        // 0 means nothing is selected yet.
        firstChoix = 0;
        secondChoix = 0;

        ConstraintLayout myLayout = findViewById(R.id.fleche);
        this.drawView = new DrawingView(this);
        ConstraintLayout.LayoutParams layoutParamsDrawing = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);

        // Inserted at child index 0, so the drawing surface is drawn first, beneath the question
        // and answer views.
        myLayout.addView(this.drawView, 0, layoutParamsDrawing);

        // The listeners do nothing; the two animations are only played on the matched or missed
        // views in checkResult.
        EchecAnim = AnimationUtils.loadAnimation(this, R.anim.echec);
        EchecAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        CorrectAnim = AnimationUtils.loadAnimation(this, R.anim.correct);
        CorrectAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // These players are released and recreated one at a time by lanceMp3; onDestroy releases
        // whichever instances remain.
        ok_1 = MediaPlayer.create(this, R.raw.ok_1);
        ok_2 = MediaPlayer.create(this, R.raw.ok_2);
        ok_3 = MediaPlayer.create(this, R.raw.ok_3);
        ko_1 = MediaPlayer.create(this, R.raw.ko_1);
        ko_2 = MediaPlayer.create(this, R.raw.ko_2);
        click = MediaPlayer.create(this, R.raw.click);

        sound = findViewById(R.id.sound);
        // Flips sawt between 0 and 1 and swaps the icon, then saves it: with no row yet a full row
        // is inserted with SCORE_LOCAL 1 and firstscore becomes 1; otherwise only SAWT of row 1 is
        // updated.
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sawt == 0) {//play
                    sawt = 1;
                    sound.setBackgroundResource(R.drawable.sound2);
                } else {//pause
                    sawt = 0;
                    sound.setBackgroundResource(R.drawable.sound1);
                }
                if (firstscore == 0) {
                    ContentValues newRowValues = new ContentValues();
                    insertRecordSawt(newRowValues);
                    firstscore = 1;
                } else {
                    ContentValues updateRowValues = new ContentValues();
                    updateRecordSawt(updateRowValues, 1);
                }
            }
        });
        // Initial icon follows the stored sound setting.
        if (sawt == 0) {
            sound.setBackgroundResource(R.drawable.sound1);
        } else {
            sound.setBackgroundResource(R.drawable.sound2);
        }

        resultat = findViewById(R.id.resultat);

        menu = findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainActivity and closes this screen so it is not left in the back
                // stack.
                Intent myIntent = new Intent(FlecheActivity.this, MainActivity.class);
                startActivity(myIntent);
                finish();
            }
        });

        replay = findViewById(R.id.replay);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nouveauJeu();
            }
        });

        play = findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only levels below 12 advance; finJeu shows this button only for those levels
                // after a win.
                if (nivo < 12) {
                    nivo++;
                    nouveauJeu();
                }
            }
        });
        // Nouveau jeu
        nouveauJeu();
    }

    /**
     * Loads asynchronously: the callback stores the ad or resets the field to null; nouveauJeu
     * retries while it is null and afficherInterstitialAd clears it once shown.
     */
    private void chargerInterstitialAd() {
        try {
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            mInterstitialAd = null;
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern for the rewarded ad; finJeu offers the reward dialog only when this field holds
     * a loaded ad.
     */
    private void chargerRewardedAd() {
        try {
            RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mRewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            mRewardedAd = rewardedAd;
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the database closed by onPause, so reads and writes after a return to the screen
        // have a handle.
        openDB();
    }

    public void closeDB() {
        db.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeDB();
    }

    /**
     * When the writable open fails, a read-only handle is tried instead; an exception from that
     * second call reaches the caller.
     */
    public void openDB() throws SQLiteException {
        try {
            db = dbOpenHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbOpenHelper.getReadableDatabase();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys the banner, drops the ad and view references, releases the six players and
        // closes the database before the superclass teardown.
        this.mAdView.destroy();
        this.mAdView = null;
        this.mInterstitialAd = null;
        this.mRewardedAd = null;
        this.drawView = null;

        ok_1.release();
        ok_2.release();
        ok_3.release();
        ko_1.release();
        ko_2.release();
        click.release();
        db.close();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a pair is being judged or the round is over, touches are ignored.
        if (choixBlock) {
            return false;
        }
        float touchX = event.getX();
        float touchY = event.getY();
        // 0 means no item under the finger; otherwise it holds a code from choixView.
        int selected = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Passing 0 searches both columns; a hit plays the click, becomes the first
                // choice, turns blue and starts the line at the touch point.
                selected = choixView(touchX, touchY, 0);
                if (selected != 0) {
                    lanceMp3(2);
                    firstChoix = selected;
                    colorChoix(firstChoix, "blue");
                    drawView.touch_start(touchX, touchY);
                    drawView.invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Only a drag that began on an item extends the line; passing firstChoix restricts
                // the search to the opposite column.
                if (firstChoix != 0) {
                    drawView.touch_move(touchX, touchY);
                    drawView.invalidate();
                    selected = choixView(touchX, touchY, firstChoix);
                    if (selected != 0) {
                        // Moving onto a new target whitens the old one before highlighting the new
                        // one.
                        if (secondChoix != 0) {
                            colorChoix(secondChoix, "white");
                        }
                        secondChoix = selected;
                        colorChoix(secondChoix, "blue");
                    } else {
                        // Leaving every target resets secondChoix; when it is already 0,
                        // colorChoix ignores the call because 0 lies outside both code ranges.
                        colorChoix(secondChoix, "white");
                        secondChoix = 0;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            // Lift, cancel and outside touches all end the drag the same way.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchUp();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Converts a code to a view index and sets one of four colors: 103 becomes 103 - 100 - 1 = 2
     * (questionView[2]) and 205 becomes reponseView[4]; codes 0, 100 and 200 and unknown color
     * names change nothing.
     */
    void colorChoix(int choix, String colorStr) {
        if ((choix < 200) && (choix > 100)) { //choix == question
            choix = choix - 100 - 1;
            if (colorStr.equals("blue")) {
                questionView[choix].setTextColor(getResources().getColor(R.color.blue));
            } else if (colorStr.equals("white")) {
                questionView[choix].setTextColor(getResources().getColor(R.color.white));
            } else if (colorStr.equals("red")) {
                questionView[choix].setTextColor(getResources().getColor(R.color.red));
            } else if (colorStr.equals("green")) {
                questionView[choix].setTextColor(getResources().getColor(R.color.green));
            }
        } else { //choix == reponse
            if (choix > 200) {
                choix = choix - 200 - 1;
                if (colorStr.equals("blue")) {
                    reponseView[choix].setTextColor(getResources().getColor(R.color.blue));
                } else if (colorStr.equals("white")) {
                    reponseView[choix].setTextColor(getResources().getColor(R.color.white));
                } else if (colorStr.equals("red")) {
                    reponseView[choix].setTextColor(getResources().getColor(R.color.red));
                } else if (colorStr.equals("green")) {
                    reponseView[choix].setTextColor(getResources().getColor(R.color.green));
                }
            }
        }
    }

    /**
     * Hit-tests the touch against the bounds given by getX/getY and the view size, with strict
     * comparisons so a point on an edge does not count; invisible, already matched views are
     * skipped. choix 0 searches both columns, an answer code only questions and a question code
     * only answers.
     */
    int choixView(float touchX, float touchY, int choix) {
        int item = 0;
        float minX, maxX;
        float minY, maxY;
        if ((choix == 0) || (choix > 200)) { //choix == 0 ou reponse
            for (int i = 0; i < 8; i++) {
                if (questionView[i].getVisibility() == View.VISIBLE) {
                    maxX = questionView[i].getX() + questionView[i].getWidth();
                    minX = questionView[i].getX();
                    maxY = questionView[i].getY() + questionView[i].getHeight();
                    minY = questionView[i].getY();
                    if ((touchX > minX) && (touchX < maxX)) {
                        if ((touchY > minY) && (touchY < maxY)) {
                            // For example a touch inside the third question (i = 2) returns 103.
                            item = 101 + i; //Quetions commence à partir de 101
                            break;
                        }
                    }
                }
            }
        }
        // && binds tighter than ||, so this reads choix == 0 or a question code; when choix is 0
        // and a point lay inside both a question and an answer, this loop runs last and the answer
        // code is returned.
        if ((choix == 0) || (choix > 100) && (choix < 200)) { //choix == 0 ou question
            for (int i = 0; i < 8; i++) {
                if (reponseView[i].getVisibility() == View.VISIBLE) {
                    maxX = reponseView[i].getX() + reponseView[i].getWidth();
                    minX = reponseView[i].getX();
                    maxY = reponseView[i].getY() + reponseView[i].getHeight();
                    minY = reponseView[i].getY();
                    if ((touchX > minX) && (touchX < maxX)) {
                        if ((touchY > minY) && (touchY < maxY)) {
                            item = 201 + i; //Reponses commencent à partir de 201
                            break;
                        }
                    }
                }
            }
        }
        return item;
    }

    /**
     * Three cases: a first item without a target cancels the drag, clears the line and whitens the
     * item; a full pair blocks touches and is judged; no selection at all just clears any stray
     * line.
     */
    void touchUp() {
        if ((firstChoix != 0) && (secondChoix == 0)) {
            this.drawView.touchUp();
            this.drawView.clearDrawing();
            colorChoix(firstChoix, "white");
            firstChoix = 0;
        } else {
            if (firstChoix != 0) {
                choixBlock = true;
                checkResult();
            } else {
                this.drawView.touchUp();
                this.drawView.clearDrawing();
            }
        }
    }

    /**
     * Orders the pair so choix1 is the question index and choix2 the answer index whatever the
     * drag direction: firstChoix 203 with secondChoix 105 gives choix1 = 4 and choix2 = 2.
     */
    void checkResult() {
        int choix1, choix2;

        choix1 = 0;
        choix2 = 0;
        if ((firstChoix < 200) && (firstChoix > 100)) {
            choix1 = firstChoix - 100 - 1;
            choix2 = secondChoix - 200 - 1;
        } else {
            if (firstChoix > 200) {
                choix1 = secondChoix - 100 - 1;
                choix2 = firstChoix - 200 - 1;
            }
        }
        // Sums are compared, not objects, so any answer with the same value counts: with a = 5, 5
        // + 2 and the answer 7 match, and so would 4 + 3 in a level where a varies.
        if ((list_question[choix1].getResultat()) == (list_reponse[choix2].getResultat())) {
            drawView.setColor(green); //green
            this.drawView.touchUp();
            drawView.invalidate();

            colorChoix(firstChoix, "green");
            colorChoix(secondChoix, "green");
            // The pair is green and counted now; the views stay visible and touches stay blocked
            // until hideViews runs.
            score = score + 1;
            point.setText("Point : " + score + "/8");
            lanceMp3(1);

            questionView[choix1].clearAnimation();
            questionView[choix1].setAnimation(CorrectAnim);
            questionView[choix1].startAnimation(CorrectAnim);

            reponseView[choix2].clearAnimation();
            reponseView[choix2].setAnimation(CorrectAnim);
            reponseView[choix2].startAnimation(CorrectAnim);

            // After one second hideViews hides the pair, lights a star and either ends the round
            // or unblocks touches.
            handler.postDelayed(hideViews, 1000);
        } else {
            drawView.setColor(red); //red
            this.drawView.touchUp();
            drawView.invalidate();

            colorChoix(firstChoix, "red");
            colorChoix(secondChoix, "red");
            // The heart is removed only in deselectViews, which uses this decremented count as the
            // index to hide.
            forsa = forsa - 1;
            lanceMp3(-1);

            questionView[choix1].clearAnimation();
            questionView[choix1].setAnimation(EchecAnim);
            questionView[choix1].startAnimation(EchecAnim);

            reponseView[choix2].clearAnimation();
            reponseView[choix2].setAnimation(EchecAnim);
            reponseView[choix2].startAnimation(EchecAnim);

            handler.postDelayed(deselectViews, 1000);
        }
    }

    /**
     * Recomputes the indices from firstChoix and secondChoix, which still hold the judged pair
     * because touches stay blocked during the delay. Lights the star at score - 1 (score 3 lights
     * etoile[2]); at 8 it ends the round as a win and leaves choixBlock set. Any exception is
     * swallowed.
     */
    Runnable hideViews = new Runnable() {
        @Override
        public void run() {
            try {
                int choix1, choix2;

                choix1 = 0;
                choix2 = 0;
                if ((firstChoix < 200) && (firstChoix > 100)) {
                    choix1 = firstChoix - 100 - 1;
                    choix2 = secondChoix - 200 - 1;
                } else {
                    if (firstChoix > 200) {
                        choix1 = secondChoix - 100 - 1;
                        choix2 = firstChoix - 200 - 1;
                    }
                }

                questionView[choix1].setVisibility(View.INVISIBLE);
                reponseView[choix2].setVisibility(View.INVISIBLE);

                drawView.clearDrawing();
                firstChoix = 0;
                secondChoix = 0;

                // Stars are lit in order of matches, not by which pair was matched.
                etoile[score - 1].setBackgroundResource(R.drawable.etoile);
                if (score == 8) {
                    finJeu(1);
                } else {
                    choixBlock = false;
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Clears the line, whitens both items and resets the selection, then hides the heart at index
     * forsa: after the first miss forsa is 2 and coeur[2] disappears, after the third it is 0,
     * coeur[0] is hidden and the round is lost. Any exception is swallowed.
     */
    Runnable deselectViews = new Runnable() {
        @Override
        public void run() {
            try {
                int choix1, choix2;

                choix1 = 0;
                choix2 = 0;
                if ((firstChoix < 200) && (firstChoix > 100)) {
                    choix1 = firstChoix;
                    choix2 = secondChoix;
                } else {
                    if (firstChoix > 200) {
                        choix1 = secondChoix;
                        choix2 = firstChoix;
                    }
                }

                drawView.clearDrawing();

                colorChoix(firstChoix, "white");
                colorChoix(secondChoix, "white");

                firstChoix = 0;
                secondChoix = 0;

                coeur[forsa].setVisibility(View.INVISIBLE);
                if (forsa == 0) {
                    finJeu(-1);
                } else {
                    choixBlock = false;
                }
            } catch (Exception ignored) {
            }
        }
    };


    /**
     * Starts a round: retries missing ads, rereads the stored values, may ask for a rating, hides
     * the end-of-round buttons, then builds, shuffles and shows eight fresh sums and resets hearts
     * and score.
     */
    public void nouveauJeu() { //New game

        if (mInterstitialAd == null)
            chargerInterstitialAd();

        if (mRewardedAd == null)
            chargerRewardedAd();

        choixBlock = false;
        firstscore = getScoreDatabase();
        sawt = getSawtDatabase();
        NOTER_APP = getNoterappDatabase();
        // The rating prompt appears on these levels only while NOTER_APP is still 0; declining
        // leaves it at 0, so it returns on the next listed level.
        if (((nivo == 3) || (nivo == 6) || (nivo == 9) || (nivo == 12) || (nivo == 104) || (nivo == 107) || (nivo == 110)) && (NOTER_APP == 0)) {
            alertNoterApp();
        }

        resultat.setVisibility(View.INVISIBLE);
        menu.setVisibility(View.INVISIBLE);
        replay.setVisibility(View.INVISIBLE);
        play.setVisibility(View.INVISIBLE);

        int i, a, b, r1, r2;

        Question_jeu question;
        Random rand = new Random();

        list_question = null;
        list_question = new Question_jeu[8];
        list_reponse = null;
        list_reponse = new Question_jeu[8];

        // a is drawn per question: below 6 it is nivo*2 plus 0 or 1 (nivo 3 gives 6 or 7); 6 and
        // 12 give 11 or 12; 7 to 11 give (nivo-6)*2 plus 0 or 1 (nivo 8 gives 4 or 5); 103 to 110
        // fix a at nivo - 100; any other value, 101 and 102 included, gives 2.
        for (i = 0; i < 8; i++) {
            question = new Question_jeu();

            if (nivo < 6) {
                a = nivo * 2 + rand.nextInt(2);
            } else {
                if (nivo == 6) {
                    a = 11 + rand.nextInt(2);
                } else {
                    if (nivo < 12) {
                        a = (nivo - 6) * 2 + rand.nextInt(2);
                    } else if (nivo == 12) {
                        a = 11 + rand.nextInt(2);
                    } else {
                        if (nivo == 103) {
                            a = 3;
                        } else if (nivo == 104) {
                            a = 4;
                        } else if (nivo == 105) {
                            a = 5;
                        } else if (nivo == 106) {
                            a = 6;
                        } else if (nivo == 107) {
                            a = 7;
                        } else if (nivo == 108) {
                            a = 8;
                        } else if (nivo == 109) {
                            a = 9;
                        } else if (nivo == 110) {
                            a = 10;
                        } else { // 101, 102 et autres
                            a = 2;
                        }
                    }
                }
            }

            // b runs from 2 to 9 with the index, so at nivo 103 the sums are 3 + 2 = 5 up to 3 + 9
            // = 12.
            b = 2 + i;
            question.setA(a);
            question.setB(b);
            question.setResultat(a + b);
            list_question[i] = question;
            // The same object goes into both arrays, so each answer is the result of exactly one
            // generated question.
            list_reponse[i] = question;
        }

        // Eight random swaps; a swap where r1 equals r2 leaves the array unchanged, so some
        // positions can keep their generated order.
        for (i = 0; i < 8; i++) {
            r1 = rand.nextInt(8);
            r2 = rand.nextInt(8);
            question = list_question[r1];
            list_question[r1] = list_question[r2];
            list_question[r2] = question;
        }

        // Shuffled independently of the questions, so an answer's row does not reveal its
        // question.
        for (i = 0; i < 8; i++) {
            r1 = rand.nextInt(8);
            r2 = rand.nextInt(8);
            question = list_reponse[r1];
            list_reponse[r1] = list_reponse[r2];
            list_reponse[r2] = question;
        }

        // Each slot gets its text, the neutral white color and visibility back, and its star is
        // reset to the unlit image.
        for (i = 0; i < 8; i++) {
            question = list_question[i];
            questionView[i].setText(question.getA() + " + " + question.getB());
            questionView[i].setTextColor(getResources().getColor(R.color.white)); //normal
            questionView[i].setVisibility(View.VISIBLE);

            question = list_reponse[i];
            reponseView[i].setText("" + question.getResultat());
            reponseView[i].setTextColor(getResources().getColor(R.color.white)); //normal
            reponseView[i].setVisibility(View.VISIBLE);
            etoile[i].setBackgroundResource(R.drawable.etoile_1);
        }

        // The loop shows coeur[0] to coeur[2].
        forsa = 3;
        for (i = 0; i < forsa; i++) {
            coeur[i].setVisibility(View.VISIBLE);
        }
        score = 0;
        point.setText("Point : " + score + "/8");
    }

    /**
     * Releases all six players before every sound, so at most one plays at a time, then recreates
     * only the chosen one when sawt is 0: ok 1 picks one of three success sounds, 2 the click and
     * any other value one of two failure sounds. With sound muted nothing is recreated after the
     * release. Exceptions are swallowed.
     */
    public void lanceMp3(int ok) {
        try {
            ok_1.release();
            ok_2.release();
            ok_3.release();
            ko_1.release();
            ko_2.release();
            click.release();
            if (sawt == 0) {
                Random rand = new Random();
                if (ok == 1) {
                    int son = rand.nextInt(3);
                    if (son == 0) {
                        ok_1 = MediaPlayer.create(this, R.raw.ok_1);
                        ok_1.start();
                    }
                    if (son == 1) {
                        ok_2 = MediaPlayer.create(this, R.raw.ok_2);
                        ok_2.start();
                    }
                    if (son == 2) {
                        ok_3 = MediaPlayer.create(this, R.raw.ok_3);
                        ok_3.start();
                    }
                } else if (ok == 2) {
                    click = MediaPlayer.create(this, R.raw.click);
                    // PlaybackParams exists from API 23; on older devices the click plays at
                    // normal speed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PlaybackParams myPlayBackParams = click.getPlaybackParams();
                        myPlayBackParams.setSpeed(5.0f);
                        click.setPlaybackParams(myPlayBackParams);
                    }
                    click.start();
                } else {
                    int son = rand.nextInt(2);
                    if (son == 0) {
                        ko_1 = MediaPlayer.create(this, R.raw.ko_1);
                        ko_1.start();
                    }
                    if (son == 1) {
                        ko_2 = MediaPlayer.create(this, R.raw.ko_2);
                        ko_2.start();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    //gagné si ok == 1 >>> perdu si ok == -1
    public void finJeu(int ok) {
        // On a win the play button is offered when a higher level exists, progress is saved, and
        // fermerJeu shows the result buttons.
        if (ok == 1) { //finJeu positif
            resultat.setText("Bravo");
            if (nivo < 12) {
                play.setVisibility(View.VISIBLE);
            }
            if (!db.isOpen()) openDB(); // fermée par onPause pendant le délai de hideViews
            if (firstscore == 0) { //pas encore jouer
                ContentValues newRowValues = new ContentValues();
                // Levels of 100 and above are never saved; for others the stored value is the next
                // level, nivo + 1.
                if (nivo < 100) {
                    insertRecord(newRowValues);
                    firstscore = nivo + 1;
                }
            } else {
                // Progress only grows: with 4 stored, winning level 5 writes 6, while winning
                // level 2 writes nothing.
                if ((nivo + 1 > firstscore) && (nivo < 100)) {
                    ContentValues updateRowValues = new ContentValues();
                    updateRecord(updateRowValues, 1);
                }
            }
            fermerJeu();
        } else { //finJeu != positif
            // On a loss with a loaded rewarded ad the player is offered extra hearts; otherwise
            // the round ends with "No".
            if (mRewardedAd != null) {
                alertRecompense();
            } else {
                resultat.setText("No");
                fermerJeu();
            }
        }
    }

    /**
     * Hides every item, shows the result, menu and replay buttons and tries an interstitial; the
     * play button visibility is left as finJeu set it.
     */
    public void fermerJeu() {
        for (int i = 0; i < 8; i++) {
            questionView[i].setVisibility(View.INVISIBLE);
            reponseView[i].setVisibility(View.INVISIBLE);
        }
        resultat.setVisibility(View.VISIBLE);
        menu.setVisibility(View.VISIBLE);
        replay.setVisibility(View.VISIBLE);
        afficherInterstitialAd();
    }

    /**
     * Reads SCORE_LOCAL of row 1; the loop keeps the last row seen, and the limit makes that the
     * only one. With no row or an IllegalStateException the default 0 is returned.
     */
    private int getScoreDatabase() {
        int score = 0;

        try {
            String[] result_columns = new String[]{"_id", "SCORE_LOCAL"};
            String where = "_id=" + 1;
            String whereArgs[] = null;
            String groupBy = null;
            String having = null;
            String order = null;
            String limit = "1";
            Cursor cursor = db.query("Score", result_columns, where, whereArgs, groupBy, having, order, limit);
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("SCORE_LOCAL");
                do {
                    score = cursor.getInt(index);// score
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (IllegalStateException e) {
        }
        return score;
    }

    /**
     * Same query for SAWT; 0, meaning sound on, when the row is missing.
     */
    private int getSawtDatabase() {
        int sawt = 0;

        try {
            String[] result_columns = new String[]{"_id", "SAWT"};
            String where = "_id=" + 1;
            String whereArgs[] = null;
            String groupBy = null;
            String having = null;
            String order = null;
            String limit = "1";
            Cursor cursor = db.query("Score", result_columns, where, whereArgs, groupBy, having, order, limit);
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("SAWT");
                do {
                    sawt = cursor.getInt(index);// son
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (IllegalStateException e) {
        }
        return sawt;
    }

    /**
     * Same query for NOTER_APP; 0 when the row is missing.
     */
    private int getNoterappDatabase() {
        int noterApp = 0;

        try {
            String[] result_columns = new String[]{"_id", "NOTER_APP"};
            String where = "_id=" + 1;
            String whereArgs[] = null;
            String groupBy = null;
            String having = null;
            String order = null;
            String limit = "1";
            Cursor cursor = db.query("Score", result_columns, where, whereArgs, groupBy, having, order, limit);
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("NOTER_APP");
                do {
                    noterApp = cursor.getInt(index);// noter app
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (IllegalStateException e) {
        }
        return noterApp;
    }

    /**
     * Inserts a full row with the next level, the current sound setting and rating flag, letting
     * the table assign _id; the reads and updates address _id 1. Returns the row id, or -1 if the
     * insert fails or throws IllegalStateException.
     */
    private long insertRecord(ContentValues contentValues) {
        long id = -1;
        try {
            contentValues.put("SCORE_LOCAL", (nivo + 1));
            contentValues.put("SAWT", sawt);
            contentValues.put("NOTER_APP", NOTER_APP);
            id = db.insert("Score", null, contentValues);
        } catch (IllegalStateException e) {
        }

        return id;
    }

    /**
     * Like insertRecord but with SCORE_LOCAL 1, used when the sound toggle or the rating dialog
     * must create the row before any level is won.
     */
    private long insertRecordSawt(ContentValues contentValues) {
        long id = -1;
        try {
            contentValues.put("SCORE_LOCAL", 1);
            contentValues.put("SAWT", sawt);
            contentValues.put("NOTER_APP", NOTER_APP);
            id = db.insert("Score", null, contentValues);
        } catch (IllegalStateException e) {
        }

        return id;
    }

    /**
     * Clears the passed values first so only SCORE_LOCAL is written to the given row; returns the
     * number of rows changed, or -1 on IllegalStateException.
     */
    private long updateRecord(ContentValues contentValues, long id) {
        long updates = -1;
        try {
            contentValues.clear();
            contentValues.put("SCORE_LOCAL", (nivo + 1));
            String where = "_id=" + id;
            updates = db.update("Score", contentValues, where, null);
        } catch (IllegalStateException e) {
        }

        return updates;
    }

    /**
     * Writes only SAWT to the given row, with the same return convention.
     */
    private long updateRecordSawt(ContentValues contentValues, long id) {
        long updates = -1;
        try {
            contentValues.clear();
            contentValues.put("SAWT", sawt);
            String where = "_id=" + id;
            updates = db.update("Score", contentValues, where, null);
        } catch (IllegalStateException e) {
        }

        return updates;
    }

    /**
     * Writes only NOTER_APP to the given row, with the same return convention.
     */
    private long updateRecordNoterapp(ContentValues contentValues, long id) {
        long updates = -1;
        try {
            contentValues.clear();
            contentValues.put("NOTER_APP", NOTER_APP);
            String where = "_id=" + id;
            updates = db.update("Score", contentValues, where, null);
        } catch (IllegalStateException e) {
        }

        return updates;
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only its two buttons close it.
     */
    private void alertNoterApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.noter);
        alertDialogBuilder.setMessage(R.string.noter_msg);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Noter", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                //noter app
                NOTER_APP = 1; //c'est ok l'utilisateur a bien noter l'app
                ContentValues updateRowValues = new ContentValues();
                if (firstscore == 0) { //pas encore de ligne dans la base
                    insertRecordSawt(updateRowValues);
                    firstscore = 1;
                } else {
                    updateRecordNoterapp(updateRowValues, 1);
                }
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);

                // Opens the listing in a new task of its own that is left out of the history once
                // the user leaves it.
                goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try
                {
                    startActivity(goMarket);
                } catch (ActivityNotFoundException e) {
                    // Fallback to the web listing when no app handles the market URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
            }
        });
        alertDialogBuilder.setNegativeButton("Annuler", null);
        alertDialogBuilder.create().show();
    }

    /**
     * Clears the field once the ad shows. If showing fails the round closes; on dismissal it
     * closes only when forsa is still 0, meaning no reward restored the hearts. Earning the reward
     * restores the hearts and loads the next ad; exceptions are swallowed.
     */
    private void afficherRewardedAd() {
        try {
            if (mRewardedAd != null) {
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        fermerJeu();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                        mRewardedAd = null;
                        if (forsa == 0) {
                            fermerJeu();
                        }
                    }
                });

                mRewardedAd.show(this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        setRecompense();
                        chargerRewardedAd();
                    }
                });
            } else {
                resultat.setText("No");
                fermerJeu();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks whether to watch the rewarded ad; the dialog can only be closed by its buttons, and
     * declining ends the round with "No".
     */
    private void alertRecompense() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.recompense_titre);
        alertDialogBuilder.setMessage(R.string.recompense_message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.recompense_oui, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

                afficherRewardedAd();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.recompense_non, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resultat.setText("No");
                fermerJeu();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Three hearts come back and touches are unblocked; score, stars and remaining items are kept,
     * and the selection was already cleared by deselectViews, so play continues where it stopped.
     */
    public void setRecompense() {// récompense : les trois coeurs sont rendus

        forsa = 3;
        for (int i = 0; i < forsa; i++) {
            coeur[i].setVisibility(View.VISIBLE);
        }
        choixBlock = false;
    }

    /**
     * Shows the ad only if one has loaded; the field is cleared when it appears so the next
     * nouveauJeu loads a fresh one.
     */
    private void afficherInterstitialAd() {
        try {
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {

                    }
                });

                mInterstitialAd.show(this);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the given text as a long toast.
     */
    public void afficher(String titre){
        Toast.makeText(this, titre, Toast.LENGTH_LONG).show();
    }
}
