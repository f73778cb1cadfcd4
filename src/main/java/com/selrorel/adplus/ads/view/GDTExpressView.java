/*
 * Wraps a GDT express ad view in a NativeAdView. setAdData stores the SDK view and adds it as a
 * child right away. render binds playback callbacks and starts the inherited timer: a video ad
 * (pattern type 2) is preloaded and rendered only once its video is cached, while any other type
 * is rendered at once. For video ads, caching and completion become prepared and dismissed events
 * only when mNeedTimer is set.
 */
package com.selrorel.adplus.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.Log;
import com.selrorel.adplus.view.NativeAdView;

public class GDTExpressView extends NativeAdView
{
    private static final String TAG = GDTExpressView.class.getSimpleName();

    private boolean mShowProgress = false;
    private boolean mMuted = false;

    public GDTExpressView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mPlatform = Platform.GDT;
    }

    public GDTExpressView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        mPlatform = Platform.GDT;
    }

    /**
     * Constructor for code use; stores the progress and mute flags given by the caller.
     */
    public GDTExpressView( Context context, boolean showProgress, boolean muted )
    {
        super( context );
        mPlatform = Platform.GDT;
        this.mShowProgress = showProgress;
        this.mMuted = muted;
    }

    @Override
    protected boolean isVideoAd()
    {
        // pattern type 2 is a video ad
        return mAdData instanceof NativeExpressADView && (((NativeExpressADView) mAdData).getBoundData()
                                                                                         .getAdPatternType()
                                                          == 2);
    }

    public void setAdData( Object data )
    {
        // Any other object is ignored and the previous ad is kept.
        if( !(data instanceof NativeExpressADView) )
        {
            return;
        }
        mAdData = data;

        // The SDK view is attached here rather than in render, so render only binds callbacks and
        // triggers rendering.
        addView( ( (NativeExpressADView) mAdData ) );
    }

    public void destroy()
    {
        super.destroy();
        // Base cleanup runs first, then the SDK view is released if one was stored.
        if( mAdData instanceof NativeExpressADView )
        {
            ( (NativeExpressADView) mAdData ).destroy();
        }
    }

    @Override
    public void render( int renderStyle )
    {
        // Does nothing unless an express view is stored.
        if( mAdData instanceof NativeExpressADView )
        {
            // 绑定信息流的视频播放回调
            bindMediaListener( (NativeExpressADView) mAdData, mListener);
            // The timer is started after the render path has been chosen, whether rendering is
            // immediate or waits for the video cache.
            startTimer();

        }
    }

    private void bindMediaListener(final NativeExpressADView nativeExpressADView, final AdViewListener listener )
    {
        // Only video ads get a media listener; type 2 goes through preload, every other type is
        // rendered directly.
        if( nativeExpressADView.getBoundData().getAdPatternType() == 2 )
        {
            nativeExpressADView.setMediaListener( new NativeExpressMediaListener()
            {
                @Override
                public void onVideoInit( NativeExpressADView nativeExpressADView )
                {
                    Log.i( TAG, "GDT onVideoInit" );
                }
                @Override
                public void onVideoLoading( NativeExpressADView nativeExpressADView )
                {
                    Log.i( TAG, "GDT onVideoLoading" );
                }
                @Override
                public void onVideoCached(NativeExpressADView view )
                {
                    Log.i( TAG, "GDT onVideoCached" );
                    // Rendering is deferred until the video is cached; it uses the captured outer
                    // view, not the callback parameter.
                    nativeExpressADView.render();

                    // Prepared is reported here only when the base class needs its timer; the
                    // non-video path raises no prepared event in this class.
                    if( mNeedTimer && mListener != null )
                    {
                        mListener.onAdPrepared();
                    }
                }
                @Override
                public void onVideoReady(NativeExpressADView nativeExpressADView, long l )
                {
                    Log.i( TAG, "GDT onVideoReady" );
                }
                @Override
                public void onVideoStart( NativeExpressADView nativeExpressADView )
                {
                    Log.i( TAG, "GDT onVideoStart" );
                }
                @Override
                public void onVideoPause( NativeExpressADView nativeExpressADView )
                {
                    Log.i( TAG, "GDT onVideoPause" );
                }
                @Override
                public void onVideoComplete( NativeExpressADView nativeExpressADView )
                {
                    Log.i( TAG, "GDT onVideoComplete" );
                    // Video completion counts as dismissal, again only when the timer is needed.
                    if( mNeedTimer && mListener != null )
                    {
                        mListener.onAdDismissed();
                    }
                }
                @Override
                public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError )
                {
                    // Video errors are only logged; no failure event reaches the listener.
                    Log.i( TAG, "GDT onVideoError" );
                }
                @Override
                public void onVideoPageOpen(NativeExpressADView nativeExpressADView )
                {
                    Log.i( TAG, "GDT onVideoPageOpen" );
                }
                @Override
                public void onVideoPageClose( NativeExpressADView nativeExpressADView )
                {
                    Log.i( TAG, "GDT onVideoPageClose" );
                }
            } );
            // 调用preloadVideo()，可以提前缓存视频
            nativeExpressADView.preloadVideo();
        }
        else
        {
            // Non-video ads have nothing to cache, so they render immediately.
            nativeExpressADView.render();
        }
    }

    /**
     * No close view or countdown text is supplied, so the base class gets null for both.
     */
    @Override
    protected View getCloseView()
    {
        return null;
    }

    @Override
    protected TextView getTextCountDown()
    {
        return null;
    }

    /**
     * Pause and resume do nothing here.
     */
    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }
}
