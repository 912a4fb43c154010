/*
 * Screen for trying router URLs. It lists fixed sample routes plus one wlqq and one ymm route for
 * every name EtcRouter2 reports, and it has a text field whose contents the title bar's GO button
 * opens. Tapping a list item copies it into the field and opens it at once. openRouter checks the
 * URL with XRouter.resolve before handing it to EtcRouter2, and shows the response code when
 * resolution fails.
 */
package com.solnorix.etc.module.common;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnorix.common.toast.ToastManager;
import com.solnorix.etc.module.xingyun.widget.RouterTestAdapter;
import com.solnorix.etc.router.EtcRouter2;
import com.solnorix.phantom.plugin.etc.R;
import com.lorvonix.lib.xavier.XResponse;
import com.lorvonix.lib.xavier.XRouter;

import java.util.ArrayList;
import java.util.List;

public class RouterTestActivity extends BaseActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_router_test;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_router_test;
    }

    @Override
    protected void setupView() {
        super.setupView();
        RecyclerView rvRouter = findViewById(R.id.rv_router);
        final EditText routerInput = findViewById(R.id.et_router);

        final List<String> routes = new ArrayList<>();

        List<String> names = EtcRouter2.getRouteNames();
        // The same FAQ link in three encodings: only the inner keyword encoded; the whole url
        // parameter encoded on top of an encoded keyword; the whole url encoded once around a raw
        // keyword.
        routes.add("wlqq://activity/common_web?url=https://web.example/etcFAQ/?channel=1&keyword=" + Uri.encode("发票问题"));
        routes.add("wlqq://activity/common_web?url=" + Uri.encode("https://web.example/etcFAQ/?channel=1&keyword=" + Uri.encode("发票问题")));
        routes.add("wlqq://activity/common_web?url=" + Uri.encode("https://web.example/etcFAQ/?channel=1&keyword=发票问题"));

        // Each JSON parameter appears both raw and URI-encoded.
        routes.add("ymm://etc/deposit-home?_module_=etc&parameters={\"bizCouponId\":1,\"amount\":100}");
        routes.add("ymm://etc/deposit-home?_module_=etc&parameters=" + Uri.encode("{\"bizCouponId\":1,\"amount\":100}"));

        routes.add("ymm://etc/deposit-home?_module_=etc&order={\"channel\":etc, \"amount\":100}");
        routes.add("ymm://etc/deposit-home?_module_=etc&order=" + Uri.encode("{\"channel\":etc, \"amount\":100}"));

        // Every registered name is added under both schemes, so after the fixed samples there are
        // two entries per name.
        for (String name : names) {
            routes.add("wlqq://activity/" + name);
            routes.add("ymm://etc/" + name);
        }
        rvRouter.setHasFixedSize(true);
        rvRouter.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        rvRouter.setLayoutManager(new LinearLayoutManager(this));
        RouterTestAdapter adapter = new RouterTestAdapter(routes);
        adapter.setOnItemClickListener(new RouterTestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads from the same list the adapter was given, so clicked positions line up
                // with the displayed rows.
                String route = routes.get(position);
                routerInput.setText(route);
                openRouter(route);
            }
        });
        rvRouter.setAdapter(adapter);

        setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRouter(routerInput.getText().toString().trim());
            }
        });
        setRightBtnVisibility(View.VISIBLE);
        setRightBtnText("GO");
    }

    private void openRouter(String input) {
        // Empty input shows a toast and skips resolution.
        if (TextUtils.isEmpty(input)) {
            ToastManager.getInstance().show(getString(R.string.toast_input_router_address));
            return;
        }
        XResponse response = XRouter.resolve(this, input);
        // Only a successful resolution opens the route; otherwise the response code is shown in a
        // toast.
        if (response.isSuccessful()){
            EtcRouter2.openUrlInCurrent(input);
        } else {
            ToastManager.getInstance().show("code:" + response.getCode());
        }
    }

}
