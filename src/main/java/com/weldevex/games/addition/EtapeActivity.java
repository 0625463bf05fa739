/*
 * Shows a screen of twelve level buttons whose look and availability depend on one stored score,
 * read from the Score table when the screen is created. For level n the button shows etape_1 while
 * the score is below n, etape_2 when it equals n and etape_3 once it is above n. A click opens
 * TypeActivity with the level number in the "nivo" extra only when the score is at least n, and
 * level 1 is always open. The database handle is opened in onCreate and onResume and closed in
 * onPause and onDestroy, and a banner ad is loaded after the ads SDK is configured.
 */
package com.weldevex.games.addition;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class EtapeActivity extends Activity {
    Button menu;
    Button im_etape_1, im_etape_2, im_etape_3, im_etape_4, im_etape_5, im_etape_6, im_etape_7, im_etape_8, im_etape_9, im_etape_10, im_etape_11, im_etape_12;
    DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;

    /**
     * Highest reachable level as read by getScoreDatabase; it is read only in onCreate, so a score
     * changed while this screen exists is not reflected in its buttons or click checks.
     */
    int firstscore;


    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etape);

        // Marks ad requests as child-directed, when no tag was set yet, before the banner below
        // sends its request.
        initAds();


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Helper for the local file myData.db at schema version 1; openDB must set the handle
        // before getScoreDatabase reads from it.
        dbOpenHelper = new DBOpenHelper(this, "myData.db", null, 1);
        openDB();

        // With no stored row this is 0, which leaves every level past 1 locked and shown with
        // etape_1.
        firstscore = getScoreDatabase();
        menu = findViewById(R.id.menu);

        // Goes back to MainActivity and finishes this screen.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EtapeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        });
        //1
        im_etape_1 = findViewById(R.id.etape1);

        // Level 1 has no locked look: a score of 0 or 1 shows etape_2, anything higher etape_3.
        if (firstscore <= 1) {
            im_etape_1.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_1.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No score check here, so level 1 opens even when no score row exists.
                Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                intent.putExtra("nivo", 1);
                startActivity(intent);
                finish();

            }
        });

        //2
        im_etape_2 = findViewById(R.id.etape2);

        // Example with a stored score of 4: levels 1 to 3 take etape_3, level 4 takes etape_2 and
        // levels 5 to 12 take etape_1.
        if (firstscore < 2) {
            im_etape_2.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 2) {
            im_etape_2.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_2.setBackgroundResource(R.drawable.etape_3);
        }
        im_etape_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below 2 the tap does nothing, matching the etape_1 look above; the threshold and
                // the "nivo" value are both 2, and each later block repeats this with its own
                // number.
                if (firstscore >= 2)
                {
                Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                intent.putExtra("nivo", 2);
                startActivity(intent);
                finish();
            }}
        });

        //3
        im_etape_3 = findViewById(R.id.etape3);

        if (firstscore < 3) {
            im_etape_3.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 3) {
            im_etape_3.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_3.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 3)
                {Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                intent.putExtra("nivo", 3);
                startActivity(intent);
                finish();
            }
            }
        });

        //4
        im_etape_4 = findViewById(R.id.etape4);

        // Same three-way choice as level 2 with 4 as the threshold; the if tests, the click guard
        // and the extra must carry the same number for the look and the access to agree.
        if (firstscore < 4) {
            im_etape_4.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 4) {
            im_etape_4.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_4.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 4)
                {Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                intent.putExtra("nivo", 4);
                startActivity(intent);
                finish();
            }
            }
        });

        //5
        im_etape_5 = findViewById(R.id.etape5);

        if (firstscore < 5) {
            im_etape_5.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 5) {
            im_etape_5.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_5.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 5) {
                    Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                    intent.putExtra("nivo", 5);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //6
        im_etape_6 = findViewById(R.id.etape6);

        if (firstscore < 6) {
            im_etape_6.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 6) {
            im_etape_6.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_6.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 6)
                {Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                intent.putExtra("nivo", 6);
                startActivity(intent);
                finish();

            }}
        });

        //7
        im_etape_7 = findViewById(R.id.etape7);

        if (firstscore < 7) {
            im_etape_7.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 7) {
            im_etape_7.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_7.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 7) {
                    Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                    intent.putExtra("nivo", 7);
                    startActivity(intent);
                    finish();

                }
            }
        });

        //8
        im_etape_8 = findViewById(R.id.etape8);

        if (firstscore < 8) {
            im_etape_8.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 8) {
            im_etape_8.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_8.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 8) {
                    Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                    intent.putExtra("nivo", 8);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //9
        im_etape_9 = findViewById(R.id.etape9);

        if (firstscore < 9) {
            im_etape_9.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 9) {
            im_etape_9.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_9.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 9) {
                    Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                    intent.putExtra("nivo", 9);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //10
        im_etape_10 = findViewById(R.id.etape10);

        if (firstscore < 10) {
            im_etape_10.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 10) {
            im_etape_10.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_10.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 10) {
                    Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                    intent.putExtra("nivo", 10);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //11
        im_etape_11 = findViewById(R.id.etape11);

        if (firstscore < 11) {
            im_etape_11.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 11) {
            im_etape_11.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_11.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 11) {
                    Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                    intent.putExtra("nivo", 11);
                    startActivity(intent);
                    finish();

                }
            }
        });

        //12
        im_etape_12 = findViewById(R.id.etape12);

        // Last level: only a score above 12 shows etape_3, and a score of 12 or more unlocks it.
        if (firstscore < 12) {
            im_etape_12.setBackgroundResource(R.drawable.etape_1);
        } else if (firstscore == 12) {
            im_etape_12.setBackgroundResource(R.drawable.etape_2);
        } else {
            im_etape_12.setBackgroundResource(R.drawable.etape_3);
        }

        im_etape_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstscore >= 12) {
                    Intent intent = new Intent(EtapeActivity.this, TypeActivity.class);
                    intent.putExtra("nivo", 12);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }




    /**
     * Reopens the handle closed in onPause; the score itself is not read again here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        openDB();
    }

    /**
     * Releases the handle set by openDB; onPause calls it so no database is held open while the
     * activity is in the background.
     */
    public void closeDB() {
        db.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeDB();
    }

    @Override
    protected void onDestroy() {

        // Frees the banner's resources and drops the reference before the superclass teardown.
        mAdView.destroy();
        mAdView = null;

        // Closes the handle again; onPause has normally run before this.
        db.close();

        super.onDestroy();
    }

    /**
     * Prefers a writable handle and falls back to a readable one when opening for writing throws
     * SQLiteException; an exception from the fallback reaches the caller, as the throws clause
     * declares.
     */
    public void openDB() throws SQLiteException {
        try {
            db = dbOpenHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbOpenHelper.getReadableDatabase();
        }
    }

    /**
     * Reads SCORE_LOCAL from the Score row whose _id is 1, or returns 0 when no such row exists;
     * with the limit of 1 the loop runs at most once, so a row holding 5 yields 5. The cursor is
     * closed before returning.
     */
    private int getScoreDatabase() {
        int score = 0;

        String[] columns = {"_id", "SCORE_LOCAL"};
        String whereClause = "_id=1";
        String limit = "1";
        Cursor cursor = db.query("Score", columns, whereClause,
                null, null, null, null, limit);

        if (cursor.moveToFirst()) {
            // Index looked up by name, so the read does not depend on the order of the columns
            // array.
            int index = cursor.getColumnIndex("SCORE_LOCAL");
            do {
                score = cursor.getInt(index);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return score;
    }

    public void initAds() {
        // Only when no child-directed tag has been set does this set the tag to true and
        // initialize the SDK; when a tag already exists neither step runs here.
        if (MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment() == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED) {
            RequestConfiguration requestConfiguration =
                    MobileAds.getRequestConfiguration()
                            .toBuilder()
                            .setTagForChildDirectedTreatment(
                                    RequestConfiguration
                                            .TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                            .build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            // The completion callback is empty, so nothing waits for initialization before the
            // banner request in onCreate.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }
    }

}
