/*
 * Shows a home screen with a one-image banner and a two-column grid of eight titled icon tiles,
 * where tapping a tile opens MainActivity at a page chosen by the tile's title. onCreate builds
 * the tile list and hands it to the inner adapter, which loads icons with Glide and attaches click
 * handlers. The "我的" tile starts MainActivity directly, while every other tile first goes through
 * PermissionUtils.launchAllPermissions, whose first callback calls jump. Both paths write the URL
 * into the shared static Api.APP_HOME before passing it as the "url" extra. Back must be pressed
 * twice within a second to finish.
 */
package com.nordeza.gkwrong;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordeza.gkwrong.permission.go.PermissionUtils;
import com.nordeza.gkwrong.pojo.NativeMainBean;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.utils.GlideImageLoader;
import com.nordeza.gkwrong.utils.UiUtils;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class NativeMainActivity extends BaseActivity {
    private RecyclerView mGridView;
    private RecyclerviewAdapter mAdapter;
    private Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices skip it
        // and keep the default status bar icons.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_native_main);

        mGridView = findViewById(R.id.gv_view);
        banner = findViewById(R.id.banner);
        List<Integer> images = new ArrayList<>();
        images.add(R.mipmap.banner_1);


        // The images and loader are set before start(), so the banner has its content when it
        // begins showing.
        banner.setImages(images)
                .setImageLoader(new GlideImageLoader())
                .start();
        // The titles double as keys for the string comparisons in onClick and jump, so renaming a
        // title here needs the same change there. Otherwise that tile reuses whatever Api.APP_HOME
        // held before.
        List<NativeMainBean> mList = new ArrayList<>();
        mList.add(new NativeMainBean("练习", R.drawable.img1));
        mList.add(new NativeMainBean("布置作业", R.drawable.img2));
        mList.add(new NativeMainBean("模考", R.drawable.img3));
        mList.add(new NativeMainBean("练习记录", R.drawable.img4));
        mList.add(new NativeMainBean("作业记录", R.drawable.img5));
        mList.add(new NativeMainBean("模考记录", R.drawable.img6));
        mList.add(new NativeMainBean("班级列表", R.drawable.img7));
        mList.add(new NativeMainBean("我的", R.drawable.img8));
        mAdapter = new RecyclerviewAdapter(this, mList);
        // Span count 2 lays the eight tiles out as four rows of two.
        mGridView.setLayoutManager(new GridLayoutManager(this, 2));
        mGridView.setAdapter(mAdapter);
    }
    /**
     * Starts at 0, so the first back press always gives a gap above 1000 ms and shows the prompt
     * instead of finishing.
     */
    private long firstTime;

    @Override
    public void onBackPressed() {
        long secondTime = System.currentTimeMillis();
        // For example, with firstTime at 4500 a press at 5000 gives 500, which is not above 1000,
        // so the activity finishes. A press at 6000 gives 1500, so the prompt shows and firstTime
        // becomes 6000.
        if (secondTime - firstTime > 1000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiUtils.makeText("再按一次退出程序", 8);
                }
            });
            firstTime = secondTime;
        } else {
            finish();
        }
    }



    public class RecyclerviewAdapter extends RecyclerView.Adapter<RecyclerviewAdapter.ViewHolder> {
        private List<NativeMainBean> data;
        private Context context;

        public RecyclerviewAdapter(Context context, List<NativeMainBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View baseView = LayoutInflater.from(context).inflate(R.layout.grid_view_item_layout, parent, false);
            return new ViewHolder(baseView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // getImg holds a drawable resource id, which Glide loads into the holder's cached
            // ImageView.
            Glide.with(context).load(data.get(position).getImg()).into(holder.img);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This tile skips the permission request and sets the same URL jump would
                    // choose for it.
                    if(data.get(position).getTitle().equals("我的")){
                        Intent intent = new Intent(NativeMainActivity.this, MainActivity.class);
                        Api.APP_HOME = "https://app.example/my";
                        intent.putExtra("url", Api.APP_HOME);
                        startActivity(intent);
                    }else{
                        // jump runs only from the first callback. The second callback does
                        // nothing, so no page opens through it. Both lambdas return null to
                        // satisfy the callbacks' return type.
                        PermissionUtils.INSTANCE.launchAllPermissions(NativeMainActivity.this, () -> {
                            jump(position);
                            return null;
                        }, () -> null);
                    }



                }
            });
        }

        /**
         * The start page is set in the static Api.APP_HOME and handed to MainActivity as the
         * intent's "url", which MainActivity opens. A title with no matching case leaves the
         * previous value in place.
         */
        private void jump(int pos) {
            Intent intent = new Intent(NativeMainActivity.this, MainActivity.class);
            switch (data.get(pos).getTitle()) {
                case "我的":
                    Api.APP_HOME = "https://app.example/my";
                    break;
                case "练习":
                    Api.APP_HOME = "https://app.example/index";
                    break;
                case "布置作业":
                    Api.APP_HOME = "https://app.example/work/worklist";
                    break;
                case "模考":
                    Api.APP_HOME = "https://app.example/mock";
                    break;
                case "练习记录":
                    Api.APP_HOME = "https://app.example/myPracticeLog";
                    break;
                case "作业记录":
                    Api.APP_HOME = "https://app.example/work/myworks";
                    break;
                case "模考记录":
                    Api.APP_HOME = "https://app.example/mock/record";
                    break;
                case "班级列表":
                    Api.APP_HOME = "https://app.example/classlist";
                    break;
            }
            intent.putExtra("url", Api.APP_HOME);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // The count comes from the list given at construction, eight items here.
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);

                // The ImageView is looked up once per holder, so binding a recycled holder does
                // not search the view tree again.
                img = itemView.findViewById(R.id.img);
            }
        }
    }

}
