/*
 * Sells one subscription through the anjlab BillingProcessor, records a successful purchase
 * locally, then restarts the app. onCreate builds the processor and wires the buy button, which
 * calls subscribe only after onBillingInitialized has set billingReady and while the network and
 * billing service are available. onProductPurchased stores an encrypted purchase record and the
 * isPurchased flag, notifies PurchaseHandler, and shows a dialog. That dialog's button schedules a
 * relaunch of BeggingDiscipl and ends the process. The processor is released either in onPause
 * while the activity is finishing or in onDestroy.
 */
package amplified.bible.app.free.offline.activities;

import base.BaseActivity;

import amplified.bible.app.free.offline.BeggedDisgrac;
import amplified.bible.app.free.offline.R;
import amplified.bible.app.free.offline.billing.PurchaseHandler;
import amplified.bible.app.free.offline.amosothni.AnalyticsTracker;
import amplified.bible.app.free.offline.amosothni.AppHelper;
import amplified.bible.app.free.offline.dowhteqpu.BeggingDiscipl;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

public class SubscriptionActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

	private BillingProcessor billingProcessor;
	private boolean billingReady;

	private SharedPreferences prefs;
	private Context context;
	private String deviceId;
	/**
	 * Static, so the value assigned in the latest onCreate is what subscribe and the subscriptions
	 * link use.
	 */
	private static String skuId;
	private int fontSize;

	private AppCompatActivity hostActivity;

	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppHelper appUtils = AppHelper.INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.might_galil);
		BeggedDisgrac.counter = 0;

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = this;
		hostActivity = this;

		appUtils.setupWindow(this, getWindow());

		if (analytics != null)
			analytics.trackScreen(this, "Subscription");

		skuId = context.getResources().getString(R.string.oimokHidden);
		String merchantId = context.getResources().getString(R.string.cfallingAfterw);

		// appUtils.getPreferences receives this class's simple name, and every key read or written
		// on this screen goes through this one instance.
		prefs = appUtils.getPreferences(context, getClass().getSimpleName());
		boolean isPurchased = prefs.getBoolean("isPurchased", false);
		deviceId = appUtils.getDeviceId(context);
		fontSize = prefs.getInt("fontSize", 0);

		// removeAds is set to 1 every time this screen is created, before any purchase.
		prefs.edit().putInt("removeAds", 1).apply();

		String licenseKey = "YOUR_LICENSE_KEY";
		// The processor gets the application context, the license key and the merchant id string,
		// with this activity as the handler for the callbacks below; initialize starts the
		// connection.
		billingProcessor = new BillingProcessor(context.getApplicationContext(), licenseKey, merchantId, this);
		billingProcessor.initialize();

		final Button btnBuy = findViewById(R.id.buy);

		// A recorded isPurchased disables the button, although the click listener is still
		// attached below.
		if (isPurchased) {
			btnBuy.setEnabled(false);
		}

		btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// The purchase starts only after onBillingInitialized() has set billingReady, and only while online.
				// Otherwise the tap is silently ignored.
				if (billingProcessor != null && appUtils.isNetworkAvailable(context) && billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext()) && billingProcessor.isConnected()) {
					billingProcessor.subscribe(hostActivity, skuId);
				}
			}
		});

		TextView link = findViewById(R.id.adaxiForfe);


		link.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (appUtils.isNetworkAvailable(context)) {
					// Opens the Play Store subscriptions page filtered by skuId and this package,
					// only when a network is available.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + skuId + "&package=" + context.getPackageName())));
				}
			}
		});

	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {

		if (analytics != null)
			analytics.sendEvent(context, "Subscription", "Result", "Error: " + error);

		// Each billing error goes to analytics with the throwable's text and is shown as a long
		// toast.
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.qmeshullPerplex), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onProductPurchased(String productId, PurchaseInfo details) {

		// A null details object skips saving, the PurchaseHandler call and the dialog.
		if (details != null) {

			String purchId;
			long purchDate = details.purchaseData.purchaseTime.getTime();

			purchId = details.purchaseData.orderId;

			String purchReturnData = details.responseData;

			// Pipe-joined in a fixed order: device id, product id, order id, purchase time as Date
			// text, the same time in milliseconds, then the raw response; it is encrypted before
			// storage.
			String encData = deviceId + "|" + productId + "|" + purchId + "|" + details.purchaseData.purchaseTime + "|" + purchDate + "|" + purchReturnData;

			SharedPreferences.Editor edit = prefs.edit();

			edit.putString("purchaseInfo", appUtils.encrypt(encData));
			edit.putBoolean("isPurchased", true);
			edit.apply();

			PurchaseHandler.getInstance().onPurchased(this);

			if (analytics != null)
				analytics.sendEvent(context, "Subscription", "Result", "Success");

			showRestartDialog();
		}

	}

	private void showRestartDialog() {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout mView = (LinearLayout) inflater.inflate(R.layout.israe_destru, null);
		Button btnDismis = mView.findViewById(R.id.dhypocriBranch);
		btnDismis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent mIntent = new Intent(SubscriptionActivity.this, BeggingDiscipl.class);

				// Request code 3432456 with FLAG_CANCEL_CURRENT replaces any earlier pending
				// intent with that code; on Android 12 and later a mutability flag is required, so
				// FLAG_IMMUTABLE is added there.
				PendingIntent pi = PendingIntent.getActivity(
						SubscriptionActivity.this,
						3432456,
						mIntent,
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_CANCEL_CURRENT);

				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				// Relaunch the app shortly after the process exits
				if (am != null)
					am.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);

				System.exit(0);
			}
		});
		dialog.setContentView(mView);
		// Not cancelable, so the button is the only way to close it, and pressing it always leads
		// to the restart.
		dialog.setCancelable(false);
		// Shown only while the host is not finishing.
		if (hostActivity != null && !hostActivity.isFinishing())
			dialog.show();
	}

	@Override
	public void onBillingInitialized() {
		billingReady = true;
	}

	@Override
	public void onPurchaseHistoryRestored() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {

		// Whichever of onPause or onDestroy releases first nulls the field, so the other skips the
		// release.
		if (billingProcessor != null) {
			billingProcessor.release();
			billingProcessor = null;
		}
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Only when leaving for good: the purchase flow pauses this screen, and a released
		// processor never hears its result.
		if (billingProcessor != null && isFinishing()) {
			billingProcessor.release();
			billingProcessor = null;
		}
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		String fontSizeString = "1." + fontSize + "f";
		// The scale is built as in ChaptersActivity, so fontSize 2 gives "1.2f" and a scale of
		// 1.2.
		appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeString));

		// Each resume overwrites ExtraData with an empty string.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
