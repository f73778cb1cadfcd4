/*
 * Wraps a CSJ express ad in a NativeAdView. setAdData stores the ad and clears the rendered flag.
 * render then binds the callbacks, adds the SDK's express view as a child and asks the SDK to
 * render, at most once per stored ad. bindAdListener turns SDK interaction and dislike callbacks
 * into AdViewListener events, and destroy releases the SDK ad after the base cleanup.
 */
package com.selrorel.adplus.ads.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adplus.sdk.Log;
import com.selrorel.adplus.view.NativeAdView;

public class CSJExpressView extends NativeAdView
{
    private static final String TAG = CSJExpressView.class.getSimpleName();

    /**
     * Guards render so a repeated call cannot add the express view twice or rebind listeners;
     * setAdData resets it for each accepted ad.
     */
    private boolean rendered = false;

    public CSJExpressView( Context context )
    {
        super( context );
        mPlatform = Platform.CSJ;
    }

    public CSJExpressView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mPlatform = Platform.CSJ;
    }

    public CSJExpressView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
        mPlatform = Platform.CSJ;
    }

    public void setAdData( Object data )
    {
        // Any other object is ignored and the previous ad and rendered flag are kept.
        if( !(data instanceof TTNativeExpressAd) )
        {
            return;
        }
        mAdData = data;
        rendered = false;
    }

    public void destroy()
    {
        super.destroy();
        // The base cleanup runs first; the SDK ad is released only if one was stored.
        if( mAdData instanceof TTNativeExpressAd )
        {
            ((TTNativeExpressAd) mAdData).destroy();
        }
    }

    @Override
    public void render(int renderStyle)
    {
        // Returns with nothing done when no express ad is stored or it was already rendered.
        if( !(mAdData instanceof TTNativeExpressAd) || rendered )
        {
            return;
        }
        rendered = true;
        // Callbacks are bound before render() is requested, so the render result has a listener to
        // reach; mListener is the inherited listener and may be null.
        bindAdListener( getContext(),( TTNativeExpressAd ) mAdData,mListener);
        // The SDK's express view is added to this layout before rendering so the result appears in
        // place.
        addView( ( (TTNativeExpressAd) mAdData ).getExpressAdView() );
        ( (TTNativeExpressAd) mAdData ).render();
    }

    /**
     * Maps CSJ express callbacks to AdViewListener. Render success becomes prepared and render
     * failure becomes failed. Dismiss and click pass straight through, and show becomes exposed.
     * A null listener is allowed.
     */
    public static void bindAdListener(Context context, TTNativeExpressAd ad, final AdViewListener listener )
    {
        ad.setExpressInteractionListener( new TTNativeExpressAd.AdInteractionListener()
        {
            @Override
            public void onAdDismiss()
            {
                Log.d( TAG, "CSJ onAdDismiss" );
                if( listener != null )
                {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onAdClicked( View view, int type )
            {
                Log.d( TAG, "CSJ onAdClicked" );
                if( listener != null )
                {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdShow( View view, int type )
            {
                Log.d( TAG, "CSJ onAdShow" );
                if( listener != null )
                {
                    listener.onExposured();
                }
            }

            @Override
            public void onRenderFail( View view, String msg, int code )
            {
                Log.d( TAG, "CSJ onRenderFail" );
                if( listener != null )
                {
                    listener.onAdFailed( msg );
                }
            }

            @Override
            public void onRenderSuccess( View view, float width, float height )
            {
                Log.d( TAG, "CSJ onRenderSuccess" );
                if( listener != null )
                {
                    listener.onAdPrepared();
                }
            }
        } );

        // Dislike handling is bound after the interaction listener; choosing a dislike option is
        // also reported as onAdDismissed.
        bindDislike(context , ad, listener );
    }

    /**
     * Needs an Activity from the context; when none is found, no dislike callback is set and
     * dislikes raise no event.
     */
    private static void bindDislike(Context context ,TTNativeExpressAd ad, final AdViewListener listener )
    {
        Activity activity = getActivityByContext( context );
        if( activity == null )
        {
            return;
        }
        ad.setDislikeCallback(
                activity,
                new TTAdDislike.DislikeInteractionCallback()
                {
                    @Override
                    public void onSelected( int position, String value )
                    {
                        Log.d( TAG, "CSJ onDislike selected" );
                        if( listener != null )
                        {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onCancel()
                    {
                        // Cancelling the dislike dialog only logs and raises no listener event.
                        Log.d( TAG, "CSJ onDislike cancel" );
                    }
                }
        );
    }

    /**
     * No close view, countdown text or video flag is offered, so the base class gets null, null
     * and false for this view.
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

    @Override
    protected boolean isVideoAd()
    {
        return false;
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
