/*
 * Shows one of two animated images full screen, swapped by a horizontal fling, while a looping
 * audio stream plays. onCreate feeds every touch on the image to a GestureDetector, starts a
 * background task that builds, prepares and starts the MediaPlayer, and loads the first image.
 * onDestroy and that task lock the same monitor, the activity itself, so the player is either
 * stopped and released by onDestroy or released by the task once it sees the activity destroyed.
 */
package com.quasalio.divination.sati;

import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.quasalio.base.BaseActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.AppLogger;
import com.quasalio.util.ThreadUtil;

public class SatiActivity extends BaseActivity {

    private static  String  barUrl = "https://img.app.example/sati/gif/bar.gif";
    private static  String  teaUrl = "https://img.app.example/sati/gif/tea.gif";
    private static  String moonlightUrl = "https://img.app.example/sati/sound/moonlight.mp3";

    private SimpleDraweeView imageView;

    private MediaPlayer  mediaPlayer;

    /**
     * Exactly two entries, so every lookup takes index % 2.
     */
    private String[] urls = new String[]{barUrl, teaUrl};
    /**
     * Moved by one per fling; only whether it is even or odd picks the image.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sati_activity);

        imageView = (SimpleDraweeView) findViewById(R.id.img_sati_main);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);

        final GestureDetector gestureDetector = new GestureDetector(this, gestureListener);
        // Returning true consumes every touch, so this view keeps getting the whole gesture from
        // down to up, which the detector needs before it can report a fling.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // prepare() on a network source blocks until enough is buffered, so the player is built
        // off the main thread.
        ThreadUtil.executeHeavy(new ThreadUtil.NamedTask("MP3") {
            @Override
            public void run() {

                try{
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    mediaPlayer.setDataSource(moonlightUrl); // 设置数据源
                    // Set before prepare, so playback starts over at the end of the stream with no
                    // further calls.
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    // Left while buffering: onDestroy has run and may have seen no player, so it
                    // is released here instead of started.
                    synchronized (SatiActivity.this) {
                        if (isDestroyed()) {
                            mediaPlayer.release();
                            return;
                        }
                        mediaPlayer.start();
                    }
                }catch (Throwable e){
                    AppLogger.error(e);
                    e.printStackTrace();
                }


            }
        });

        ImageLoader.setPlaceholderRes(imageView,R.color.cover);
        loadImage(urls[index % 2]);
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        // Stays null if the background task has not yet assigned the player; the task then
        // releases it once prepared.
        if(mediaPlayer!=null){
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            }catch (Throwable e){
                AppLogger.error(e);
            }

        }
    }

    private void loadImage(String url){

        ImageLoader.setImageUrlWithListener(imageView, url, new BaseControllerListener<ImageInfo>(){

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                // anim is null for a still image, so only an animated result is started.
                if (anim != null) {
                    //app-specific logic to enable animation starting
                    anim.start();

                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }

        });

    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // velocityX is in pixels per second; a fling whose horizontal speed is 20 or less
            // changes nothing.
            if (Math.abs(velocityX) > 20) {

                // A rightward fling (positive velocity) steps forward, a leftward one steps back.
                if (velocityX > 0)
                    index++;
                else
                    index--;

                // Java's % keeps the sign, so -1 % 2 is -1 and would index out of range. index
                // only goes negative from 0, so it jumps to 1, the other image: at 0 a left fling
                // gives -1, reset to 1, showing urls[1].
                if(index < 0)
                    index = 1;

                loadImage(urls[index % 2]);
            }
            return true;
        }
    };

}
