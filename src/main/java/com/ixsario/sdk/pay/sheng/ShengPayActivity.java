/*
 * Pays through the SMCPaymentClient SDK. afterViews tags the request with payment type 22 and
 * starts server order creation. Once the server returns an order number and notify URL,
 * buildShengOrder packs them with the merchant constants into OrderInfo JSON, which performPay
 * submits. The SDK reports back through shengClientCallback, which finishes the payment as OK or
 * pending, or recovers it on failure.
 */
package com.ixsario.sdk.pay.sheng;

import android.util.Log;
import android.widget.TextView;

import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.callback.IDispatcherCallback;
import com.shengpay.smc.sdk.common.enums.Stage;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;
import com.shengpay.smc.sdk.vo.OrderInfo;
import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import tv.ixsario.sdk.R;

@EActivity(resName = "xcsdk_paying")
public class ShengPayActivity extends AbstractPayProviderActivity {

	/**
	 * Passed to XCAPI.createOrder through reqContext.paymentType; QihooPayActivity uses 20.
	 */
	private static final int PAYMENT_TYPE_SHENG = 22;

	private static final String senderId = "YOUR_SENDER_ID";
	private static final String senderKey = "YOUR_SENDER_KEY";
	/**
	 * A fixed redirect page set on every order; the server notify URL comes from reqContext
	 * instead.
	 */
	private static final String pageUrl = "https://mastest.sdo.com/web-acquire-channel/merchantNotify.htm";
	private static final String notifyUrl = "https://mastest.sdo.com/web-acquire-channel/merchantCallBack.htm";
	
	@ViewById(resName = "xcsdk_paying_status")
	TextView statusView;
	
	@AfterViews
	void afterViews() {
		statusView.setText(R.string.xcsdk_paying_sheng);
		
		// Must be set before the async request, which reads it from reqContext.
		reqContext.paymentType = PAYMENT_TYPE_SHENG;
		//请求server生成订单，请求完后调用步骤3
		doStep2ServerRequestAync();
	}
	
	@Override
	protected XCRechargeData doStep2ServerRequest(
			PaymentRequestContext reqContext) throws Exception {
		return XCAPI.createOrder(reqContext.amount, reqContext.paymentType,
				reqContext.outOrderNo);
	}
	
	@Override
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo,
			String ixsarioNotifyUrl) {
		// The base call runs before buildShengOrder, which reads reqContext.ixsarioOrderNo and
		// ixsarioNotifyUrl.
		super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);

		// 生成订单信息
		JSONObject orderJson = buildShengOrder();
		// 进行支付
		SMCPaymentClient.performPay(this, shengClientCallback, orderJson, Stage.PROD);
	}
	
	/**
	 * 构造盛付通订单
	 */
	private JSONObject buildShengOrder() {
		OrderInfo info = new OrderInfo();
		info.setSenderId(senderId);
		info.setSenderKey(senderKey);
		info.setPageUrl(pageUrl); // 商家页面跳转页面
		info.setNotifyUrl(reqContext.ixsarioNotifyUrl); // 商家服务通知url
		info.setProductName(reqContext.goodsDes);
		// The amount is divided by 100 into a decimal string, e.g. 1999 becomes "19.99" and 600
		// becomes "6.0".
		info.setOrderAmount(reqContext.amount / 100d+""); // 订单金额需要为小数
		// One timestamp of 14 digits with no separators is reused for both the order time and the
		// send time.
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String dateStr = sdf.format(new Date());
		info.setOrderTime(dateStr);
		info.setSendTime(dateStr);
		// The server order number serves as both the trace number and the order number.
		info.setTraceNo(reqContext.ixsarioOrderNo); // 交易流水号 = 订单号
		info.setOrderNo(reqContext.ixsarioOrderNo);

		info.setPayerMobileNo("");
		info.setPayType(""); // 支付方式
		String buyerIp = getLocalIpAddress();
		// Falls back to the loopback address when no usable interface address is found or
		// enumeration fails.
		if (buyerIp == null)
			buyerIp = "127.0.0.1";
		info.setBuyerIp(buyerIp);
		info.setSignFromClient(true);
		info.setPayChannel("");
		info.setMerchantMemberId("");

		return info.getOrderInfoJson();
	}
	
	private IDispatcherCallback shengClientCallback = new AbstractPaymentCallback() {
		@Override
		protected void onPaymentFinished(String paymentResult) {
			Log.i(LOG_TAG, paymentResult);
			// Success finishes as OK, failure recovers with the failure message resource, and any
			// other outcome finishes as pending.
			if (isSuccess()) {
				finishPayment(PaymentResults.PAYRESULT_OK);
			} else if (isFailed()) {
				recoverPayment(R.string.xcsdk_pay_fail_recover);
			} else {
				finishPayment(PaymentResults.PAYRESULT_PENDING);
			}
		}
	};
	/**
	 * 获取本机IP地址
	 */
	private String getLocalIpAddress() {
		try {
			// Returns the first address, in enumeration order, that is neither loopback nor
			// link-local; it may be IPv4 or IPv6.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		// Reached when no such address exists or a SocketException was swallowed; buildShengOrder
		// then substitutes 127.0.0.1.
		return null;
	}

}
