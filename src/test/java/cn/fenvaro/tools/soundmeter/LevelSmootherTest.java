/*
 * Sets LevelSmoother's private static currentLevel by reflection, then traces smoothedLevel across
 * updates.
 */
package cn.fenvaro.tools.soundmeter;

import static org.junit.Assert.assertEquals;

import cn.fenvaro.tools.soundmeter.utils.LevelSmoother;

import org.junit.Test;

public class LevelSmootherTest {
    @Test
    public void movesAFifthOfTheGapAndAtLeastATenth() throws Exception {
        java.lang.reflect.Field current = LevelSmoother.class.getDeclaredField("currentLevel");
        current.setAccessible(true);
        current.setFloat(null, 40);
        // From 40 toward 50 the gap is 10 and a fifth of it is 2, giving 42. From 42 toward 12, a
        // fifth of 30 gives 36.
        LevelSmoother.updateLevel(50);
        assertEquals(42, LevelSmoother.smoothedLevel, 1e-4);
        // An equal target still moves by the 0.1 minimum, first down and then back up.
        LevelSmoother.updateLevel(42);
        assertEquals(41.9, LevelSmoother.smoothedLevel, 1e-4);
        LevelSmoother.updateLevel(42);
        assertEquals(42, LevelSmoother.smoothedLevel, 1e-4);
        LevelSmoother.updateLevel(12);
        assertEquals(36, LevelSmoother.smoothedLevel, 1e-4);
    }
}
