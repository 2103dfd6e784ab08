/*
 * Plays sounds through javax.sound Clips kept in static state. playSound opens a clip for a
 * one-shot sound, records it as lastSound and leaves its closing to a short-lived thread, while
 * loopSound keeps one continuous loop. The muted flag blocks both methods: setMute(false) starts
 * the "noise" loop when none is held, and setMute(true) closes the loop and stops the last
 * one-shot. playBootSound keeps the clip that playSound just stored, so stopBootSound can stop it
 * later.
 */
package engine;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import utils.Logger;
import utils.Resources;

public class AudioEngineSystem {

    private static boolean muted = false;
    /**
     * The one open loop clip, or null; setMute checks for null to decide whether to start a new
     * loop.
     */
    private static Clip looping = null;
    private static Clip lastSound = null;
    private static Clip bootSound;

    public static void setMute(boolean state) {
        muted = state;

        if(!muted) {
            if(looping == null)
                loopSound("noise");
            return;
        }

        if(looping != null) {
            looping.stop();
            looping.close();
            looping = null;
        }

        // The one-shot is only stopped, not closed; its closer thread still closes it after the
        // sleep.
        if(lastSound != null)
            lastSound.stop();
    }

    public static void playSound(String name) {
        if (muted) return;

        try (final AudioInputStream stream = AudioSystem.getAudioInputStream(Resources.getAudio(name))) {
            final AudioFormat format = stream.getFormat();
            final DataLine.Info info = new DataLine.Info(Clip.class, format);
            final Clip clip = (Clip) AudioSystem.getLine(info);
            try {
                clip.open(stream);
            } catch (Exception e) {
                // Releases the line when open fails; the rethrown exception reaches the outer
                // catch and is logged.
                clip.close();
                throw e;
            }
            clip.start();
            // Stored so that stopPlayingCurrentSound, setMute and playBootSound can stop this
            // clip.
            lastSound = clip;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The clip is closed on its own thread so the caller never blocks on playback.
                    // Sleep takes milliseconds: the clip's length and two more seconds.
                    long duration = clip.getMicrosecondLength() / 1000 + 2000L;

                    try {
                        Thread.sleep(duration);
                    } catch (InterruptedException e) {
                        Logger.log(e);
                    }

                    clip.close();
                }
            }).start();
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static void loopSound(String name) {
        if (muted) return;

        // Only one loop is referenced, so the old one is stopped and closed before it is replaced.
        if (looping != null) {
            looping.stop();
            looping.close();
        }
        try (AudioInputStream stream = AudioSystem.getAudioInputStream(Resources.getAudio(name))) {
            AudioFormat format = stream.getFormat();
            DataLine.Info info = new DataLine.Info(Clip.class, format);
            looping = (Clip) AudioSystem.getLine(info);
            looping.open(stream);
            looping.loop(Clip.LOOP_CONTINUOUSLY);
        } catch (Exception e) {
            Logger.log(e);
        }
    }

    public static void stopPlayingCurrentSound() {
        if(lastSound != null) lastSound.stop();
    }

    public static void stopBootSound() {
        if(bootSound != null) bootSound.stop();
    }

    public static void playBootSound() {
        playSound("boot");
        // Takes lastSound as it stands after the call, so when muted, or when playSound fails,
        // bootSound gets the previous clip or null.
        bootSound = lastSound;
    }
}
