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

        nivo = getIntent().getExtras().getInt("nivo", 1);

        jeu = findViewById(R.id.jeu);
        jeu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TypeActivity.this, JeuActivity.class);
                intent.putExtra("nivo", nivo);
                startActivity(intent);
                finish();
            }
        });

        fleche = findViewById(R.id.fleche);
        fleche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TypeActivity.this, FlecheActivity.class);
                intent.putExtra("nivo", nivo);
                startActivity(intent);
                finish();
            }
        });

        puzzle = findViewById(R.id.puzzle);
        puzzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TypeActivity.this, PuzzleActivity.class);
                intent.putExtra("nivo", nivo);
                startActivity(intent);
                finish();
            }
        });
    }
}
