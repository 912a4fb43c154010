/*
 * Plays short mp3 clips from assets through one shared static MediaPlayer; the named play methods
 * only choose a file. play replaces the player if a clip is still sounding, sets the source,
 * prepares asynchronously and starts once prepared. On completion the player is released and
 * cleared, so the next call creates a new one. stop releases it at once.
 */
package com.solnorix.etc.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 声音播放器
 */
public class SoundPlayer {
  private static MediaPlayer player;

  public static void playReading(Context context) {
    play(context, "sound/reading.mp3");
  }

  public static void playReadSuccess(Context context) {
    play(context, "sound/read_success.mp3");
  }

  public static void playReread(Context context) {
    play(context, "sound/reread.mp3");
  }

  public static void playChargeSuccess(Context context) {
    play(context, "sound/charge_success.mp3");
  }

  public static void playChargeFail(Context context) {
    play(context, "sound/charge_fail.mp3");
  }

  public static void play(Context cxt, String name) {
    if (player == null) {
      player = new MediaPlayer();
    }
    try {
      // A clip still playing is stopped and its player released, and a fresh MediaPlayer takes its
      // place, because a data source can only be set on an idle player.
      if (player.isPlaying()) {
        player.stop();
        player.release();
        player = null;
        player = new MediaPlayer();
      }

      AssetFileDescriptor afd = cxt.getAssets().openFd(name);
      player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

      player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          mp.start();
        }
      });
      // prepareAsync returns immediately; playback begins in onPrepared.
      player.prepareAsync();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // The completion listener is attached even when a setup exception above was only printed.
    if (player != null) {
      player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
          if (player != null) {
            player.release();
          }
          player = null;
        }
      });
    }
  }

  /**
   * Calling stop when no player exists does nothing.
   */
  public static void stop() {
    if (player != null) {
      if (player.isPlaying()) {
        player.stop();
      }
      player.release();
      player = null;
    }
  }
}
