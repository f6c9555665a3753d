/*
 * Plain Gson data object for one measurement: start time, title, file path, duration, status, and
 * minimum, average and maximum levels. Getters and setters only copy fields, and nothing keeps
 * min, avg and max in order.
 */
package cn.fenvaro.tools.soundmeter.model;

import com.google.gson.annotations.SerializedName;

public class SoundRecord {
    /**
     * RecordTitleUtils overwrites this with the database row id after parsing, so any id stored
     * inside the JSON is replaced.
     */
    @SerializedName("id")
    int id;

    public float getAvgValue() {
        return avgValue;
    }

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setAvgValue(float avgValue) {
        this.avgValue = avgValue;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SerializedName("startTime")
    long startTime;

    @SerializedName("title")
    String title;

    @SerializedName("path")
    String path;

    @SerializedName("duration")
    long duration;

    /**
     * The JSON key is "statu", not "status": Gson writes this field under "statu", and JSON that
     * carries only a "status" key leaves it null.
     */
    @SerializedName("statu")
    String status;

    @SerializedName("minValue")
    float minValue;

    @SerializedName("avgValue")
    float avgValue;

    @SerializedName("maxValue")
    float maxValue;

}
