/*
 * Main menu: one button opens EtapeActivity, and nine table buttons each open TypeActivity with an
 * int extra "nivo" from 102 to 110. Every click starts the next screen and then calls finish(), so
 * pressing back there does not return to this menu. The table helper wires a button's click and
 * returns the button, which onCreate stores in the matching field.
 */
package com.weldevex.games.addition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {
    Button etape;
    Button table2, table3, table4, table5, table6, table7, table8, table9, table10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        etape = findViewById(R.id.etape);
        etape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EtapeActivity.class);
                startActivity(intent);
                // finish() drops the menu from the back stack once EtapeActivity has been started.
                finish();
            }
        });

        // les tables d'addition : niveau 100 + N
        table2 = table(R.id.table2, 102);
        table3 = table(R.id.table3, 103);
        table4 = table(R.id.table4, 104);
        table5 = table(R.id.table5, 105);
        table6 = table(R.id.table6, 106);
        table7 = table(R.id.table7, 107);
        table8 = table(R.id.table8, 108);
        table9 = table(R.id.table9, 109);
        table10 = table(R.id.table10, 110);
    }

    /**
     * nivo is final so the anonymous listener can capture it; for example, table(R.id.table7, 107)
     * gives a button whose click sends nivo 107.
     */
    private Button table(int id, final int nivo) {
        Button table = findViewById(id);
        table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, TypeActivity.class);
                // "nivo" is the key TypeActivity reads back with getInt.
                intent.putExtra("nivo", nivo);
                startActivity(intent);
                finish();
            }
        });
        return table;
    }
}
