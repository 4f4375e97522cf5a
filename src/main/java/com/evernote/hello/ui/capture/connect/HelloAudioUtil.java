/*
 * Static helpers for the music stream volume, a small checksum over digit strings, four-digit code
 * generation and choosing one of three sound files by number. The volume helpers share one rule,
 * computeRequiredVolume, which turns a signal value into a target step of the music stream;
 * isVolumeInsufficient, isVolumeBelowRequired and adjustVolume all compare against it. Every
 * AudioManager call targets STREAM_MUSIC and fetches the service from the given Context each time.
 */
package com.evernote.hello.ui.capture.connect;

import android.content.Context;
import android.media.AudioManager;

public class HelloAudioUtil
{

    static final String TAG = HelloAudioUtil.class.getSimpleName();
    
    /**
     * Base-2 logarithm of 1024 computed through natural logs in double, then truncated by the int
     * cast.
     */
    public static final int symbolBits = (int)(Math.log(1024.0) / Math.log(2.0));
    /**
     * Twelve values listed twice, 24 entries in all, which is what frequencyCount reports; nothing
     * in this class reads them.
     */
    public static final float[] frequencies = {
    	(float)19509.08, (float)19552.15, (float)19595.21, (float)19638.28,
    	(float)19681.35, (float)19724.41, (float)19767.48, (float)19810.55, 
    	(float)19853.61, (float)19896.68, (float)19939.75, (float)19982.81,
    	(float)19509.08, (float)19552.15, (float)19595.21, (float)19638.28,
    	(float)19681.35, (float)19724.41, (float)19767.48, (float)19810.55, 
    	(float)19853.61, (float)19896.68, (float)19939.75, (float)19982.81, };
    public static final int frequencyCount = frequencies.length;

    /**
     * Reads each character as one decimal digit and packs the digits as hex nibbles, e.g. "12"
     * gives 0x12; any other character makes parseInt throw NumberFormatException.
     */
    public static int checksum(final String value)
    {
        long checksum = 0;
        for (int idx = 0; idx < value.length(); idx++) {
            int c = Integer.parseInt(value.substring(idx, idx+1));
            if (c == -1)
                c = 0;
            checksum = 16*checksum+c;
        }
        // Reduce bit by bit from bit 62 down to bit 4
        long divisor = 0x4C00000000000000L;
        long mask = 1L << 62; // high bit mask
        while (mask != 8L) {
            if ((checksum & mask) != 0L)
                checksum = checksum^divisor;
            mask >>= 1L;
            divisor >>= 1L;
        }
        return (int)checksum;
    }
    
    /**
     * True when the required step is over 70% of the maximum, e.g. max 15 and signal -80 need step
     * 13, and 13/15 is about 0.87.
     */
    public static boolean isVolumeInsufficient(Context source, float signal)
    {
        return (float)computeRequiredVolume(source, signal)/(float)getMaxVolume(source) > 0.7;
    }
    
    public static boolean isVolumeBelowRequired(Context source, float signal)
    {
        return getCurrentVolume(source) < computeRequiredVolume(source, signal);
    }
    
    /**
     * Only ever raises the volume, never lowers it, and shows the system volume UI when it does.
     */
    public static void adjustVolume(Context source, float signal)
    {
        if (isVolumeBelowRequired(source, signal))
            setVolume(source, computeRequiredVolume(source, signal), true);
    }

    public static int getCurrentVolume(Context source) {
        AudioManager audioManager = (AudioManager)source.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    private static int getMaxVolume(Context source)
    {
        AudioManager audioManager = (AudioManager)source.getSystemService(Context.AUDIO_SERVICE);
        return queryMaxVolume(audioManager);
    }
    
    private static int queryMaxVolume(AudioManager audioManager)
    {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    
    private static int computeRequiredVolume(Context source, float signal)
    {
        float maxVolume = (float)getMaxVolume(source);
        // Share of the maximum volume, kept between 2/maxVolume and 1
        float volumeLevel = 70.0f / -signal;
        if (volumeLevel > 1.0)
            volumeLevel = 1.0f;
        if (volumeLevel < (2 / maxVolume))
            volumeLevel = (2 / maxVolume);
        // Rounding x - 0.5 works out to floor(x), so max 15 with share 0.875 gives floor(13.125) =
        // 13.
        int target = Math.round(maxVolume * volumeLevel - 0.5f);
        return target;
    }
    
    public static void setVolume(Context source, int volume, boolean show)
    {
        AudioManager audioManager = (AudioManager)source.getSystemService(Context.AUDIO_SERVICE);
        if (show)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        else
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    
    /**
     * Builds four digits where no digit equals the one just before it, so "3737" can occur but
     * "3373" cannot; the first digit has 10 choices and each later one 9, giving 7290 possible
     * codes.
     */
    public static String generateCode() {
        String pins = "";
        
        for (int memberIndex=0;memberIndex<4;memberIndex++) {
            // Make sure digits can't repeat two times in a row
            int i = 0;
            do {
                i = (int)Math.floor(Math.random()*10);
            } while (memberIndex != 0 && String.valueOf(pins.charAt(memberIndex-1)).equalsIgnoreCase(Integer.toString(i)));
            pins = pins + "0123456789".substring(i, i+1);
        }
        
        return pins;
    }
    
    /**
     * Chooses by the number modulo 3, e.g. "7" gives remainder 1; a negative number leaves a
     * negative remainder that matches no case, so null is returned, and a non-numeric prefix
     * throws.
     */
    public static String getSoundFile(final String filePrefix)
    {
        String fileName = null;
        switch (Integer.parseInt(filePrefix)%3)
        {
            case 0: fileName = "hc2-8_call.m4a"; break;
            case 1: fileName = "hc2-6_call.m4a"; break;
            case 2: fileName = "hc2-10_call.m4a"; break;
        }
        return fileName;
    }
}
