/*
 * Entry screen of the payment flow: onCreate reads the request from the launching intent, checks
 * connectivity and runs doStep1ServerRequest on a background thread, which asks XCAPI.doPayment
 * for the order and its allowed pay types. On success showPayWays fills the grid on the UI thread,
 * and a tap maps the type to a provider activity, launched with the shared PaymentRequestContext
 * under the "context" extra. The provider's result comes back through onActivityResult and either
 * ends this activity with that code or leaves the grid open for another choice. The exits here go
 * through finishPayment, which hands a PaymentResults code or the provider's code to the caller.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.ali.AliPayActivity_;
import com.ixsario.sdk.pay.pp.PpPayActivity_;
import com.ixsario.sdk.pay.qihoo.QihooPayActivity_;
import com.ixsario.sdk.pay.sheng.ShengPayActivity_;
import com.ixsario.sdk.pay.xccoin.IxsarioCoinPayActivity_;
import com.ixsario.sdk.pay.yee.YeePayActivity_;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.PaymentResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import tv.ixsario.sdk.NetworkException;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcAndroidUtils;
import tv.ixsario.sdk.XcUtils;

/**
 * 负责支付类型选择
 * <ul>
 * <li>具体支付类型的调度
 * <ul>
 * e.g:
 * <li>选择某个支付方式：gotoProvider调度方法
 * <li>具体支付完成后的回调: onActivityResult
 * </ul>
 * </li>
 * <li>调用XCApi获取小葱支持的支付方式，显示
 * <ul>
 * e.g:
 * <li>向XCApi请求数据
 * <li>处理获取到的支持的支付方式
 * </ul>
 * </li>
 * </ul>
 * 
 */
@EActivity(resName="xcsdk_payment")
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class PaymentActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// Request code PaymentHelper.startMe uses when launching this screen; the caller matches it in
	// its own onActivityResult.
	public static final int REQUEST_CODE_START_PAY = 888;
	// Request code for provider activities, checked in onActivityResult so other results are
	// ignored.
	public static final int REQUEST_CODE_PAYMENT_PROVIDER = 1200;
	private static final String LOG_TAG = PaymentActivity.class.getSimpleName();

	private static final int DIALOG_ID_PROGRESS = 0x01;

	private static final int DIALOG_ID_YEE_CONFIRM = 0x02;

	@ViewById(resName="xcsdk_pay_amount")
	TextView payAmountView;
	@ViewById(resName="xcsdk_payways")
	GridView paywaysGridview;

	private PaymentRequestContext paymentContext;

	private PaywayAdapter paywayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "SDK version: 1");
		this.paymentContext = PaymentRequestContext.of(getIntent());
		// Offline devices end at once with PAYRESULT_FAIL_NET, before any dialog or request is
		// started.
		if (!XcAndroidUtils.isOnline(this)) {
			finishPayment(PaymentResults.PAYRESULT_FAIL_NET);
			return;
		}

		XcAndroidUtils.showActivityDialog(this, DIALOG_ID_PROGRESS);
		doStep1ServerRequest(this.paymentContext);
	}

	@AfterViews
	void afterViews() {
		// Amount is kept in hundredths of the unit; e.g. 1250 is passed as 12.5 to the format
		// string.
		payAmountView.setText(String.format(getResources().getString(
				R.string.xcsdk_pay_amount_show), paymentContext.amount * 0.01));
		paywaysGridview
				.setSelector(android.R.color.transparent);
		paywaysGridview.setGravity(Gravity.CENTER);
		paywaysGridview.setOnItemClickListener(PaymentActivity.this);
	}

	/**
	 * 结束支付
	 * 
	 * @param resultCode
	 */
	@UiThread
	void finishPayment(int resultCode) {
		// Runs on the UI thread through @UiThread so the background request may call it; the
		// progress dialog is dismissed first because it is not cancelable.
		XcAndroidUtils.dismissActivityDialog(this, DIALOG_ID_PROGRESS);
		Log.i(LOG_TAG, "Finish Payment: " + resultCode);
		this.setResult(resultCode);
		this.finish();
	}

	// Runs on a background thread through @Background, so the blocking doPayment call stays off
	// the UI thread; each outcome ends in finishPayment or showPayWays, both posted back to the UI
	// thread.
	@Background
	void doStep1ServerRequest(PaymentRequestContext partnerReq) {
		PaymentResponse paymentResponse;
		try {
			paymentResponse = XCAPI.doPayment(partnerReq);
		} catch (NetworkException e) {
			Log.e(LOG_TAG, "", e);
			finishPayment(PaymentResults.PAYRESULT_FAIL_NET);
			return;
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
			finishPayment(PaymentResults.PAYRESULT_FAIL);
			return;
		}

		if (paymentResponse.status != 200) {
			Log.e(LOG_TAG, "failed to [payment]: " + paymentResponse.message);

			// The server's message text is the only signal for a reused partner order number; any
			// other non-200 reply becomes CREATE_ORDER_FAIL.
			if ("order number has exists".equals(paymentResponse.message)) {
				finishPayment(PaymentResults.DUPLICATE_ORDER_NO);
			} else {
				finishPayment(PaymentResults.CREATE_ORDER_FAIL);
			}
		} else {
			if (paymentResponse.data.payType == null
					|| paymentResponse.data.payType.isEmpty()) {
				finishPayment(PaymentResults.NO_PAY_WAY);
				return;
			}

			// payType is a comma-separated list, e.g. "3,8,19" gives {3, 8, 19}; a null or empty
			// result ends with NO_PAY_WAY.
			int[] payWays = XcUtils.stringToInts(
					paymentResponse.data.payType, ",");
			if (payWays == null || payWays.length == 0) {
				finishPayment(PaymentResults.NO_PAY_WAY);
			} else {
				showPayWays(payWays, paymentResponse.data.outOrderNumber);
			}
		}
	}

	/**
	 * 显示支持的支付方式
	 * 
	 * @param payWays
	 * @param outOrderNo
	 */
	@UiThread
	void showPayWays(int[] payWays, String outOrderNo) {
		XcAndroidUtils.dismissActivityDialog(this, DIALOG_ID_PROGRESS);
		// The order number from step one is saved on the context here, before any provider is
		// launched with it.
		paymentContext.outOrderNo = outOrderNo;

		List<Map<String, Object>> imglist = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < payWays.length; i++) {
			int type = payWays[i];
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("icon", findPayTypeIcon(type));
			imglist.add(map);
		}
		paywayAdapter = new PaywayAdapter(this);
		paywayAdapter.addAll(imglist);
		paywaysGridview.setAdapter(paywayAdapter);
		// Selection is posted to run after the adapter change is handled, so the first pay way
		// starts selected and checked.
		paywaysGridview.postDelayed(new Runnable() {
			@Override
			public void run() {
				paywaysGridview.setSelected(true);
				paywaysGridview.requestFocusFromTouch();
				paywaysGridview.setSelection(0);
				paywaysGridview.setItemChecked(0, true);
			}

		}, 1);
	}

	// Maps a pay type to its grid icon; types not listed return 0.
	private int findPayTypeIcon(int type) {
		int icon = 0;
		if (type == 3) {
			icon = R.drawable.payway_ali;
		} else if (type == 5) {
			icon = R.drawable.payway_yee;
		} else if (type == 8) {
			icon = R.drawable.payway_ixsario;
		} else if (type == 19) {
			icon = R.drawable.payway_pp;
		} else if (type == 20) {
			icon = R.drawable.payway_360;
		} else if (type == 21) {
			icon = R.drawable.payway_sm;
		} else if (type == 22) {
			icon = R.drawable.payway_sheng;
		}

		return icon;
	}

	public void onClick(View v) {
		// Buttons of the DIALOG_ID_YEE_CONFIRM dialog: go closes it and opens YeePayActivity_,
		// back only closes it.
		if (v.getId() == R.id.xcsdk_yeepay_security_go) {
			XcAndroidUtils.dismissActivityDialog(PaymentActivity.this,
					DIALOG_ID_YEE_CONFIRM);
			gotoProvider(YeePayActivity_.class);
		} else if (v.getId() == R.id.xcsdk_yeepay_security_back) {
			XcAndroidUtils.dismissActivityDialog(PaymentActivity.this,
					DIALOG_ID_YEE_CONFIRM);
		}
	}

	/**
	 * 转向某个支付提供者<br>
	 * 
	 * @param cls
	 */
	private void gotoProvider(Class<?> cls) {
		// paymentType is reset to -1 on each launch; the context then goes as a Serializable extra
		// under "context", the key AbstractPayProviderActivity.onCreate reads.
		this.paymentContext.paymentType = -1;

		Intent intent = new Intent(this, cls);
		intent.putExtra("context", paymentContext);
		startActivityForResult(intent, REQUEST_CODE_PAYMENT_PROVIDER);

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the pay type as a String, set by PaywayAdapter.getView.
		int way = Integer.parseInt(view.getTag().toString());
		onPaywaySelected(way);
	}

	private void onPaywaySelected(int payWay) {
		// Type 5 first shows a confirm dialog and launches its provider only from onClick;
		// unlisted types log the value, show a toast and leave the grid open.
		switch (payWay) {
		case 3:
			gotoProvider(AliPayActivity_.class);
			break;
		case 5:
			XcAndroidUtils.showActivityDialog(this, DIALOG_ID_YEE_CONFIRM);
			break;
		case 8:
			gotoProvider(IxsarioCoinPayActivity_.class);
			break;
		case 19:
			gotoProvider(PpPayActivity_.class);
			break;
		case 20:
			gotoProvider(QihooPayActivity_.class);
			break;
		case 22:
			gotoProvider(ShengPayActivity_.class);
			break;
		default:
			Log.e(LOG_TAG, "" + payWay);
			Toast.makeText(this, R.string.waiting_min, Toast.LENGTH_LONG)
					.show();
			return;
		}
	}

	@Override
	public void onBackPressed() {
		// Back press reports CANCEL_BUY to the caller instead of the platform's default result.
		finishPayment(PaymentResults.CANCEL_BUY);
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_ID_PROGRESS:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.xcsdk_progress));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;
		case DIALOG_ID_YEE_CONFIRM:
			View view = getLayoutInflater().inflate(R.layout.xcsdk_yeepay_confirm,null);
			view.findViewById(R.id.xcsdk_yeepay_security_go).setOnClickListener(this);
			view.findViewById(R.id.xcsdk_yeepay_security_back).setOnClickListener(this);
			// Wrap-content size and a transparent window background let the inflated layout show
			// without the default dialog frame.
			Dialog d = new AlertDialog.Builder(this).setView(view).create();
			d.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			return d;
		default:
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT_PROVIDER) {
			// ACTIVITY_RESPONSE_CODE_OTHER_PAY (0, also the platform's cancel code) keeps this
			// screen open for another choice; any other code ends the payment and is passed
			// through unchanged.
			if (resultCode != AbstractPayProviderActivity.ACTIVITY_RESPONSE_CODE_OTHER_PAY) {
				finishPayment(resultCode);
			}
		}
	}

	private static class PaywayAdapter extends ArrayAdapter<Map<String, Object>> {

		private LayoutInflater mInflater;

		public PaywayAdapter(Context context) {
			super(context, R.layout.xcsdk_paytype_item);
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view;

			// Reuses the recycled view when given; the item layout's root must be an ImageView for
			// the cast to hold.
			if (convertView == null) {
				view = (ImageView) mInflater.inflate(
						R.layout.xcsdk_paytype_item, parent, false);
			} else {
				view = (ImageView) convertView;
			}

			Map<String, Object> item = getItem(position);
			view.setImageResource((Integer) item.get("icon"));
			view.setTag(String.valueOf(item.get("type")));
			return view;
		}

	}

}
