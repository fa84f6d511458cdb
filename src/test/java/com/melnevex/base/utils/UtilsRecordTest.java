/*
 * Drives UtilsRecord's touch listener and UtilsRecordPlay under Robolectric, with a fake
 * microphone and a shadowed media player, and logs each callback as a string in events. Recording
 * tests send down, move and up touches at chosen y values and use hold to advance both the looper
 * clock and the wall clock. They then check the order of events, the reported values and the file
 * written. Playback tests give every source 1000 ms of media and use a StubServer route that fails
 * until it is switched on.
 */
package com.melnevex.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.melnevex.base.Await;
import com.melnevex.base.interfaces.InterfacesRecord;
import com.melnevex.base.interfaces.InterfacesRecordPlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Response;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsRecordTest {
	private Activity activity;
	/**
	 * Callback log in call order, such as "down", "tick", "move 0", "up 0".
	 */
	private final List<String> events = new ArrayList<String>();
	private String takePath;

	/** a microphone that gives 20 ms of silence per read, or an error code */
	private static void microphone(final int result) {
		// Each read sleeps 20 ms so that recording takes real time, then returns the full size
		// asked for, or the given code when it is negative.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
				sleep();
				return result < 0 ? result : size;
			}

			public int readInByteArray(byte[] a, int offset, int size, boolean blocking) {
				sleep();
				return result < 0 ? result : size;
			}
		});
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A working microphone by default; noMicrophoneReportsAnError swaps in -3 before it builds
		// the recorder.
		microphone(1);
	}

	private View.OnTouchListener recorder(int type) {
		// The tests expect an .amr take for type 0 and a WAV take for type 1.
		return new UtilsRecord(activity, new InterfacesRecord() {
			public void onTick(int second) {
				events.add("tick");
			}

			public void actionMove(int height) {
				events.add("move " + height);
			}

			public void actionUp(int duration, String path, String fileName) {
				events.add("up " + duration);
				takePath = path + fileName;
			}

			public void actionDown() {
				events.add("down");
			}

			public void onAudioError(int errorCode) {
				events.add("error " + errorCode);
			}
		}, type).getOnTouchListener();
	}

	private void touch(View.OnTouchListener l, int action, float y) {
		l.onTouch(new View(activity), MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	/** lets ms pass on the looper clock and, for the take length, on the wall clock */
	private void hold(long ms) {
		// idleFor runs the posted timer ticks; the sleep gives the recording thread real time to
		// capture audio.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	@Test
	public void pressHoldReleaseRecordsATake() throws Exception {
		View.OnTouchListener l = recorder(0);
		touch(l, MotionEvent.ACTION_DOWN, 400);
		hold(1500);
		// A 10 px rise gives move 0, and the release then reports up 0, unlike the 100 px rise in
		// the next test.
		touch(l, MotionEvent.ACTION_MOVE, 390);
		touch(l, MotionEvent.ACTION_UP, 395);
		assertEquals("down", events.get(0));
		assertTrue(events.contains("tick"));
		assertTrue(events.contains("move 0"));
		assertEquals("up 0", events.get(events.size() - 1));
		assertTrue(takePath.startsWith(UtilsSDCard.getExternalFilesDirMusic(activity)));
		assertTrue(takePath.endsWith(".amr"));
		Await.until(() -> new File(takePath).length() > "#!AMR\n".length());
	}

	@Test
	public void slideUpCancelsAndQuickTapIsTooShort() {
		View.OnTouchListener l = recorder(0);
		touch(l, MotionEvent.ACTION_DOWN, 400);
		hold(1500);
		touch(l, MotionEvent.ACTION_MOVE, 300);
		touch(l, MotionEvent.ACTION_UP, 300);
		// A 100 px rise gives move 1, and the release after it reports up -1.
		assertEquals("move 1", events.get(events.size() - 2));
		assertEquals("up -1", events.get(events.size() - 1));

		hold(600);
		touch(l, MotionEvent.ACTION_DOWN, 400);
		assertEquals("down", events.get(events.size() - 1));
		hold(300);
		touch(l, MotionEvent.ACTION_UP, 400);
		// A 300 ms press gives up 1.
		assertEquals("up 1", events.get(events.size() - 1));
	}

	@Test
	public void takeEndsAtSixtySecondsAndIsReportedOnce() {
		View.OnTouchListener l = recorder(0);
		touch(l, MotionEvent.ACTION_DOWN, 400);
		// A move at 51 s of looper time reports -1; by 61 s the take has ended with up 0 and no
		// release, and the later release adds no second up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		touch(l, MotionEvent.ACTION_MOVE, 400);
		assertEquals("move -1", events.get(events.size() - 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("up 0", events.get(events.size() - 1));
		touch(l, MotionEvent.ACTION_UP, 400);
		assertEquals(1, events.stream().filter(e -> e.startsWith("up")).count());
	}

	@Test
	public void wavTakeIsAPlayableWaveFile() throws Exception {
		View.OnTouchListener l = recorder(1);
		touch(l, MotionEvent.ACTION_DOWN, 400);
		hold(1500);
		touch(l, MotionEvent.ACTION_UP, 400);
		byte[] wav = Files.readAllBytes(new File(takePath).toPath());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// Bytes 40 to 42 are the low three bytes of the little-endian data size in the 44-byte WAV
		// header, which must equal the bytes that follow the header.
		int dataSize = (wav[40] & 0xff) | (wav[41] & 0xff) << 8 | (wav[42] & 0xff) << 16;
		assertTrue(dataSize > 0);
		assertEquals(wav.length - 44, dataSize);
	}

	@Test
	public void noMicrophoneReportsAnError() {
		microphone(-3);
		View.OnTouchListener l = recorder(0);
		touch(l, MotionEvent.ACTION_DOWN, 400);
		touch(l, MotionEvent.ACTION_UP, 400);
		// A failing read gives only error 0, with no down or up.
		assertEquals("[error 0]", events.toString());
	}

	private InterfacesRecordPlay player() {
		return new InterfacesRecordPlay() {
			public void onPreExecute() {
				events.add("download");
			}

			public void onFileNull() {
				events.add("null");
			}

			public void onPlayCompletion() {
				events.add("done");
			}

			public void onPlayError() {
				events.add("playError");
			}

			public void onPostExecute() {
				events.add("downloaded");
			}

			public void onProgressUpdate(Integer value) {
			}
		};
	}

	@Test
	public void playsLocalFileToTheEnd() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Files.write(new File(UtilsSDCard.getExternalFilesDirMusic(activity), "a.wav").toPath(), new byte[100]);
		UtilsRecordPlay play = new UtilsRecordPlay(activity, player());
		play.startPlay("a.wav");
		assertTrue(play.isPlaying());
		// At 1100 ms the 1000 ms media has ended, so completion has fired.
		hold(1100);
		assertEquals("[done]", events.toString());
		// A name with no file behind it gives onFileNull at once.
		play.startPlay("gone.wav");
		assertEquals("[done, null]", events.toString());
	}

	@Test
	public void downloadsThenPlaysAndRetriesAfterAFailedDownload() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		StubServer server = StubServer.start(0);
		final boolean[] served = { false };
		// The route answers not found until served[0] is set, so the first startPlay downloads and
		// fails.
		server.route("/files/late.amr", r -> served[0] ? Response.bytes(new byte[3000], "audio/amr") : Response.notFound(r.path));
		try {
			UtilsRecordPlay play = new UtilsRecordPlay(activity, player());
			String url = server.url() + "/files/late.amr";
			play.startPlay(url);
			Await.until(() -> events.contains("downloaded"));
			// The failed download still reports downloaded but nothing plays; the second call
			// downloads again.
			assertFalse(play.isPlaying());

			served[0] = true;
			events.clear();
			play.startPlay(url);
			Await.until(() -> play.isPlaying());
			assertEquals("[download, downloaded]", events.toString());
		} finally {
			server.stop();
		}
	}
}
