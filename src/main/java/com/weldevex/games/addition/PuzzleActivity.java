/*
 * Runs one round of an addition matching game: five sums a + b are shown, each with an empty
 * answer slot, and five tiles carrying the results in a separately shuffled order must each be
 * dragged onto the slot whose sum it equals. Touch events go through onTouchEvent into the tile
 * and slot hit tests, touchUp snaps a tile into a slot or sends it home, and checkResult scores
 * the drop and posts a delayed runnable that either clears the row or gives the tile back. The
 * level in nivo, the stars, the hearts and the shared fields choixreponse and choixBlock tie these
 * steps together. One SQLite row keeps the best level, the sound setting and the rating flag, and
 * ads are loaded and shown around the end of each round.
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

/**
 * Game screen for one level; onCreate wires the views and listeners and then starts the first
 * round with nouveauJeu.
 */
public class PuzzleActivity extends Activity {
	
	/**
	 * Sound toggle, score label, end-of-round controls, three hearts and five stars; the hearts
	 * and stars are also reached through the coeur and etoile arrays.
	 */
	Button sound,point,resultat,replay,play,menu,coeur1,coeur2,coeur3, etoile1,etoile2,etoile3,etoile4,etoile5;
	TextView choix1,choix2,choix3,choix4,choix5;
	TextView reponse1,reponse2,reponse3,reponse4,reponse5;
	TextView a1,a2,a3,a4,a5;
	TextView b1,b2,b3,b4,b5;
	TextView signe1,signe2,signe3,signe4,signe5;
	TextView egale1,egale2,egale3,egale4,egale5;
	
	/**
	 * Five stars and three hearts, lit or hidden by index from the score and forsa counters.
	 */
	Button[] etoile, coeur;
	/**
	 * Per-index state: selectedPuzzle[i] is 0 for a tile at home, 1 while dragged and 2 once
	 * dropped on a slot; selectedReponse[j] holds the 1-based index of the tile on slot j, or 0
	 * when the slot is empty.
	 */
	int[] selectedPuzzle,selectedReponse;
	/**
	 * Home X and Y of each tile, recorded by getXY and used to send a tile back after a miss or a
	 * drop outside every slot.
	 */
	float[][] xy;
	/**
	 * Parallel five-element view arrays: index i of the a, b, sign, equals and answer arrays forms
	 * one equation row, while puzzleView holds the draggable result tiles.
	 */
	TextView[] puzzleView, reponseView, question_aView, question_bView, signeView, egaleView;
	Animation EchecAnim, CorrectAnim;
	/**
	 * list_question orders the equation rows and list_reponse orders the tiles; both hold the same
	 * five objects, shuffled separately.
	 */
	Question_jeu[] list_reponse, list_question;
	/**
	 * Players for the success, failure and click sounds; lanceMp3 releases and recreates them on
	 * every call.
	 */
	MediaPlayer ok_1,ok_2,ok_3,ko_1,ko_2, click;
	/**
	 * True while a drop is being judged or the round is over; onTouchEvent ignores every event
	 * while it is set.
	 */
	boolean choixBlock;
	/**
	 * score counts correct drops (0–5), forsa counts remaining hearts (3 down to 0), choixreponse
	 * is the 1-based slot under the dragged tile (0 for none), sawt is the sound setting (0 means
	 * sounds play), and firstscore mirrors the stored SCORE_LOCAL, where 0 means no row has been
	 * written yet.
	 */
	int score, nivo, choixreponse, forsa,blue,red,green,sawt,firstscore,NOTER_APP;
	private SQLiteDatabase db;
	DBOpenHelper dbOpenHelper;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	private RewardedAd mRewardedAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle);
		// Levels 1–12 use ranges of first operands; values above 100 select a fixed first operand.
		// 101 is the default when the extra is absent.
		nivo = getIntent().getExtras().getInt("nivo",101);
		
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Both full-screen ads start loading now so they may be ready when the round ends;
		// nouveauJeu reloads any that is still null.
		chargerInterstitialAd();
		chargerRewardedAd();
		
		// OpenDB
		dbOpenHelper = new DBOpenHelper(this, "myData.db", null, 1);
		// The database must be open before the three reads below, since each one queries db
		// directly.
		openDB();
		// Read from SQLite
		firstscore = getScoreDatabase();
		// The sound and rating flags are read again in nouveauJeu, so changes made on another
		// screen are picked up at each new round.
		sawt = getSawtDatabase();
		NOTER_APP = getNoterappDatabase();
		
		// Utilisé pour commencer le jeu.
		choix1= findViewById(R.id.choix1);
		choix2= findViewById(R.id.choix2);
		choix3= findViewById(R.id.choix3);
		choix4= findViewById(R.id.choix4);
		choix5= findViewById(R.id.choix5);
		
		puzzleView = new TextView[5];
		puzzleView[0] = choix1;
		puzzleView[1] = choix2;
		puzzleView[2] = choix3;
		puzzleView[3] = choix4;
		puzzleView[4] = choix5;
		
		reponse1= findViewById(R.id.reponse1);
		reponse2= findViewById(R.id.reponse2);
		reponse3= findViewById(R.id.reponse3);
		reponse4= findViewById(R.id.reponse4);
		reponse5= findViewById(R.id.reponse5);
		
		reponseView = new TextView[5];
		reponseView[0] = reponse1;
		reponseView[1] = reponse2;
		reponseView[2] = reponse3;
		reponseView[3] = reponse4;
		reponseView[4] = reponse5;
		
		point = findViewById(R.id.point);
		
		a1= findViewById(R.id.question_a1);
		a2= findViewById(R.id.question_a2);
		a3= findViewById(R.id.question_a3);
		a4= findViewById(R.id.question_a4);
		a5= findViewById(R.id.question_a5);
		
		question_aView = new TextView[5];
		question_aView[0] = a1;
		question_aView[1] = a2;
		question_aView[2] = a3;
		question_aView[3] = a4;
		question_aView[4] = a5;
		
		b1= findViewById(R.id.question_b1);
		b2= findViewById(R.id.question_b2);
		b3= findViewById(R.id.question_b3);
		b4= findViewById(R.id.question_b4);
		b5= findViewById(R.id.question_b5);
		
		question_bView = new TextView[5];
		question_bView[0] = b1;
		question_bView[1] = b2;
		question_bView[2] = b3;
		question_bView[3] = b4;
		question_bView[4] = b5;
		
		signe1= findViewById(R.id.signe1);
		signe2= findViewById(R.id.signe2);
		signe3= findViewById(R.id.signe3);
		signe4= findViewById(R.id.signe4);
		signe5= findViewById(R.id.signe5);
		
		signeView = new TextView[5];
		signeView[0] = signe1;
		signeView[1] = signe2;
		signeView[2] = signe3;
		signeView[3] = signe4;
		signeView[4] = signe5;
		
		egale1= findViewById(R.id.egale1);
		egale2= findViewById(R.id.egale2);
		egale3= findViewById(R.id.egale3);
		egale4= findViewById(R.id.egale4);
		egale5= findViewById(R.id.egale5);
		
		egaleView = new TextView[5];
		egaleView[0] = egale1;
		egaleView[1] = egale2;
		egaleView[2] = egale3;
		egaleView[3] = egale4;
		egaleView[4] = egale5;
		
		// le puzzle[] est utilisé pour savoir quel choix le joueur a choisit.
		selectedPuzzle = new int[5];
	 	selectedPuzzle[0] = 0;
	 	selectedPuzzle[1] = 0;
	 	selectedPuzzle[2] = 0;
	 	selectedPuzzle[3] = 0;
	 	selectedPuzzle[4] = 0;
	 	
	 	// selectedReponse[] indique quel choix est posé sur chaque réponse.
	 	selectedReponse = new int[5];
	 	selectedReponse[0] = 0;
	 	selectedReponse[1] = 0;
	 	selectedReponse[2] = 0;
	 	selectedReponse[3] = 0;
	 	selectedReponse[4] = 0;
	 	
	 	// le xy[] garde la position initiale de chaque puzzle.
	 	xy = new float[5][2];

	 	etoile1= findViewById(R.id.etoile1);
	 	etoile2= findViewById(R.id.etoile2);
	 	etoile3= findViewById(R.id.etoile3);
	 	etoile4= findViewById(R.id.etoile4);
	 	etoile5= findViewById(R.id.etoile5);
	 	
	 	etoile = new Button[5];
	 	etoile[0] = etoile1;
	 	etoile[1] = etoile2;
	 	etoile[2] = etoile3;
	 	etoile[3] = etoile4;
	 	etoile[4] = etoile5;
	
	 	coeur1= findViewById(R.id.coeur1);
	 	coeur2= findViewById(R.id.coeur2);
	 	coeur3= findViewById(R.id.coeur3);
	 						
	 	coeur = new Button[3];
	 	coeur[0] = coeur1;
	 	coeur[1] = coeur2;
	 	coeur[2] = coeur3;
	 	
	 	green = ContextCompat.getColor(this, R.color.green);
	 	red = ContextCompat.getColor(this, R.color.red);
	 	blue = ContextCompat.getColor(this, R.color.blue);
	 	
	 	EchecAnim = AnimationUtils.loadAnimation(this, R.anim.echec);
		EchecAnim.setAnimationListener(new Animation.AnimationListener() {
			   public void onAnimationStart(Animation animation) {}
			   public void onAnimationRepeat(Animation animation) {}
			   public void onAnimationEnd(Animation animation) {}
			});
		
		CorrectAnim = AnimationUtils.loadAnimation(this, R.anim.correct);
		CorrectAnim.setAnimationListener(new Animation.AnimationListener() {
			   public void onAnimationStart(Animation animation) {}
			   public void onAnimationRepeat(Animation animation) {}
			   public void onAnimationEnd(Animation animation) {}
			});
		
		ok_1 = MediaPlayer.create(this,R.raw.ok_1);
		ok_2 = MediaPlayer.create(this,R.raw.ok_2);
		ok_3 = MediaPlayer.create(this,R.raw.ok_3);
		ko_1 = MediaPlayer.create(this,R.raw.ko_1);
		ko_2 = MediaPlayer.create(this,R.raw.ko_2);
		click = MediaPlayer.create(this,R.raw.click);
		
		sound = findViewById(R.id.sound);
		sound.setOnClickListener(new View.OnClickListener() {
			// Flips the sound flag and saves it. With no stored row yet, a full row is inserted
			// (SCORE_LOCAL 1) and firstscore is set to that same 1, so later writes update the row
			// instead of inserting another.
			public void onClick(View v) {
				if(sawt==0){
					sawt = 1;
					sound.setBackgroundResource(R.drawable.sound2);
				}else{
					sawt = 0;
					sound.setBackgroundResource(R.drawable.sound1);
				}
				if(firstscore==0){
					ContentValues newRowValues = new ContentValues();
					insertRecordSawt(newRowValues);
					firstscore=1;
				}else{
					ContentValues updateRowValues = new ContentValues();
					updateRecordSawt(updateRowValues, 1);
				}
			}
		});
		// The icon has to match the stored value at start; sound1 is shown when sawt is 0.
		if(sawt==0){
			sound.setBackgroundResource(R.drawable.sound1);
		}else{
			sound.setBackgroundResource(R.drawable.sound2);
		}
		
		resultat = findViewById(R.id.resultat);
		menu = findViewById(R.id.menu);
		menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
		        Intent intent = new Intent(PuzzleActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		replay = findViewById(R.id.replay);
		replay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				nouveauJeu();
			}
		});
		play = findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			// Play only moves forward through levels 1–12; a level above 100 already fails
			// nivo<12, so the button does nothing there.
			public void onClick(View view) {
				if(nivo<12){
					nivo++;
					nouveauJeu();
				}
			}
		});
		nouveauJeu();
	}
	
	private void chargerInterstitialAd() {
		try{
			AdRequest adRequest = new AdRequest.Builder().build();
			// Holds the loaded ad in mInterstitialAd, or null after a failure; exceptions are
			// swallowed so ad trouble never stops the game.
			InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
			    @Override
			    public void onAdLoaded(InterstitialAd interstitialAd) {
			        mInterstitialAd = interstitialAd;
			    }
			    @Override
			    public void onAdFailedToLoad(LoadAdError loadAdError) {
			        mInterstitialAd = null;
			    }
			});
		}catch (Exception ignored){}
	}
	private void afficherInterstitialAd() {
		try{
			if (mInterstitialAd != null) {
				mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
			        public void onAdFailedToShowFullScreenContent(AdError adError) {}
					@Override
			        public void onAdShowedFullScreenContent() {
						// Dropping the reference once shown makes the next nouveauJeu request a
						// fresh ad, because an interstitial is shown only once.
						mInterstitialAd = null;
					}
					@Override
			        public void onAdDismissedFullScreenContent() {}
				});
				mInterstitialAd.show(this);
			}
		}catch (Exception ignored){}
	}
	private void chargerRewardedAd() {
		try{
			AdRequest adRequest = new AdRequest.Builder().build();
			RewardedAd.load(this, "ca-app-pub-0000000000000000/1111111111",adRequest, new RewardedAdLoadCallback() {
			    @Override
			    public void onAdFailedToLoad(LoadAdError loadAdError) {
			        mRewardedAd = null;
			    }
			    @Override
			    public void onAdLoaded(RewardedAd rewardedAd) {
			        mRewardedAd = rewardedAd;
			    }
			});
		}catch (Exception ignored){}
	}
	private void afficherRewardedAd() {
		try{
			// The rewarded ad is the second chance offered when all hearts are gone. If no ad is
			// ready, the round ends at once with the "No" result.
			if (mRewardedAd != null) {
			    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				    @Override
				    public void onAdShowedFullScreenContent() {
				       mRewardedAd = null;
				    }
				    @Override
				    public void onAdFailedToShowFullScreenContent(AdError adError) {
				    	// If the ad cannot be shown, the round ends as lost, because forsa is
				    	// still 0.
				    	fermerJeu();
				    }
				    @Override
				    public void onAdDismissedFullScreenContent() {
				       mRewardedAd = null;
				       // If the reward was earned, setRecompense has already put forsa back to 3
				       // and play goes on; otherwise closing the ad ends the round.
				       if(forsa==0){
				    	   fermerJeu();
				       }
				    }
				});
			    mRewardedAd.show(this, new OnUserEarnedRewardListener() {
					@Override
					public void onUserEarnedReward(RewardItem rewardItem) {
						// Gives back the three hearts and reloads an ad for a later loss.
						setRecompense();
						chargerRewardedAd();
					}
			    });
			}else{
				resultat.setText("No");
				fermerJeu();
			}
		}catch (Exception ignored){}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause closing the handle, so the database is open whenever the activity is
		// in front.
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
	public void openDB() throws SQLiteException {
        try {
            // Falls back to a read-only handle when the writable one fails; the insert and update
            // helpers catch only IllegalStateException.
            db = dbOpenHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbOpenHelper.getReadableDatabase();
        }
    }
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		mAdView = null;
		mInterstitialAd = null;
		mRewardedAd = null;
		ok_1.release();
		ok_2.release();
		ok_3.release();
		ko_1.release();
		ko_2.release();
		click.release();
		db.close();
		super.onDestroy();
	}
	
	// Recuperer la position de chaque puzzle.
	void getXY(int position_puzzle){
		// Records the home position only for a tile at home (state 0), so a tile that is dragged
		// or placed never overwrites its home.
		if(selectedPuzzle[position_puzzle]==0){
			xy[position_puzzle][0] = puzzleView[position_puzzle].getX();
			xy[position_puzzle][1] = puzzleView[position_puzzle].getY();
		}
	}
	
	/**
	 * Receives touches that no child view consumes. DOWN picks up a tile, MOVE drags it and
	 * highlights the slot under it, and UP, CANCEL or OUTSIDE drops it; CANCEL and OUTSIDE are
	 * handled like a release.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(choixBlock){
			return false;
		}
		float x = event.getX();
		float y = event.getY();
			
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int position_puzzle = choixPuzzle(x,y);
				// choixPuzzle returns a 1-based index with 0 meaning none, hence the -1; the click
				// sound plays only when a tile was actually grabbed.
				if(position_puzzle!=0){
					selectPuzzle(position_puzzle-1,x,y);
					lanceMp3(2);
				}
				break;
			
			case MotionEvent.ACTION_MOVE:
					// At most one tile has state 1 at a time, so this loop moves only the tile
					// being dragged.
					for(int i=0; i<5; i++){
						if(selectedPuzzle[i]==1){
							movePuzzle(i,x,y);
							int choixreponse2 = choixReponse(x,y);
							if(choixreponse2!=0){
								reponseView[choixreponse2-1].setBackgroundResource(R.drawable.reponse_puzzle);
								// Only one slot stays highlighted: when the tile moves to a new
								// slot, the old one gets its arrow background back.
								if(choixreponse!=0 && choixreponse!=choixreponse2){
									reponseView[choixreponse-1].setBackgroundResource(R.drawable.reponse_fleche);
								}
								choixreponse = choixreponse2;
							}else{
								if(choixreponse!=0){
									reponseView[choixreponse-1].setBackgroundResource(R.drawable.reponse_fleche);
								}
								choixreponse = 0;
							}
						}
					}
					break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// There is no break, so control falls into the default case, which only breaks.
				touchUp();
			
			default:
				break;
		}
		return false;
	}
	// Selectionnner un puzzle
	void selectPuzzle(int position_puzzle, float x, float y){
		// Saves the home position before moving the tile. The tile is then lifted so its top sits
		// two tile heights above the finger and it is centred horizontally, which keeps it visible
		// above the finger.
		getXY(position_puzzle);
		puzzleView[position_puzzle].setY( y - puzzleView[position_puzzle].getHeight()*2);
		puzzleView[position_puzzle].setX( x - puzzleView[position_puzzle].getWidth()/2);
		selectedPuzzle[position_puzzle] = 1;
	}
	
	/**
	 * Returns the 1-based index of the first tile at home whose bounds strictly contain the point,
	 * or 0. Tiles that are dragged or placed are skipped, so they can't be picked again.
	 */
	int choixPuzzle(float x, float y){
		float xVue, yVue, xVueMax, yVueMax;
		int choix = 0;
		for(int i=0; i<5; i++){
			if(selectedPuzzle[i] == 0) {
				xVueMax = puzzleView[i].getX() + puzzleView[i].getWidth();
				xVue = puzzleView[i].getX();      
				yVueMax = puzzleView[i].getY() + puzzleView[i].getHeight();
				yVue = puzzleView[i].getY(); 
				if(x > xVue && x < xVueMax && y > yVue && y < yVueMax){
						choix = i + 1;
						break;
				}
			}	
		}
		return choix;
	}
	
	int choixReponse(float x, float y){
		float xVue, yVue, xVueMax, yVueMax;
		int choix = 0;
		for(int i=0; i<5; i++){
			// Slots that already hold a tile are skipped, so a second tile can't be dropped on
			// them.
			if(selectedReponse[i] == 0) {
				xVueMax = reponseView[i].getX() + reponseView[i].getWidth();
				xVue = reponseView[i].getX();      
				yVueMax = reponseView[i].getY() + reponseView[i].getHeight();
				yVue = reponseView[i].getY(); 
				// Tests the centre of the lifted tile instead of the finger. With height 100 and
				// finger y 500, the tile's top is at 300, and y2 = 500 − 200 + 50 = 350, its
				// vertical middle. This assumes slots and tiles have the same height.
				float y2 = y - reponseView[i].getHeight()*2 + reponseView[i].getHeight()/2;
				if(x > xVue && x < xVueMax && y2 > yVue && y2 < yVueMax){
						choix = i + 1;
						break;
				}
			}	
		}
		return choix;
	}
	
	void touchUp(){
		for(int i=0; i<5; i++){
			if(selectedPuzzle[i]==1){
				// A drop outside every slot sends the tile back to its saved home and state 0.
				if (choixreponse==0){
					puzzleView[i].setX(xy[i][0]);
					puzzleView[i].setY(xy[i][1]);
					selectedPuzzle[i]= 0;
				}else{
					puzzleView[i].setX(reponseView[choixreponse-1].getX());
					puzzleView[i].setY(reponseView[choixreponse-1].getY());
					reponseView[choixreponse-1].setVisibility(View.INVISIBLE);
					// Records which tile sits on the slot so deselectViews can show it again after
					// a miss. choixBlock is raised before checking, so no touch can change
					// choixreponse while the delayed runnable still needs it.
					selectedReponse[choixreponse-1] = i+1;
					selectedPuzzle[i]= 2;
					choixBlock = true;
					checkResult(i);
				}
			}
		}
	}
	
	void checkResult(int position_puzzle){
		   
		// Compares values, not objects, so any tile whose result equals the row's sum counts as
		// correct. For example, with first operands 2 and 3, the sums 2 + 5 and 3 + 4 are both 7,
		// and either tile fits either row.
		if (list_reponse[position_puzzle].getResultat()==list_question[choixreponse-1].getResultat()){
			colorChoix(choixreponse-1, "green");
			reponseView[choixreponse-1].setText(puzzleView[position_puzzle].getText());
			reponseView[choixreponse-1].setVisibility(View.VISIBLE);
			reponseView[choixreponse-1].setBackgroundResource(R.drawable.reponse_fleche);
			reponseView[choixreponse-1].setAlpha(1);
			puzzleView[position_puzzle].setVisibility(View.INVISIBLE);
			score++;
			point.setText("Point : "+score+"/5");
			lanceMp3(1);
			reponseView[choixreponse-1].clearAnimation();
			reponseView[choixreponse-1].setAnimation(CorrectAnim);
			reponseView[choixreponse-1].startAnimation(CorrectAnim);
			// After a one-second delay, hideViews clears the solved row and either ends the round
			// or unblocks input.
			handler.postDelayed(hideViews,1000);
		}
		else{
			colorChoix(choixreponse-1, "red");
			reponseView[choixreponse-1].setText(puzzleView[position_puzzle].getText());
			reponseView[choixreponse-1].setVisibility(View.VISIBLE);
			reponseView[choixreponse-1].setBackgroundResource(R.drawable.reponse_fleche);
			reponseView[choixreponse-1].setAlpha(1);
			puzzleView[position_puzzle].setVisibility(View.INVISIBLE);
			// Loses a heart now; deselectViews hides heart index forsa after the delay, so going
			// from 3 to 2 hides coeur[2].
			forsa--;
			lanceMp3(-1);
			reponseView[choixreponse-1].clearAnimation();
			reponseView[choixreponse-1].setAnimation(EchecAnim);
			reponseView[choixreponse-1].startAnimation(EchecAnim);
			// The tile goes home and back to state 0 while still invisible; deselectViews makes it
			// visible again.
			puzzleView[position_puzzle].setX(xy[position_puzzle][0]);
		    puzzleView[position_puzzle].setY(xy[position_puzzle][1]);
		    selectedPuzzle[position_puzzle]= 0;
		    handler.postDelayed(deselectViews,1000);
		}
	}
	
	/**
	 * Created on the main thread, so the posted runnables run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Runs one second after a correct drop. It hides the whole row, lights star number score
	 * (index score − 1, so the score is 1–5 here), and ends the round as won at 5.
	 */
	Runnable hideViews = new Runnable() {                  
	public void run() {
		question_aView[choixreponse-1].setVisibility(View.INVISIBLE);
		question_bView[choixreponse-1].setVisibility(View.INVISIBLE);
		signeView[choixreponse-1].setVisibility(View.INVISIBLE);
		egaleView[choixreponse-1].setVisibility(View.INVISIBLE);
		reponseView[choixreponse-1].setVisibility(View.INVISIBLE);
		choixreponse = 0;
		etoile[score-1].setBackgroundResource(R.drawable.etoile);
		if(score==5){
			finJeu(1);
		}else{
			choixBlock = false;
		}
	}};
	
	/**
	 * Runs one second after a wrong drop. It resets the slot to a faded "?", shows the tile again
	 * using the index kept in selectedReponse, frees the slot and hides one heart. With 0 hearts
	 * the round is lost and choixBlock stays set.
	 */
	Runnable deselectViews = new Runnable() {                  
	public void run() {
		colorChoix(choixreponse-1, "white");
		reponseView[choixreponse-1].setText("?");
		reponseView[choixreponse-1].setAlpha(0.5f);
		puzzleView[ selectedReponse[choixreponse-1]-1 ].setVisibility(View.VISIBLE);
		selectedReponse[choixreponse-1] = 0;
		coeur[forsa].setVisibility(View.INVISIBLE);
		choixreponse = 0;
		if(forsa==0){
			finJeu(-1);
		}else{
			choixBlock = false;
		}
	}};
	
	/**
	 * Colours every view of one equation row. Only "blue", "white", "red" and "green" are
	 * recognised; any other string leaves the row unchanged.
	 */
	void colorChoix(int position_reponse, String couleur){
		if(couleur.equals("blue")){
			reponseView[position_reponse].setTextColor(getResources().getColor(R.color.blue));
			question_aView[position_reponse].setTextColor(getResources().getColor(R.color.blue));
			question_bView[position_reponse].setTextColor(getResources().getColor(R.color.blue));
			signeView[position_reponse].setTextColor(getResources().getColor(R.color.blue));
			egaleView[position_reponse].setTextColor(getResources().getColor(R.color.blue));
		}else if(couleur.equals("white")){
			reponseView[position_reponse].setTextColor(getResources().getColor(R.color.white));
			question_aView[position_reponse].setTextColor(getResources().getColor(R.color.white));
			question_bView[position_reponse].setTextColor(getResources().getColor(R.color.white));
			signeView[position_reponse].setTextColor(getResources().getColor(R.color.white));
			egaleView[position_reponse].setTextColor(getResources().getColor(R.color.white));
		}else if(couleur.equals("red")){
			reponseView[position_reponse].setTextColor(getResources().getColor(R.color.red));
			question_aView[position_reponse].setTextColor(getResources().getColor(R.color.red));
			question_bView[position_reponse].setTextColor(getResources().getColor(R.color.red));
			signeView[position_reponse].setTextColor(getResources().getColor(R.color.red));
			egaleView[position_reponse].setTextColor(getResources().getColor(R.color.red));
		}else if(couleur.equals("green")){
			reponseView[position_reponse].setTextColor(getResources().getColor(R.color.green));
			question_aView[position_reponse].setTextColor(getResources().getColor(R.color.green));
			question_bView[position_reponse].setTextColor(getResources().getColor(R.color.green));
			signeView[position_reponse].setTextColor(getResources().getColor(R.color.green));
			egaleView[position_reponse].setTextColor(getResources().getColor(R.color.green));
		}
	}
	
	/**
	 * Uses the same offset as selectPuzzle, so the tile does not jump between DOWN and MOVE.
	 */
	void movePuzzle(int position_puzzle, float x, float y){
		puzzleView[position_puzzle].setY( y - puzzleView[position_puzzle].getHeight()*2);
		puzzleView[position_puzzle].setX( x - puzzleView[position_puzzle].getWidth()/2);
	}
	
	/**
	 * ok == 1 plays one of three success sounds, ok == 2 plays the click, and any other value
	 * plays one of two failure sounds. All six players are released first and only the chosen one
	 * is recreated, so no earlier sound keeps playing or holds resources.
	 */
	public void lanceMp3(int ok) {
		try{
			ok_1.release();
			ok_2.release();
			ok_3.release();
			ko_1.release();
			ko_2.release();
			click.release();
			if(sawt==0){
				int indexSon;
				Random randomGenerator = new Random();
				if(ok==1){	// ok
					indexSon = randomGenerator.nextInt(3);
					if(indexSon==0){
						ok_1 = MediaPlayer.create(this,R.raw.ok_1);
						ok_1.start();
					}
					if(indexSon==1){
						ok_2 = MediaPlayer.create(this,R.raw.ok_2);
						ok_2.start();
					}
					if(indexSon==2){
						ok_3 = MediaPlayer.create(this,R.raw.ok_3);
						ok_3.start();
					}
				}else if(ok==2){
					click = MediaPlayer.create(this,R.raw.click);
					// PlaybackParams exists only from API 23, so on older systems the click plays
					// at normal speed.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						PlaybackParams param = click.getPlaybackParams();
				 		param.setSpeed(5);
				 		click.setPlaybackParams(param);
					}
					click.start();
				}else{	// ko
					indexSon = randomGenerator.nextInt(2);
					if(indexSon==0){
						ko_1 = MediaPlayer.create(this,R.raw.ko_1);
						ko_1.start();
					}
					if(indexSon==1){
						ko_2 = MediaPlayer.create(this,R.raw.ko_2);
						ko_2.start();
					}
				}
			}
		}catch (Exception e) {}
		
	}
	
	/**
	 * Resets state and builds a new set of five equations for the current nivo. This is called
	 * from onCreate, replay and play.
	 */
	public void nouveauJeu(){
		
		if(mInterstitialAd==null){
			chargerInterstitialAd();
		}
		if(mRewardedAd==null){
			chargerRewardedAd();
		}
		
		choixreponse = 0;
		choixBlock = false;
	 	firstscore = getScoreDatabase();
	 	sawt = getSawtDatabase();
	 	NOTER_APP = getNoterappDatabase();
	 	// Asks for a rating at these levels until the player accepts; cancelling leaves NOTER_APP
	 	// at 0, so the prompt comes back.
	 	if(nivo==3||nivo==6||nivo==9||nivo==12||nivo==104||nivo==107||nivo==110){
	 		if(NOTER_APP==0){	 			
	 			alertNoterApp();
	 		}
	 	}
		
		resultat.setVisibility(View.INVISIBLE);
		menu.setVisibility(View.INVISIBLE);
		replay.setVisibility(View.INVISIBLE);
		play.setVisibility(View.INVISIBLE);
		
		// Initialisation du jeu (Question/Réponse)
		Random randomGenerator = new Random();
		list_question = null;
		list_question = new Question_jeu[5];
		list_reponse = null;
		list_reponse = new Question_jeu[5];
		// nb1 + nb2 = result
		int tabNb2[] = new int[8];
		// Second operands are drawn from 2–9. Eight random pair swaps mix the array, and its first
		// five entries are used, so each round has five different second operands.
		for(int i=0; i<8; i++){
			tabNb2[i] = 2+i;
		}
		// Tableau de Nb2 aléatoire
		for(int i=0; i<8; i++){
			int j = randomGenerator.nextInt(8);
			int i2 = randomGenerator.nextInt(8);
			int nbt =  tabNb2[j];
			tabNb2[j] = tabNb2[i2];
			tabNb2[i2] = nbt;
		}
		
		// Question Reponse
		for(int i=0; i<5; i++){
			Question_jeu question = new Question_jeu();
			int nb1=2,nb2,res;
			// Worked ranges: level 3 gives a first operand of 6 or 7, level 8 gives 2*(8−6) + 0 or
			// 1, so 4 or 5, and levels 6 and 12 give 11 or 12.
			if(nivo<6){
				nb1 = randomGenerator.nextInt(2) + 2*nivo;
			}else{
				if(nivo==6){
					nb1 = randomGenerator.nextInt(2) + 11;
				}else if(nivo<12){
					nb1 = randomGenerator.nextInt(2) + 2*(nivo-6);
				}else if(nivo==12){
					nb1 = randomGenerator.nextInt(2) + 11;
				}else{
					
				
				// Levels 102–110 fix the first operand to the number after the hundred. Level 101
				// and any other unmatched value keep the initial 2.
				switch(nivo){
					case 102: nb1 = 2;
						break;
					case 103: nb1 = 3;
						break;
					case 104: nb1 = 4;
						break;
					case 105: nb1 = 5;
						break;
					case 106: nb1 = 6;
						break;
					case 107: nb1 = 7;
						break;
					case 108: nb1 = 8;
						break;
					case 109: nb1 = 9;
						break;
					case 110: nb1 = 10;
						break;
					}
				}
			}
			nb2 = tabNb2[i];
			res = nb1+nb2;
			
			question.setA(nb1);
			question.setB(nb2);
			question.setResultat(res);
			list_question[i]=question;
			// The same object goes into both lists; each list is then scrambled with five random
			// swaps, so the row order and the tile order differ.
			list_reponse[i]=question;
		}
		
		for(int i=0; i<5; i++){
			int j = randomGenerator.nextInt(5);
			int i2 = randomGenerator.nextInt(5);
			Question_jeu Q =  list_question[j];
			list_question[j] = list_question[i2];
			list_question[i2] = Q;
		}
		
		for(int i=0; i<5; i++){
			int j = randomGenerator.nextInt(5);
			int i2 = randomGenerator.nextInt(5);
			Question_jeu Q =  list_reponse[j];
			list_reponse[j] = list_reponse[i2];
			list_reponse[i2] = Q;
		}
		
		for(int i=0;i<5;i++){
			Question_jeu question = list_question[i];
			// Each row shows its a and b from list_question, while the tiles show results in
			// list_reponse order.
			question_aView[i].setText(""+question.getA());
			question_bView[i].setText(""+question.getB());
			question_aView[i].setTextColor(getResources().getColor(R.color.white));
			question_bView[i].setTextColor(getResources().getColor(R.color.white));
			question_aView[i].setVisibility(View.VISIBLE);
			question_bView[i].setVisibility(View.VISIBLE);
			
			Question_jeu reponse = list_reponse[i];
			puzzleView[i].setText(""+reponse.getResultat());
			puzzleView[i].setTextColor(getResources().getColor(R.color.white));
			puzzleView[i].setVisibility(View.VISIBLE);
			
			etoile[i].setBackgroundResource(R.drawable.etoile_1);
			
			puzzleView[i].setVisibility(View.VISIBLE);
			egaleView[i].setVisibility(View.VISIBLE);
			signeView[i].setVisibility(View.VISIBLE);
			
			colorChoix(i,"white");
			reponseView[i].setText("?");
			reponseView[i].setAlpha(0.5f);
			reponseView[i].setBackgroundResource(R.drawable.reponse_fleche);
			reponseView[i].setVisibility(View.VISIBLE);
			
			// Moves each tile to its recorded home position and resets every tile and slot state
			// to 0.
			puzzleView[i].setX(xy[i][0]);
	    	puzzleView[i].setY(xy[i][1]);
		    selectedPuzzle[i]=0;
		    selectedReponse[i]=0;
		}
		
		// Starts with three hearts and a zero score.
		forsa = 3;
		for(int i=0; i<forsa; i++){
			coeur[i].setVisibility(View.VISIBLE);
		}
		score = 0;
		point.setText("Point : "+score+"/5");
	}
	
	/**
	 * 1 means the round was won, any other value means it was lost.
	 */
	public void finJeu(int OkKo){
		if(OkKo==1){  //Gagné
			resultat.setText("Bravo");
			if(nivo<12){
				play.setVisibility(View.VISIBLE);
			}
			if(!db.isOpen()) openDB(); // fermée par onPause pendant le délai de hideViews
			// Only levels below 100 are stored. SCORE_LOCAL keeps nivo + 1, and it is only raised:
			// winning level 4 stores 5 unless 5 or more is already stored.
			if(firstscore==0){
				if(nivo<100){
					ContentValues newRowValues = new ContentValues();
					insertRecord(newRowValues);
					firstscore = nivo+1;
				}
			}else{
				if((nivo+1)>firstscore && nivo<100){
					ContentValues updateRowValues = new ContentValues();
					updateRecord(updateRowValues, 1);
				}
			}
			fermerJeu();
		}else{  //Perdu
			// A lost round with a rewarded ad ready asks whether to watch it for three new hearts;
			// otherwise the loss is final.
			if(mRewardedAd != null){
				alertRecompense();
			}else{
				resultat.setText("No");
				fermerJeu();
			}
		}
	}
	
	/**
	 * Ends the round on screen: it hides all rows and tiles and records the current positions of
	 * tiles still at home.
	 */
	public void fermerJeu(){
		for(int i=0; i<5; i++){
			question_aView[i].setVisibility(View.INVISIBLE);
			question_bView[i].setVisibility(View.INVISIBLE);
			reponseView[i].setVisibility(View.INVISIBLE);
			puzzleView[i].setVisibility(View.INVISIBLE);
			signeView[i].setVisibility(View.INVISIBLE);
			egaleView[i].setVisibility(View.INVISIBLE);
			getXY(i);
		}
		resultat.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
		replay.setVisibility(View.VISIBLE);
		// Shows an interstitial if one is loaded, after every finished round, whether won or lost.
		afficherInterstitialAd();
	}
	
	/**
	 * Can't be cancelled, so the player must choose between the rewarded ad and ending the round.
	 */
	private void alertRecompense() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.recompense_titre);
   		builder.setMessage(R.string.recompense_message);
   		builder.setCancelable(false);
   		builder.setPositiveButton(R.string.recompense_oui,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				afficherRewardedAd();
			}
		});
   		builder.setNegativeButton(R.string.recompense_non,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {	
				resultat.setText("No");
				fermerJeu();
			}
		});
   		AlertDialog dialog = builder.create();
   		dialog.show();		  
	 }
	
	/**
	 * Restores three hearts and clears choixBlock, which deselectViews left set when the last
	 * heart was lost.
	 */
	public void setRecompense() {
		forsa = 3;
		for(int i=0; i<forsa; i++){
			coeur[i].setVisibility(View.VISIBLE);
		}
		choixBlock = false;
	}
	
	// Database SQLite (score et Sawt)
	private int getScoreDatabase() {
 	    // Reads SCORE_LOCAL from the row with _id 1. It returns 0 when that row is missing or when
 	    // the query throws IllegalStateException, as it does on a closed database.
 	    int score = 0;
 	  try{
 	 	String[] result_columns = new String[] {"_id", "SCORE_LOCAL"};
 		String where = "_id=1";
 		String whereArgs[] = null;
 		String groupBy = null;
 		String having = null;
 		String order = null;
 		String limit = "1";
 		Cursor cursor = db.query("Score", result_columns, where, whereArgs, groupBy, having, order, limit);
 		if (cursor.moveToFirst()) {
 		   int scoreIndex = cursor.getColumnIndex("SCORE_LOCAL");
 		   do {
 		       score = cursor.getInt(scoreIndex);
 		      } while (cursor.moveToNext());
 		  }  
 		  cursor.close();
 		}catch(IllegalStateException e){}
 	    return score;    
 	}
 	
 	/**
 	 * Same query as getScoreDatabase for SAWT; a missing row gives 0, the setting in which sounds
 	 * play.
 	 */
 	private int getSawtDatabase() {
 	    int record = 0;
 	  try{
 	 	String[] result_columns = new String[] {"_id", "SAWT"};
 		String where = "_id=1";
 		String whereArgs[] = null;
 		String groupBy = null;
 		String having = null;
 		String order = null;
 		String limit = "1";
 		Cursor cursor = db.query("Score", result_columns, where, whereArgs, groupBy, having, order, limit);
 		if (cursor.moveToFirst()) {
 		   int recordIndex = cursor.getColumnIndex("SAWT");
 		   do {
 		       record = cursor.getInt(recordIndex);
 		      } while (cursor.moveToNext());
 		  }  
 		  cursor.close();
 		}catch(IllegalStateException e){}
 	    return record;    
 	}
 	
 	/**
 	 * Same query for NOTER_APP; 0, including a missing row, lets alertNoterApp be offered.
 	 */
 	private int getNoterappDatabase() {
 	    int record = 0;
 	  try{
 	 	String[] result_columns = new String[] {"_id", "NOTER_APP"};
 		String where = "_id=1";
 		String whereArgs[] = null;
 		String groupBy = null;
 		String having = null;
 		String order = null;
 		String limit = "1";
 		Cursor cursor = db.query("Score", result_columns, where, whereArgs, groupBy, having, order, limit);
 		if (cursor.moveToFirst()) {
 		   int recordIndex = cursor.getColumnIndex("NOTER_APP");
 		   do {
 		       record = cursor.getInt(recordIndex);
 		      } while (cursor.moveToNext());
 		  }  
 		  cursor.close();
 		}catch(IllegalStateException e){}
 	    return record;    
 	}
 	
 	/**
 	 * Inserts the first row after a win, storing the next level together with the current sound
 	 * and rating values. It returns the new row id, or -1.
 	 */
 	private long insertRecord(ContentValues record) {
 		long id = -1;
 		try{
 			record.put("SCORE_LOCAL", nivo+1);
 			record.put("SAWT", sawt);
 			record.put("NOTER_APP", NOTER_APP);
 			id = db.insert("Score", null, record);
 		}catch(IllegalStateException e){}
 	 	return id;
 	}
 	
 	/**
 	 * Inserts the first row when a setting changes before any win. SCORE_LOCAL is set to 1 so that
 	 * firstscore, set to the same 1, stops further inserts.
 	 */
 	private long insertRecordSawt(ContentValues record) {
 		long id = -1;
 		try{
 			record.put("SCORE_LOCAL", 1);
 			record.put("SAWT", sawt);
 			record.put("NOTER_APP", NOTER_APP);
 			id = db.insert("Score", null, record);
 		}catch(IllegalStateException e){}
 	 	return id;
 	}
 	
 	/**
 	 * Clears the given values and writes only SCORE_LOCAL = nivo + 1 on the row with that id. It
 	 * returns the number of rows changed, or -1 on IllegalStateException.
 	 */
 	private long updateRecord(ContentValues record, long record_id) {
 	 	long number_updates = -1;
 	 try{
 		record.clear();
 		record.put("SCORE_LOCAL", nivo+1);
 		String where = "_id=" + record_id;
 		String whereArgs[] = null;
 		number_updates = db.update("Score", record, where, whereArgs);
 	 }catch(IllegalStateException e){}
 	 	return number_updates;
 	}
 	
 	/**
 	 * Writes only the SAWT column of the given row, leaving the score and the rating flag as they
 	 * are.
 	 */
 	private long updateRecordSawt(ContentValues record, long record_id) {
 	 	long number_updates = -1;
 	 try{
 		record.clear();
 		record.put("SAWT", sawt);
 		String where = "_id=" + record_id;
 		String whereArgs[] = null;
 		number_updates = db.update("Score", record, where, whereArgs);
 	 }catch(IllegalStateException e){}
 	 	return number_updates;
 	}
 	
 	/**
 	 * Writes only the NOTER_APP column of the given row.
 	 */
 	private long updateRecordNoterapp(ContentValues record, long record_id) {
 	 	long number_updates = -1;
 	 try{
 		record.clear();
 		record.put("NOTER_APP", NOTER_APP);
 		String where = "_id=" + record_id;
 		String whereArgs[] = null;
 		number_updates = db.update("Score", record, where, whereArgs);
 	 }catch(IllegalStateException e){}
 	 	return number_updates;
 	}
 	
 	private void alertNoterApp() {
 		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
 		alertbox.setTitle(R.string.noter);
 		alertbox.setMessage(R.string.noter_msg);
 		alertbox.setCancelable(false);
 		alertbox.setPositiveButton("Noter",new DialogInterface.OnClickListener(){
 		        public void onClick(DialogInterface dialog, int which) {
 		        	// The flag is saved before the store opens, so the prompt stops even if the
 		        	// player comes back without rating.
 		        	NOTER_APP = 1;
 		        	ContentValues updateRowValues = new ContentValues();
 		        	if(firstscore==0){
 		        		insertRecordSawt(updateRowValues);
 		        		firstscore=1;
 		        	}else{
 		        		updateRecordNoterapp(updateRowValues, 1);
 		        	}
 		        	// Opens the store app's page for this package; if no activity handles that
 		        	// link, the store's web page opens instead.
 		        	Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
 					Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
 					goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |Intent.FLAG_ACTIVITY_NEW_DOCUMENT |Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 					try {
 					  startActivity(goMarket);
 					} catch (ActivityNotFoundException e) {
 						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ getApplicationContext().getPackageName())));
 					}
 		   }});
 		   // Cancel changes nothing, so the rating prompt appears again at the next trigger level.
 		   alertbox.setNegativeButton("Annuler", null);
 		   alertbox.create().show();
 	}
}
