/*
 * Plays one video path on a SurfaceView with a single play/pause button and a cover image.
 * newInstance puts the path in the arguments; initView reads it, registers the surface callback,
 * creates the MediaPlayer and sets its data source, while a background task grabs a cover frame.
 * Preparing waits for surfaceCreated, so the player has a display by then, and onPrepared sizes
 * the surface. The cover task and onPrepared share firstFrameShown: whichever finishes second
 * hides the thumbnail container.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.nim.uikit.R;

import java.io.IOException;
import java.util.HashMap;

import app.util3.NetworkUtils;

public class VideoPlayerFragment extends BaseProgressFragment implements View.OnClickListener, SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private SurfaceView videoSurface;

    // 播放器
    private MediaPlayer mediaPlayer;

    private ImageView playButton;
    private ImageView coverImage;

    // 逻辑控件
    private Activity activity;

    // 传参（私有化）
    private String videoPath;

    // 缩略图显示标志（用以隐藏）
    private boolean firstFrameShown;

    // 缩略图容器
    private LinearLayout thumbContainer;

    // 数据源已设置、尚未 prepare
    private boolean prepareNeeded;

    /**
     * The framework needs an empty public constructor to recreate the fragment; the path travels
     * in the arguments instead.
     */
    @SuppressLint("ValidFragment")
    public VideoPlayerFragment() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_video_player;
    }

    private void bindViews(View view) {
        playButton = (ImageView) view.findViewById(R.id.play_video);
        coverImage = (ImageView) view.findViewById(R.id.video_cover);
        videoSurface = (SurfaceView) view.findViewById(R.id.surface_video);
        thumbContainer = (LinearLayout) view.findViewById(R.id.video_thumbnails);
    }

    /**
     * The player must exist before loadVideo sets its data source, so setupPlayer comes before it.
     */
    private void init() {
        setupSurface();
        setupPlayer();
        loadVideo(videoPath);
    }

    public static VideoPlayerFragment newInstance(String videoPath) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString("param_video_path", videoPath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works only for instances made by newInstance; with a plain constructor getArguments returns
     * null and this call throws.
     */
    private void readArguments() {
        Bundle args = getArguments();
        videoPath = args.getString("param_video_path");
    }


    private void setupPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    private void setupSurface() {
        SurfaceHolder surfaceHolder = videoSurface.getHolder();
        surfaceHolder.addCallback(this);
    }

    private void setListener() {
        playButton.setOnClickListener(this);
    }


    @Override
    protected void initView(View view) {
        activity = getActivity();
        bindViews(view);
        setListener();
        readArguments();
        init();
    }

    /**
     * Does nothing when the player is already released or is not playing.
     */
    public void pauseVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.bg_play_video);
        }
    }

    /**
     * Hides the cover, then pauses when playing and starts otherwise; the cover stays hidden until
     * playback completes.
     */
    public void toggleVideo() {
        coverImage.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            pauseVideo();
        } else {
            mediaPlayer.start();
            playButton.setImageResource(R.drawable.bg_video_pause);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play_video) {
            toggleVideo();
        }
    }

    /**
     * Shows the cover again and puts back the play icon; a later start plays from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        coverImage.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.bg_play_video);
    }

    /**
     * reset then release frees the native player; setting the field to null makes pauseVideo skip
     * it afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Both sides are compared with the screen width, so the surface fits in a square of that size
     * with aspect kept. For example, 1920x1080 on a 1080-wide screen gives ratios of about 1.78
     * and 1.0; dividing by 1.78 gives a surface of about 1080x608. A smaller video keeps its own
     * pixel size.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int screenWidth = NetworkUtils.getScreenWidth(activity);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoSurface
                .getLayoutParams();

        if (videoWidth > screenWidth || videoHeight > screenWidth) {
            float wRatio = (float) videoWidth / (float) screenWidth;
            float hRatio = (float) videoHeight / (float) screenWidth;
            float ratio = Math.max(wRatio, hRatio);

            videoWidth = (int) Math.ceil((float) videoWidth / ratio);
            videoHeight = (int) Math.ceil((float) videoHeight / ratio);

            lp.width = videoWidth;
            lp.height = videoHeight;
        } else {
            lp.width = videoWidth;
            lp.height = videoHeight;
        }
        videoSurface.setLayoutParams(lp);

        // The cover task sets the same flag, so only the later of the two to finish hides the
        // container.
        if (firstFrameShown) {
            thumbContainer.setVisibility(View.GONE);
        }
        firstFrameShown = true;
    }

    public void loadVideo(String videoPath) {
        // Set before the task starts, because doInBackground reads this field, not its argument.
        this.videoPath = videoPath;
        try {
            new FrameThumbnailTask().execute(videoPath);
            mediaPlayer.setDataSource(videoPath);
            // prepareAsync is left to surfaceCreated, so the player is prepared only once it has a
            // display.
            prepareNeeded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            this.pauseVideo();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is set on every surface creation, but prepare runs only once per data
        // source, through prepareNeeded.
        mediaPlayer.setDisplay(holder);
        if (prepareNeeded) {
            prepareNeeded = false;
            mediaPlayer.prepareAsync();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Grabs the sync frame nearest to 10 seconds (getFrameAtTime takes microseconds) off the main
     * thread; the empty map sends no request headers. Any runtime failure leaves the bitmap null.
     */
    class FrameThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                mmr.setDataSource(videoPath, new HashMap<>());
                bitmap = mmr.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            try {
                mmr.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the cover empty, but the flag is still set, so the container
            // still hides.
            coverImage.setImageBitmap(bitmap);
            if (firstFrameShown) {
                thumbContainer.setVisibility(View.GONE);
            }
            firstFrameShown = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
