/*
 * Shows a streaming audio player as a play/pause button, a seek bar and a status line around one
 * MediaPlayer. load releases any earlier player, builds a new one and prepares it asynchronously;
 * onPrepared then enables the button. Play starts a Handler loop that refreshes the seek bar and
 * remaining time every 150 ms and ends itself once playback stops. stop releases the player and
 * returns the view to its disabled initial state; the seek bar counts whole seconds.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.util.Log;
import com.fenlara.m2acore.helpers.M2ALog;

public class AudioPlayer extends RelativeLayout implements 
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, 
    MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
    SeekBar.OnSeekBarChangeListener { 
    
  private static final String TAG = AudioPlayer.class.getName();
    
  /**
   * Null when nothing is loaded; set by load, released and cleared by stop.
   */
  private MediaPlayer mp = null; 
  /**
   * Handler created with the view, so the refresh loop runs on the thread that built it.
   */
  private Handler handler = new Handler();

  private ImageButton btnPlay; 
  private SeekBar seekbar; 
  
  /**
   * The button is enabled only by onPrepared, after load has set mp, and stop disables it again
   * when clearing mp.
   */
  OnClickListener onPlayPauseClick = new OnClickListener() {
    @Override
    public void onClick(View v) {
      if (mp.isPlaying()) 
        AudioPlayer.this.pause();
      else {
        btnPlay.setImageResource(R.drawable.ico_pausa);
        AudioPlayer.this.play();
      }
    }
  };
  
  OnClickListener onStopClick = new OnClickListener() {
    @Override
    public void onClick(View v) { 
      AudioPlayer.this.stop();
    }
  };
 
  public AudioPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.audio_player, this, true);
    
    seekbar = (SeekBar) findViewById(R.id.progress);
    seekbar.setOnSeekBarChangeListener(this);
      
    btnPlay = (ImageButton) findViewById(R.id.button_playpause);
    btnPlay.setOnClickListener(onPlayPauseClick);

    // Puts the view in its initial state: button disabled with play icon, empty status, seek bar
    // at 0.
    stop(); 
  }
 
  public void load(String url, String title) {
    M2ALog.d(TAG, "Loading: " + url);

    // Releases the previous player first, so only one MediaPlayer exists at a time.
    this.stop();

    setTextStatus("Loading");
    
    try {
      mp = new MediaPlayer();
      mp.setDataSource(url);
      
      mp.setOnCompletionListener(this);
      mp.setOnPreparedListener(this); 
      mp.setOnBufferingUpdateListener(this);
      mp.setAudioStreamType(AudioManager.STREAM_MUSIC); 
      // Returns at once; onPrepared runs when the stream is ready.
      mp.prepareAsync();
    }catch (Exception e){
      Log.e("Mediaplayer error: " + e.getMessage());
      // The error shows in the status line and the button stays disabled, since stop disabled it.
      setTextStatus("Error: " + e.getMessage());
    }
  }
 
  private void pause() {
    if (mp != null)
      mp.pause();
    btnPlay.setImageResource(R.drawable.ico_play);
    setTextStatus(getResources().getString(R.string.audio_paused));
    // Seeking is only possible while playing; every pause path disables the bar.
    seekbar.setEnabled(false);
  }
  
  public void stop() {
    pause();
    if (mp != null) {
      mp.release();
      mp = null;
    }
    // Stays disabled until the next onPrepared.
    btnPlay.setEnabled(false);
    btnPlay.setImageResource(R.drawable.ico_play);
    setTextStatus("");
    seekbar.setProgress(0);
  }
  
  private void play() {
    if (mp != null)
      mp.start();
    // Starts the refresh loop; each run reposts itself only while the player is playing.
    handler.post(runnable);
    seekbar.setEnabled(true);
  }

  ////////////////////////////////////////////////////
  // MediaPlayer callbacks

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {
    // At 100 percent the last buffering text stays until the refresh loop overwrites it.
    if (percent < 100) {
      Log.d(TAG, "Buffering: " + percent + "%");
      setTextStatus(getResources().getString(R.string.audio_buffering) + percent + "%");
    }
  }

  @Override
  public void onCompletion(MediaPlayer arg0) { 
    M2ALog.d(TAG, "Mediaplayer onCompletion called");
    // Only the icon resets; the refresh loop ends by itself because isPlaying is now false.
    btnPlay.setImageResource(R.drawable.ico_play);
  }
  
  @Override
  public void onPrepared(MediaPlayer _mediaplayer) {  
    M2ALog.d(TAG, "Mediaplayer onPrepared called"); 
    setTextStatus(getResources().getString(R.string.audio_paused));
    btnPlay.setEnabled(true);
  }
  
  @Override
  public void onSeekComplete(MediaPlayer _mediaplayer) { 
  }
 
  //////////////////////////////////////////////////////////////
  //  UI update timer callback 
  final Runnable runnable = new Runnable() {
    @Override
    public void run() {
      if (mp != null && mp.isPlaying()) {
        try {
          // Milliseconds become whole seconds, so the bar's max and progress are seconds: 125400
          // ms gives 125.
          int currentSeconds = mp.getCurrentPosition()/1000;
          int totalSeconds = mp.getDuration()/1000;
          seekbar.setMax(totalSeconds);
          seekbar.setProgress(currentSeconds);
          // Shows time remaining: total 200, current 75 gives 125, shown as "2:05".
          setTextStatus(secondsToString(totalSeconds - currentSeconds));
        }
        catch (Exception e) {
          Log.e(TAG, "Error setting AV seek bar: " + e.getMessage());
        }
        handler.postDelayed(runnable, 150);
      }
    }
  };  
  
  ////////////////////////////////////////////////////////////////////
  //  Timer and seekbar UI update methods


  public void setTextStatus(String status) {
    ((TextView)findViewById(R.id.text)).setText(status);
  }

  private static String secondsToString(int seconds) {
    // Minutes, then seconds padded to two digits: 65 gives "1:05".
    return String.format("%d:%02d", seconds/60, seconds%60);
  }

  @Override
  public void onProgressChanged(SeekBar _seekbar, int progress, boolean fromUser) { 
  }

  @Override
  public void onStartTrackingTouch(SeekBar _seekbar) { 
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) { 
    Log.d(TAG, "Seekbar onStopTrackingTouch: " + seekBar.getProgress()); 

    // Progress in seconds times 1000 gives the millisecond seek target.
    if (mp != null && mp.isPlaying())
      mp.seekTo(seekBar.getProgress() * 1000); 
  }

}
