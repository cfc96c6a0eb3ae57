/*
 * Screen listing the user's logged-in devices. onCreate shows the loading state, starts a request
 * through RequestCenter with the stored auth token and user id, and then builds the adapter. The
 * response text is parsed with Gson into EquipmentBean: status 200 with at least one device shows
 * the list; any other parsed result shows the empty state, and a failed request shows the error
 * state. Tapping reload on the loading layout sets the loading state again and repeats the
 * request.
 */
package com.nordeza.gkwrong;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.archie.netlibrary.okhttp.listener.DisposeDataListener;
import com.nordeza.gkwrong.adapter.BaseAdapter;
import com.nordeza.gkwrong.adapter.BaseHolder;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.pojo.EquipmentBean;
import com.nordeza.gkwrong.utils.GsonUtils;
import com.nordeza.gkwrong.utils.RequestCenter;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.LoadingLayout;

import org.xutils.common.util.LogUtil;

public class EquipmentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RecyclerView recycler_view;
    private LoadingLayout loadingLayout;
    /**
     * Built in initAdapter; each successful load replaces its data list.
     */
    private BaseAdapter<EquipmentBean.Data.DevicesBean> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment);
        //6.0以上使用深色状态栏文字
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status bar text on API 23 and up.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        initViews();
        showLoadingLayout();
        getDevices();
        initAdapter();
    }

    public void initViews() {
        iv_back = findViewById(R.id.iv_back);
        loadingLayout = findViewById(R.id.loading);
        recycler_view = findViewById(R.id.recycler_view);
        iv_back.setOnClickListener(this);

        UiUtils.configRecycleView(recycler_view,new LinearLayoutManager(this));
    }

    private void initAdapter() {
        // The anonymous subclass binds each row from the adapter's own data list by position.
        adapter = new BaseAdapter<EquipmentBean.Data.DevicesBean>(this) {
            // 绑定Item
            @Override
            public void onBindItemHolder(BaseHolder holder, int position) {
                //获得数据
                EquipmentBean.Data.DevicesBean devicesBean = adapter.getDataList().get(position);
                holder.setText(R.id.item_tv_title,devicesBean.dev_name);
                holder.setText(R.id.item_tv_model,devicesBean.phone_model);
                // String concatenation turns the login time into text for setText.
                holder.setText(R.id.item_tv_time,devicesBean.last_login_time + "");
                holder.setText(R.id.item_tv_version,devicesBean.system_version);
            }

            // 设置Item的布局文件
            @Override
            public int getLayoutId() {
                return R.layout.item_equipment;
            }
        };
        recycler_view.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            killMyself();
        }
    }

    public void killMyself() {
        finish();
    }

    /**
     * LoadingLayout status codes used in this class: 4 loading, 1 empty, 2 error, 3 no network, 0
     * success.
     */
    public void showLoadingLayout() {
        // 加载中
        loadingLayout.setStatus(4);

        // Each call installs a fresh reload listener, so the retry path sets loading again and
        // then requests again.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                showLoadingLayout();
                getDevices();
            }
        });

    }

    public void showEmptyLayout() {
        // Guards against being called before initViews assigns the layout.
        if (loadingLayout != null) {
            // 无数据
            loadingLayout.setStatus(1);
        }
    }

    public void showErrorLayout(String errorText) {
        if (loadingLayout != null) {
            // 出错
            loadingLayout.setStatus(2);
            loadingLayout.setErrorText(errorText);
        }
    }

    public void showNoNetworkLayout() {
        if (loadingLayout != null) {
            // 无网络
            loadingLayout.setStatus(3);
        }
    }

    public void showSuccessLayout() {
        if (loadingLayout != null) {
            // 加载成功
            loadingLayout.setStatus(0);
        }
    }

    public void getDevices(){
        // Token and user id are read from SPUtils when the request starts, not when the screen
        // opens.
        RequestCenter.requestCommonEquipmentMsg(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                LogUtil.i("hahhahha=="+responseObj.toString());
                // A response that does not parse leaves equipmentBean null, which the check below
                // sends to the empty state.
                EquipmentBean equipmentBean = GsonUtils.toObject(responseObj.toString(), EquipmentBean.class);
                // Every link must hold for the list to show. Example: status 200 with an empty
                // devices list still falls to the empty state.
                if (equipmentBean != null
                        && equipmentBean.status == 200
                        && equipmentBean.data != null
                        && equipmentBean.data.devices != null
                        && equipmentBean.data.devices.size() > 0){
                    showSuccessLayout();
                    adapter.setDataList(equipmentBean.data.devices);
                }else {
                    showEmptyLayout();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                LogUtil.i("hahhahha=="+reasonObj.toString());
                // The retry tap on this error state uses the reload listener set in
                // showLoadingLayout.
                showErrorLayout("加载失败，点击重试");
            }
        },SPUtils.getInstance(EquipmentActivity.this).getAuth_token(),SPUtils.getInstance(EquipmentActivity.this).getUserId());
    }
}
