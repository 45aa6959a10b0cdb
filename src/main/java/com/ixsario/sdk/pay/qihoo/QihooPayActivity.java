/*
 * Runs a payment through the game-center SDK as a chain of callbacks. afterViews starts server
 * order creation, and a successful order opens the SDK login screen. The returned authorization
 * code is exchanged for an access token, the token fetches user info, and valid user info opens
 * the SDK pay screen, whose JSON result settles the payment. Each async step reports back through
 * one of the listener interfaces this activity implements, so the steps run strictly in that
 * order. mProgress spans the token and user-info steps, and mTokenInfo carries the token into the
 * pay intent. Every outcome goes through responseCallback.
 */
package com.ixsario.sdk.pay.qihoo;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfo;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfoListener;
import com.ixsario.sdk.pay.qihoo.appserver.QihooUserInfoTask;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfo;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfoListener;
import com.ixsario.sdk.pay.qihoo.appserver.TokenInfoTask;
import com.ixsario.sdk.pay.qihoo.common.ProgressUtil;
import com.ixsario.sdk.pay.qihoo.common.SdkAccountListener;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.R;

@EActivity(resName = "xcsdk_paying")
public class QihooPayActivity extends AbstractPayProviderActivity implements
		SdkAccountListener, TokenInfoListener, QihooUserInfoListener,
		IDispatcherCallback {

	/**
	 * Stored in reqContext.paymentType and passed to XCAPI.createOrder as this order's payment
	 * type; ShengPayActivity uses 22.
	 */
	private static final int PAYMENT_TYPE_360 = 20;

	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;
	
	@AfterViews
	void afterViews() {
		statusView.setText(R.string.xcsdk_paying_360);
		// Must be set before the async request starts, because doStep2ServerRequest reads it from
		// reqContext.
		reqContext.paymentType = PAYMENT_TYPE_360;
		doStep2ServerRequestAync();
	}
	
	@Override
	protected XCRechargeData doStep2ServerRequest(
			PaymentRequestContext reqContext) throws Exception {
		// Only the amount, payment type and caller's outOrderNo go to the server; the order number
		// and notify URL used later come back in forStep2ServerResponseSuccess.
		return XCAPI.createOrder(reqContext.amount, reqContext.paymentType,
				reqContext.outOrderNo);
	}
	
	@Override
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo,
			String ixsarioNotifyUrl) {
		// Login starts only after the base handling of the new order; getPayIntent later sends
		// reqContext.ixsarioOrderNo and ixsarioNotifyUrl to the pay screen.
		super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);
		
		doSdkLogin();
	}
	
	private void doSdkLogin() {
		Intent intent = getLoginIntent();
		// The login result goes to mLoginCallback, so this activity's own onFinished receives only
		// the pay result.
		Matrix.invokeActivity(this, intent, mLoginCallback);
	}
	
	/**
	 * Used both as the requested response_type and as the key read from the login result's data
	 * object.
	 */
	private static final String RESPONSE_TYPE_CODE = "code"; //请求返回码
	
	private Intent getLoginIntent() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true);
		bundle.putBoolean("login_bg_transparent", true);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		// Login uses function_code 1 and doPay uses 2 on the same ContainerActivity, which tells
		// the two launches apart.
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(LOG_TAG, "mLoginCallback, data is " + data);
			String authorizationCode = parseAuthorizationCode(data);
			// A null code is passed on unchanged, and onGotAuthorizationCode treats it as a login
			// failure.
			onGotAuthorizationCode(authorizationCode);
		}
		
		/**
		 * 解析data数据，获取授权码
		 * @param data
		 * @return 授权码，如果解析失败，返回null
		 */
		private String parseAuthorizationCode(String data) {
			// Stays null unless data is non-empty, errno is 0 and data.code exists, e.g.
			// {"errno":0,"data":{"code":"abc"}} yields "abc" and {"errno":1} yields null.
			String authorizationCode = null;
			if(!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					int errCode = json.getInt("errno");
					if(errCode==0) {
						JSONObject content = json.getJSONObject("data");
						if(content!=null)
							authorizationCode = content.getString(RESPONSE_TYPE_CODE);
					}
				} catch (JSONException e) {
					// A missing errno, data or code key throws JSONException, which is logged here
					// and leaves the code null.
					Log.e(LOG_TAG, "parseAuthorizationCode", e);
				}
			}
			Log.d(LOG_TAG, "parseAuthorizationCode=" + authorizationCode);
			return authorizationCode;
		}
	};
	
	/**
	 * Shared by the token and user-info steps: shown in onGotAuthorizationCode, re-labelled in
	 * onGotTokenInfo, and dismissed on token failure or in onGotUserInfo.
	 */
	private ProgressDialog mProgress;
	
	/**
	 * Kept in a field so the dialog's cancel listener and onDestroy can cancel the token request.
	 */
	private TokenInfoTask mTokenTask;
	@Override
	public void onGotAuthorizationCode(String authorizationCode) {
		Log.d(LOG_TAG, "onGotAuthorizationCode --> authorizationCode = "+authorizationCode);
		// A null or empty code ends the payment as a failure, which responseCallback routes to
		// recoverPayment.
		if(TextUtils.isEmpty(authorizationCode)) {
			Log.e(LOG_TAG, "\u947e\u5cf0\u5f47authorizationCode\u6fb6\u8fab\u89e6\u951b\u5c7c\u8d1f\u7ecc\ufffd");
			responseCallback(PaymentResults.PAYRESULT_FAIL);
			Toast.makeText(this, R.string.xcsdk_pay_360_fail_login, Toast.LENGTH_LONG).show();
			return;
		}
		mTokenTask = TokenInfoTask.newInstance();
		// 此处应增加令新加载框，依据您自己的UI实现
		mProgress = ProgressUtil.show(this, R.string.confirm_xc,
				R.string.xcsdk_pay_360_logining, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mTokenTask != null)
							mTokenTask.doCancel();
					}
				});
		// The result returns through onGotTokenInfo because this activity is passed as the
		// TokenInfoListener.
		mTokenTask.doRequest(this, authorizationCode, Matrix.getAppKey(this), this);
	}
	
	private QihooUserInfoTask mUserInfoTask;
	/**
	 * Set only for a token with a non-empty access token, and it must be set before getPayIntent
	 * reads it.
	 */
	private TokenInfo mTokenInfo;
	@Override
	public void onGotTokenInfo(TokenInfo tokenInfo) {
		Log.d(LOG_TAG, "onGotTokenInfo ++++++++++++++");
		// A null TokenInfo and an empty access token both fall through to the failure path below.
		if(tokenInfo!=null && !TextUtils.isEmpty(tokenInfo.getAccessToken())) {
			this.mTokenInfo = tokenInfo;
			// The existing dialog is re-labelled rather than replaced, and its cancel listener now
			// cancels the user-info task.
			mUserInfoTask = QihooUserInfoTask.newInstance();
			// 此处应增加令新加载框，依据您自己的UI实现
			ProgressUtil.setText(mProgress, getString(R.string.confirm_xc),
					getString(R.string.xcsdk_pay_360_logining), new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (mUserInfoTask != null)
								mUserInfoTask.doCancel();
						};
					});
			mUserInfoTask.doRequest(this, tokenInfo.getAccessToken(),
					Matrix.getAppKey(this), this);
			// Skips the failure path; the dialog stays up until onGotUserInfo dismisses it.
			return;
		}
		Log.e(LOG_TAG, "\u947e\u5cf0\u5f47accessToken\u6fb6\u8fab\u89e6\u951b\u5c7c\u8d1f\u7ecc\ufffd");
		// 此处应令新加载框消失，依据您自己的UI实现
		ProgressUtil.dismiss(mProgress);
		responseCallback(PaymentResults.PAYRESULT_FAIL);
		Toast.makeText(this, R.string.xcsdk_pay_360_fail_login, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onGotUserInfo(QihooUserInfo userInfo) {
		//此处应该令新加载框消失，依据您自己的UI实现
		ProgressUtil.dismiss(mProgress);
		// The dialog is already gone on both branches; only a non-null user whose isValid() is
		// true goes on to payment.
		if(userInfo!=null && userInfo.isValid()) {
			//支付环节
			doPay(userInfo);
			return;
		}
		Log.e(LOG_TAG, "\u947e\u5cf0\u5f47userInfo\u6fb6\u8fab\u89e6");
		responseCallback(PaymentResults.PAYRESULT_FAIL);
		Toast.makeText(this, R.string.xcsdk_pay_360_fail_login, Toast.LENGTH_LONG).show();
	}
	
	private void doPay(QihooUserInfo userInfo) {
		Intent intent = getPayIntent(userInfo);
		Bundle bundle = new Bundle();
		// A single pay type is offered, so the length check always passes, and the same value is
		// the default.
		String [] mPayTypeList = { "360bi" };
		if (mPayTypeList.length > 0) {
			bundle.putStringArray(
					"pay_type_definition",
					mPayTypeList);
		}
		bundle.putString("pay_type_default", "360bi");
		intent.putExtras(bundle);
		intent.putExtra("function_code",
				2);
		// Passing this activity as the callback makes the pay result arrive in onFinished.
		Matrix.invokeActivity(this, intent, this);
	}

	private Intent getPayIntent(QihooUserInfo userInfo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true);
		
		bundle.putString("access_token", mTokenInfo.getAccessToken());
		bundle.putString("qihoo_user_id", userInfo.getId());
		// Sent as the string form of reqContext.amount with no scaling, unlike ShengPayActivity,
		// which divides by 100.
		bundle.putString("amount", reqContext.amount + "");
		bundle.putString("rate", "1");
		String productName = reqContext.goodsDes;
		// Cut to at most 10 characters, e.g. "Gold Coins x100" becomes "Gold Coins"; shorter names
		// pass unchanged.
		bundle.putString("product_name", productName.substring(0, Math.min(10, productName.length())));
		bundle.putString("product_id", "1");
		bundle.putString("notify_uri", reqContext.ixsarioNotifyUrl); // ixsarioNotifyUrl 作为 notify URI 
		bundle.putString("app_name", "Demo App");
		bundle.putString("app_user_name", "Demo User");
		bundle.putString("app_user_id", "Demo User");
		bundle.putString("app_ext_1", "");
		bundle.putString("app_ext_2", "");
		// Links the SDK payment to the server order created in doStep2ServerRequest.
		bundle.putString("app_order_id", reqContext.ixsarioOrderNo);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public void onGotError(int errCode) {
		// Only logs; the payment is neither finished nor recovered here.
		Log.e(LOG_TAG, "onGotError: " + errCode);
	}

	@Override
	public void onFinished(String data) {
		Log.i(LOG_TAG, "\u93c0\ue219\u7caf\u7f01\u64b4\u7049 " + data);
		try {
			JSONObject jsonRes = new JSONObject(data);
			// Maps 0 to OK, 1 to fail, -1 to cancel and -2 to pending; any other code, a missing
			// key or unparsable data counts as pending rather than failed.
			int errorCode = jsonRes.getInt("error_code");
			switch (errorCode) {
			case 0:
				responseCallback(PaymentResults.PAYRESULT_OK);//支付成功
				break;
			case 1:
				responseCallback(PaymentResults.PAYRESULT_FAIL);// 支付失败
				break;
			case -1:
				responseCallback(PaymentResults.CANCEL_BUY);// 支付取消
				break;
			case -2:
				responseCallback(PaymentResults.PAYRESULT_PENDING);// 支付中
				break;
			default:
				Log.e(LOG_TAG, "\u93c0\ue219\u7caf\u9365\u70b6\u769f\u7f01\u64b4\u7049\u93c3\u72b3\u7876\u7487\u55d7\u57c6");
				responseCallback(PaymentResults.PAYRESULT_PENDING);
				break;
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "\u93c0\ue219\u7caf\u9365\u70b6\u769f\u7f01\u64b4\u7049\u93c3\u72b3\u7876JSON\u7459\uff46\u703d", e);
			responseCallback(PaymentResults.PAYRESULT_PENDING);
		}
	}

	// 在onDestroy中释放Task
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Either task field is still null if the flow never reached that step, hence the checks.
		if (mTokenTask != null)
			mTokenTask.doCancel();
		if (mUserInfoTask != null)
			mUserInfoTask.doCancel();
	}

	/**
	 * Cancel and fail are handled alike through recoverPayment(-1); OK and pending end the payment
	 * through finishPayment with the code.
	 */
	private void responseCallback(int responseCode) {
		if (responseCode == PaymentResults.CANCEL_BUY) {
			recoverPayment(-1);
		} else if (responseCode == PaymentResults.PAYRESULT_FAIL) {
			recoverPayment(-1);
		} else {
			finishPayment(responseCode);
		}
	}
}
