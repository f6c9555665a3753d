/*
 * Wraps a MediaRecorder that records the microphone as AMR-WB into outputFile; setOutputFile must
 * come before start, and stop ends the recording. The recording flag turns true only when start
 * succeeds. stop clears it and releases the recorder, so the same object can record again.
 * getMaxAmplitude reports the peak since its previous call while a recorder exists.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SoundRecorder {
    public boolean recording = false;
    public File outputFile;
    private MediaRecorder recorder;

    public float getMaxAmplitude() {
        if (recorder != null) {

            try {
                // MediaRecorder returns the largest absolute amplitude sampled since the last
                // call, so each reading covers the time since the one before.
                return recorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                return 0;
            }

        } else {
            // With no recorder, a constant 5 is returned, while a recorder that throws gives 0.
            return 5;
        }

    }
    public void setOutputFile(File file) {
        outputFile = file;
    }

    public boolean start() {
        // Without a file, no recorder is created and false is returned.
        if (outputFile == null) {
            return false;
        }
        try {
            recorder = new MediaRecorder();

            // MediaRecorder needs this order: source, output format, encoder, file, then prepare
            // and start; setting them out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);

            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recording = true;
            return true;
        } catch (IOException e) {
            // prepare failed, so the recorder is reset and released here directly instead of going
            // through stop.
            recorder.reset();
            recorder.release();
            recorder = null;
            recording = false;

            e.printStackTrace();
        } catch (IllegalStateException e) {
            // stop releases the recorder and sets it to null, so a later start builds a fresh one.
            stop();

            e.printStackTrace();
            recording = false;
        }
        return false;

    }

    public void stop() {
        if (recorder != null) {
            // recorder.stop runs only after a successful start, because calling it on a recorder
            // that never started throws IllegalStateException.
            if (recording) {
                // Every failure while stopping is caught, so the release below always runs.
                try {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.setPreviewDisplay(null);
                    recorder.stop();
                } catch (IllegalStateException e) {

                    Log.getStackTraceString(e);
                } catch (RuntimeException e) {

                    Log.getStackTraceString(e);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
            // A recorder whose setup or start failed is released too.
            recorder.release();
            recorder = null;
            recording = false;
        }
    }
}
