/*
 * Extends MediaPlayer to record the left-channel volume from each setVolume call so getVolume can
 * report it.
 */
package org.telsaren.utilities;

import android.media.MediaPlayer;

public class MediaPlayerExtent extends MediaPlayer {

  public float tagVolume = 1f;

  @Override
  public void setVolume(float left, float right){
      super.setVolume(left, right);
      tagVolume = left;
  }

  public float getVolume(){
     return tagVolume;
  }

}
