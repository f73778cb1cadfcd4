/*
 * Builds its own UI for GDT unified native ad data instead of using an SDK-made view. render
 * passes executeRenderStyle_0 to the base class's render callback. That method inflates the layout
 * and keeps the countdown and close views for the base class. A video ad (pattern type 2) is
 * filled only after its video is cached; any other type is filled at once. showAd fills text and
 * images by pattern type, registers the clickable views and, for video, binds the media view. It
 * then forwards exposure, click and error events to mListener. pause and resume forward playback
 * control to the SDK data.
 */
package com.selrorel.adplus.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aquery.AQuery;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.Log;
import com.selrorel.adplus.view.NativeAdView;
import com.selrorel.adsdk.R;

import java.util.ArrayList;
import java.util.List;

public class GDTNativeAdView extends NativeAdView
{
    private static final String TAG = GDTNativeAdView.class.getSimpleName();

    /**
     * Both views are null until executeRenderStyle_0 inflates the layout; the base class reads
     * them through the getters below.
     */
    private View mCloseView;
    private TextView mTextCountDown;
    /**
     * Set by the third constructor and later passed to getGdtVideoOption when a video media view
     * is bound.
     */
    private boolean mShowProgress = false;
    private boolean mMuted = false;

    public GDTNativeAdView(Context context ,AttributeSet attrs )
    {
        super( context, attrs );
        mPlatform = Platform.GDT;
    }

    public GDTNativeAdView(Context context ,AttributeSet attrs,int defStyleAttr )
    {
        super( context, attrs ,defStyleAttr);
        mPlatform = Platform.GDT;
    }

    public GDTNativeAdView( Context context, boolean showProgress, boolean muted )
    {
        super( context );
        mPlatform = Platform.GDT;
        this.mShowProgress = showProgress;
        this.mMuted = muted;
    }

    @Override
    protected TextView getTextCountDown()
    {
        return mTextCountDown;
    }

    @Override
    protected View getCloseView()
    {
        return mCloseView;
    }

    @Override
    protected boolean isVideoAd()
    {
        // pattern type 2 is a video ad
        return ( mAdData instanceof NativeUnifiedADData )
                && ( ( (NativeUnifiedADData) mAdData ).getAdPatternType()
                == 2 );
    }

    public void setAdData( Object data )
    {
        // Any other object is ignored; no view is built here, that happens in render.
        if( !(data instanceof NativeUnifiedADData) )
        {
            return;
        }
        mAdData = data;
    }

    /**
     * The SDK data is always resumed, and video playback is also resumed for type 2.
     */
    public void resume(){
        if ( mAdData instanceof NativeUnifiedADData)
        {
            ((NativeUnifiedADData) mAdData).resume();
            if (((NativeUnifiedADData) mAdData).getAdPatternType() == 2)
            {
                ((NativeUnifiedADData) mAdData).resumeVideo();
            }
        }

    }
    /**
     * Only video playback is paused; non-video data gets no pause call.
     */
    public void pause(){
        if( ( mAdData instanceof NativeUnifiedADData ) &&
                ( (NativeUnifiedADData) mAdData ).getAdPatternType() == 2 )
        {
            ( (NativeUnifiedADData) mAdData ).pauseVideo();
        }
    }
    public void destroy()
    {
        // Only the SDK data is released here; the inflated views stay as they are.
        if( mAdData instanceof NativeUnifiedADData )
        {
            ( (NativeUnifiedADData) mAdData ).destroy();
        }
    }

    @Override
    public void render( int renderStyle )
    {
        // All constructors set GDT, so this guard only matters if mPlatform is changed elsewhere.
        if( mPlatform != Platform.GDT )
        {
            return;
        }
        // Hands the builder to the base render overload; the lambda casts the data it receives to
        // NativeUnifiedADData, the only type setAdData stores.
        render( ( platform, adData ) -> executeRenderStyle_0( (NativeUnifiedADData) adData ) );
    }

    private View executeRenderStyle_0( NativeUnifiedADData nativeUnifiedADData )
    {
        // Inflated without a parent, so the view is attached only by whoever receives the returned
        // view.
        final View view = inflate( super.getContext(), R.layout.adplus_view_ad_style_2, null );
        final AQuery query = new AQuery(view);
        // Kept in fields so getTextCountDown and getCloseView return views from this layout.
        mTextCountDown = view.findViewById(R.id.text_count_down);
        mCloseView = view.findViewById(R.id.image_close);
        // For video, the view is returned empty and is filled later from onVideoCached; if caching
        // fails it is never filled.
        if( nativeUnifiedADData.getAdPatternType() == 2 )
        {
            nativeUnifiedADData.preloadVideo( new VideoPreloadListener()
            {
                @Override
                public void onVideoCached()
                {
                    Log.d( TAG, "GDT onVideoCached" );
                    showAd( view, query, nativeUnifiedADData );
                }

                @Override
                public void onVideoCacheFailed( int errorCode, String msg )
                {
                    // On cache failure showAd never runs, and the listener is told.
                    Log.d( TAG, "GDT onVideoCacheFailed : " + msg );
                    if( mListener != null )
                    {
                        mListener.onAdFailed( msg );
                    }
                }
            } );
        }
        else
        {
            showAd( view, query, nativeUnifiedADData );
        }

        // For video ads this returns before showAd has run.
        return view;
    }

    private void showAd( View view, AQuery query, NativeUnifiedADData nativeUnifiedADData )
    {
        // Text and images are filled before binding so the bound views already hold content.
        renderAdUi( query, nativeUnifiedADData );

        MediaView mediaView = view.findViewById( R.id.gdt_media_view );
        NativeAdContainer container = view.findViewById( R.id.native_ad_container );
        ImageView bannerAdImage = view.findViewById( R.id.img_poster );

        View downloadBtn = view.findViewById( R.id.btn_download );
        // The media view and poster are always registered as clickable; the download button only
        // when the layout has one.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add( mediaView );
        clickableViews.add( bannerAdImage );
        if( downloadBtn != null )
        {
            clickableViews.add( downloadBtn );
        }
        // For any pattern type other than 1, 2 or 4, for example 3, the three-image container is
        // also clickable.
        if( nativeUnifiedADData.getAdPatternType() != 1 && nativeUnifiedADData.getAdPatternType() != 2
                && nativeUnifiedADData.getAdPatternType() != 4 )
        {
            View nativeAd3ImageStyle = view.findViewById( R.id.native_3img_ad_container );
            clickableViews.add( nativeAd3ImageStyle );
        }
        // 绑定广点通原生广告数据和view，以便监听被点击事件。
        nativeUnifiedADData.bindAdToView( getContext(), container, null, clickableViews );

        // 如果当前广告是视频广告，将图片隐藏，显示视频的view
        if( nativeUnifiedADData.getAdPatternType() == 2 )
        {
            // For video the poster is hidden and the media view shown; other types keep the
            // layout's default visibility.
            bannerAdImage.setVisibility( View.GONE );
            mediaView.setVisibility( View.VISIBLE );
            // The mute and progress flags from the constructor become the video options here.
            nativeUnifiedADData.bindMediaView(
                    mediaView,
                    getGdtVideoOption( mMuted, mShowProgress ), new NativeADMediaListener()
            {
                @Override
                public void onVideoInit()
                {
                    Log.d( TAG, "GDT onVideoInit" );
                }

                @Override
                public void onVideoLoading()
                {
                    Log.d( TAG, "GDT onVideoLoading" );
                }

                @Override
                public void onVideoReady()
                {
                    Log.d( TAG, "GDT onVideoReady" );
                }

                @Override
                public void onVideoLoaded( int videoDuration )
                {
                    Log.d( TAG, "GDT onVideoLoaded" );
                }

                @Override
                public void onVideoStart()
                {
                    Log.d( TAG, "GDT onVideoStart" );
                }

                @Override
                public void onVideoPause()
                {
                    Log.d( TAG, "GDT onVideoPause" );
                }

                @Override
                public void onVideoResume()
                {
                    Log.d( TAG, "GDT onVideoResume" );
                }

                @Override
                public void onVideoCompleted()
                {
                    Log.d( TAG, "GDT onVideoCompleted: " );
                    // Video completion counts as dismissal only when the base class needs its
                    // timer.
                    if( mNeedTimer && mListener != null )
                    {
                        mListener.onAdDismissed();
                    }
                }

                @Override
                public void onVideoError( AdError error )
                {
                    // Video errors are only logged; failures reach the listener through onADError
                    // instead.
                    Log.d( TAG, "GDT onVideoError" );
                }

                @Override
                public void onVideoStop()
                {
                    Log.d( TAG, "GDT onVideoStop" );
                }

                @Override
                public void onVideoClicked()
                {
                    Log.d( TAG, "GDT onVideoClicked" );
                }
            } );
        }

        // 设置广告状态监听
        nativeUnifiedADData.setNativeAdEventListener( new NativeADEventListener()
        {

            @Override
            public void onADExposed()
            {
                Log.d( TAG, "GDT onADExposed" );
                if( mListener != null )
                {
                    mListener.onExposured();
                }
            }

            @Override
            public void onADClicked()
            {
                // The click URL is read from the class-level ext map, not from this ad instance.
                Log.d( TAG, "GDT onADClicked:  clickUrl: "+(String)NativeUnifiedADData.ext.get("clickUrl") );
                if( mListener != null )
                {
                    mListener.onAdClick();
                }
            }

            @Override
            public void onADError( AdError error )
            {
                Log.d( TAG, "GDT onADError error code :" + error.getErrorCode() + "  error msg: "
                            + error.getErrorMsg() );
                if( mListener != null )
                {
                    // Falls back to the text onADError when no error object is given.
                    mListener.onAdFailed( error != null ? error.getErrorMsg() : "onADError" );
                }
            }

            @Override
            public void onADStatusChanged()
            {
                Log.d( TAG, "GDT onADStatusChanged: " );
            }
        } );
    }

    private void renderAdUi( AQuery query, NativeUnifiedADData d )
    {
        // Pattern types not listed leave the inflated layout untouched.
        switch( d.getAdPatternType() )
        {
            case 1:
            case 2:
            {
                // Types 1 and 2 show the same image URL as both logo and poster.
                query.id( R.id.img_logo ).image( d.getImgUrl() );
                query.id( R.id.img_poster ).image( d.getImgUrl() );
                query.id( R.id.text_title ).text( d.getTitle() );
                query.id( R.id.text_desc ).text( d.getDesc() );
                break;
            }
            case 3:
            {
                // Expects the image list to hold at least three entries; indices 0, 1 and 2 fill
                // the three image slots.
                query.id( R.id.img_1 ).image( d.getImgList().get( 0 ) );
                query.id( R.id.img_2 ).image( d.getImgList().get( 1 ) );
                query.id( R.id.img_3 ).image( d.getImgList().get( 2 ) );
                query.id( R.id.native_3img_title ).text( d.getTitle() );
                query.id( R.id.native_3img_desc ).text( d.getDesc() );
                break;
            }
            case 4:
            {
                // Type 4 uses the icon URL as the logo and hides the poster.
                query.id( R.id.img_logo ).image( d.getIconUrl() );
                query.id( R.id.img_poster ).hide();
                query.id( R.id.text_title ).text( d.getTitle() );
                query.id( R.id.text_desc ).text( d.getDesc() );
                break;
            }
        }
    }
}
