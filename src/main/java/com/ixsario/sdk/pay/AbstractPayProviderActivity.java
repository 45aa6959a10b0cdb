/*
 * Base for the provider screens PaymentActivity launches: onCreate reads the shared
 * PaymentRequestContext, a subclass calls doStep2ServerRequestAync, and Step2ServerRequestTask
 * runs its doStep2ServerRequest off the UI thread behind a progress dialog. The outcome is routed
 * to forStep2ServerResponseSuccess, forStep2ServerResponseFail or recoverPayment, all of which
 * subclasses may override. The base class's failure paths end through finishPayment, whose code
 * tells PaymentActivity either to end the payment or, with ACTIVITY_RESPONSE_CODE_OTHER_PAY, to
 * let the user choose again.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixsario.xcobject.XCRechargeData;

import tv.ixsario.sdk.NetworkException;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcAndroidUtils;

/**
 * Activity的封装<br>
 * <ul>
 * <li>控制Activity展示的框架</li>
 * <li>规范Activity的处理，供子类重写</li>
 * <li>将Activity的回调进行封装，目的在于隔离业务和GUI处理</li>
 * </ul>
 * 
 */
public abstract class AbstractPayProviderActivity extends Activity {
	/**
	 * Equals Activity.RESULT_CANCELED (0), so a provider closed by back press also returns the
	 * user to the pay-way grid.
	 */
	public static final int ACTIVITY_RESPONSE_CODE_OTHER_PAY = 0;

	/**
	 * 每个子类各自的日志标签
	 */
	protected final String LOG_TAG = getClass().getSimpleName();

	private static final int DIALOG_ID_PROGRESS = 0x01;

	protected PaymentRequestContext reqContext;

	private class Step2ServerRequestTask extends
			AsyncTask<PaymentRequestContext, Void, Object> {

		@Override
		protected Object doInBackground(PaymentRequestContext... params) {
			try {
				return doStep2ServerRequest(params[0]);
			} catch (Exception e) {
				// AsyncTask cannot rethrow, so the exception is returned as the result and sorted
				// out in onPostExecute on the UI thread.
				return e;
			}
		}

		@Override
		protected void onPostExecute(Object step2Result) {
			hideProgressDialog();

			// Tested first so network failures get their own message.
			if (step2Result instanceof NetworkException) {
				Log.e(LOG_TAG, "", (Exception) step2Result);
				recoverPayment(R.string.xcsdk_pay_fail_network_recover);
				return;
			} else if (step2Result instanceof Exception) {
				Log.e(LOG_TAG, "", (Exception) step2Result);
				recoverPayment(R.string.xcsdk_pay_fail_recover);
				return;
			}

			XCRechargeData data = (XCRechargeData) step2Result;

			if (data == null) {
				Log.e(LOG_TAG, "");
				recoverPayment(R.string.xcsdk_pay_fail_recover);
			} else if (data.status != 200) {
				Log.e(LOG_TAG, "" + data.status);
				forStep2ServerResponseFail(data.status);
			} else {
				// 成功:后续流程继续
				if (data.data != null) {
					forStep2ServerResponseSuccess(data.data.orderNumber,
							data.data.notifyUrl);
				} else {
					// A 200 reply without data still counts as success, and the order number and
					// notify URL in reqContext are then set to null.
					forStep2ServerResponseSuccess(null, null);
				}
			}
		}

	}

	/**
	 * 向服务器请求充值订单
	 * 
	 * @param reqContext
	 * @return 小葱返回的数据
	 * @throws Exception
	 */
	protected abstract XCRechargeData doStep2ServerRequest(
			PaymentRequestContext reqContext) throws Exception;

	/**
	 * 向小葱服务器请求充值订单，异步执行
	 */
	protected void doStep2ServerRequestAync() {
		showProgressDialog();
		new Step2ServerRequestTask().execute(reqContext);
	}

	/**
	 * 显示处理进度对话框
	 */
	protected void showProgressDialog() {
		XcAndroidUtils.showActivityDialog(this, DIALOG_ID_PROGRESS);
	}

	/**
	 * 隐藏处理进度对话框
	 */
	protected void hideProgressDialog() {
		XcAndroidUtils.dismissActivityDialog(this, DIALOG_ID_PROGRESS);
	}

	/**
	 * 第二步处理成功： <li>
	 * 记录或更新小葱订单号信息；
	 * 
	 * @param ixsarioOrderNo
	 *            小葱订单号
	 * 
	 * @param ixsarioNotifyUrl
	 * 
	 */
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo,
			String ixsarioNotifyUrl) {
		// Stored on the shared context for the subclass's later steps; an override that skips
		// super leaves these fields unset.
		reqContext.ixsarioOrderNo = ixsarioOrderNo;
		reqContext.ixsarioNotifyUrl = ixsarioNotifyUrl;
	}

	/**
	 * 小葱第二步请求失败
	 * 
	 * @param status
	 *            小葱业务错误码
	 */
	protected void forStep2ServerResponseFail(int status) {
		// 服务器问题，子类可重写，根据业务情况给用户友好提示，重试提示等
		recoverPayment(R.string.xcsdk_pay_fail_recover);
	}

	/**
	 * 支付失败的情况下，进行善后处理工作，默认是提示用户，结束支付， 这里主要是方法被重写时，不用再写一遍UI线程的处理
	 * 
	 * @param messsageRes
	 */
	protected void recoverPayment(final int messsageRes) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 1.提示用户
				if (messsageRes > 0) {
					Toast.makeText(AbstractPayProviderActivity.this,
							messsageRes, Toast.LENGTH_LONG).show();
				}

				// 2.结束支付
				finishPayment(ACTIVITY_RESPONSE_CODE_OTHER_PAY);
			}
		});
	}

	/**
	 * 完成支付
	 * 
	 * @param resultCode
	 *            返回给父窗口的结果code
	 */
	protected void finishPayment(final int resultCode) {
		// Posted to the UI thread so the background task or any override can call it; the code is
		// set before finish() so PaymentActivity receives it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(LOG_TAG, "" + resultCode);
				setResult(resultCode);
				AbstractPayProviderActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the "context" extra that PaymentActivity.gotoProvider writes.
		this.reqContext = (PaymentRequestContext) this.getIntent()
				.getSerializableExtra("context");
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DIALOG_ID_PROGRESS:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(R.string.xcsdk_paying));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;
		default:
			return null;
		}
	}

}
