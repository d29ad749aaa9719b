/*
 * Listens to the microphone until a loud enough sample arrives, then reports it through a native
 * callback. findAudioRecord picks the first recorder configuration the device accepts and saves
 * its buffer size in MIN_BUFF_SIZE, which isBlowing uses to size its reads. Both methods share the
 * static recorder ar, which stop releases.
 */
package ae.branorio.TheSira.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class BlowDetecter {

    private static final String TAG = "Mic Blow";
    private static AudioRecord ar = null;
    private static int MIN_BUFF_SIZE = 0;
    private final static int[] mSampleRates = new int[]{8000, 11025, 22050, 44100};
    private static short[] audioFormats = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};
    private static short[] channelConfigs = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};

    /**
     * Blocks the calling thread with no timeout until some sample's absolute value exceeds 17000.
     * Within the 16-bit range of -32768 to 32767, a sample of -17001 qualifies. If no recorder can
     * be opened, it returns at once without calling delegateBlow.
     */
    public static void isBlowing() {

        ar = findAudioRecord();
        if (ar == null) {
            return;
        }

        int blowThreshold = 17000;
        short[] buffer = new short[MIN_BUFF_SIZE];
        int blowValue = 0;

        ar.startRecording();

        // keep reading until a sample exceeds the threshold
        while (true) {

            ar.read(buffer, 0, MIN_BUFF_SIZE);
            for (short bufferElem : buffer) {
                blowValue = Math.abs(bufferElem);
                if (blowValue > blowThreshold) {
                    Log.i(TAG, "Blow Value=" + blowValue);
                    // The callback runs before the recorder is released, on the same thread that
                    // is recording.
                    delegateBlow();
                    stop();
                    return;
                }
            }

        }

    }

    private static void stop() {

        if (ar != null) {
            ar.release();
            ar = null;
        }

    }

    /**
     * Tries rates from lowest to highest, 16-bit before 8-bit and mono before stereo, 16
     * combinations in all. A recorder that fails to initialise is released before the next try,
     * and null means none worked.
     */
    public static AudioRecord findAudioRecord() {

        for (int rate : mSampleRates)
        {
            for (short audioFormat : audioFormats)
            {
                for (short channelConfig : channelConfigs)
                {
                    try
                    {
                        Log.d(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig);
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE)
                        {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize);

                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                MIN_BUFF_SIZE = bufferSize;
                                return recorder;
                            }
                            recorder.release();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, rate + "Exception, keep trying.", e);
                    }
                }
            }
        }

        return null;

    }

    /**
     * Declared native, so its body lives in a native library bound through JNI. If no such library
     * is loaded, the call throws UnsatisfiedLinkError.
     */
    public static native void delegateBlow();

}
