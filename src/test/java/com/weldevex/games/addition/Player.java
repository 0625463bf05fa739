package com.weldevex.games.addition;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Plays the app as a user does: opens screens, follows the screen each one starts, touches, waits. */
final class Player {

    private Player() {
    }

    /** Opens a screen as the one before it does, with "nivo" when it is not null. */
    static <T extends Activity> T open(Class<T> screen, Integer nivo) {
        // Robolectric plays no sound: without media info MediaPlayer.create returns null
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (nivo != null) {
            intent.putExtra("nivo", nivo);
        }
        // setup runs create, start and resume, and makes the screen visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that {@code from} started, or null. */
    static Intent started(Activity from) {
        // Takes the intent off Robolectric's queue, so a second call gives the next intent or
        // null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the screen that {@code from} started, with the intent it sent. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = started(from);
        // Throws when from started nothing, because the intent is then null.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void waitMillis(long millis) {
        // Moves the paused main looper's clock ahead and runs every task due by then. A value of 0
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The drawable resource a view shows as its background. */
    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static void touch(Activity screen, int action, float x, float y) {
        // Down time and event time are 0, with no meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        screen.dispatchTouchEvent(event);
        // After dispatch the event goes back to the pool, so nothing may keep a reference to it.
        event.recycle();
    }

    /** Draws a finger from the middle of one view to a point, then lifts it. */
    static void drag(Activity screen, View from, float toX, float toY) {
        float x = from.getX() + from.getWidth() / 2f;
        float y = from.getY() + from.getHeight() / 2f;
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(screen, MotionEvent.ACTION_MOVE, toX, toY);
        touch(screen, MotionEvent.ACTION_UP, toX, toY);
    }

    private static SQLiteDatabase database() {
        return new DBOpenHelper(RuntimeEnvironment.getApplication(), "myData.db", null, 1).getWritableDatabase();
    }

    /** Saved progress as the games write it: the highest level open, sound (0 on) and the rating. */
    static void saveProgress(int scoreLocal, int sawt, int noterApp) {
        ContentValues values = new ContentValues();
        values.put("SCORE_LOCAL", scoreLocal);
        values.put("SAWT", sawt);
        values.put("NOTER_APP", noterApp);
        // Adds a row. saved reads only the row whose _id is 1.
        database().insert("Score", null, values);
    }

    /** A column of the saved row, or -1 when nothing is saved. */
    static int saved(String column) {
        try (Cursor cursor = database().query("Score", new String[]{column}, "_id=1", null, null, null, null)) {
            // When no row has _id 1, this gives -1.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }
}
