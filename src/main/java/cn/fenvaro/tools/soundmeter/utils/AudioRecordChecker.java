/*
 * Tests whether the microphone can be taken by starting and at once stopping an AudioRecord with
 * the 44100 Hz, stereo, 16-bit settings held in public static fields.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordChecker {

    public static int audioSource = MediaRecorder.AudioSource.MIC;

    public static int sampleRate = 44100;

    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    public static int bufferSize = 0;

    public static AudioRecord recorder = null;


    public static boolean probeMicrophone() {
        // Recomputed on every call from the current static settings, which any code may change
        // between calls.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // Every result releases the recorder, so each call starts with a new one.
        if (recorder == null) {
            recorder = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        }
        // startRecording throws IllegalStateException when the recorder did not initialize; the
        // exception is only printed, and the state check below gives the answer.
        try {
            recorder.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Whether startRecording threw or simply did not take effect, the recorder is released and
        // cleared before returning false.
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) { //未开启就已被占用
            recorder.release();
            recorder = null;
            return false;
        }
        recorder.stop();

        recorder.release();
        recorder = null;

        return true;
    }


}
