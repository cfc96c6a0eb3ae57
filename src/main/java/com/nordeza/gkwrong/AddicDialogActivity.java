/*
 * Shows a full-screen advert popup for the ad passed as the Parcelable extra "putAddicBean",
 * sizing its image from the screen height. Closing the popup or tapping the image can append the
 * ad to a list persisted through SPUtils, depending on the ad's forceView value and the "don't
 * show" checkbox. Tapping the image opens the ad link in WebActivity; when the ad needs login and
 * no user id is stored, it first clears other pages and starts LoginActivity, then finishes the
 * job in onActivityResult. Every key is swallowed, so the popup's own controls are the only way
 * out.
 */
package com.nordeza.gkwrong;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.pojo.AdDicBean;
import com.nordeza.gkwrong.utils.ScreenUtils;

import java.util.List;

public class AddicDialogActivity extends  BaseActivity implements  View.OnClickListener {
	private ImageView              iv_gone;
	private ImageView              iv_img;
	private ImageView              iv_close;
	private LinearLayout           ll_img;
	private CheckBox               cb_no;
	private RelativeLayout         rl_cb;
	private Dialog dialog;
	private AdDicBean adDicBean;
	private List<AdDicBean> adDicBeanList;
	/**
	 * Mirrors the checkbox; it only affects recording when forceView is not 0.
	 */
	private boolean isCancel;
	public String pageName = "广告弹框页";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_dialog);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//判断文字，状态栏,导航栏字体颜色
			View decorView = getWindow().getDecorView();

			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//白底黑字
		}
		initView();
		initData();
	}

	public void initView() {
		iv_gone = (ImageView) findViewById(R.id.iv_gone);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		cb_no = (CheckBox) findViewById(R.id.cb_no);
		rl_cb = (RelativeLayout) findViewById(R.id.rl_cb);

		iv_img.setOnClickListener(this);
		cb_no.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}

	private void initData() {
		// Loaded once here, then appended to and written back whole each time an ad is recorded.
		adDicBeanList = SPUtils.getInstance(this).getAddicCloseList();
		if (getIntent().getExtras() != null) {
			adDicBean = getIntent().getExtras().getParcelable("putAddicBean");
			if(adDicBean!=null){
				// The checkbox row is visible only for forceView 1 and hidden for any other value.
				if(adDicBean.getForceView()==1){
					rl_cb.setVisibility(View.VISIBLE);
				}else {
					rl_cb.setVisibility(View.GONE);
				}
			}
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_img.getLayoutParams();
		// Both sides are fractions of the screen height; a 2000 px screen, for example, gives a
		// width of 899 and a height of 959.
		layoutParams.width = (int) (ScreenUtils.getScreenHeight(this) * 0.4497751124437781);
		layoutParams.height = (int) (ScreenUtils.getScreenHeight(this) * 0.47976011994003);
		iv_img.setLayoutParams(layoutParams);
		// Without an ad or an image URL there is nothing to show, so the activity finishes at
		// once.
		if (adDicBean != null && adDicBean.getImg() != null) {
			Glide.with(this).load(adDicBean.getImg()).into(iv_img);
		} else {
			killMyself();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				if (adDicBean != null) {
					// An ad with forceView 0 is always recorded on close; any other value records
					// it only when the checkbox is ticked.
					if(adDicBean.getForceView()==0){
						adDicBeanList.add(adDicBean);
						SPUtils.getInstance(this).putAddicCloseList(adDicBeanList);
					}else {
						if(isCancel){
							adDicBeanList.add(adDicBean);
							SPUtils.getInstance(this).putAddicCloseList(adDicBeanList);
						}
					}
					closeAd(1);
				}
				killMyself();
				break;
			case R.id.iv_img:
				if (adDicBean != null) {
					// When login is required and the stored user id is empty, other activities are
					// cleared and login starts with request code 666; the ad is recorded later,
					// after a successful login.
					if (adDicBean.getNeedLogin() == 1) {//判断是否需要登录
						String userId = SPUtils.getInstance(this).getUserId();
						if (userId.equals("")) {
							Intent intent = new Intent(this, LoginActivity.class);
							WEApplication.getInstance().activityClear(this);//清除其他页面，前往登录
							startActivityForResult(intent, 666);
						} else {
							Intent webIntent = new Intent(this, WebActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", adDicBean.getLink());
							webIntent.putExtras(bundle);
							startActivity(webIntent);
							if(adDicBean.getForceView()==0){
								adDicBeanList.add(adDicBean);
								SPUtils.getInstance(this).putAddicCloseList(adDicBeanList);
							}else {
								if(isCancel){
									adDicBeanList.add(adDicBean);
									SPUtils.getInstance(this).putAddicCloseList(adDicBeanList);
								}
							}
							SPUtils.getInstance(this).put("addicId", adDicBean.getId());
							closeAd(0);
							killMyself();
						}
						// Returning here skips the killMyself below, so the popup stays open while
						// login runs, and onActivityResult finishes it afterwards.
						return;
					} else {
						// Only links containing "http" open the web page and record the ad; other
						// links just close the popup.
						if(adDicBean.getLink().contains("http")){
							Intent webIntent = new Intent(this, WebActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("url", adDicBean.getLink());
							webIntent.putExtras(bundle);
							startActivity(webIntent);
							SPUtils.getInstance(this).put("addicId", adDicBean.getId());
							if(adDicBean.getForceView()==0){
								adDicBeanList.add(adDicBean);
								SPUtils.getInstance(this).putAddicCloseList(adDicBeanList);
							}else {
								if(isCancel){
									adDicBeanList.add(adDicBean);
									SPUtils.getInstance(this).putAddicCloseList(adDicBeanList);
								}
							}
						}
						closeAd(0);

					}
				}
				killMyself();
				break;
			case R.id.cb_no:
				if (cb_no.isChecked()) {
					isCancel = true;
				} else {
					isCancel = false;
				}
				break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result leaves the popup in place with its buttons
		// still active.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 666://登录页返回
					if (adDicBean != null) {
						Intent webIntent = new Intent(this, WebActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", adDicBean.getLink());
						webIntent.putExtras(bundle);
						startActivity(webIntent);
						if(adDicBean.getForceView()==0){
							adDicBeanList.add(adDicBean);
							SPUtils.getInstance(this).putAddicCloseList(adDicBeanList);
						}else {
							if(isCancel){
								adDicBeanList.add(adDicBean);
								SPUtils.getInstance(this).putAddicCloseList(adDicBeanList);
							}
						}
					    closeAd(0);
					}
					killMyself();
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//屏蔽所有按键，包括返回键
		return true;
	}

	public void closeAd(int index) {
	}
	/**
	 * Drops the in-memory list, whose changes have already been saved, and the ad reference before
	 * finishing.
	 */
	public void killMyself(){
		if (adDicBeanList!=null){
			adDicBeanList.clear();
			adDicBeanList = null;
		}
		if (adDicBean!=null){
			adDicBean=null;
		}
		finish();
	}
}
