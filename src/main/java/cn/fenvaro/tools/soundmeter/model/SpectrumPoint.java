package cn.fenvaro.tools.soundmeter.model;

/**
 * One point of the spectrum curve, in view pixels. The constructor takes y before x.
 */
public class SpectrumPoint {
    private float x;
    private float y;

    public SpectrumPoint(float y, float x) {
        this.y = y;
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
