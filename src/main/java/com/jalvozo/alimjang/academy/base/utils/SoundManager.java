/*
 * Plays one looping sound at a time through a single-stream SoundPool behind a lazily created
 * singleton. initialize must run first to store the Context and build the pool. play stops
 * whatever is playing, then either replays a sample that is already loaded or loads the resource
 * and lets the load-complete listener start it. mStreamId carries the current stream across these
 * calls.
 */
package com.jalvozo.alimjang.academy.base.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    private static SoundManager sInstance;

    private Context mContext;

    private SoundPool mSoundPool;

    /**
     * Maps resource IDs to the sample IDs the pool gave them, so each resource loads only once per
     * pool.
     */
    private Map<Integer, Integer> mSoundMap;

    /**
     * Zero when there is nothing to stop; play stops any other value first.
     */
    private int mStreamId;

    public static SoundManager getInstance() {
        if( sInstance == null ){
            sInstance = new SoundManager();
        }
        return sInstance;
    }

    private SoundManager(){}

    public void initialize( Context context ){
        mContext = context;
        initSoundPool();
    }

    public void release(){
        if( mSoundPool != null ){
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    private void initSoundPool(){
        // Releasing first lets initialize run again without leaving the old pool open, and the map
        // is rebuilt because its sample IDs belonged to that pool.
        release();

        mStreamId = 0;
        mSoundMap = new HashMap<>();

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            // Allows one stream at most, so only one sound plays at a time.
            mSoundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).setMaxStreams(1).build();
        }else {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }

        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

                // Each sample plays as soon as it finishes loading, which is how the first play of
                // a resource starts.
                playSound(sampleId);
            }
        });
    }

    private void playSound( int sampleId ){
        if( mSoundPool != null ){
            // A loop of -1 repeats until stopped, at full volume and normal rate. Stopping takes
            // the stream ID that play returns, not the sample ID.
            mStreamId = mSoundPool.play(sampleId, 1, 1, 0, -1, 1f);
        }
    }

    public void stopSound( int streamId ){
        if( mSoundPool != null ){
            mSoundPool.stop(streamId);
        }
    }

    public void play( int resId ){

        if( mStreamId != 0 )
            stopSound(mStreamId);

        // A negative resId only stops sounds and starts nothing.
        if(resId < 0) {
            for (Map.Entry<Integer, Integer> entry : mSoundMap.entrySet()) {

                System.out.println(entry.getKey() + "/" + entry.getValue());
                stopSound(mSoundMap.get(entry.getKey()));
            }
            return;
        }


        if( mSoundMap.containsKey(resId) ){
            playSound(mSoundMap.get(resId));
        }else{
            // Holds the resource ID until the load callback replaces it with the stream ID.
            mStreamId = resId;
            int sampleId = mSoundPool.load(mContext, resId, 1 );

            mSoundMap.put(resId, sampleId);
        }
    }

}
