/*
 * Pays an order by card through Yee. Saved cards are read from a private SharedPreferences entry
 * holding a JSON array and listed in a spinner. Cards can be added, edited or removed, and every
 * change writes the whole list back. Three panels (start, card entry and paying) are switched by
 * showCardInfoViews and showStartView, and the spinner's selection decides whether pay, modify and
 * remove are visible. Pay puts the selected card in the request context, doStep2ServerRequest
 * sends it with the amount and order number, and success ends with a pending result.
 */
package com.ixsario.sdk.pay.yee;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.AbstractPayProviderActivity;
import com.ixsario.sdk.pay.PaymentRequestContext;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.XCRechargeData;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcUtils;

@EActivity(resName = "xcsdk_yeepay_fragment")
public class YeePayActivity extends AbstractPayProviderActivity implements AdapterView.OnItemSelectedListener {

	/**
	 * Sent as the payment type in the charge request; pay sets it on the context before each
	 * request.
	 */
	private static final int PAYMENT_TYPE_YEE = 5;

	@ViewById(resName = "xcsdk_yeepay_start")
	View startView;
	@ViewById(resName = "xcsdk_card_info")
	View cardInfoView;
	@ViewById(resName = "xcsdk_creditcard_paying")
	View payingView;

	@ViewById(resName = "xcsdk_creditcard_list")
	Spinner cardsChooser;
	@ViewById(resName = "xcsdk_creditcard_num")
	EditText cardInfoNumView;
	@ViewById(resName = "xcsdk_creditcard_expire")
	EditText cardInfoExpireView;
	@ViewById(resName = "")
	EditText cardInfoCvv2View;
	@ViewById(resName = "xcsdk_creditcard_phone")
	EditText cardInfoPhoneView;

	@ViewById(resName = "xcsdk_pay_with_this")
	Button payBtn;
	@ViewById(resName = "xcsdk_add_creditcard")
	Button addBtn;
	@ViewById(resName = "xcsdk_creditcard_remove")
	Button removeBtn;
	@ViewById(resName = "xcsdk_creditcard_modify")
	Button modifyBtn;

	/**
	 * Same list object that the adapter wraps, so adapter add and remove calls change it directly
	 * and saveCachedCards sees the change.
	 */
	private List<CreditCardInfo> cards;
	private ArrayAdapter<CreditCardInfo> creditCardsAdapter;
	/**
	 * Set by loadCachedCards, which afterViews runs before any save can happen.
	 */
	private SharedPreferences cardsStore;

	private void loadCachedCards() {
		cards = new ArrayList<CreditCardInfo>();
		cardsStore = getSharedPreferences("AllCardNums", MODE_PRIVATE);
		JSONArray cardsJSON = null;
		String cardsString = cardsStore.getString("cards", null);
		try {
			// A missing or empty stored value leaves the list empty.
			cardsJSON = cardsString != null && !cardsString.isEmpty() ? new JSONArray(cardsString) : null;
			if (cardsJSON != null) {
				JSONObject cardJSON;
				int len = cardsJSON.length();
				// A JSONException ends the loop, keeping the cards read before it.
				for (int i = 0; i < len; i++) {
					cardJSON = cardsJSON.getJSONObject(i);
					cards.add(new CreditCardInfo(cardJSON.optString("cardNum"), cardJSON.optString("expireDate"), cardJSON.optString(""), cardJSON
							.optString("phone")));
				}
			}
		} catch (JSONException ex) {
			Log.e(LOG_TAG, "", ex);
		}
	}

	private void saveCachedCards() {
		// The stored array is rebuilt from cards on every save and replaces the previous value.
		JSONArray cardsJSON = new JSONArray();
		CreditCardInfo card;
		for (int i = 0; i < cards.size(); i++) {
			card = cards.get(i);
			JSONObject obj = new JSONObject();
			try {
				obj.put("cardNum", card.cardNum);
				obj.put("expireDate", card.expireDate);
				obj.put("", card.cvv2);
				obj.put("phone", card.phone);
				cardsJSON.put(i, obj);
			} catch (JSONException ex) {
				// log error
				Log.e(LOG_TAG, "", ex);
			}
		}

		SharedPreferences.Editor editor = cardsStore.edit();
		editor.putString("cards", cardsJSON.toString());
		// commit writes synchronously, on the calling UI thread, before returning.
		editor.commit();
	}

	@AfterViews
	void afterViews() {
		// The listener is set before the adapter, so the first selection already shows or hides
		// the card buttons.
		cardsChooser.setOnItemSelectedListener(this);
		loadCachedCards();
		// The adapter uses the cards list as its data and each item's toString as its text, so
		// entries appear masked.
		creditCardsAdapter = new ArrayAdapter<YeePayActivity.CreditCardInfo>(this, R.layout.xcsdk_creditcard_item, cards);
		cardsChooser.setAdapter(creditCardsAdapter);
		creditCardsAdapter.notifyDataSetChanged();
		// With no saved cards the entry form opens directly.
		if (cards.isEmpty()) {
			addCard();
		} else {
			showStartView();
		}
	}

	@Click(resName = "xcsdk_pay_with_this")
	void pay() {
		// Null when the spinner is empty, in which case nothing is sent.
		CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
		if (card == null)
			return;

		this.reqContext.paymentType = PAYMENT_TYPE_YEE;
		// doStep2ServerRequest reads the card back from extra, so both fields must be set before
		// the request starts.
		this.reqContext.extra = card;
		doStep2ServerRequestAync();
	}

	@Override
	protected XCRechargeData doStep2ServerRequest(PaymentRequestContext reqContext) throws Exception {
		CreditCardInfo cc = (CreditCardInfo) reqContext.extra;
		return XCAPI.yeePayCharge(cc.phone, reqContext.paymentType, cc.cardNum, cc.cvv2, reqContext.amount, cc.expireDate, reqContext.outOrderNo);
	}

	@Override
	protected void forStep2ServerResponseSuccess(String ixsarioOrderNo, String ixsarioNotifyUrl) {
		// Base handling runs first, then the payment ends as pending rather than OK.
		super.forStep2ServerResponseSuccess(ixsarioOrderNo, ixsarioNotifyUrl);
		finishPayment(PaymentResults.PAYRESULT_PENDING);
	}

	@Click(resName = "xcsdk_add_creditcard")
	void addCard() {
		// start card editing UI
		showCardInfoViews("", "", "", "");
	}

	@Click(resName = "xcsdk_creditcard_modify")
	void modifyCard() {
		CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
		if (card == null)
			return;
		showCardInfoViews(card.cardNum, card.expireDate, card.cvv2, card.phone);
	}

	@Click(resName = "xcsdk_creditcard_remove")
	void removeCard() {
		CreditCardInfo card = (CreditCardInfo) cardsChooser.getSelectedItem();
		if (card == null)
			return;
		// Removing through the adapter updates both the spinner and the cards list before the
		// save.
		creditCardsAdapter.remove(card);
		saveCachedCards();
	}

	@Click(resName = "xcsdk_finish_cardinfo")
	void finishModifingCard() {
		// save a new card or update existed one
		String cardnum = cardInfoNumView.getText().toString();
		String expire = cardInfoExpireView.getText().toString();
		String cvv2 = cardInfoCvv2View.getText().toString();
		String phone = cardInfoPhoneView.getText().toString();

		// Checks run in order, and the first failure shows its message and keeps the form open
		// without saving. They only count characters: for example, a 15-character number stops
		// here even when every other field is valid.
		if (cardnum.length() < 16) {
			Toast.makeText(this, R.string.notice_cardwrong, Toast.LENGTH_LONG).show();
			return;
		}
		if (expire.length() != 4) {
			Toast.makeText(this, R.string.notice_card_vakdity, Toast.LENGTH_LONG).show();
			return;
		}
		if (cvv2.length() != 3) {
			Toast.makeText(this, R.string.notice_card_cvv2, Toast.LENGTH_LONG).show();
			return;
		}
		if (!XcUtils.isMobile(phone)) {
			Toast.makeText(this, R.string.notice_cardphone, Toast.LENGTH_LONG).show();
			return;
		}
		CreditCardInfo targetCard = null;
		// The card number is the key. A match is updated in place; otherwise a new card is added
		// through the adapter. Changing the number while editing therefore adds a second card and
		// leaves the old one.
		for (CreditCardInfo card : cards) {
			if (card.cardNum.equals(cardnum)) {
				targetCard = card;
				break;
			}
		}

		if (targetCard != null) {
			targetCard.expireDate = expire;
			targetCard.phone = phone;
			targetCard.cvv2 = cvv2;
		} else {
			targetCard = new CreditCardInfo(cardnum, expire, cvv2, phone);
			creditCardsAdapter.add(targetCard);
		}
		saveCachedCards();
		showStartView();
	}

	@Click(resName = "xcsdk_cancel_cardinfo")
	void cancelModifingCard() {
		showStartView();
	}

	/**
	 * Fills the entry form with the given values, so empty values give a blank form for a new
	 * card.
	 */
	private void showCardInfoViews(CharSequence cardnum, CharSequence expire, CharSequence cvv2, CharSequence phone) {
		startView.setVisibility(View.GONE);
		cardInfoView.setVisibility(View.VISIBLE);
		payingView.setVisibility(View.GONE);
		cardInfoNumView.setText(cardnum);
		cardInfoExpireView.setText(expire);
		cardInfoCvv2View.setText(cvv2);
		cardInfoPhoneView.setText(phone);
		cardInfoNumView.requestFocus();
		cardInfoNumView.requestFocusFromTouch();
	}

	private void showStartView() {
		startView.setVisibility(View.VISIBLE);
		cardInfoView.setVisibility(View.GONE);
		payingView.setVisibility(View.GONE);
		payBtn.requestFocus();
		payBtn.requestFocusFromTouch();
		// An empty list hides pay, modify and remove and moves focus to the add button instead.
		if (!cards.isEmpty()) {
			enableButtons(true);
			payBtn.requestFocus();
			payBtn.requestFocusFromTouch();
		} else {
			enableButtons(false);
			addBtn.requestFocus();
			addBtn.requestFocusFromTouch();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		enableButtons(true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Fires when the spinner loses its selection, for example after the last card is removed,
		// and hides the card actions.
		enableButtons(false);
	}

	private void enableButtons(boolean enable) {
		// Uses GONE rather than disabling, so the hidden buttons also take no space.
		int visiblity = enable ? View.VISIBLE : View.GONE;
		payBtn.setVisibility(visiblity);
		removeBtn.setVisibility(visiblity);
		modifyBtn.setVisibility(visiblity);
	}

	public static class CreditCardInfo {
		String cardNum;
		String expireDate;
		String cvv2;
		String phone;

		public CreditCardInfo(String cardNum, String expireDate, String cvv2, String phone) {
			super();
			this.cardNum = cardNum;
			this.expireDate = expireDate;
			this.cvv2 = cvv2;
			this.phone = phone;
		}

		@Override
		public String toString() {
			// Shows the first and last four characters around six asterisks: 1234567812345678
			// becomes 1234******5678. The number needs at least four characters.
			return cardNum.subSequence(0, 4) + "******" + cardNum.subSequence(cardNum.length() - 4, cardNum.length());
		}

	}

	@Override
	@UiThread
	protected void recoverPayment(int messsageRes) {
		// Overrides the base version without calling it. It only shows the message, and a resource
		// id of zero or less shows nothing.
		if (messsageRes > 0)
			Toast.makeText(this, messsageRes, Toast.LENGTH_LONG).show();
	}

}
