/*
 * Hosts a Cocos2d-x native game (the static block loads the cocos2dcpp library) and gives the
 * native side static entry points: prices, a language code, unlock status, the mp3 asset list,
 * sound lengths, the app version, dialogs and a parental gate. onCreate collects the mp3 asset
 * names, builds a billing client with this activity as its purchase listener, and connects. A
 * successful connection fetches product details, which sets the price, and restores owned
 * purchases. Every completed purchase reaches handlePurchase, which sets the unlock flag read by
 * isInappUnlocked. The static methods go through act, so onCreate must have run before any of them
 * is used.
 */
package com.quarador.toddlers.kindergarten.school;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;

public class QuaraDor extends Cocos2dxActivity implements PurchasesUpdatedListener {

	/**
	 * Set in onCreate; the static methods and the billing callbacks reach the activity through
	 * this reference.
	 */
	public static QuaraDor act;   // static reference for c call
	private static final String TAG = "CC2D";
	private PurchasesUpdatedListener purchasesUpdatedListener;
	/**
	 * Comma-separated asset names that contain "mp3"; stays empty if the asset listing finds none
	 * or fails.
	 */
	static String files = "";
	private BillingClient billingClient;
	List<String> inappSkuList = new ArrayList<String>();
	/**
	 * Appended to on every successful product-details response in startConnection, and never
	 * cleared in this code.
	 */
	public static List<SkuDetails> skuDetailsListSaved = new ArrayList<SkuDetails>();
	Context context = this;
	public static boolean hasLoadedMopubAd;
	public static boolean isUnlockedAdsGooglePlay;
	public static boolean is_underground;
	public static boolean is_kindle;
	public static Locale current;

	public static String price1;
	public static String price2;
	public static String price3;
	/**
	 * Set to 1 when a purchase is requested while the client is not ready; the next
	 * product-details response replays the purchase and resets this to 0.
	 */
	int pendingPurchase = 0;

	/**
	 * -1 means no answer yet or reset, 1 means the right option was tapped, 0 means any other
	 * option.
	 */
	static int parentGuardCorrectAnswer = -1;

	static {
		System.loadLibrary("cocos2dcpp");
	}

	private static boolean useExpansionFiles;

	private static int expansionMainVersion = 55;
	private static int expansionPatchVersion = 0;

	private static long expansionMainBytes = 64371894;

	private static final XAPKFile[] xAPKS = { new XAPKFile(true, expansionMainVersion, expansionMainBytes) };

	private int mState;
	private boolean mStatePaused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		try {
			// Lists the root of the assets folder; the match is on a substring, so "a.mp3" and
			// "mp3x.png" both pass, and ["a.mp3","b.png","c.mp3"] gives "a.mp3,c.mp3".
			String[] dir = getAssets().list("");
			if (dir != null) {
				files = "";
				for (int i = 0; i < dir.length; i++) {
					if (dir[i].contains("mp3")) {
						files += dir[i] + ",";
					}
				}
				// drop the trailing comma
				if (files.length() > 0) {
					files = files.substring(0, files.length() - 1);
				}
				Log.d(TAG, files);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			}
		};

		// The only product ID; both purchase methods buy the entry at index 0.
		inappSkuList.add("unlock_edumath2");

		// Passing this as the listener routes purchase results to onPurchasesUpdated below.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

		Log.v(TAG, "WILL START CONNECTION");
		startConnection();

		current = Locale.getDefault();

		// Passes the current value of useExpansionFiles on to the inherited delayedInit.
		callDelayedInit();
	}

	public void startConnection() {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(final BillingResult billingResult) {
				// Nothing is queried unless setup returns OK; the disconnect handler is empty, so
				// a new connection is only made when a purchase request calls
				// restartBillingClient.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// The BillingClient is ready. You can query purchases here.
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					params.setSkusList(inappSkuList).setType(BillingClient.SkuType.INAPP);
					billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

							// Process the result.
							Log.v(TAG, "HERE 1");
							// Each item overwrites price1, so with the single product ID, price1
							// ends up as that product's formatted price; price2 and price3 are not
							// set here.
							for (SkuDetails skuDetails : skuDetailsList) {

								skuDetailsListSaved.add(skuDetails);
								Log.v(TAG, "HERE???? : ");
								String price = skuDetails.getPrice();
								price1 = price;

								Log.v(TAG, "PRICE : ");
								Log.v(TAG, price);
							}

							// A pending purchase is replayed only when details came back, but the
							// flag is cleared either way, so each failed request gets a single
							// retry.
							if (pendingPurchase != 0) {
								if (skuDetailsList.size() != 0) {
									if (pendingPurchase == 1) {
										buyInappPurchase();
									}
								}
							}
							pendingPurchase = 0;
						}
					});

					// Runs alongside the details query and restores the unlock on start for
					// products the user already owns.
					billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
						@Override
						public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {

							if (!purchases.isEmpty()) {
								for (Purchase purchase : purchases) {
									if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
										// Already purchased, restore the purchase.
										Log.v(TAG, "WE HANDLE PPURCHASE");
										handlePurchase(purchase);
									}
								}
							} else {
								Log.v(TAG, "PURCHASES IS EMPTY");
							}

						}
					});

				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	static String getPrice1() {

		return price1;
	}

	static String getPrice2() {

		return price2;
	}

	static String getPrice3() {

		return price3;
	}

	/**
	 * Maps the device language to the game's own codes, e.g. "de" gives "ge" and "pt" gives "bp";
	 * Chinese is matched only on the exact zh_CN or zh_TW locales, so a locale such as zh_HK falls
	 * through to "en".
	 */
	static String getLanguage() {
		if (current.getLanguage().equals("ja")) {
			return "jp";
		} else if (current.getLanguage().equals("ko")) {
			return "ko";
		} else if (current.getLanguage().equals("de")) {
			return "ge";
		} else if (current.getLanguage().equals("fr")) {
			return "fr";
		} else if (current.getLanguage().equals("pt")) {
			return "bp";
		} else if (current.getLanguage().equals("es")) {
			return "sp";
		} else if (current.getLanguage().equals("ru")) {
			return "ru";
		} else if (current.getLanguage().equals("ar")) {
			return "ar";
		} else if (current.getLanguage().equals("fa")) {
			return "fa";
		} else if (current.getLanguage().equals("zh")) {

			if (current.equals(Locale.SIMPLIFIED_CHINESE))
				return "sc";
			else if (current.equals(Locale.TRADITIONAL_CHINESE))
				return "tc";
		}

		return "en";
	}

	/**
	 * Returns a string for the native side: "1" when is_underground or the purchase flag is set,
	 * otherwise "0".
	 */
	static String isInappUnlocked() {
		String inappStatus = "0";
		if (is_underground) {
			inappStatus = "1";
		} else {
			if (isUnlockedAdsGooglePlay) {

				inappStatus = "1";
			} else {
				inappStatus = "0";
			}

		}
		return inappStatus;
	}

	public void callDelayedInit() {
		delayedInit(useExpansionFiles);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The offset and length pick the asset's bytes out of the file the descriptor points into; the
	 * duration comes back in milliseconds as a string, and finally releases the retriever and
	 * closes the descriptor even when reading fails.
	 */
	static String soundDuration(String file) throws IOException {
		AssetFileDescriptor afd = act.getApplicationContext().getAssets().openFd(file);
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} finally {
			mmr.release();
			afd.close();
		}
	}

	public static void buyInappPurchaseJNI() {
		act.buyInappPurchase();
	}

	/**
	 * When the client is not ready, marks the purchase as pending and reconnects, and the setup
	 * callback then calls this method again. Otherwise it queries details for the first product ID
	 * and launches the purchase flow with the first result; the outcome arrives in
	 * onPurchasesUpdated.
	 */
	public void buyInappPurchase() {

		if (!billingClient.isReady()) {
			// try to restart the connection on the next request to
			// Google Play by calling the startConnection() method.

			pendingPurchase = 1;
			restartBillingClient();
			return;
		}

		List<String> skuList = new ArrayList<String>();
		skuList.add(inappSkuList.get(0));

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				// Process the result.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
					if (skuDetailsList.size() > 0) {
						BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();

						billingClient.launchBillingFlow(act, flowParams);
					}
				}
			}
		});
	}

	public static void buyInappPurchaseJNI2() {
		act.buyInappPurchase2();
	}

	/**
	 * Takes the same steps as buyInappPurchase; a pending replay after reconnecting goes through
	 * buyInappPurchase.
	 */
	public void buyInappPurchase2() {

		if (!billingClient.isReady()) {
			// try to restart the connection on the next request to
			// Google Play by calling the startConnection() method.

			pendingPurchase = 1;
			restartBillingClient();
			return;
		}

		List<String> skuList = new ArrayList<String>();
		skuList.add(inappSkuList.get(0));

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				// Process the result.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
					if (skuDetailsList.size() > 0) {
						BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();

						billingClient.launchBillingFlow(act, flowParams);
					}
				}
			}
		});
	}

	/**
	 * Builds a new client with the same listener, replacing the field, and reconnects; the setup
	 * callback then handles any pending purchase.
	 */
	public void restartBillingClient() {

		billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

		startConnection();
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				handlePurchase(purchase);
			}
		}
	}

	/**
	 * Purchases that are still pending are not unlocked. The unlock flag is set before
	 * acknowledging, and the acknowledgement result is only logged.
	 */
	public void handlePurchase(final Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

			Log.v(TAG, "IS PURCHASED");
			isUnlockedAdsGooglePlay = true;

			if (!purchase.isAcknowledged()) {

				AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken())
						.build();

				AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						Log.d(TAG, "Purchase acknowledged");
					}

				};

				billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
			}
		}
	}

	public static void resetAppJNI() {
		act.resetApp();
	}

	/**
	 * Starts a fresh instance of this activity and then ends the process.
	 */
	public void resetApp() {

		act.startActivity(new Intent(act.getApplicationContext(), QuaraDor.class));
		System.exit(0);

	}

	public static void warnSettings() {

		// The dialog is built and shown inside a Runnable on the UI thread.
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog alertDialog = new AlertDialog.Builder(act).create();
				alertDialog.setTitle("Choose an activity");
				alertDialog.setMessage("Please choose at least 1 activity to play.");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();

			}
		});

	}

	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;

			Log.d(TAG, "newstate = " + mState);
		}
	}

	private void setButtonPausedState(boolean paused) {
		mStatePaused = paused;

		Log.d(TAG, paused ? "Paused" : "Downloading");

	}

	/**
	 * Describes an expansion APK file: whether it is the main file, its version and its size.
	 */
	private static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	public static String getParentGuard() {
		return "" + parentGuardCorrectAnswer;
	}

	public static void resetParentGuard() {
		parentGuardCorrectAnswer = -1;
	}

	/**
	 * Clears any earlier answer at once, so getParentGuard reports -1 until an option is tapped;
	 * closing the dialog without a choice leaves it at -1.
	 */
	public static void popParentGuard() {

		parentGuardCorrectAnswer = -1;

		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Random random = new Random();
				// numberOne is 1..12 and numberTwo is 1..(14 - numberOne), so the sum is 2..14;
				// e.g. numberOne 12 allows numberTwo 1 or 2, giving 13 or 14.
				int numberOne = random.nextInt(12) + 1;

				int numberTwo = random.nextInt(14 - numberOne) + 1;

				int result = numberOne + numberTwo;

				// index of the option that holds the right answer
				final int correctIndex = random.nextInt(3);

				// The three decoys are drawn from 1..20 and retried until they differ from the sum
				// and from each other; the slot at correctIndex is then replaced by the sum, so
				// all three shown numbers are distinct.
				int randomValue1 = random.nextInt(20) + 1;
				while (randomValue1 == result) {
					randomValue1 = random.nextInt(20) + 1;
				}

				int randomValue2 = random.nextInt(20) + 1;
				while (randomValue2 == result || randomValue1 == randomValue2) {
					randomValue2 = random.nextInt(20) + 1;
				}

				int randomValue3 = random.nextInt(20) + 1;
				while (randomValue3 == result || randomValue1 == randomValue3 || randomValue2 == randomValue3) {
					randomValue3 = random.nextInt(20) + 1;
				}

				if (correctIndex == 1) {

					randomValue2 = result;
				} else if (correctIndex == 2) {
					randomValue3 = result;
				}

				if (correctIndex == 0) {
					randomValue1 = result;
				}

				String[] options = { randomValue1 + "", randomValue2 + "", randomValue3 + "", "Cancel" };

				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle("Parental Gate Question : " + numberOne + " + " + numberTwo);

				builder.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The "Cancel" item has index 3, which never equals correctIndex, so it
						// counts as a wrong answer.
						if (which == correctIndex) {

							// correct!!
							parentGuardCorrectAnswer = 1;
						} else {
							// wrong
							parentGuardCorrectAnswer = 0;

						}
					}
				});
				builder.show();
			}
		});
	}

	@Override
	public void extraLog(String paramString) {

	}

	static String getFileList() {
		return files;
	}

	/**
	 * Throws NameNotFoundException if the package manager cannot find this app's own package.
	 */
	static String getVersionName() throws PackageManager.NameNotFoundException {
		String version = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;

		Log.v(TAG, "VERSION IS " + version);
		return version;
	}

	public static void callFullPageAd() {

	}
}
