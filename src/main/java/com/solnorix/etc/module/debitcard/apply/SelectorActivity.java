/*
 * Shows a list of strings passed in the data extra and returns the tapped one in the data extra of
 * the result. The result code is 1000 rather than RESULT_OK, so callers must check for that code.
 * A non-empty title extra replaces the default title.
 */
package com.solnorix.etc.module.debitcard.apply;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnorix.etc.module.common.BaseActivity;
import com.solnorix.phantom.plugin.etc.R;

import java.util.ArrayList;

public class SelectorActivity extends BaseActivity {
    ListView listView;

    private ArrayList<String> items;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_selector;
    }

    @Override
    public String getPageAlias() {
        return "SelectorActivity";
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.choose_national;
    }

    @Override
    protected void setupView() {
        super.setupView();

        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitleText(getIntent().getStringExtra("title"));
        }

        // The same list backs the adapter and the click handler, so a row position indexes
        // straight into it.
        items = getIntent().getStringArrayListExtra("data");

        listView = (ListView) findViewById(R.id.lv_data);
        listView.setAdapter(new SelectorAdapter(mActivity, items));
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = items.get(position);
                Intent intent = new Intent();
                intent.putExtra("data", item);
                // Result code 1000, not RESULT_OK, is what a caller sees for a selection.
                setResult(1000, intent);
                finish();
            }
        });
    }

}
