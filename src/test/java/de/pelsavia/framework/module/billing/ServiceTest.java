/*
 * Tests the billing Service against the Backend, which logs every request as "METHOD host/path".
 * Without a bound billing service, both the sweep for unconsumed purchases and a purchase flow
 * must end without registering anything or with the unavailable toast. With a stub bound through
 * Robolectric's package-manager and bind-service shadows, each owned purchase is registered with
 * the backend, and only the accepted one is consumed. Each test idles the main looper so that
 * posted work finishes before the assertions.
 */
package de.pelsavia.framework.module.billing;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import backend.Backend;

import com.android.vending.billing.IInAppBillingService;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.webapp.oon.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	/**
	 * Registrations are counted by this exact string. Counts are taken as differences from a
	 * baseline because the Backend and its log persist across the tests of the class.
	 */
	private static final String REGISTRATION = "POST www.newsportal.example/_fWS/json/payment/0/registerPurchase";

	private Application app;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void init() {
		app = RuntimeEnvironment.getApplication();
		BaseClass.init(app, app.getString(R.string.url_smartphone), app.getString(R.string.url_tablet),
				app.getString(R.string.alternative_smartphone_url), app.getString(R.string.alternative_tablet_url),
				app.getString(R.string.url_main), 1);
	}

	@Test
	public void withoutABillingServiceNothingIsRegistered() throws Exception {
		long before = registrations();

		Service.asyncWorkUnconsumedPurchases(app);
		// Runs whatever the asynchronous sweep posted to the main thread before counting again.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(before, registrations());
	}

	@Test
	public void withoutABillingServiceThePurchaseFlowEndsInItsError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Uri uri = Uri.parse("fcmsapp://google.play?type=inapp&productId=abo_monat&callbackUrl=/abo/");

		// The purchase link carries type, product and callback path as query parameters; with no
		// billing service bound, the listener takes its failure path.
		ServiceConnection.runListener(app, new PurchaseInitialisationListener(activity, uri,
				new InAppCallbackData().setCallbackUrl("/abo/").setItemType(Service.getItemType("inapp"))));
		shadowOf(Looper.getMainLooper()).idle();

		// That failure path shows the billing_unavailable string as a toast.
		assertEquals(app.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnconsumedPurchaseIsConsumedOnlyOnceTheBackendAcceptedIt() throws Exception {
		long before = registrations();
		List<String> consumed = new ArrayList<>();
		List<Long> registeredWhenConsumed = new ArrayList<>();
		IInAppBillingService.Stub play = new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// 0 is the in-app billing OK response code, which the stub returns for support,
				// the purchase list and consumption alike.
				return 0;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				return null;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
				Bundle owned = new Bundle();
				owned.putInt("RESPONSE_CODE", 0);
				// Two owned purchases that differ only in token and purchaseState; the signature
				// list pairs with them by position.
				owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(
						purchase("bought", 0), purchase("cancelled", 1))));
				owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("s1", "s2")));
				return owned;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String token) throws RemoteException {
				try {
					// Records how many registrations had reached the backend at the moment of
					// consumption. An IOException is rethrown as RemoteException because that is
					// the only checked exception the interface method declares.
					registeredWhenConsumed.add(registrations() - before);
				} catch (IOException e) {
					throw new RemoteException(e.toString());
				}
				consumed.add(token);
				return 0;
			}
		};
		// The bind action, the service component and its intent filter must all be known to the
		// shadow package manager before bindService can resolve to the stub.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(bind.getAction()));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, play);

		Service.asyncWorkUnconsumedPurchases(app);
		shadowOf(Looper.getMainLooper()).idle();

		// both registered; the one the backend refused (not purchased) stays with Play
		assertEquals(2, registrations() - before);
		assertEquals(Arrays.asList("bought"), consumed);
		// Exactly one registration had happened when "bought" was consumed, so its consumption
		// followed its own registration and preceded the refused one's.
		assertEquals(Arrays.asList(1L), registeredWhenConsumed);
	}

	/**
	 * Builds purchase JSON with a fixed package and product; only the state and token vary.
	 */
	private static String purchase(String token, int state) {
		return "{\"packageName\":\"de.pelsavia.webapp.oon\",\"productId\":\"abo_monat\",\"purchaseState\":" + state
				+ ",\"purchaseToken\":\"" + token + "\"}";
	}

	private static long registrations() throws IOException {
		// Counts the exact matches of REGISTRATION in the backend's request log.
		return Backend.requests().stream().filter(REGISTRATION::equals).count();
	}
}
