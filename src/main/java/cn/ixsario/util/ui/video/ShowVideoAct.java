/*
 * Plays the video whose address arrives as the "url" string extra in a CustomVideoView with
 * standard media controls. The loading text is hidden once the view reports that playback has
 * started, and the back button finishes the activity with its animation.
 */
package cn.ixsario.util.ui.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;

import cn.ixsario.R;
import cn.ixsario.ui.BaseAct;

public class ShowVideoAct extends BaseAct {

  public static final String URL = "url";

  private Button btnBack;
  private CustomVideoView vv;
  private TextView tv;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_video);
    String url = getIntent().getStringExtra(URL);

    btnBack = (Button) findViewById(R.id.btn_back);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishWithAnim();
      }
    });

    vv = (CustomVideoView) findViewById(R.id.video_show_video);
    tv = (TextView) findViewById(R.id.tv_show_video_loading_video);
    Uri uri = Uri.parse(url);
    vv.setMediaController(new MediaController(this));
    vv.setVideoURI(uri);
    vv.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {

      @Override
      public void onPlay() {
        tv.setVisibility(View.GONE);
      }

      // onPause does nothing, so the loading text stays hidden after the first play even if
      // playback pauses.
      @Override
      public void onPause() {
      }
    });
    vv.start();

  }

}
