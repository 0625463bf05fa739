/*
 * Shows a choice of three games for the level received in the "nivo" extra. Each button forwards
 * that level to JeuActivity, FlecheActivity or PuzzleActivity and then finishes this screen.
 */
package com.weldevex.games.addition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class TypeActivity extends Activity {
    Button jeu, fleche, puzzle;

    int nivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);

        // The default 1 applies only when the extras bundle exists but has no "nivo" key;
        // MainActivity's table buttons always set that key.
        nivo = getIntent().getExtras().getInt("nivo", 1);

        // les trois jeux, au niveau choisi
        jeu = type(R.id.jeu, JeuActivity.class);
        fleche = type(R.id.fleche, FlecheActivity.class);
        puzzle = type(R.id.puzzle, PuzzleActivity.class);
    }

    private Button type(int id, final Class<? extends Activity> jeuActivity) {
        Button type = findViewById(id);
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TypeActivity.this, jeuActivity);
                // nivo is read when the click happens, so it holds the value set in onCreate.
                intent.putExtra("nivo", nivo);
                startActivity(intent);
                finish();
            }
        });
        return type;
    }
}
