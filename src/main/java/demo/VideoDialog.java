/*
 * Shows a full-screen black dialog holding a VideoView and plays an asset video in it. showVideo
 * stores the notify and loop flags, and PreWarmVideo copies the asset into the cache directory and
 * points the view at that file. The dialog is then shown and playback started. At the end of a
 * video, the completion listener either restarts it when looping, or dismisses the dialog and, if
 * asked, tells the game through JSBridge.closeVideo. mPreparedAsset remembers which asset the view
 * holds so a repeated call skips the copy, and dismissSelf clears it.
 */
package demo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays a video from the app's assets full screen: the start video, and the videos the game asks
 * for through JSBridge.playVideo.
 */
public class VideoDialog extends Dialog {
    private static final String TAG = "VideoDialog";

    private final Activity mActivity;
    private final VideoView mVideoView;
    /**
     * The asset the view is set to. It is null after dismissSelf, so the next showVideo copies
     * again.
     */
    private String mPreparedAsset;
    /**
     * Read by the completion listener, so the values of the latest showVideo decide what happens
     * when that playback ends.
     */
    private boolean mNotifyGame;
    private boolean mLoop;

    public VideoDialog(Activity activity) {
        // Fullscreen black theme with no title bar, so the video covers the whole screen.
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mVideoView = new VideoView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(mVideoView, params);
        setContentView(root);
        // Stretches the dialog window to the full screen instead of letting it wrap its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting at the end goes on until dismissSelf stops playback.
                if (mLoop) {
                    mVideoView.start();
                    return;
                }
                // Dismissed before the game is told, so the dialog is gone when closeVideo runs.
                dismissSelf();
                if (mNotifyGame) {
                    JSBridge.closeVideo();
                }
            }
        });
    }

    /**
     * A video the game asked for: played once, and the game is told when it ends.
     */
    public void showVideo(boolean notifyGame, String assetName) {
        showVideo(notifyGame, assetName, false, false);
    }

    /**
     * @param notifyGame tell the game through JSBridge.closeVideo when the video ends
     * @param loop       start again at the end, until dismissSelf
     * @param cancelable Back closes the video
     */
    public void showVideo(boolean notifyGame, String assetName, boolean loop, boolean cancelable) {
        Log.i(TAG, "showVideo " + assetName + " notifyGame=" + notifyGame + " loop=" + loop);
        mNotifyGame = notifyGame;
        mLoop = loop;
        // Set on every call, so one cancelable call doesn't leave the next showVideo cancelable.
        setCancelable(cancelable);
        // If the asset can't be read, the dialog isn't shown and nothing plays, though the flags
        // above have already changed.
        if (!PreWarmVideo(assetName)) {
            return;
        }
        // Not shown over a finishing activity; start() is still called either way.
        if (!isShowing() && !mActivity.isFinishing()) {
            show();
        }
        mVideoView.start();
    }

    /**
     * Copies the asset to the cache (a VideoView can't read the APK's assets) and hands it to the
     * view, so a later showVideo starts at once. Returns false when the asset can't be read.
     */
    public boolean PreWarmVideo(String assetName) {
        // Same asset as last prepared: the view already holds it, so no copy is made.
        if (assetName.equals(mPreparedAsset)) {
            return true;
        }
        // The cache file takes the asset's name, and an existing copy is overwritten.
        File file = new File(mActivity.getCacheDir(), assetName);
        // try-with-resources closes both streams, also when the copy fails.
        try (InputStream in = mActivity.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "can't read video " + assetName, e);
            return false;
        }
        // Set only after a full copy, so a failed copy leaves mPreparedAsset unchanged.
        mVideoView.setVideoPath(file.getAbsolutePath());
        mPreparedAsset = assetName;
        return true;
    }

    public void dismissSelf() {
        // stopPlayback releases the player, so the path must be set again. Clearing mPreparedAsset
        // makes the next showVideo do that.
        mVideoView.stopPlayback();
        mPreparedAsset = null;
        if (isShowing()) {
            dismiss();
        }
    }
}
