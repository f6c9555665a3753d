/*
 * Reports whether a call comes too soon after the last accepted one; its state is static and
 * shared by the whole process.
 */
package cn.fenvaro.tools.soundmeter.utils;

/**
 * 防快速双击处理类
 */
public class Throttle {
    private static long intervalMs = 1000;
    private static long lastTime = 0;

    public static boolean isThrottled() {
        return isThrottledFor(intervalMs);
    }

    public static boolean isThrottledFor(long interval) {
        long currentTime = System.currentTimeMillis();
        // lastTime moves only on accepted calls: with 1000 ms, calls at 0, 600 and 1100 ms after
        // the first return false, true, false, and the very first call is never throttled.
        if (lastTime > 0 && currentTime - lastTime < interval) {
            //认为是双击
            return true;
        }
        lastTime = currentTime;
        return false;
    }
}
