/*
 * Drives the MusicHistory screen with Robolectric. Three tracks are stored and the list is checked
 * to show them newest first. A long press, moves and a release then drag the top row to the
 * bottom. After the activity pauses, the stored history must show the new order.
 */
package com.alrovio.HMusic.MusicPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovio.HMusic.MusicPlayer.Database.DB_MusicHistory;
import com.alrovio.HMusic.MusicPlayer.Database.initDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicHistoryTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void touch(ListView list, int action, int row) {
		View v = list.getChildAt(row);
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f, v.getTop() + v.getHeight() / 2f, 0));
	}

	@Test
	public void listsHistoryAndDragAndDropReordersForGood() {
		new initDatabase(app);
		DB_MusicHistory db = new DB_MusicHistory(app);
		// Added as C, B, A, so A, the newest, is expected in the first row and C in the last.
		for (String t : new String[] { "C", "B", "A" }) {
			Music m = new Music();
			m.setMusicEntry(t, "http://audio.example/sound/" + t + ".mp3", t, "desc " + t, null, "n", "-");
			db.addMusic(m);
		}
		ActivityController<MusicHistory> history = Robolectric.buildActivity(MusicHistory.class).setup().windowFocusChanged(true);
		ListView list = history.get().getListView();
		// Idling the main looper lets the ListView lay out its rows before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitleAudio)).getText().toString());
		assertEquals("desc C", ((TextView) list.getChildAt(2).findViewById(R.id.txtDescAudio)).getText().toString());

		// Each event targets the middle of the given row. Advancing the looper clock one second
		// after the press makes it a long press, which the drag is expected to need.
		touch(list, MotionEvent.ACTION_DOWN, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(list, MotionEvent.ACTION_MOVE, 1);
		touch(list, MotionEvent.ACTION_MOVE, 2);
		touch(list, MotionEvent.ACTION_UP, 2);
		// The reordered list is expected to be saved by the time the activity is paused.
		history.pause();

		List<Music> stored = db.getMusic();
		// Dragging A from the top to the bottom leaves B, C, A.
		assertEquals("B", stored.get(0).getTitle());
		assertEquals("C", stored.get(1).getTitle());
		assertEquals("A", stored.get(2).getTitle());
	}
}
