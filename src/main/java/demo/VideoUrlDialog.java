/*
 * Shows a borderless, undimmed dialog holding a VideoView and plays a URL in it. showVideo stores
 * the loop choice, moves and sizes the window, loads the URI, shows the dialog if needed and
 * starts playback. The completion listener reads the stored loop flag to restart, and closeVideo
 * stops playback and dismisses.
 */
package demo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays a video from a URL in a window at x, y of w x h pixels over the game, which keeps
 * receiving touches outside it.
 */
public class VideoUrlDialog extends Dialog {
    private static final String TAG = "VideoUrlDialog";

    private final VideoView mVideoView;
    /**
     * Set by every showVideo call and read by the completion listener, so the latest call decides
     * whether the current video repeats.
     */
    private boolean mLoop;

    public VideoUrlDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVideoView = new VideoView(activity);
        setContentView(mVideoView);
        setCancelable(false);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside the window's bounds pass through to the windows behind it instead of
        // being consumed by the dialog.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Without looping the view just stays stopped and the window stays up until
                // closeVideo is called.
                if (mLoop) {
                    mVideoView.start();
                }
            }
        });
    }

    public void showVideo(String url, double x, double y, double w, double h, boolean isLoop) {
        Log.i(TAG, "showVideo " + url + " at " + x + "," + y + " size " + w + "x" + h + " loop=" + isLoop);
        mLoop = isLoop;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // With top-left gravity, lp.x and lp.y count from the screen's top-left corner, so (10.7,
        // 20.2) places the window at pixel (10, 20) once the casts below truncate.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = (int) x;
        lp.y = (int) y;
        lp.width = (int) w;
        lp.height = (int) h;
        getWindow().setAttributes(lp);
        mVideoView.setVideoURI(Uri.parse(url));
        // A second call while visible reuses the same window and only swaps position, size and
        // video.
        if (!isShowing()) {
            show();
        }
        mVideoView.start();
    }

    public void closeVideo() {
        // Playback is stopped even when the dialog is already hidden, so repeated closes do no
        // harm.
        mVideoView.stopPlayback();
        if (isShowing()) {
            dismiss();
        }
    }
}
