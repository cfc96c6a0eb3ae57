/*
 * Runs the account-deletion flow for the phone number passed in the "MOBILE" extra. It shows the
 * masked number and the user's course cards, which are fetched through MainVM into a RecyclerView
 * adapter. It requests an SMS code, detouring through an image-code dialog whenever the response
 * carries a base64 image. Once six characters are entered, the user confirms in a dialog that runs
 * a 10-second countdown, and that confirmation triggers destroyUser. On success it clears the
 * stored login state, opens LoginActivity and finishes. The timeCount and mCountDownTimerUtils
 * timers are shared between these steps and are cancelled and reset to null on the way out so they
 * stop updating the views.
 */
package com.nordeza.gkwrong;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.gkwrong.adapter.BaseAdapter;
import com.nordeza.gkwrong.adapter.BaseHolder;
import com.nordeza.gkwrong.cuotibensdk.ui.view.LoadingDialog;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.pojo.CardManagerBean;
import com.nordeza.gkwrong.pojo.SendSmsCodeBean;
import com.nordeza.gkwrong.requestNet.DesCallBack;
import com.nordeza.gkwrong.requestNet.MainVM;
import com.nordeza.gkwrong.utils.CountDownTimerUtils;
import com.nordeza.gkwrong.utils.ImageUtils;
import com.nordeza.gkwrong.utils.StringUtils;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.EasyDialog;
import com.stomhong.library.KeyboardTouchListener;
import com.stomhong.library.KeyboardUtil;
import com.xw.repo.xedittext.XEditText;

public class AccountDeleteActivity extends AppCompatActivity implements View.OnClickListener {
	RelativeLayout iv_back;
	TextView          tvTitle;
	TextView tv_phone_number;
	XEditText etCode;
	TextView btCode;
	Button          btNext;
	Button          bt_next_1;
	LinearLayout    ll_next;
	RecyclerView recyclerViewVip;
	private KeyboardUtil   keyboardUtil;
	LinearLayout root_view;
	ScrollView scroll_view;
	/**
	 * Drives the resend cooldown on btCode; it is started only when an SMS request reports success
	 * and is cancelled in killMyself.
	 */
	private TimeCount            timeCount;
	/**
	 * Stays null when the activity is started without extras; the same value is used for the SMS
	 * request, the image-code retry and the deletion call.
	 */
	private String               mobile;
	private BaseAdapter<CardManagerBean.CourseCardBean> vipCardBeanBaseAdapter;
	/**
	 * Created lazily in showDestroyDialog and set back to null after delete, on dismiss and in
	 * onDestroy, so the next dialog builds a fresh countdown bound to its own button.
	 */
	private CountDownTimerUtils mCountDownTimerUtils = null;

	private Dialog                   loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before anything else because destroyUser calls showDialog and dismissDialog on it
		// without a null check.
		loadingDialog =new LoadingDialog(this,true);
		setContentView(R.layout.activity_account_delete);
		// init must run first, since initData writes into the views that init looks up.
		init();
		initData();
	}

	private void init() {
		iv_back               = (RelativeLayout) findViewById(R.id.iv_back);
		tvTitle               = (TextView) findViewById(R.id.tv_title);
		tv_phone_number               = (TextView) findViewById(R.id.tv_phone_number);
		etCode            = (XEditText) findViewById(R.id.et_code);
		btCode            = (TextView) findViewById(R.id.bt_code);
		btNext            = (Button) findViewById(R.id.bt_next);
		bt_next_1            = (Button) findViewById(R.id.bt_next_1);
		ll_next            = (LinearLayout) findViewById(R.id.ll_next);
		recyclerViewVip           = (RecyclerView) findViewById(R.id.recycler_view_vip);
		root_view           = (LinearLayout) findViewById(R.id.root_view);
		scroll_view           = (ScrollView) findViewById(R.id.scroll_view);


		btCode.setOnClickListener(this);
		btNext.setOnClickListener(this);
		bt_next_1.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		ll_next.setOnClickListener(this);
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mobile = extras.getString("MOBILE");
		}
		// If the extra is missing, mobile is null and is passed to maskPhoneNumber unchanged.
		tv_phone_number.setText("将"+ UiUtils.maskPhoneNumber(mobile)+"所绑定的账号注销");
		// A 60-second cooldown ticking once per second; onTheTick turns each remaining millisecond
		// value into whole seconds for the label.
		timeCount = new TimeCount(60000, 1000);
		initMoveKeyBoard();
		// The limit of six matches the exact-length test in afterTextChanged, so the next button
		// can only be enabled at full length.
		etCode.setMaxLength(6);
		etCode.setDisableEmoji(true);
		etCode.setRightMarkerDrawableRes(R.mipmap.input_close);
		etCode.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
			@Override
			public void onMarkerClick(float x, float y) {
				etCode.setText("");
			}
		});
		UiUtils.configRecycleView(recyclerViewVip, new LinearLayoutManager(this));
		vipCardBeanBaseAdapter = new BaseAdapter<CardManagerBean.CourseCardBean>(this) {
			@Override
			public void onBindItemHolder(BaseHolder holder, int position) {
				CardManagerBean.CourseCardBean courseCardBean = vipCardBeanBaseAdapter.getDataList().get(position);
				holder.setText(R.id.item_title,courseCardBean.getName());
				// Keeps only the first ten characters of the expiration text, so the value must be
				// at least ten characters long.
				holder.setText(R.id.item_num,"有效期至 "+courseCardBean.getExpiration_time().substring(0,10));

			}

			@Override
			public int getLayoutId() {
				return R.layout.item_zhuxiao_vip_card;
			}
		};
		recyclerViewVip.setAdapter(vipCardBeanBaseAdapter);
		// The adapter is assigned before this asynchronous call so that its success callback has a
		// list to fill.
		getCardInfo();
		etCode.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only exactly six non-separator characters enable btNext and colour it; any other
				// length disables and greys it again, for example after the clear marker empties
				// the field.
				if (etCode.getNonSeparatorText().length()==6){
					btNext.setTextColor(UiUtils.getColor(R.color.c_00B7FA));
					btNext.setEnabled(true);
				}else {
					btNext.setTextColor(UiUtils.getColor(R.color.c_bd));
					btNext.setEnabled(false);
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_code:
				// The first request carries no image code; if the server then returns an image,
				// showVimageCodeDialog resends with what the user typed.
				sendRegCode(mobile,"");
				break;
			case R.id.bt_next:
				showDestroyDialog();
				break;
			// Reveals the ll_next section in place of this button; ll_next is a click target too,
			// but no case handles it, so its clicks do nothing.
			case R.id.bt_next_1:
				bt_next_1.setVisibility(View.GONE);
				ll_next.setVisibility(View.VISIBLE);
				break;
		}
	}


	/**
	 * 初始化自定义软键盘
	 */
	private void initMoveKeyBoard() {
		keyboardUtil = new KeyboardUtil(this, root_view, scroll_view, getString(R.string.app_name));
		keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
		keyboardUtil.setInputOverListener(new InputOverListener());
		// Touching the code field opens this custom keyboard, which KeyboardUtil shows within
		// root_view and scroll_view.
		etCode.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 1, -1));
	}

	/**
	 * Decodes the base64 image into the dialog, focuses the input field and, on confirm, retries
	 * the SMS request with the typed code; the dialog closes only after an accepted entry.
	 */
	public void showVimageCodeDialog(final String mobile, String vimageBase64) {
		final Dialog dialog = new Dialog(this, R.style.dialogstyle);
		LayoutInflater inflater = WEApplication.getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_show_vimagecode_dialog, null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		iv_image.setImageDrawable(ImageUtils.base64ToBitmap(vimageBase64));

		final XEditText et_imagecode = (XEditText) view.findViewById(R.id.et_imagecode);
		et_imagecode.setFocusableInTouchMode(true);
		et_imagecode.requestFocus();


		// The keyboard is requested once the dialog is shown, because the field has no window to
		// attach to before that.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_imagecode, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires at least four characters; shorter input only shows a toast and leaves
				// the dialog open for another try.
				if (StringUtils.isNotEmpty(et_imagecode.getNonSeparatorText().toString())
						&& et_imagecode.getNonSeparatorText().toString().length() > 3) {
					sendRegCode(mobile, et_imagecode.getNonSeparatorText());
					dialog.dismiss();
				} else {
					showMessage("图形验证码应该不低于4位");
				}
			}
		});
		dialog.setContentView(view);    //将自定义的布局文件设置给dialog
		dialog.show();
	}

	private void showMessage(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取短信验证码
	 */
	private void sendRegCode(String mobile, String vimageCode) {
		MainVM.INSTANCE.sendRegCode(mobile, vimageCode,new DesCallBack<SendSmsCodeBean>() {
			@Override
			public void success(SendSmsCodeBean sendSmsCodeBean) {
				// The server message is shown whatever the outcome, but the cooldown starts only
				// on success; an image in the response opens the image-code dialog again, so the
				// exchange can repeat.
				if (sendSmsCodeBean != null && sendSmsCodeBean.result != null) {
					showMessage(sendSmsCodeBean.result.message);
					if (sendSmsCodeBean.result.success) {
						timeCount.start();
					}
					if (StringUtils.isNotEmpty(sendSmsCodeBean.result.vimageBase64)) {
						showVimageCodeDialog(mobile, sendSmsCodeBean.result.vimageBase64);
					}
				}
			}

			@Override
			public void failed(Throwable e) {

			}
		});
	}

	private void getCardInfo() {
		// Both filter arguments are empty; a failure is ignored and leaves the card list empty.
		MainVM.INSTANCE.getCardManagerList("", "", new DesCallBack<CardManagerBean>() {
			@Override
			public void success(CardManagerBean cardManagerBean) {
				vipCardBeanBaseAdapter.setDataList(cardManagerBean.getCourseCard());
			}

			@Override
			public void failed(Throwable e) {

			}
		});
	}

	/**
	 * Shows the loading dialog until the server answers. On success it opens LoginActivity,
	 * removes "is_login", clears the token, blanks "last_login" and then finishes through
	 * killMyself; on failure it only hides the loading dialog and shows a toast.
	 */
	private void destroyUser(String mobile, String code) {
		loadingDialog.showDialog(this, true);
		MainVM.INSTANCE.destroyUser(mobile, code, new DesCallBack<Object>() {
			@Override
			public void success(Object o) {
				loadingDialog.dismissDialog();
				showMessage("销毁账号成功！");
				Intent intent = new Intent(AccountDeleteActivity.this, LoginActivity.class);
				startActivity(intent);
				SPUtils.getInstance(AccountDeleteActivity.this).remove("is_login");
				SPUtils.getInstance(AccountDeleteActivity.this).clearToken();
				SPUtils.getInstance(getApplicationContext()).put("last_login","");

				killMyself();
			}

			@Override
			public void failed(Throwable e) {
				loadingDialog.dismissDialog();
				showMessage("销毁账号失败！");
			}
		});
	}

	//定义倒计时类
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Forwards to the activity so the button-label logic lives beside the views it changes.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			onTheTick(millisUntilFinished);
		}

		@Override
		public void onFinish() {
			onTheFinish();
		}
	}

	/**
	 * 键盘打开状态监听器
	 */
	class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

		@Override
		public void KeyBoardStateChange(int state, EditText editText) {

		}
	}

	/**
	 * 输入完成监听器
	 */
	class InputOverListener implements KeyboardUtil.InputFinishListener {

		@Override
		public void inputHasOver(int onclickType, EditText editText) {

		}
	}

	/**
	 * Locks btCode and shows the seconds left; for example, 42000 ms remaining gives "42" followed
	 * by the regain_code text.
	 */
	public void onTheTick(long millisUntilFinished) {
		btCode.setEnabled(false);
		btCode.setText((millisUntilFinished / 1000) + getString(R.string.regain_code));
		btCode.setTextColor(UiUtils.getColor(R.color.white));
		btCode.setBackgroundResource(R.drawable.login_button_bg_two);

	}

	/**
	 * Unlocks btCode so another code can be requested.
	 */
	public void onTheFinish() {
		btCode.setEnabled(true);
		btCode.setText(getString(R.string.recapture));
		btCode.setTextColor(UiUtils.getColor(R.color.white));
		btCode.setBackgroundResource(R.drawable.login_button_bg1_two);
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			// Any view attached to this window supplies a usable token; tvTitle is used for that
			// purpose.
			inputManager.hideSoftInputFromWindow(tvTitle.getWindowToken(), 0);
		}
	}
	private LoadingDialog loadingDialog;
	EasyDialog easyDialog;

	/**
	 * Builds a full-width EasyDialog that slides in from above and cannot be closed by touching
	 * outside it. A 10-second CountDownTimerUtils runs on the delete label, which goes from the
	 * counting text to the final confirm text. The delete button sends the code currently in
	 * etCode, and cancel stops the countdown and closes the dialog.
	 */
	public void showDestroyDialog() {

		LayoutInflater inflater = WEApplication.getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_feedback_delete_dialog, null);

		easyDialog = new EasyDialog(this).setLayout(view)
				.setVisibility(View.GONE)
				.setBackgroundColor(UiUtils.getColor(R.color.c_00))
				.setAnimationTranslationShow(1, 500, -1000, 0)
				.setAnimationTranslationDismiss(1, 500, 0, -1000)
				.setAnimationAlphaShow(500, 0.3f, 1.0f)
				.setTouchOutsideDismiss(false)
				.setMatchParent(true)
				.setMarginLeftAndRight(24, 24)
				.setOutsideColor(UiUtils.getColor(R.color.c_50))
				.setLocation(new int[]{20, 280, 20});

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("账号注销后，将无法恢复，请谨慎操作");
		TextView tv_delete = view.findViewById(R.id.tv_delete);
		tv_delete.setClickable(true);
		tv_delete.setText("注销(10)");
		tv_delete.setTextColor(Color.parseColor("#BBBBBB"));

		TextView tv_cancel = view.findViewById(R.id.tv_cancel);

		easyDialog.show();
		easyDialog.setOnDialogDismiss(new EasyDialog.onDialogDismiss() {
			@Override
			public void onDialogDismiss() {
				mCountDownTimerUtils.cancel();
				mCountDownTimerUtils = null;
			}
		});
		// An existing timer is reused and restarted; a new one is bound to this dialog's tv_delete
		// only when the field is null.
		if(mCountDownTimerUtils ==null){
			mCountDownTimerUtils = new CountDownTimerUtils(tv_delete, "注销"
					, "确认注销", 10000, 1000);
		}
		mCountDownTimerUtils.start();

		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is read from etCode at the moment of the click, not when the dialog
				// opened.
				destroyUser(mobile, etCode.getNonSeparatorText());
				easyDialog.dismiss();
				mCountDownTimerUtils = null;
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCountDownTimerUtils.cancel();
				easyDialog.dismiss();
			}
		});

	}
	/**
	 * Hides the keyboard and stops the resend cooldown before finishing, so no tick touches btCode
	 * afterwards.
	 */
	public void killMyself() {
		if (loading != null) {
			loading = null;
		}
		hideKeyboard();
		// 当有倒计时开启，并且运行状态下 关闭倒计时
		if (timeCount != null) {

			timeCount.cancel();
			timeCount = null;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the confirm countdown in case the activity is destroyed while the dialog is still
		// counting.
		if (mCountDownTimerUtils != null) {
			mCountDownTimerUtils.cancel();
			mCountDownTimerUtils = null;
		}
		super.onDestroy();

	}
}
