/*
 * Login screen that returns an access token to its caller. startMe launches it with the client
 * credentials and a forced flag. Unless forced, onCreate returns a saved token at once. Otherwise
 * the button posts the credentials to /login on a background thread, and on status 200 with data
 * it saves the token and finishes with RESULT_OK. Failures only show a toast and keep the screen
 * open.
 */
package tv.ixsario.sdk.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import tv.ixsario.sdk.NetworkException;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcServiceClient;

/**
 * 小葱账号登录，成功后以RESULT_OK返回，令牌在extra "access_token"中
 */
@EActivity(resName = "xcsdk_login")
public class LoginActivity extends Activity {

	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final String EXTRA_CLIENT_ID = "client_id";
	private static final String EXTRA_CLIENT_SECRET = "client_secret";
	private static final String EXTRA_FORCED = "forced";
	private static final String PREFS_NAME = "xcsdk_login";
	private static final String LOG_TAG = LoginActivity.class.getSimpleName();

	@ViewById(resName = "xcsdk_login_username")
	EditText usernameView;
	@ViewById(resName = "xcsdk_login_password")
	EditText passwordView;

	/**
	 * @param forced
	 *            false时若有上次登录保存的令牌，直接返回该令牌
	 */
	public static void startMe(Activity caller, int requestCode, String clientId,
			String clientSecret, boolean forced) {
		// The intent targets LoginActivity_, the AndroidAnnotations subclass that injects the
		// views and does the background and UI-thread dispatch declared here.
		Intent intent = new Intent(caller, LoginActivity_.class);
		intent.putExtra(EXTRA_CLIENT_ID, clientId);
		intent.putExtra(EXTRA_CLIENT_SECRET, clientSecret);
		intent.putExtra(EXTRA_FORCED, forced);
		caller.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String keptToken = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(EXTRA_ACCESS_TOKEN, null);
		// Without the forced flag, a kept token ends the activity before the form is shown; with
		// it, the user must sign in again.
		if (keptToken != null && !getIntent().getBooleanExtra(EXTRA_FORCED, false)) {
			signedIn(keptToken);
		}
	}

	@Click(resName = "xcsdk_login_go")
	void signIn() {
		// Field text is read here on the UI thread because doSignIn runs in the background and
		// must not touch the views.
		doSignIn(usernameView.getText().toString(), passwordView.getText().toString());
	}

	@Background
	void doSignIn(String username, String password) {
		try {
			JSONObject resp = XcServiceClient.request("/login",
					"client_id", getIntent().getStringExtra(EXTRA_CLIENT_ID),
					"client_secret", getIntent().getStringExtra(EXTRA_CLIENT_SECRET),
					"username", username, "password", password);
			JSONObject data = resp.optJSONObject("data");
			if (resp.optInt("status") == 200 && data != null) {
				// The token is read from data under the same key used for the result extra and the
				// preferences entry.
				signedIn(data.optString(EXTRA_ACCESS_TOKEN));
			} else {
				signInFailed(R.string.xcsdk_login_fail);
			}
		} catch (NetworkException e) {
			Log.e(LOG_TAG, "", e);
			signInFailed(R.string.xcsdk_pay_fail_network_recover);
		}
	}

	@UiThread
	void signInFailed(int messageRes) {
		Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
	}

	@UiThread
	void signedIn(String accessToken) {
		// commit writes synchronously, so the token is stored before finish and a later unforced
		// start returns it directly.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(EXTRA_ACCESS_TOKEN, accessToken).commit();
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, accessToken));
		finish();
	}
}
