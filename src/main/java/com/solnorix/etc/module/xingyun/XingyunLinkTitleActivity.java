/*
 * A bottom dialog lists the invoice titles passed in the intent, lets the user choose one and
 * links it to the card number from the intent, or opens the screen for adding a new title. A title
 * whose id matches the optional key_title_id extra is preselected. Linking sends ticketId, titleId
 * and a JSON array holding one object with cardId through AddInvoiceTitleAssociatedUserCardTask.
 * On success it updates ShortcutCache and CardBindCache, returns RESULT_OK and closes. Adding is
 * refused once the list holds 8 or more titles; otherwise XingyunAddTaitouActivity opens with
 * request code 3002, and this dialog closes when that screen returns RESULT_OK.
 */
package com.solnorix.etc.module.xingyun;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.solnorix.analytics.Analytics;
import com.solnorix.common.dialog.AlertDialogBuilder;
import com.solnorix.etc.http.task.ErrorCode;
import com.solnorix.etc.http.task.RequestParams;
import com.solnorix.etc.module.common.BottomBaseDialogActivity;
import com.solnorix.etc.module.xingyun.events.CardBindCache;
import com.solnorix.etc.module.xingyun.events.ShortcutCache;
import com.solnorix.etc.module.xingyun.api.AddInvoiceTitleAssociatedUserCardTask;
import com.solnorix.etc.module.xingyun.beans.XingyunTaitouItem;
import com.solnorix.etc.module.xingyun.widget.SimpleTitleAdapter;
import com.solnorix.phantom.plugin.etc.R;
import com.solnorix.utils.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

// 绑定抬头
public class XingyunLinkTitleActivity extends BottomBaseDialogActivity {

    private ListView listView;

    private SimpleTitleAdapter adapter;

    private ArrayList<XingyunTaitouItem> titleItems;

    private String cardNumber;

    private String titleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardNumber = getIntent().getStringExtra("key_card_number");
        // The list may be absent; the adapter then gets null and setupAdapter skips preselection.
        titleItems = (ArrayList<XingyunTaitouItem>) getIntent().getSerializableExtra("key_data_list");
        // Only the card number is required; a missing title list or title id still shows the
        // dialog.
        if (TextUtils.isEmpty(cardNumber)) {
            showToast(getString(R.string.toast_auth_fail));
            finish();
            return;
        }
        titleId = getIntent().getStringExtra("key_title_id");
        initListView();
        bindClickListeners();
        setupAdapter();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_titles);
    }

    private void setupAdapter() {
        adapter = new SimpleTitleAdapter(mActivity, titleItems);
        // Preselection compares ids ignoring case and marks only the first match by setting the
        // flag on the shared item object before the adapter is attached to the list.
        if (!TextUtils.isEmpty(titleId) && !CollectionUtils.isEmpty(titleItems)) {
            for (XingyunTaitouItem item : titleItems) {
                if (titleId.equalsIgnoreCase(item.titleId)) {
                    item.isSelected = true;
                    break;
                }
            }
        }
        listView.setAdapter(adapter);
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_add_title).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                addTitle();
            }
        } );
        findViewById(R.id.tv_cancel).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Analytics.getInstance().trackEvent("etc_data","invoice_canceltitle");
                finish();
            }
        } );
        findViewById(R.id.tv_link_title).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( adapter == null )
                {
                    return;
                }
                Analytics.getInstance().trackEvent("etc_data","invoice_choosetitle1");
                // The selection is tracked by the adapter; null means the user has not picked a
                // title, which only produces a toast.
                XingyunTaitouItem item = adapter.getSelectedItem();
                if ( item == null )
                {
                    showToast( getString( R.string.toast_pls_choose_title ) );
                    return;
                }
                linkTitle( item );
            }
        } );
    }

    private void linkTitle( XingyunTaitouItem item ) {
        HashMap<String,Object> p = new HashMap<>();
        AddInvoiceTitleAssociatedUserCardTask task = new AddInvoiceTitleAssociatedUserCardTask(this ){
            @Override
            protected void onSucceed( Void results )
            {
                super.onSucceed( results );
                ShortcutCache.getInstance().update(null);
                CardBindCache.getInstance().update(null);
                showToast( getString( R.string.toast_link_card_succeed ) );
                // RESULT_OK tells the caller that the card is now linked.
                setResult( RESULT_OK );
                finish();
            }

            @Override
            protected void onError( ErrorCode errorCode )
            {
                super.onError( errorCode );
            }
        };
        p.put( "ticketId" , TicketIdStore.getTicketId( this ) );
        p.put("titleId",item.titleId);
        // The card list is sent as a JSON string; with one card it looks like [{"cardId":"<card
        // number>"}].
        JSONArray array = new JSONArray();
        try
        {
            JSONObject o = new JSONObject();
            o.put("cardId",cardNumber);
            array.put(o);
        }catch ( Exception e )
        {
            // If building the JSON fails, no request is sent and the user sees no message.
            e.printStackTrace();
            return;
        }
        p.put("appTitleCardInfosModelStr",array.toString());
        task.execute( new RequestParams( p ) );
    }

    public void addTitle()
    {
        Analytics.getInstance().trackEvent("etc_data","invoice_addtitle");
        // With 8 titles the limit dialog appears and nothing opens; with 7 the add screen opens. A
        // null adapter skips the check.
        if ( adapter!=null && adapter.getCount()>=8 )
        {
            final AlertDialogBuilder dialog = new AlertDialogBuilder( this , 7 );
            dialog.setContentText( getString( R.string.alert_title_number_exceed ) ).setCancelableOutside(true)
                    .setButtonTextColor( R.color.c8_blue_color )
                    .setButtonText( getString(R.string.ok) ).setButtonClickListener( new AlertDialogBuilder.DialogClickListener() {
                @Override
                public void onClick( AlertDialogBuilder alertDialogBuilder ) {
                    dialog.dismiss();
                }
            } ).show();
            return;
        }
        // 跳转至添加抬头页面
        Intent intent = new Intent( this , XingyunAddTaitouActivity.class );
        // These extras tell the add screen that it was opened for linking and which card to link
        // the new title to.
        intent.putExtra("is_link",true);
        intent.putExtra("card_no",cardNumber);
        startActivityForResult( intent , 3002 );
    }

    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // When a title was added and linked on the add screen, this dialog closes too; any other
        // result leaves it open.
        if ( resultCode == RESULT_OK && requestCode == 3002 ) {
            finish();
        }
    }

    @Override
    protected int getContentViewLayout()
    {
        return R.layout.activity_invoice_link_title;
    }

    @Override
    protected int getTitleResourceId()
    {
        return R.string.title_choose_title;
    }

    @Override
    public String getPageAlias()
    {
        return "Access_Title_selection";
    }
}
