/*
 * Robolectric tests that run the screen-recording SDK inside a simulated Android app, with no
 * device. The setup gives the SDK the test Application and resets its session singleton, so every
 * test starts with a fresh session. One test starts a session by handing the upload service its
 * start intent, then checks that a screen name is recorded. Others send touches through a tracked
 * window, encode three H.264 frames and mux them into an MP4, lay out a list and check its scroll
 * checks, and run the tap detector and the view position comparator on their own.
 */
package com.appsee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortarex.fw.managers.AppseeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jcodec.AVCMP4Mux;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies the Android framework classes, windows, views and the log shadow on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AppseeTest {
    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards; only the MP4 test
     * writes files into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The SDK looks the Application up by class and method names that are emptied; the test hands it over.
    @Before
    public void handTheSdkItsApplication() throws Exception {
        // The field is static, so set(null, ...) writes the class's own value; setAccessible is
        // needed because the field is not public.
        java.lang.reflect.Field application = AppContextHolder.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(null, RuntimeEnvironment.getApplication());
        // The session singleton outlives a single test, so it is reset here, or a session started
        // by one test would still be running in the next.
        Session2.getInstance().reset(true);
    }

    @Test
    public void appStartReachesTheSdkAndTheStartedSessionRecordsScreens() {
        // init goes through the app-side manager, which is the same path the app itself uses to
        // reach the SDK.
        AppseeManager.init();
        // SessionController.startSession stops at the emptied Application lookup and logs so
        assertTrue(ShadowLog.getLogsForTag(AppseeLog.TAG).stream().anyMatch(log -> log.type == Log.ERROR));

        // what startSession hands the upload service at its end starts the session
        new AppseeBackgroundUploader().onHandleIntent(new Intent().putExtra("", ActionType.SESSION_START.ordinal()));
        // Handling the start action directly makes the session start, even though startSession
        // itself stopped early.
        assertTrue(Session2.getInstance().isStarted());
        // setScreen records an event, and that event is now the newest in the event log, named
        // after the screen.
        AppseeManager.setScreen("ParkFragment");
        assertEquals("ParkFragment", EventLog.getInstance().lastEvent().getName());
    }

    @Test
    public void touchOnATrackedWindowIsRecordedInTheSession() throws Exception {
        // The session must be running before the touches are sent, and old touches are cleared so
        // only this test's two are counted.
        SessionController.getInstance().start();
        TouchTracker.getInstance().clear();
        // setup() runs the activity through create, start and resume, so its window and decor view
        // exist before the handler is queued.
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // as WindowViewTracker does for each window it finds
        SessionController.getInstance().enqueueEvent(new InputHandler(window, window.getDecorView(), WindowViewTracker.getInstance()));

        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState) gives a down at (10,
        // 20), followed by an up 50 ms later at the same point, both delivered through the
        // window's callback.
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 20, 0));

        List<FrameInfo> touches = TouchTracker.getInstance().getTouchEvents();
        // Exactly two entries are recorded, in the order they were sent: down first, then up.
        assertEquals(2, touches.size());
        assertEquals(TouchAction.DOWN, touches.get(0).getType());
        assertEquals(TouchAction.UP, touches.get(1).getType());
        // FrameInfo keeps the pointer id, x and y in its width, height and quality fields
        assertEquals(touches.get(0).getWidth(), touches.get(1).getWidth());
        // For the up at (10, 20), height holds x = 10 and quality holds y = 20.
        assertEquals(10, touches.get(1).getHeight());
        assertEquals(20, touches.get(1).getQuality());
    }

    @Test
    public void recordedH264StreamIsMuxedIntoAnMp4() throws Exception {
        // The raw Annex-B H.264 stream is written to this file, and it is the input the muxer
        // reads.
        File raw = folder.newFile("screen.h264");
        H264Encoder encoder = new H264Encoder();
        try (FileOutputStream out = new FileOutputStream(raw)) {
            for (int frame = 0; frame < 3; frame++) {
                // Each 32x32 frame fills all of its planes with frame * 60, giving 0, 60 and 120,
                // so the three frames differ from one another.
                Picture picture = Picture.create(32, 32, ColorSpace.YUV420);
                for (int[] plane : picture.getData()) {
                    Arrays.fill(plane, frame * 60);
                }
                // Only frame 0 is asked for as a key frame, and the frame number is passed as its
                // order value; an 8192-byte buffer is enough for such a tiny frame.
                ByteBuffer encoded = encoder.encodeFrame(picture, ByteBuffer.allocate(8192), frame == 0, frame);
                out.getChannel().write(encoded);
            }
        }
        File mp4 = new File(folder.getRoot(), "screen.mp4");

        // There is one presentation time per frame, given in the same units the demuxer reports:
        // 0, 500000 and 1000000.
        new AVCMP4Mux().muxH264File(raw, mp4.getPath(), Arrays.asList(0L, 500000L, 1000000L));

        // In an MP4 the first box starts with a 4-byte size, followed by its 4-byte type, so bytes
        // 4 to 8 must read "ftyp".
        assertArrayEquals("ftyp".getBytes(), Arrays.copyOfRange(Files.readAllBytes(mp4.toPath()), 4, 8));
        AbstractMP4DemuxerTrack video = new MP4Demuxer(NIOUtils.readableFileChannel(mp4)).getVideoTrack();
        assertEquals(3, video.getFrameCount());
        // The first frame comes back as a key frame, matching the flag it was encoded with.
        assertTrue(video.nextFrame().isKeyFrame());
        // The second frame reads back with the second time in the list, 500000.
        assertEquals(500000, video.nextFrame().getPts());
    }

    @Test
    public void listBelowTheTopOfItsParentIsMeasuredInItsOwnBounds() {
        Context context = RuntimeEnvironment.getApplication();
        // Every row is a plain View 100 px high, whatever the position or convertView, so the row
        // positions are known in advance.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 0, Arrays.asList("Rex", "Bella")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = new View(context);
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return item;
            }
        };
        // items, but no layout yet: no children
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // A list that has never been laid out has no child views, so it reports that it cannot
        // scroll even though its adapter holds two items.
        assertFalse(ViewUtils.canListScroll(list));

        // 100 px below the top of its parent, 150 px high: the first item shows whole, the second is cut off
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This 100 px spacer pushes the list down, so the list's top is at y = 100 in its parent
        // and not at 0.
        root.addView(new View(context), ViewGroup.LayoutParams.MATCH_PARENT, 100);
        root.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, 150);
        // The root is measured and laid out at exactly 320x480; this builds the list's children.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 480);

        // In a 150 px list the rows span 0 to 100 and 100 to 200, so both rows are built, and the
        // second one is cut off at 150.
        assertEquals(2, list.getChildCount());
        // The first row's top is 0 in the list's own coordinates, so the list counts as at its
        // top; in the parent's coordinates that top would be 100.
        assertTrue(ViewUtils.isListAtTop(list));
        // The last row ends at 200, past the list's height of 150, so the list is not at its
        // bottom.
        assertFalse(ViewUtils.isListAtBottom(list));
    }

    @Test
    public void briefTapWithoutMovingIsReported() {
        List<MotionEvent> taps = new ArrayList<MotionEvent>();
        // Each reported tap is passed to the list's add method, so the list ends up holding
        // exactly what the detector reported.
        TapGestureDetector detector = new TapGestureDetector(taps::add);
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 20, 0);
        // The up arrives 50 ms after the down, at the same point, so this counts as a brief tap
        // without movement.
        detector.onTouchEvent(up);
        // The detector reports the up event object itself, and reports it only once.
        assertEquals(Arrays.asList(up), taps);
    }

    @Test
    public void viewsAtTheSamePlaceCompareEqual() {
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        // Two views that were never laid out both sit at (0, 0), so comparing them gives 0 in
        // either order.
        assertEquals(0, new ViewPositionComparator().compare(first, second));
        assertEquals(0, new ViewPositionComparator().compare(second, first));
    }
}
