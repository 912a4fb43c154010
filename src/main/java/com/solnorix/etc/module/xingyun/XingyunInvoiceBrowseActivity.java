/*
 * Shows the invoices passed in the launching intent as swipeable full-screen images, one page per
 * invoice, with an "n / total" title, previous and next buttons and a download button. The pager
 * adapter builds an ImageView for each page, stores it in imageViews by position and starts
 * loading that invoice's image. Each successful load puts the bitmap into bitmapCache under the
 * invoice id. Download first asks for the external storage write permission, then saves the
 * current page's cached bitmap on a worker thread, so a page can only be saved once its image has
 * loaded; toasts from that thread go through showToastResource to reach the main thread.
 */
package com.solnorix.etc.module.xingyun;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.etc.module.xingyun.beans.InvoiceInfoItem;
import com.solnorix.etc.module.xingyun.date.BitmapSaver;
import com.solnorix.etc.utils.image.ImageLoaderHelper;
import com.solnorix.etc.utils.image.core.ImageLoadCallback;
import com.solnorix.etc.utils.permission.PermissionRequester;
import com.solnorix.etc.utils.permission.SimplePermissionCallback;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.MainThread;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class XingyunInvoiceBrowseActivity extends BaseActivity
{

    /**
     * Set once in onCreate from the intent extra; its size fixes the page count, the length of
     * imageViews and the title's denominator.
     */
    private ArrayList<InvoiceInfoItem> invoices;

    private ViewPager viewPager;

    /**
     * One slot per invoice, indexed by page position: instantiateItem fills a slot and destroyItem
     * removes the view held in that same slot from the pager.
     */
    private ImageView[] imageViews;

    private InvoiceAdapter adapter;

    private TextView prevButton;

    /**
     * Gives a 14-digit year-to-second timestamp that is appended to saved file names, so two saves
     * of one invoice get different names unless they happen within the same second.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private TextView nextButton;

    // Loaded invoice images keyed by invoice id, used when saving
    private HashMap<String,Bitmap> bitmapCache = new HashMap<>();

    @Override
    protected int getContentViewLayout()
    {
        return R.layout.activity_invoice_browse;
    }

    @Override
    protected int getTitleResourceId()
    {
        // No title resource is used; updateTitle supplies the title text instead.
        return 0;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // A missing extra shows a toast and closes the screen before any view is set up, so
        // initViews can rely on a non-null list; the extra is cast to an ArrayList of
        // InvoiceInfoItem without a check.
        Serializable invoiceArray = getIntent().getSerializableExtra( "key_extra_invoices" );
        if ( invoiceArray == null )
        {
            showToast( getString( R.string.toast_auth_fail ) );
            finish();
            return;
        }
        invoices = ( ArrayList<InvoiceInfoItem> ) invoiceArray;
        initViews();
    }

    private void initViews()
    {
        viewPager = (ViewPager) findViewById( R.id.vp_invoices );
        prevButton = (TextView) findViewById( R.id.tv_btn_prev_one );
        nextButton = (TextView) findViewById( R.id.tv_btn_next_one );
        imageViews = new ImageView[invoices.size()];
        adapter = new InvoiceAdapter( this , invoices );
        viewPager.setAdapter( adapter );
        // Keeps up to two pages on each side of the current one alive, so neighbouring images
        // start loading before they are swiped into view.
        viewPager.setOffscreenPageLimit( 2 );
        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled( int position , float positionOffset , int positionOffsetPixels )
            {

            }

            @Override
            public void onPageSelected( int position )
            {
                updateTitle( position );
            }

            @Override
            public void onPageScrollStateChanged( int state )
            {

            }
        } );
        // onPageSelected does not fire for the page shown first, so the title is set here to "1 /
        // N".
        updateTitle( 0 );
        prevButton.setOnClickListener( prevClickListener );
        nextButton.setOnClickListener( nextClickListener );
        setRightBtnText( getString( R.string.string_btn_download ) );
        setRightBtnVisibility( View.VISIBLE );
        setRightBtnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                PermissionRequester.request( mActivity, new SimplePermissionCallback() {
                    @Override
                    public void grantSuccess( String... permissions ) {
                        // The page is read when permission is granted, not when the button was
                        // pressed; the bounds check covers an empty list, where getCurrentItem
                        // still returns 0.
                        int index = viewPager.getCurrentItem();
                        if (index >= 0 && index < invoices.size()) {
                            final InvoiceInfoItem item = invoices.get(index);
                            final String invoiceId = item.invoiceId;
                            // Saving writes to storage, so it runs off the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    saveInvoiceImage(item, invoiceId);
                                }
                            }).start();
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE );
            }
        } );
    }

    private void loadImage(String picUrl, final ImageView imgView, final String invoiceId)
    {
        ImageLoaderHelper.displayWithCallback(picUrl, imgView, new ImageLoadCallback()
        {
            @Override
            public void onLoadSuccess(View view, Bitmap bitmap)
            {
                // A bitmap loaded for an invoice with no id is shown but not cached, so that page
                // can never be saved.
                if ( !TextUtils.isEmpty(invoiceId) )
                {
                    bitmapCache.put(invoiceId,bitmap);
                }
                if ( view instanceof ImageView && bitmap != null )
                {
                    ( (ImageView)view ).setImageBitmap( bitmap );
                }
            }

            @Override
            public void onLoadFailed()
            {
            }
        });
    }

    private void updateTitle( int index )
    {
        // For example, index 2 with 5 invoices gives "3 / 5".
        setTitleText( ( index + 1 ) + " / " + invoices.size() );
    }

    private void saveInvoiceImage( final InvoiceInfoItem item , final String invoiceId )
    {
                    try {
                        // The file name is applyOrderId, invoiceId and the save timestamp joined
                        // by hyphens.
                        String name = item.applyOrderId + "-" + item.invoiceId + "-" + dateFormat.format(new Date());
                        // A page whose image has not loaded yet, or failed to load, is not saved;
                        // the user gets the "loading" toast instead.
                        if (bitmapCache.get(invoiceId) != null) {
                            BitmapSaver.saveBitmap(name, bitmapCache.get(invoiceId));
                            showToastResource(R.string.save_pic_success_tip);
                        } else {
                            showToastResource(R.string.save_pic_loading);
                        }
                    } catch (final Exception e) {
                        // Any exception from naming or saving ends in the failure toast rather
                        // than crashing the worker thread.
                        showToastResource(R.string.can_not_save_pic);
                    }
    }

    private void showToastResource( final int resId )
    {
        // Called from the save thread, so the toast is posted to the main thread.
        MainThread.runOnMainThread( new Runnable()
        {
            public void run()
            {
                ToastManager.getInstance().show( resId );
            }
        } );
    }

    @Override
    public String getPageAlias()
    {
        return "XingyunInvoiceBrowseActivity";
    }

    private View.OnClickListener prevClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            int index = viewPager.getCurrentItem();
            // On the first page nothing happens; there is no wrap-around to the last page.
            if ( index > 0 )
            {
                viewPager.setCurrentItem( index - 1 );
            }
        }
    };


    private View.OnClickListener nextClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            int index = viewPager.getCurrentItem();
            index += 1;
            // On the last of 3 pages the index becomes 3, which is not below 3, so the click is
            // ignored.
            if ( index < adapter.getCount() )
            {
                viewPager.setCurrentItem( index );
            }
        }
    };


    private class InvoiceAdapter extends PagerAdapter
    {

        private ArrayList<InvoiceInfoItem> mInvoices;

        private Context mCtx;

        public InvoiceAdapter( Context ctx , ArrayList<InvoiceInfoItem> invoices )
        {
            mInvoices = invoices;
            mCtx = ctx;
        }

        @Override
        public int getCount()
        {
            // A null list gives zero pages.
            return mInvoices == null ? 0 : mInvoices.size();
        }

        @Override
        public void destroyItem( ViewGroup container , int position , Object object )
        {
            // Removes the view stored for this position; the object argument is not used.
            container.removeView( imageViews[position] );
        }

        @Override
        public Object instantiateItem( ViewGroup container , int position )
        {
            ImageView imgView = new ImageView( mCtx );
            imgView.setBackgroundResource( R.color.pure_black );
            InvoiceInfoItem item = mInvoices.get( position );
            imgView.setTag( item );
            // Overwrites the slot whenever a page is rebuilt after being destroyed, and a fresh
            // image load starts each time.
            imageViews[position] = imgView;
            loadImage( item.pngUrlId , imgView , item.invoiceId);
            container.addView( imgView );
            return imgView;
        }

        @Override
        public boolean isViewFromObject( View view , Object object )
        {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }
    }

}
