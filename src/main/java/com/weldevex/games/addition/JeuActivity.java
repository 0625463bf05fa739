/*
 * Runs one addition quiz screen: each series draws ten questions for the current level, shows four
 * shuffled answer buttons and gives three lives drawn as hearts. A click on an answer goes through
 * testJeu, which scores it and moves quest forward, then lanceMp3 plays a sound and a green or red
 * animation runs whose end listener shows the next question or dims the wrong button. The fields
 * droit_jeu and fin_jeu block clicks while an animation runs or after a series ends. Progress, the
 * sound setting and the rating flag live in row _id=1 of the SQLite table Score, read at each new
 * series and written at series end, on a sound toggle or from the rating prompt. Banner,
 * interstitial and rewarded ads are loaded up front, and the rewarded one can refill lives when
 * they run out.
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
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;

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

/**
 * Started with an int extra nivo; the database is closed in onPause and reopened in onResume, so a
 * write that can run in between must reopen it first.
 */
public class JeuActivity extends Activity {
	
	/**
	 * Current level. Levels 1 to 12 form a ladder that b_play climbs, and 102 to 110 fix the first
	 * term; at 6 or below and above 100 the player finds the sum, otherwise the missing second
	 * term.
	 */
	int nivo;
	/**
	 * Sound flag mirrored in column SAWT: 0 lets lanceMp3 play and shows icon sound1, 1 mutes and
	 * shows sound2.
	 */
	int sawt;
	/**
	 * Also serves as a row-exists flag: 0 means row _id=1 was not found, so writes insert instead
	 * of update; otherwise it holds the stored SCORE_LOCAL, the best completed level plus one,
	 * e.g. 4 after finishing level 3.
	 */
	int firstscore;
	/**
	 * Rating flag from column NOTER_APP; while it is 0, nouveauJeu shows the rating prompt at
	 * levels 3, 6, 9, 12, 104, 107 and 110.
	 */
	int NOTER_APP;
	
	/**
	 * Also counts correct answers, since testJeu increments it only on a right answer; it is the
	 * star index and the score shown, and reaching 10 ends the series.
	 */
	int quest;		// no de la question en cours
	/**
	 * Starts at 3, drops by one per wrong answer in testJeu, and setRecompense sets it back to 3.
	 */
	int forsa;		// le nombre de vies restantes
	/**
	 * Set to 1 as soon as a click is accepted and back to 0 by the animation end listeners, so a
	 * second click during an animation is ignored.
	 */
	int droit_jeu;	// 0 : le joueur peut répondre
	/**
	 * Needed beside droit_jeu because the failure animation's end listener sets droit_jeu to 0
	 * even after fermerJeu ended the game; fin_jeu stays 1 until nouveauJeu.
	 */
	int fin_jeu;	// 1 si c'est la fin du jeu
	
	/**
	 * Ten questions rebuilt by nouveauJeu for each series and indexed by quest.
	 */
	Question_jeu[] list_question;
	

    // Data Base 
    private SQLiteDatabase db;
    /**
     * Helper for the file myData.db at version 1; openDB takes the database handle from it.
     */
    DBOpenHelper dbOpenHelper;
    
    // Les animations
    Animation CorrectAnim1, CorrectAnim2, CorrectAnim3, CorrectAnim4;
    /**
     * One correct and one failure animation per answer button, because each listener recolours or
     * dims its own button.
     */
    Animation EchecAnim1, EchecAnim2, EchecAnim3, EchecAnim4 ;
    
    //  Les sons
    MediaPlayer ok_1,ok_2,ok_3;
    /**
     * Created here so lanceMp3 and onDestroy have players to release; lanceMp3 replaces them on
     * each answer.
     */
    MediaPlayer ko_1,ko_2;

    // Les noms des différents button
    Button question,reponse1,reponse2,reponse3,reponse4;
    Button coeur1,coeur2,coeur3;
    Button point;
    Button etoile1,etoile2,etoile3,etoile4,etoile5,etoile6,etoile7,etoile8,etoile9,etoile10;
    Button b_menu,b_replay,b_play;
    Button sound;

    // Google Ads
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Each full-screen ad field stays null until its load callback succeeds and goes back to null
     * once shown or after a load failure; nouveauJeu reloads any that are null.
     */
    private RewardedAd mRewardedAd;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jeu);
		
		//  le niveau de jeu
		Bundle extras = getIntent().getExtras();
		// Falls back to level 1 when the extra has no nivo key.
		nivo =  extras.getInt("nivo",1);
		
		// Affichage de bas ecran - Advmob * google
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        // Google - Chargement des ADs
        chargerInterstitialAd();
        chargerRewardedAd();

        // Data Base
        dbOpenHelper = new DBOpenHelper(this, "myData.db", null, 1);        
        // The database must be open before the three reads below, which all query row _id=1 and
        // return 0 when it is missing.
        openDB();
        firstscore = getScoreDatabase();
        sawt = getSawtDatabase();
        NOTER_APP = getNoterappDatabase(); 
        
        //  les sons
        ok_1 = MediaPlayer.create(this, R.raw.ok_1);
        ok_2 = MediaPlayer.create(this, R.raw.ok_2);
        ok_3 = MediaPlayer.create(this, R.raw.ok_3);
        ko_1 = MediaPlayer.create(this, R.raw.ko_1);
        ko_2 = MediaPlayer.create(this, R.raw.ko_2);
        
        // les boutons de l'ecran
        trouverBoutons();
        
    	// le son de l'application
		if(sawt == 0) sound.setBackgroundResource(R.drawable.sound1);
		else sound.setBackgroundResource(R.drawable.sound2);
		
		//  Nouveau jeu 
		nouveauJeu();
        
        // les animations 
        EchecAnim1 = AnimationUtils.loadAnimation(this, R.anim.echec);
        // Failure listener: red text at start, then the button is dimmed to 0.5 alpha, which the
        // click handlers treat as already tried, and clicks are allowed again.
        EchecAnim1.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
            	reponse1.setAlpha(0.5f);
            	droit_jeu = 0 ;
				}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
            	reponse1.setTextColor(Color.RED);
			}
        });
        
        EchecAnim2 = AnimationUtils.loadAnimation(this, R.anim.echec);
        EchecAnim2.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
            	reponse2.setAlpha(0.5f);
            	droit_jeu = 0 ;
				}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
            	reponse2.setTextColor(Color.RED);
			}
        });

        EchecAnim3 = AnimationUtils.loadAnimation(this, R.anim.echec);
        EchecAnim3.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
            	reponse3.setAlpha(0.5f);
            	droit_jeu = 0 ;
				}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
            	reponse3.setTextColor(Color.RED);
			}
        });
        
        EchecAnim4 = AnimationUtils.loadAnimation(this, R.anim.echec);
        EchecAnim4.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
            	reponse4.setAlpha(0.5f);
            	droit_jeu = 0 ;
				}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
            	reponse4.setTextColor(Color.RED);
			}
        });   

        CorrectAnim1 = AnimationUtils.loadAnimation(this, R.anim.correct);
        CorrectAnim1.setAnimationListener(new AnimationListener(){
			// testJeu has already incremented quest, so this lights the star for the answer just
			// scored and shows the next question, or the end screen once quest reaches 10.
			public void onAnimationEnd(Animation animation) {
            	afficherEtoile(quest) ;
            	afficherQuestion(quest);
            	droit_jeu = 0 ;
				}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
            	reponse1.setTextColor(Color.GREEN);
			}
        });

        CorrectAnim2 = AnimationUtils.loadAnimation(this, R.anim.correct);
        CorrectAnim2.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
            	afficherEtoile(quest) ;
            	afficherQuestion(quest);
            	droit_jeu = 0 ;
				}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
            	reponse2.setTextColor(Color.GREEN);
			}
        });

        CorrectAnim3 = AnimationUtils.loadAnimation(this, R.anim.correct);
        CorrectAnim3.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
            	afficherEtoile(quest) ;
            	afficherQuestion(quest);
            	droit_jeu = 0 ;
				}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
            	reponse3.setTextColor(Color.GREEN);
			}
        });

        CorrectAnim4 = AnimationUtils.loadAnimation(this, R.anim.correct);
        CorrectAnim4.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
            	afficherEtoile(quest) ;
            	afficherQuestion(quest);
            	droit_jeu = 0 ;
				}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {
            	reponse4.setTextColor(Color.GREEN);
			}
        });   

        
        
        // Action boutton réponse 1  
        reponse1.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
        {
            // Accepts a click only when no animation is pending and the series is still running.
            if(droit_jeu ==0 && fin_jeu == 0){
            	int r = 1;
            	reponse1.clearAnimation();
            	// A button dimmed by an earlier wrong answer keeps alpha 0.5 and is ignored until
            	// afficherQuestion resets alpha to 1.
            	if(reponse1.getAlpha()== 1){
            		droit_jeu = 1;
            		// r stays 1 when quest is already 10, so the correct animation runs without
            		// scoring anything.
            		if(quest<10){
            			r = testJeu(list_question[quest].getReponse1());
            		}
                	// The sound is picked from r before the animation starts: 1 for a right
                	// answer, -1 for a wrong one.
                	lanceMp3(r);
            		if(r == -1) 
            		{
                    	reponse1.setAnimation(EchecAnim1);
                    	reponse1.startAnimation(EchecAnim1);
                	}
            		else
            		{
                    	reponse1.setAnimation(CorrectAnim1);
                    	reponse1.startAnimation(CorrectAnim1);
            		}
            	}
            }
        }});

        // Action boutton réponse 2  
        reponse2.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
        {
            if(droit_jeu ==0 && fin_jeu == 0){
            	int r = 1;
            	reponse2.clearAnimation();
            	if(reponse2.getAlpha()== 1){
            		droit_jeu = 1 ;
            		if(quest<10){
            			r = testJeu(list_question[quest].getReponse2());
            		}
                	lanceMp3(r);
            		if(r == -1) 
            		{
                    	reponse2.setAnimation(EchecAnim2);
                    	reponse2.startAnimation(EchecAnim2);
                	}
            		else
            		{
                    	reponse2.setAnimation(CorrectAnim2);
                    	reponse2.startAnimation(CorrectAnim2);
            		}

            	}
            }
        }});
        
        // Action boutton réponse 3  
        reponse3.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
        {
            if(droit_jeu ==0 && fin_jeu == 0){
            	int r = 1; 
            	reponse3.clearAnimation();
            	if(reponse3.getAlpha()== 1){
            		droit_jeu = 1;
            		if(quest<10){
            			r = testJeu(list_question[quest].getReponse3());
            		}
                	lanceMp3(r);
            		if(r == -1) 
            		{
                    	reponse3.setAnimation(EchecAnim3);
                    	reponse3.startAnimation(EchecAnim3);
                	}
            		else
            		{
                    	reponse3.setAnimation(CorrectAnim3);
                    	reponse3.startAnimation(CorrectAnim3);
            		}

            	}
            }
        }});
        
        // Action boutton réponse 4 
        reponse4.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
        {
            if(droit_jeu ==0 && fin_jeu == 0){
            	int r = 1;
            	reponse4.clearAnimation();
            	if(reponse4.getAlpha()== 1){
            		droit_jeu = 1;
            		if(quest<10){
            			r = testJeu(list_question[quest].getReponse4());
            		}
                	lanceMp3(r);
            		if(r == -1) 
            		{
                    	reponse4.setAnimation(EchecAnim4);
                    	reponse4.startAnimation(EchecAnim4);
                	}
            		else
            		{
                    	reponse4.setAnimation(CorrectAnim4);
                    	reponse4.startAnimation(CorrectAnim4);
            		}

            		
            	}
            }
        }});
        
        // Action boutton b_menu
        b_menu.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
        {
            // finish removes this screen, so returning from the menu does not land on the finished
            // game.
            Intent intent = new Intent(JeuActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }});

        // Action boutton b_replay
        b_replay.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
        {
            // Replays the same level with new questions and full lives.
            nouveauJeu();
        }});

        // Action boutton b_play
        b_play.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
        {
        	// Steps up only below level 12; at 12 or at any level above 100 the click does
        	// nothing.
        	if(nivo<12){
        		nivo++;
        		nouveauJeu();
        	}
        }});
 
        // Action boutton_son
        sound.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
			// Flips between 0 (sounds on, icon sound1) and 1 (muted, icon sound2).
			if(sawt == 0)
			{
				sawt = 1 ;
				sound.setBackgroundResource(R.drawable.sound2);
			}
			else
			{
				sawt = 0 ;
				sound.setBackgroundResource(R.drawable.sound1);
			}
			// Ajout ou Mise à jour de la BD
			if(firstscore == 0)
            {
				// No row was found, so a full row is inserted with SCORE_LOCAL 1, and firstscore
				// becomes 1 so later toggles update instead of inserting again.
				ContentValues values = new ContentValues();
              	insertRecordSawt(values);
              	firstscore = 1;
            }
            else
            {
              	ContentValues values = new ContentValues();
                // Only SAWT of row 1 is overwritten, leaving score and rating as stored.
                updateRecordSawt(values,1);
            }	
        }});
		

	}


	//  ************************ Google Ads *****************************//
	private void chargerInterstitialAd() {
		// Loading is asynchronous: mInterstitialAd stays null until onAdLoaded runs, and any
		// exception thrown here is swallowed so the game goes on without an ad.
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(this,"YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd interstitialAd) {
							mInterstitialAd = interstitialAd;
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							mInterstitialAd = null;
						}
					});


		} catch (Exception e) {

		}
	}

	private void chargerRewardedAd() {
		// Same pattern as the interstitial; afficherCoeur offers a reward only while mRewardedAd
		// is non-null.
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
					adRequest, new RewardedAdLoadCallback() {
						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							mRewardedAd = null;

						}

						@Override
						public void onAdLoaded(RewardedAd rewardedAd) {
							mRewardedAd = rewardedAd;

						}
					});
		} catch (Exception e) {
		}
	}


	//****************************** Nouveau jeu *****************************//
	public void nouveauJeu(){
		//  le google Ads
		if(mInterstitialAd == null) chargerInterstitialAd();
		// Only ads shown or failed since the last series are requested again.
		if(mRewardedAd == null) chargerRewardedAd();

		// Les info 
		firstscore = getScoreDatabase();
        // Re-read at every new series so that rows written during the previous one are picked up,
        // notably the firstscore row-exists flag used by later writes.
        sawt = getSawtDatabase(); 
        NOTER_APP = getNoterappDatabase();

        // les variables
		quest = 0;
		// Fresh series state: first question, three lives, clicks allowed.
		forsa = 3;
		droit_jeu = 0; 
		fin_jeu = 0;

		// Coeurs
		coeur1.setVisibility(View.VISIBLE);
		coeur2.setVisibility(View.VISIBLE);
		coeur3.setVisibility(View.VISIBLE);
		// Boutton
    	b_menu.setVisibility(View.INVISIBLE);
        b_replay.setVisibility(View.INVISIBLE);
		// End-of-series buttons stay hidden until afficherQuestion or fermerJeu shows them.
		b_play.setVisibility(View.INVISIBLE);
		// Point
    	point.setText("Point : 0/10");
		// Etoile
    	etoile1.setBackgroundResource(R.drawable.etoile_1);
    	etoile2.setBackgroundResource(R.drawable.etoile_1);
    	etoile3.setBackgroundResource(R.drawable.etoile_1);
    	etoile4.setBackgroundResource(R.drawable.etoile_1);
    	etoile5.setBackgroundResource(R.drawable.etoile_1);
    	etoile6.setBackgroundResource(R.drawable.etoile_1);
    	etoile7.setBackgroundResource(R.drawable.etoile_1);
    	etoile8.setBackgroundResource(R.drawable.etoile_1);
    	etoile9.setBackgroundResource(R.drawable.etoile_1);
    	etoile10.setBackgroundResource(R.drawable.etoile_1);
    	
    	// Demande de Noter l'application 
		if((nivo == 3 || nivo == 6 || nivo == 9 || nivo == 12 || nivo == 104 || nivo == 107 || nivo == 110) && NOTER_APP == 0) alertNoterApp();
		
		// Nouvelle serie de question 		
		Random r = new Random();
		int a;
		int b;
		int resultat;
		list_question = null; 									// table de question 
		list_question = new Question_jeu[10];					// initialise la table
		for(int i=0;i<10;i++)
		{
			Question_jeu question = new Question_jeu();			// création d'une question
			
			// Choix du premier terme
			if(nivo<6){
				// Below level 6 the first term is 2*nivo or 2*nivo+1, e.g. level 3 draws 6 or 7.
				a = (nivo*2) + r.nextInt(2);		// near x, x+1  ****> les terme*****
			}
			else if(nivo==6){
				// Level 6, like level 12, draws 11 or 12.
				a = 11 + r.nextInt(2);		// 11- 12  
			}
			else if(nivo < 12){
				// Levels 7 to 11 restart the ladder at 2*(nivo-6), e.g. level 8 draws 4 or 5, but
				// ask for the missing term.
				a = r.nextInt(2) + (2*(nivo-6));
			}
			else if(nivo == 12){
				a = 11 + r.nextInt(2); 	// 11 - 12
			}
			else {
				// Levels 102 to 110 fix the first term at nivo minus 100; any other value falls
				// back to 2.
				switch(nivo){
				case 102:
					a = 2;
					break;
				case 103:
					a = 3;
					break;
				case 104:
					a = 4;
					break;
				case 105:
					a = 5;
					break;
				case 106:
					a = 6;
					break;
				case 107:
					a = 7;
					break;
				case 108:
					a = 8;
					break;
				case 109:
					a = 9;
					break;
				case 110:
					a = 10;
					break;
				default:
					a = 2;
					break;
				}
			}
			// Choix du deuxeme terme
			b = i+2;
			// question
			question.setA(a);
			// The second term is i+2, so the ten questions cover every second term from 2 to 11
			// once before the shuffle below.
			question.setB(b); 
			// resultats
			resultat = a+b;
			// testJeu compares a choice against getResultat in sum mode, and afficherQuestion
			// shows getResultat as the right-hand side in missing-term mode.
			question.setResultat(resultat);							// <--- Resultat
			// choix des reponses
			int[] choix = new int[4];
			// Sum mode offers the sum and its neighbours -1, +1 and +2; e.g. 6+4 offers 10, 11, 9
			// and 12.
			if(nivo<=6 || nivo >100){
				choix[0] = resultat;
				choix[1] = resultat+1;
				choix[2] = resultat-1;
				choix[3] = a+b+2;
			} else {
				// Missing-term mode offers b, b+1, b-1 and b+2, with b-1 replaced by 12 when b is
				// 2 and b+2 replaced by 2 when b is 11, so the four values stay distinct and
				// within 2 to 12; e.g. b=11 gives 11, 12, 10, 2.
				choix[0] = b ;
				choix[1] = b + 1 ;
				choix[2] = b - 1 ;
				if(b==2) choix[2] = 12;
				choix[3] = b + 2 ;
				if(b==11) choix[3] = 2 ;
			}
			// mélange des réponses
			int c ; int d ;int temp;
			// Fifteen swaps of two random slots mix the choices; when c equals d that step changes
			// nothing.
			for(int j=0;j<15;j++){
				// 2 extractions
				c = r.nextInt(4);
				d = r.nextInt(4);
				// echange 
				temp = choix[c];
				choix[c] = choix[d];
				choix[d] = temp;
			}
			question.setReponse1(choix[0]);
			question.setReponse2(choix[1]);
			question.setReponse3(choix[2]);
			question.setReponse4(choix[3]);
			
			// mise dans la liste des questions
			list_question[i]=question;
		}
		// mélange des questions
		for(int i=0;i<10;i++)
		{
			// Ten random swaps reorder the questions, so the second terms need not come in
			// increasing order.
			int c = r.nextInt(10);
			int d = r.nextInt(10);
			
			Question_jeu question = list_question[c];
			list_question[c] = list_question[d];
			list_question[d] = question;
		}
		// Affichage de la Question
		afficherQuestion(quest);

    }     //*******************************************************************//
	
	
	
	
	
	
	

	// **************   Fermer le jeu *****************
    @Override
	protected void onDestroy() {
        // Undoes what onCreate set up: the banner, ad references, the five players and the
        // database handle.
        mAdView.destroy();
		mAdView = null;

		mInterstitialAd = null;
		mRewardedAd = null;
        // Libérer les mediaplayer 
        ok_1.release(); ok_2.release(); ok_3.release();
        ko_1.release(); ko_2.release();
        // fermer la BD
        db.close();
		super.onDestroy();
	}

	
	
	// **************   lance mp3 *****************
    public void lanceMp3(int ok)
    {
        // All current players are released first, then at most one new one is created and started,
        // so only one sound plays at a time; any exception is swallowed so a sound failure never
        // stops the game.
        try{
        	// Libérer les mediaplayer 
            ok_1.release(); ok_2.release(); ok_3.release();
            ko_1.release(); ko_2.release();
            
            if(sawt == 0){
            	Random r = new Random();	
                // ok equal to 1 picks one of three success sounds at random; any other value picks
                // one of two failure sounds.
                if(ok == 1){ 
                	int ok_r = r.nextInt(3);
                	if(ok_r == 0) { ok_1 = MediaPlayer.create(JeuActivity.this, R.raw.ok_1); ok_1.start(); }
                	if(ok_r == 1) { ok_2 = MediaPlayer.create(JeuActivity.this, R.raw.ok_2); ok_2.start(); }
                	if(ok_r == 2) { ok_3 = MediaPlayer.create(JeuActivity.this, R.raw.ok_3); ok_3.start(); }
                }
                else {
                	int ko_r = r.nextInt(2);
                	if(ko_r == 0) { ko_1 = MediaPlayer.create(JeuActivity.this, R.raw.ko_1); ko_1.start(); }
                	if(ko_r == 1) { ko_2 = MediaPlayer.create(JeuActivity.this, R.raw.ko_2); ko_2.start(); }
                }
            }
        }catch(Exception e){
            // Si une erreur a lieu
        }  
	}


	// **** TRAITEMENT DU JEU ****
    public int testJeu(int choix){
    	// Returns 1 for a right answer and -1 for a wrong one; with no lives left it changes
    	// nothing and returns 1.
    	int i=1;
    	// Sum mode (level 6 or below, or above 100) checks the choice against the sum,
    	// missing-term mode against b; a mismatch costs a life and updates the hearts, which can
    	// end the game or offer a reward.
    	if(forsa>0){
    		//1 - Mauvais resultat de l'addition
    		if((nivo<=6 || nivo >100) && choix!=list_question[quest].getResultat()){

            	//1 - failure
            	forsa --;
    			// Affichage
            	afficherCoeur(forsa);
            	//le retour 
            	i = -1;
            			

    		}
            else if(nivo>6 && nivo<=100 && (nivo==100 || choix!=list_question[quest].getB())){
    			//2 - failure
            	forsa --;
    			// Affichage
            	afficherCoeur(forsa);
            	//le retour 
            	i = -1;
            			
    		}
    		else
    		{
    			// **** Question - Etoile  Autre question
    			quest++;
            	// A right answer advances quest, which is also the score: after the third right
            	// answer the label reads 3/10.
            	point.setText("Point : " + quest + "/10");
            	//  retour OK
    		}
    	}
    	return i;
    }
    
    // *** Affichage des Coeurs ***
    public void afficherCoeur(int vies){
        // Hearts vanish from the third down, e.g. 2 lives hides coeur3; at 0 a rewarded ad is
        // offered if one has loaded, otherwise the game ends.
        if(vies == 2) coeur3.setVisibility(View.INVISIBLE);
        if(vies == 1) coeur2.setVisibility(View.INVISIBLE);
        if(vies == 0) {
        	coeur1.setVisibility(View.INVISIBLE);
        	if(mRewardedAd != null) alertRecompense();
			else fermerJeu();
        }
    }

    public void fermerJeu(){
    	// Ends a series lost on lives: shows menu and replay but not b_play, sets both click gates
    	// and tries an interstitial.
    	question.setText("No");
        //  enables buttons 
        b_menu.setVisibility(View.VISIBLE);
        b_replay.setVisibility(View.VISIBLE);
        droit_jeu = 1 ;
        fin_jeu = 1 ;
		afficherInterstitialAd();

	}

	
    // ******  Affichage de l'etoile
    public void afficherEtoile(int numero){
        // Uses the field quest, which testJeu has just incremented, so quest 1 lights etoile1 and
        // so on up to 10.
        if(quest == 1) etoile1.setBackgroundResource(R.drawable.etoile);
        if(quest == 2) etoile2.setBackgroundResource(R.drawable.etoile);
        if(quest == 3) etoile3.setBackgroundResource(R.drawable.etoile);
        if(quest == 4) etoile4.setBackgroundResource(R.drawable.etoile);
        if(quest == 5) etoile5.setBackgroundResource(R.drawable.etoile);
        if(quest == 6) etoile6.setBackgroundResource(R.drawable.etoile);
        if(quest == 7) etoile7.setBackgroundResource(R.drawable.etoile);
        if(quest == 8) etoile8.setBackgroundResource(R.drawable.etoile);
        if(quest == 9) etoile9.setBackgroundResource(R.drawable.etoile);
        if(quest == 10) etoile10.setBackgroundResource(R.drawable.etoile);
    }    
    
    
    // ******  Affichage De Question
    public void afficherQuestion(int numero){
    	// Undoes any dimming and any red or green text left by the previous question.
    	reponse1.setAlpha(1);reponse1.setTextColor(Color.WHITE);
    	reponse2.setAlpha(1);reponse2.setTextColor(Color.WHITE);
    	reponse3.setAlpha(1);reponse3.setTextColor(Color.WHITE);
    	reponse4.setAlpha(1);reponse4.setTextColor(Color.WHITE);
    	// numero reaching 10 means all ten questions were answered correctly.
    	if(numero<10){
			// 1- Affichage de la question
            if(nivo<=6 || nivo > 100) question.setText(list_question[numero].getA() + " + " + list_question[numero].getB() + " = ?");
            else question.setText(list_question[numero].getA() + " + ? = " + list_question[numero].getResultat());
            // 2- Affichage des Reponses
            reponse1.setText("" + list_question[numero].getReponse1());
            reponse2.setText("" + list_question[numero].getReponse2());
            reponse3.setText("" + list_question[numero].getReponse3());
            reponse4.setText("" + list_question[numero].getReponse4());          
    	}
    	else
    	{	// La serie est termine
    		// Ends a won series; b_play appears only below level 12.
    		question.setText("Bravo");
            //  enables buttons 
            b_menu.setVisibility(View.VISIBLE);
            b_replay.setVisibility(View.VISIBLE);
            if(nivo<12)	b_play.setVisibility(View.VISIBLE);
            droit_jeu = 1 ;
            fin_jeu = 1 ;
    		
            // Ajout ou Mise à jour de la BD
            if(!db.isOpen()) openDB();	// fermée par onPause pendant l'animation
            // Levels at 100 and above are never saved. With no row yet, a row with SCORE_LOCAL
            // nivo+1 is inserted; otherwise the value rises only when nivo+1 beats it, e.g. stored
            // 4 and finishing level 5 writes 6, finishing level 2 writes nothing.
            if(firstscore == 0)
            {
             	// Ajout des scores
            	if(nivo<100){								// si niveau <100 Ecrit dans la BD
              		ContentValues values = new ContentValues();
              		insertRecord(values);
              		// firstscore now matches the stored value, so the next win updates the row
              		// rather than inserting another.
              		firstscore = nivo+1;
            	}
            }
            else
            {
                // mettre a jour la base de donne
            	if(nivo+1 > firstscore && nivo<100) {
                   ContentValues values = new ContentValues();
                   updateRecord(values,1);
            	}
            }


			// A won series also tries an interstitial.
			afficherInterstitialAd();
    	}	
	}
    
    // ******  Parcer les button
    public void trouverBoutons(){
    	// sound
    	sound = findViewById(R.id.sound);
    	// coeurs
        coeur1 = findViewById(R.id.coeur1);
        // Views are looked up once from onCreate; every other method works through these fields,
        // so this must run before nouveauJeu.
        coeur2 = findViewById(R.id.coeur2);
        coeur3 = findViewById(R.id.coeur3);
        // Points
        point = findViewById(R.id.point);
        // Question
        question = findViewById(R.id.question);
        // Etoiles
        etoile1 = findViewById(R.id.etoile1);
        etoile2 = findViewById(R.id.etoile2);
        etoile3 = findViewById(R.id.etoile3);
        etoile4 = findViewById(R.id.etoile4);
        etoile5 = findViewById(R.id.etoile5);
        etoile6 = findViewById(R.id.etoile6);
        etoile7 = findViewById(R.id.etoile7);
        etoile8 = findViewById(R.id.etoile8);
        etoile9 = findViewById(R.id.etoile9);
        etoile10 = findViewById(R.id.etoile10);
        // Reponses
        reponse1 = findViewById(R.id.reponse1);
        reponse2 = findViewById(R.id.reponse2);
        reponse3 = findViewById(R.id.reponse3);
        reponse4 = findViewById(R.id.reponse4);
        // b_menu
        b_menu = findViewById(R.id.b_menu);
        // b_replay
        b_replay = findViewById(R.id.b_replay);
        // b_play
        b_play = findViewById(R.id.b_play);
	}

    //------------------------- DATABASE --------------------------//
	// ********* Réouvrir la base de données au retour de l'application
	@Override
    protected void onResume() {
        // Reopens the database that onPause closed.
        super.onResume();
        openDB();
	}
    //********* Fermer la base de données quand on ne l'utilise plus
	public void closeDB() {
		db.close();
	}
    //****** Mise en pause de l'application
	@Override
	protected void onPause() {
		super.onPause();
		// Because of this close, afficherQuestion checks isOpen and reopens before writing the
		// score.
		closeDB();
	}
	//   Ouvre l'accès à la base de données de l'application. 
	public void openDB() throws SQLiteException {
        try {
        	// Falls back to a read-only handle when a writable one cannot be opened; all reads and
        	// writes go through the same db field.
        	db = dbOpenHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
        	db = dbOpenHelper.getReadableDatabase();
        }
	}
	//----------------------------------------------------------------------- 

    // Accès à la base de données   SCORE
	private int getScoreDatabase() {
		// Reads SCORE_LOCAL of row _id=1 with a limit of one row; the loop keeps the last value
		// read, and 0 comes back when the row is missing or the cursor throws
		// IllegalStateException.
		int valeur = 0;
		try {
            String[] colonnes = { "_id", "SCORE_LOCAL" }; 
    
            Cursor c = db.query("Score", colonnes, 
                                "_id=1", null, null, null, null,"1");
    
            if (c.moveToFirst()){
                int index = c.getColumnIndex("SCORE_LOCAL");
                do{
            		valeur= c.getInt(index) ;
                }while(c.moveToNext());
            }
            c.close();
        }catch(IllegalStateException e){ 
            // Si une erreur a lieu
        } 
          
        return valeur;
	}
	// **** SAWT
	private int getSawtDatabase() {
		// Same query for column SAWT; 0 when the row is missing means sounds on.
		int valeur = 0;
        try {
            String[] colonnes = { "_id", "SAWT" }; 
    
            Cursor c = db.query("Score", colonnes, 
                                "_id=1", null, null, null, null,"1");
    
            if (c.moveToFirst()){
                int index = c.getColumnIndex("SAWT");
                do{
            		valeur= c.getInt(index) ;
                }while(c.moveToNext());
            }
            c.close();
        }catch(IllegalStateException e){ 
            // Si une erreur a lieu
        } 
          
        return valeur;
	}  
	// **** NOTER_APP
	private int getNoterappDatabase() {
		// Same query for column NOTER_APP; 0 when the row is missing keeps the rating prompt
		// active.
		int valeur = 0;
        try {
            String[] colonnes = { "_id", "NOTER_APP" }; 
    
            Cursor c = db.query("Score", colonnes, 
                                "_id=1", null, null, null, null,"1");
    
            if (c.moveToFirst()){
                int index = c.getColumnIndex("NOTER_APP");
                do{
            		valeur= c.getInt(index) ;
                }while(c.moveToNext());
            }
            c.close();
        }catch(IllegalStateException e){ 
            // Si une erreur a lieu
        } 
          
        return valeur;
	} 


	
    //******************** Add record SCORE *****************
	private long insertRecord(ContentValues values) {
		// Writes a full row with the reached level plus one and the current sound and rating
		// flags; returns the new row id, or -1 on failure.
		long id = -1;
        try {
            values.put("SCORE_LOCAL", nivo+1);
            values.put("SAWT", sawt);
            values.put("NOTER_APP", NOTER_APP);
            id = db.insert("Score", null, values);
        } catch (IllegalStateException e) {
             // Si une erreur a lieu
        }
        return id;
	}
    // -- Add record SAWT
	private long insertRecordSawt(ContentValues values) {
		// Inserts a first row with SCORE_LOCAL 1 when the sound toggle or the rating prompt must
		// store a flag before any score row exists.
		long id = -1;
        try {
            values.put("SCORE_LOCAL", 1);
            values.put("SAWT", sawt);
            values.put("NOTER_APP", NOTER_APP);
            id = db.insert("Score", null, values);
        } catch (IllegalStateException e) {
             // Si une erreur a lieu
        }
        return id;
	}

	//***      MAJ de la base de données SCORE
	private long updateRecord(ContentValues values, long rowIndex) {
		// Clears the passed values so only SCORE_LOCAL is written to row rowIndex; returns the
		// count of rows changed, or -1 if the call threw.
		long id = -1;
		    try {
		        values.clear();
		        values.put("SCORE_LOCAL", nivo+1);
		        id = db.update("Score", values, "_id=" + rowIndex, null);
		    } catch (IllegalStateException e) {
		        // Si une erreur a lieu
		    }
		    return id;
	}
	// &&& MAJ de la base de données && SAWT
	private long updateRecordSawt(ContentValues values, long rowIndex) {
		// Same as updateRecord but writes only SAWT.
		long id = -1;
		    try {
		        values.clear();
		        values.put("SAWT", sawt);
		        id = db.update("Score", values, "_id=" + rowIndex, null);
		    } catch (IllegalStateException e) {
		        // Si une erreur a lieu
		    }
		    return id;
	}
	// &&& MAJ de la base de données && NOTER_APP
	private long updateRecordNoterapp(ContentValues values, long rowIndex) {
		// Same as updateRecord but writes only NOTER_APP; called from the rating prompt.
		long id = -1;
		    try {
		        values.clear();
		        values.put("NOTER_APP", NOTER_APP);
		        id = db.update("Score", values, "_id=" + rowIndex, null);
		    } catch (IllegalStateException e) {
		        // Si une erreur a lieu
		    }
		    return id;
	}



    //**********************************************************************************************************//
    //**********************************************************************************************************//
    //***												Message Box 									  		 ***//
    //**********************************************************************************************************//
    //**********************************************************************************************************//
    private void alertNoterApp(){
        /* ---- titre dans la langue locale ----*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.noter);
        builder.setMessage(R.string.noter_msg);
        // Not cancelable, so the player must pick Noter or Annuler; Annuler only closes the
        // dialog, and the prompt comes back at the next listed level while NOTER_APP stays 0.
        builder.setCancelable(false);
        builder.setPositiveButton("Noter", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		// The flag is set and stored before leaving for the store, so the prompt is not
        		// shown again.
        		NOTER_APP = 1;
                ContentValues values = new ContentValues();
                if(firstscore == 0){	// pas encore de ligne dans la BD
                	insertRecordSawt(values);
                	firstscore = 1;
                }
                else updateRecordNoterapp(values,1);
                // ouvrir la fiche de l'application sur le store
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				}
            }
        });
        builder.setNegativeButton("Annuler", null);
        AlertDialog alert = builder.create();
        alert.show();
    }


	/**
	 * Reward path: showing clears mRewardedAd, earning the reward restores lives and starts a new
	 * load, dismissing with lives still at 0 ends the game, and a show failure ends it too.
	 */
	private void afficherRewardedAd()
	{
		try {
			if (mRewardedAd != null) {
				mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
							fermerJeu();
					}
					@Override
					public void onAdDismissedFullScreenContent() {
						mRewardedAd = null;
						// forsa is still 0 only when no reward was earned, since setRecompense
						// sets it to 3.
						if(forsa ==0) fermerJeu();
					}
					@Override
					public void onAdShowedFullScreenContent() {
						mRewardedAd = null;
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
				fermerJeu();
			}
		} catch (Exception e) {

		}
	}
	
    /**
     * Not cancelable: the player either watches the rewarded ad or ends the game.
     */
    private void alertRecompense(){
        /* ---- titre dans la langue locale ----*/
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.recompense_titre);
        builder.setMessage(R.string.recompense_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.recompense_oui, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				afficherRewardedAd();
            }
        });
        builder.setNegativeButton(R.string.recompense_non, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
           	fermerJeu();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Restores three lives and every heart; the current question stays in place.
	 */
	public void setRecompense(){
		forsa = 3;
		coeur1.setVisibility(View.VISIBLE);
		coeur2.setVisibility(View.VISIBLE);
		coeur3.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the interstitial only if one has loaded; the reference is dropped once shown so
	 * nouveauJeu requests a fresh one, and any exception is ignored.
	 */
	private void afficherInterstitialAd()
	{
		try {
			if (mInterstitialAd != null) {
				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
					}
					@Override
					public void onAdDismissedFullScreenContent() {
					}
					@Override
					public void onAdShowedFullScreenContent() {
						mInterstitialAd = null;
					}
				});
				mInterstitialAd.show(this);
			}
		} catch (Exception e) {

		}
	}

}
