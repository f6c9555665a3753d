/*
 * Robolectric checks of two parts of the app: the spectrum view's point list once it fills its
 * width, and the recorder's answers when no output file is set. The private fields points,
 * maxValue, middleValue and minValue are read by name through reflection, so renaming any of them
 * breaks these tests at run time, not at compile time.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import cn.fenvaro.tools.soundmeter.model.SpectrumPoint;
import cn.fenvaro.tools.soundmeter.utils.SoundRecorder;
import cn.fenvaro.tools.soundmeter.views.MySpectrumView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    @Test
    public void spectrumScrollsOnceFullAndKeepsItsPointCount() {
        MySpectrumView view = new MySpectrumView(RuntimeEnvironment.getApplication(), null);
        // The exact 700 by 700 measure and layout give the view its size before any value is
        // pushed, and the expected x positions depend on that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 700);
        List<SpectrumPoint> points = ReflectionHelpers.getField(view, "points");
        // The right limit is 660 and the left edge 660 / 7, so 113 steps of 5 px fill the width.
        for (int i = 0; i < 113; i++) view.pushValue(0.5f, i / 10);
        // 113 pushes give 114 points, so the list holds one point more than the number of values
        // pushed.
        assertEquals(114, points.size());
        assertEquals(660 / 7f + 5 * 113, points.get(113).getX(), 1e-3);
        // Integer division makes the pushed values i / 10 run from 0 to 11, yet the expected
        // maximum is 12.
        assertEquals(12, (int) ReflectionHelpers.getField(view, "maxValue"));

        // A push on a full list must not grow it: the count and the last x stay the same.
        view.pushValue(1f, 30);
        assertEquals(114, points.size());
        assertEquals(660 / 7f + 5 * 113, points.get(113).getX(), 1e-3);
        // The new value 30 is expected at y 20 and the value before it at y 320, with the levels
        // set to 30, 24 and 18, which are 6 apart.
        assertEquals(20, points.get(113).getY(), 1e-3);
        assertEquals(320, points.get(112).getY(), 1e-3);
        assertEquals(30, (int) ReflectionHelpers.getField(view, "maxValue"));
        assertEquals(24, (int) ReflectionHelpers.getField(view, "middleValue"));
        assertEquals(18, (int) ReflectionHelpers.getField(view, "minValue"));
    }

    @Test
    public void soundRecorderWithoutAnOutputFileDoesNotStart() {
        SoundRecorder recorder = new SoundRecorder();
        assertFalse(recorder.start());
        assertFalse(recorder.recording);
        // The amplitude is expected to be 5, not 0, even though the recorder never started.
        assertEquals(5, recorder.getMaxAmplitude(), 0);
    }
}
