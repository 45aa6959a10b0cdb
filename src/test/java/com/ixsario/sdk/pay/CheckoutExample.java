package com.ixsario.sdk.pay;

import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tv.ixsario.sdk.R;

/**
 * Example (not a test): a plain caller activity starts a payment with PaymentHelper.startMe, and
 * the chooser it starts asks the payment-server stand-in. Prints what the chooser shows.
 * Run: mvn -q test -Dtest=CheckoutExample
 */
public class CheckoutExample extends PayFlow {

	@Test
	public void run() {
		checkout("example-order-1", null);
		List<Object> ways = new ArrayList<>();
		// Read only after checkout has waited for the adapter to be set.
		ListAdapter adapter = payways().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each way's icon carries its pay-type number as its tag, which is what pick relies
			// on.
			ways.add(adapter.getView(i, null, payways()).getTag());
		}
		System.out.println(((TextView) chooser.findViewById(R.id.xcsdk_pay_amount)).getText());
		System.out.println("Pay ways: " + ways);
	}
}
