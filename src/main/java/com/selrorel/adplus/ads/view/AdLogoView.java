/*
 * Inflates a logo layout into this frame and keeps an AQuery bound to it for id lookups. setType
 * reveals the CSJ logo container only when the platform is CSJ; for any other platform the layout
 * stays as inflated.
 */
package com.selrorel.adplus.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aquery.AQuery;
import com.selrorel.adplus.config.Platform;
import com.selrorel.adsdk.R;

public class AdLogoView extends FrameLayout
{
    private ImageView mBaiduBaiduLogo;
    private ImageView mBaiduAdLogo;
    private ViewGroup mBaiduContainer;
    private ViewGroup mCSJContainer;

    private AQuery mQuery;

    public AdLogoView( Context context )
    {
        super( context );
        init( null, 0 );
    }

    public AdLogoView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( attrs, 0 );
    }

    public AdLogoView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        init( attrs, defStyle );
    }

    public void setType(Platform platform, Object adData)
    {
        if( platform == Platform.CSJ )
        {
            mQuery.id(R.id.container_logo_csj).show();
        }
    }

    private void init( AttributeSet attrs, int defStyle )
    {
        // Passing this as the root attaches the inflated layout as a child, so mQuery searches
        // only this view's own tree.
        final View view = inflate( getContext(), R.layout.adplus_view_ad_logo, this );
        mQuery = new AQuery(view);
    }
}
