/*
 * Checks that the default audio source can be opened, started and actually read. It builds an 8000
 * Hz mono 16-bit AudioRecord and reads one block, and every return path releases the recorder.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class MicrophoneChecker {

    public static boolean isMicrophoneAvailable() {
        int bufferSize = AudioRecord.getMinBufferSize(
                8000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
        );
        // 640 bytes is 320 16-bit mono samples, which at 8000 Hz is 40 ms of audio.
        byte[] buffer = new byte[640];

        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(
                    MediaRecorder.AudioSource.DEFAULT,
                    8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize
            );
            recorder.startRecording();
        } catch (Exception e) {
            // The constructor itself can throw, leaving recorder null, hence the null check before
            // release.
            if (recorder != null) recorder.release();
            return false;
        }

        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            recorder.stop();
            recorder.release();
            return false;
        }

        // Blocks until data arrives; a result of zero or a negative error code counts as
        // unavailable even though recording started.
        int bytesRead = recorder.read(buffer, 0, buffer.length);
        if (bytesRead <= 0) {
            recorder.stop();
            recorder.release();
            return false;
        }

        recorder.stop();
        recorder.release();

        return true;
    }
}
