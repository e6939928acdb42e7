/*
 * Records 16-bit mono audio at 8000 Hz through AudioRecord while ToneGenerator plays, and keeps
 * the largest absolute sample. Afterwards it turns that peak into pass or fail, logs it and tracks
 * the outcome. Recorder and tone are released in finally whether or not recording worked.
 */
package in.zalvelin.store_exchange_instacash.ZeroWasteLibrary;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ToneGenerator;

import com.jaredrummler.android.device.DeviceName;

import in.zalvelin.store_exchange_instacash.HelperClasses.AppendLog;
import in.zalvelin.store_exchange_instacash.HelperClasses.NewLog;
import in.zalvelin.store_exchange_instacash.SmartExchange;

import java.text.DateFormat;
import java.util.Date;

/**
 * Plays a short tone through the speaker while recording one second from the microphone. Both
 * pass when the recording's peak is above THRESHOLD. tests() blocks and needs no Looper, so it is
 * run on a worker thread; getResults() is read afterwards.
 */
public class MicrophoneDiagnosis {

    private static final int SAMPLE_RATE = 8000;
    private static final int THRESHOLD = 1000;

    /**
     * Index 0 is the tag 5 (speaker and microphone slots), index 1 is 1 when sound was heard, else 0.
     */
    int[] testResult = new int[]{5, 0};

    public MicrophoneDiagnosis() {
    }

    public void tests(Context context) {
        // Reset on each run, so a reused object starts from a fail.
        testResult[0] = 5;
        testResult[1] = 0;
        String deviceName = DeviceName.getDeviceName();
        SmartExchange.getInstance().trackEvent("Microphone", "Started", deviceName);
        String text = DateFormat.getDateTimeInstance().format(new Date()) + " Microphone diagnosis started. \n";
        AppendLog.appendLog(text);
        NewLog.newLog(text);

        int peak = 0;
        AudioRecord recorder = null;
        ToneGenerator tone = null;
        try {
            // Example: with a minimum of 640 bytes, the recorder gets 1280 bytes and each read
            // asks for 320 samples.
            int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                // getMinBufferSize reports errors as negative values. The fallback of 4000 bytes
                // holds 2000 samples, a quarter second.
                bufferSize = SAMPLE_RATE / 2;
            }
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
            // A recorder that did not initialise records nothing, so peak stays 0 and the test
            // fails without an exception.
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                // Recording starts before the tone, so its onset is captured.
                recorder.startRecording();
                // startTone returns at once, and the tone plays for 1000 ms while the reads below
                // block.
                tone.startTone(ToneGenerator.TONE_DTMF_5, 1000);
                short[] buffer = new short[bufferSize / 2];
                int total = 0;
                // 8000 samples at 8000 Hz is one second. A zero or negative read ends the loop
                // early and keeps the peak so far.
                while (total < SAMPLE_RATE) {
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read <= 0) {
                        break;
                    }
                    for (int i = 0; i < read; i++) {
                        peak = Math.max(peak, Math.abs(buffer[i]));
                    }
                    total += read;
                }
            }
        } catch (Exception e) {
            AppendLog.appendLog(DateFormat.getDateTimeInstance().format(new Date()) + " Microphone could not record: " + e + " \n");
        } finally {
            if (recorder != null) {
                try {
                    // stop can throw when recording never started; that is ignored so release
                    // still runs.
                    recorder.stop();
                } catch (Exception ignored) {
                }
                recorder.release();
            }
            if (tone != null) {
                tone.release();
            }
        }

        // The comparison is strict. Example: a peak of 1200 passes and a peak of exactly 1000
        // fails.
        testResult[1] = peak > THRESHOLD ? 1 : 0;
        String text1 = DateFormat.getDateTimeInstance().format(new Date()) + (testResult[1] == 1
                ? " Microphone and speaker working, peak " : " Microphone and speaker not working, peak ") + peak + ". \n";
        AppendLog.appendLog(text1);
        NewLog.newLog(text1);
        SmartExchange.getInstance().trackEvent("Microphone", testResult[1] == 1 ? "Completed(passed)" : "Completed(failed)", deviceName);
    }

    public int[] getResults() {
        // Returns the live array, not a copy; callers read index 1 after tests() has returned.
        return testResult;
    }
}
