package cn.fenvaro.tools.soundmeter.utils;

public class LevelSmoother {
    /**
     * Static and shared by all callers; starts at 40.
     */
    public static float smoothedLevel = 40; // current smoothed level
    private static float currentLevel =40; // internal state variable
    private static float minStep = 0.5f; // minimum step size for level change
    private static float step = 0.0f; // current step size for level change

    /**
     * Moves a fifth of the gap per call, at least 0.1. 40→50 gives 42. An equal input still steps
     * down 0.1.
     */
    public static void updateLevel(float newLevel) {
        if (newLevel > currentLevel) {
            step = newLevel - currentLevel > minStep ? newLevel - currentLevel : minStep;
        } else {
            step = newLevel - currentLevel < -minStep ? newLevel - currentLevel : -minStep;
        }
        currentLevel += step * 0.2f;
        smoothedLevel = currentLevel;
    }
}
