package cn.fenvaro.tools.soundmeter;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The host's microphone: each getMaxAmplitude() call takes the next fed level, 0 once none is left.
 */
@Implements(MediaRecorder.class)
public class FeedMediaRecorder extends ShadowMediaRecorder {
    public static final Queue<Integer> levels = new ArrayDeque<>();

    @Implementation
    protected int getMaxAmplitude() {
        Integer level = levels.poll();
        return level == null ? 0 : level;
    }
}
