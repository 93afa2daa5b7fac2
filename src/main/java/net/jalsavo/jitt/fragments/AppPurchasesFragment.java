/*
 * Shows the in-app purchase screen and lets the user buy or restore the app's content through one
 * of two stores, chosen by the application's store manifest: Google Play In-app Billing by
 * default, or the Kii payment SDK with Kii cloud buckets when the manifest is "CHINA".
 * onCreateView starts binding the billing service and wires the close, buy-all and restore
 * buttons. onActivityCreated must run after it, because it sets jittApplication and
 * skuToPurchaseList, which every click handler and payment callback reads. For Google Play,
 * onBuyClick either starts binding or calls purchaseItem, which launches the Play buy intent on
 * the host activity. For CHINA, purchaseItem runs GetDataTask to load the product into target,
 * which chains QueryIAPs and then placeOrder, and the payment result comes back in onSuccess or
 * onError.
 */
package net.jalsavo.jitt.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.kii.cloud.storage.Kii;
import com.kii.cloud.storage.KiiBucket;
import com.kii.cloud.storage.KiiObject;
import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.exception.app.AppException;
import com.kii.cloud.storage.query.KiiClause;
import com.kii.cloud.storage.query.KiiQuery;
import com.kii.cloud.storage.query.KiiQueryResult;
import com.kii.payment.KiiPayment;
import com.kii.payment.KiiPaymentCallback;
import com.kii.payment.Order;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.callbacks.OnAppPurchasesListener;
import net.jalsavo.jitt.custom.elements.CustomTextView;
import net.jalsavo.jitt.kiicloud.connect.SettingUtils;
import net.jalsavo.jitt.utils.CheckConnection;

import org.json.JSONException;
import org.json.JSONObject;

import pt.jalsavo.jitt.JittApplication;
import pt.jalsavo.jitt.utils.BitmapUtils;
import pt.jalsavo.jitt.utils.MyLog;

public class AppPurchasesFragment extends Fragment implements KiiPaymentCallback
{
	/**
	 * Host activity, set in onAttach; it receives the close, restore, mandatory-login and
	 * pager-adapter calls.
	 */
	OnAppPurchasesListener mCallBack;


/* MY GLOBAL CONFIG*/
	private JittApplication jittApplication;
	/**
	 * Static, so every instance of this fragment shares it; it is filled from jittApplication in
	 * onActivityCreated, and the purchase paths clear it and hand it back through
	 * setSkuToPurchaseList once the item is owned.
	 */
	private static ArrayList<String> skuToPurchaseList;
	private PagerAdapter appPurchasesPagerAdapter;
	/**
	 * Root view kept from onCreateView so onActivityCreated can look up the get-started text in
	 * it.
	 */
	private View view;

	private static final String TAG = "AppPurchasesFragment";
	/**
	 * Background bitmap, recycled by onDestroy or clearResources.
	 */
	private Bitmap bm;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		MyLog.i(TAG, "onCreateView");


		JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenPurchaseView");


		final View myFragmentView = inflater.inflate(R.layout.purchases,
				container, false);

		view = myFragmentView;
		// bindService is asynchronous, so mService stays null until onServiceConnected runs;
		// binding here lets that callback fill in the price label.
		if (mService == null)
		{
			connectToGooglePlayServices();
		}
		/* this code below is to avoid the out of memory problem
		 * by scaling the picture without having to load it into memory first
		 */
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The screen size in pixels is the requested size for decoding the background image.
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		LinearLayout l = (LinearLayout) myFragmentView
				.findViewById(R.id.app_purchase_main);


		// If decoding at full screen size runs out of memory, the second attempt asks for half the
		// width and half the height, e.g. a 1080x1920 screen retries at 540x960.
		try
		{
			bm = BitmapUtils.decodeSampledBitmapFromResource(getResources(),
					R.drawable.app_purchases_city, width, height);

		}
		catch (OutOfMemoryError e)
		{
			bm = BitmapUtils.decodeSampledBitmapFromResource(getResources(),
					R.drawable.app_purchases_city, width / 2, height / 2);
		}
		/* this code above is to avoid the out of memory problem
		 * by scaling the picture without having to load it into memory first
		 */

		l.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));

		/***********************************************************************************
		 *********************** CLOSE BUTTON (TOPLEVEL) LISTENER ***************************
		 ***********************************************************************************/
		ImageView closeButton = (ImageView) myFragmentView
				.findViewById(R.id.app_purchase_close_button);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mCallBack.closeButtonAppPurchases();
			}
		});
		/********************************************************************************************
		 ************************ END CLOSE BUTTON (TOPLEVEL) LISTENER ******************************
		 ********************************************************************************************/



		/********************************************************************************************
		 ************************ UNBLOCK ALL BUTTON LISTENER ***************************************
		 ********************************************************************************************/

		LinearLayout unblockAllButton = (LinearLayout) myFragmentView
				.findViewById(R.id.buy);

		unblockAllButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyLog.i(TAG, "purchase_unblockall_button");

				// The buy-all SKU is the package name plus ".all", e.g. package com.example.app
				// buys com.example.app.all.
				skuToBuy = getActivity().getPackageName() + ".all";
				onBuyClick(skuToBuy);

			}
		});
		/********************************************************************************************
		 ************************ END UNBLOCK ALL BUTTON LISTENER ***********************************
		 ********************************************************************************************/

		/********************************************************************************************
		 ************************ RESTORE PURCHASES BUTTON LISTENER *********************************
		 ********************************************************************************************/

		LinearLayout restorePurchases = (LinearLayout) myFragmentView
				.findViewById(R.id.restore);

		restorePurchases.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The CHINA branch never contacts Google Play; it needs a Kii user because
				// QueryIAPs reads that user's orders bucket.
				if (jittApplication.getStoreManifest().equals("CHINA"))
				{

					//CHECK IF USER IS LOGGED IN TO CHECK IF HE HAS BOUGHT THE ITEM
					//IF NOT TELL USER TO LOGIN OTHERWISE CONTINUE

					if (KiiUser.getCurrentUser() == null)
					{
						mCallBack.mandatoryLoginChina();
					}
					else
					{
						new QueryIAPs().execute();
					}

				}
				else
				{
					CheckConnection cc = new CheckConnection(getActivity()
							.getApplicationContext());

					Boolean isInternetPresent = cc.isConnectingToInternet();


					if (isInternetPresent)
					{
						try
						{
							// Ownership is checked by asking Play, with billing API version 3, for
							// a buy intent for the .all SKU. In that API, response 7 means the
							// item is already owned, which triggers the restore; any other code
							// shows the generic error dialog.
							int response = mService.getBuyIntent(
									3,
									getActivity().getPackageName(),
									getActivity().getPackageName()
											+ ".all",
									"inapp",
									"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ").getInt("RESPONSE_CODE");

							MyLog.i(TAG, "response: " + response);

							if (response == 7)
							{
								// restore purchases action
								mCallBack.restoreAppPurchases(getActivity()
										.getPackageName() + ".all");
							}
							else
							{
								MyLog.i(TAG, "Some error occured!");
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity(),AlertDialog.THEME_HOLO_LIGHT);

								builder.setTitle(getString(R.string.error))
										.setMessage(
												getString(R.string.something_went_wrong))
										.setPositiveButton(
												R.string.ok,
												new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(
															DialogInterface dialog,
															int id)
													{
													}
												});
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

			}
		});
		/********************************************************************************************
		 ************************ END RESTORE PURCHASES BUTTON LISTENER *****************************
		 ********************************************************************************************/

		return myFragmentView;

	}

	/*pays a sku using the pay method of the kii sdk*/
	private void placeOrder()
	{
		//check if user is logged in

		if (target != null && KiiUser.getCurrentUser() != null)
		{
			// target is the product object loaded by GetDataTask; its title, body, price and
			// product_id, together with the current user's ID, make up the Kii order.
			String subject = target.getString("title");
			String body = target.getString("body");
			// The price is sent as the text of a double, e.g. 1.99 becomes "1.99" and 2 becomes
			// "2.0".
			String price = Double.toString(target.getDouble("price"));
			String productId = target.getString("product_id");
			String userId = KiiUser.getCurrentUser().getID();
			com.kii.payment.Order order = new com.kii.payment.Order(subject,
					body, price, productId, userId);
			Log.d("MainActivity", "order: " + order);
			Log.i("LOGIN", "Context " + getActivity().getApplicationContext());
			// The outcome arrives later in onSuccess or onError, because onActivityCreated passed
			// this fragment to KiiPayment.init as the callback.
			KiiPayment.pay(getActivity().getWindow().getContext(), order);
		}
		else
		{
			// Reached when no product has been loaded or no user is logged in; on OK, showAlert
			// pops the back stack.
			showAlert(false, getString(R.string.china_error_onbuy));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// All click handlers read jittApplication, so nothing works before this assignment.
		jittApplication = (JittApplication) getActivity().getApplication();

		skuToPurchaseList = jittApplication.getSkuToPurchaseList();

		/***********************************************************************************
		 ******************* CHANGE "GET STARTED TEXT" ACCORDING TO MODE ********************
		 ***********************************************************************************/
		CustomTextView purchasesText = (CustomTextView) view
				.findViewById(R.id.get_started_text);

		// More than one entry in the mounted audio directory selects the full-content text; a
		// missing or single-entry directory selects the written-content text.
		File file = new File(jittApplication.getMountedDirpath() + "/audio");


		if (file.exists() && file.listFiles().length > 1)
		{
			purchasesText.setText(getResources().getString(R.string.get_full));
		}
		else
		{
			purchasesText.setText(getResources().getString(R.string.get_just_write_content));
		}

        /***********************************************************************************
		 *************** END CHANGE "GET STARTED TEXT" ACCORDING TO MODE ******************
		 ***********************************************************************************/


		if (jittApplication.getStoreManifest().equals("CHINA"))
		{
			// Registers this fragment as the payment callback, only for CHINA, the only path that
			// calls KiiPayment.pay.
			KiiPayment.init(this);
		}
		mCallBack.setAppPurchasePageAdapter(appPurchasesPagerAdapter);

		// The skuToPurchase argument is only logged with its index in the list, where -1 means it
		// is not in the list.
		if (getArguments() != null
				&& getArguments().containsKey("skuToPurchase"))
		{
			MyLog.i(
					TAG,
					"dentro do if: "
							+ skuToPurchaseList.indexOf(getArguments().getString(
									"skuToPurchase")));
		}


	}

	@Override
	public void onResume()
	{
		super.onResume();


	}

	/********************************************************************************************
	 *********************** BILLING STUFF ******************************************************
	 ********************************************************************************************/


	IInAppBillingService mService;

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// mService is non-null only between onServiceConnected and onServiceDisconnected, so
		// unbinding happens only once a connection was made.
		if (mService != null)
		{
			getActivity().unbindService(mServiceConn);
		}
		if (bm != null && !bm.isRecycled())
		{
			// The guard skips a second recycle when clearResources has already freed the bitmap.
			bm.recycle();
			System.gc();
		}
	}
	
	/**
	 * Lets the host free the background bitmap early; the layout's background drawable still
	 * refers to this bitmap, and Android cannot draw a recycled bitmap.
	 */
	public void clearResources()
	{
		if (bm != null && !bm.isRecycled())
		{
			bm.recycle();
			System.gc();
		}
	}

	private boolean isPurchase = false;
	/**
	 * Progress dialogs for GetDataTask and QueryIAPs respectively.
	 */
	private ProgressDialog dialog;
	private ProgressDialog queryDialog;
	private String skuToBuy;

	/**
	 * Callbacks run on the main thread; the connected service is used by purchaseItem,
	 * getProductPrice and the restore button.
	 */
	ServiceConnection mServiceConn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			MyLog.i(TAG, "onServiceDisconnected");
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			MyLog.i(TAG, "onServiceConnected");
			mService = IInAppBillingService.Stub.asInterface(service);

			CustomTextView buyNow = (CustomTextView) getView().findViewById(
					R.id.custom_text_view_buy_now_price);

			// The price label is changed only when Play returns a price, so the layout's default
			// text stays otherwise.
			String price = getProductPrice();
			if (price != null)
			{
				buyNow.setText(price);
			}
		}
	};

	/**
	 * Entry point for the buy-all button and every pager page button.
	 */
	protected void onBuyClick(String skutoBuy)
	{
		if (jittApplication.getStoreManifest().equals("CHINA"))
		{
			try
			{
				//CHECK IF IAP IS ALREADY BOUGHT, DON'T LET USER PAY IT TWICE
				if (SettingUtils.getBoughtObjects(getActivity()) != null
						&& SettingUtils.getBoughtObjects(getActivity())
								.contains(getActivity().getPackageName()))
				{
					skuToPurchaseList.clear();
					jittApplication.setSkuToPurchaseList(skuToPurchaseList);
					showAlert(false, getString(R.string.china_item_bought) + " "
							+ getActivity().getPackageName());
				}

				else
				{
					purchaseItem(skutoBuy);
				}
			}
			catch (Exception e)
			{
				purchaseItem(skutoBuy);
			}
		}
		else
		{

			isPurchase = true;

			// When the service is not bound yet, this click only starts binding, and the purchase
			// needs another click after onServiceConnected.
			if (mService == null)
			{
				connectToGooglePlayServices();
			}
			else
			{

				purchaseItem(skutoBuy);

			}

		}

	}

	/**
	 * Setting the package limits the bind to the Play Store app; BIND_AUTO_CREATE starts the
	 * service if it is not running.
	 */
	private void connectToGooglePlayServices()
	{
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		getActivity().bindService(serviceIntent, mServiceConn,
				Context.BIND_AUTO_CREATE);
	}


	/**
	 * Asks Play synchronously for the .all SKU details and returns its formatted price. It returns
	 * null on a non-zero response, when no entry matches, when the price is empty, or on a remote
	 * failure.
	 */
	public String getProductPrice()
	{

		try {
			String sku = getActivity().getPackageName() + ".all";
			ArrayList<String> skuList = new ArrayList<String> ();
			skuList.add(sku);
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle skuDetails = mService.getSkuDetails(3,
					getActivity().getPackageName(), "inapp", querySkus);

			int response = skuDetails.getInt("RESPONSE_CODE");
			// Response 0 means OK; DETAILS_LIST holds one JSON string per SKU, and entries that
			// fail to parse are skipped.
			if (response == 0)
			{
				ArrayList<String> responseList
						= skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList)
				{
					try
					{
						JSONObject object = new JSONObject(thisResponse);
						String productSKU = object.getString("productId");
						if(sku.equals(productSKU))
						{
							String price = object.getString("price");
							if(price != null && !price.equalsIgnoreCase(""))
							{
								return price;
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private void purchaseItem(String sku)
	{
		// The CHINA path needs a Kii user; with one, it starts GetDataTask, which chains QueryIAPs
		// and placeOrder.
		if (jittApplication.getStoreManifest().equals("CHINA"))
		{
			//CHECK IF USER IS LOGGED IN

			if (KiiUser.getCurrentUser() == null)
			{
				//NO

				mCallBack.mandatoryLoginChina();
			}
			else
			{
				//YES

				new GetDataTask().execute();

			}
		}
		else
		{

			try
			{
				// Uses the same API version and payload as the restore button.
				Bundle buyIntentBundle = mService.getBuyIntent(
						3,
						getActivity().getPackageName(),
						sku,
						"inapp",
						"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");

				int response = buyIntentBundle.getInt("RESPONSE_CODE");

				Log.i(TAG, "response: " + response);

				// 0 launches the purchase flow, 7 restores the already-owned item instead, and any
				// other code shows an error dialog.
				if (response == 0)
				{
					PendingIntent pendingIntent = buyIntentBundle
							.getParcelable("BUY_INTENT");

					// The activity starts the sender, so the purchase result goes to the host
					// activity's onActivityResult with request code 1001, not to this fragment.
					getActivity().startIntentSenderForResult(
							pendingIntent.getIntentSender(),
							1001,
							new Intent(),
							Integer.valueOf(0),
							Integer.valueOf(0),
							Integer.valueOf(0));

					// The unlock is logged to analytics as soon as the Play dialog is launched,
					// before payment completes.
					JiTTAnalytics.unlockContent(getActivity().getApplicationContext(), "All", "Google Play", true);

				}
				else if (response == 7)
				{
					// restore purchases action
					mCallBack.restoreAppPurchases(sku);
				}
				else
				{
					MyLog.i(TAG, "Some error occured!");
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity(),AlertDialog.THEME_HOLO_LIGHT);

					builder.setTitle(getString(R.string.error))
							.setMessage(
									getString(R.string.something_went_wrong))
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(
												DialogInterface dialog, int id)
										{
										}
									});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			catch (IntentSender.SendIntentException e)
			{
				e.printStackTrace();
			}
		}
	}
	/********************************************************************************************
	 *********************** END BILLING STUFF **************************************************
	 ********************************************************************************************/

	@Override
	public void onAttach(Activity activity)
	{

		super.onAttach(activity);

		try
		{
			// Failing at attach time means every later mCallBack call can rely on the listener.
			mCallBack = (OnAppPurchasesListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnAppPurchasesListener");
		}
	}

	/**
	 * Builds one page per SKU in the list and picks the layout by matching the package name plus
	 * .routeplanner, .writtencontent or .audio; each page's button buys its SKU through
	 * onBuyClick.
	 */
	class AppPurchasesPagerAdapter extends PagerAdapter
	{

		private ArrayList<String> skuToPurchaseList;
		public View mCurrentView;

		public AppPurchasesPagerAdapter(ArrayList<String> skuToPurchaseList)
		{

			this.skuToPurchaseList = skuToPurchaseList;

		}

		@Override
		public int getCount()
		{
			return skuToPurchaseList.size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object)
		{

		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{

			// Each page view is its own key, since instantiateItem returns the view itself.
			return view == object;

		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position)
		{
			RelativeLayout view = null;

			if (skuToPurchaseList.get(position).equals(
					getActivity().getPackageName() + ".routeplanner"))
			{

				view = (RelativeLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.purchase_routeplanner, null);

				((LinearLayout) view
						.findViewById(R.id.purchase_button))
						.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								MyLog.i(TAG, "purchase_routeplanner_button");

								skuToBuy = getActivity()
										.getPackageName()
										+ ".routeplanner";

								onBuyClick(skuToBuy);

							}
						});

			}
			else if (skuToPurchaseList
					.get(position)
					.equals(getActivity().getPackageName()
							+ ".writtencontent"))
			{

				view = (RelativeLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.purchase_writtencontent, null);

				((LinearLayout) view
						.findViewById(R.id.purchase_button))
						.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								MyLog.i(TAG, "purchase_writtencontent_button");

								skuToBuy = getActivity()
										.getPackageName()
										+ ".writtencontent";

								onBuyClick(skuToBuy);

							}
						});

			}
			else if (skuToPurchaseList.get(position).equals(
					getActivity().getPackageName() + ".audio"))
			{

				view = (RelativeLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.purchase_audio, null);

				((LinearLayout) view.findViewById(R.id.purchase_button))
						.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								MyLog.i(TAG, "purchase_audio_button");

								skuToBuy = getActivity()
										.getPackageName()
										+ ".audio";

								onBuyClick(skuToBuy);

							}
						});
			}

			((ViewPager) container).addView(view, 0);

			return view;
		}

		/**
		 * Removes the page view that instantiateItem added.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container)
					.removeView((RelativeLayout) object);
		}

	}

	@Override
	public void onError(int errorCode) {
		// The SDK turns the error code into a message; on OK, showAlert pops the back stack.
		showAlert(false, KiiPayment.getErrorMessage(getActivity().getApplicationContext(),errorCode));
		
	}

	@Override
	public void onSuccess(Order order) 
	{
		// A completed order clears the pending SKU list and stores target through
		// SettingUtils.addBoughtObjects, the same store that onBuyClick reads through
		// getBoughtObjects.
		showAlert(false, getString(R.string.china_buy_sucessful));


		skuToPurchaseList.clear();
		jittApplication.setSkuToPurchaseList(skuToPurchaseList);

		//save it in local storage
		JiTTAnalytics.unlockContent(getActivity().getApplicationContext(), "All", "China Stores", true);
		try {
			SettingUtils.addBoughtObjects(getActivity(), target);
		} catch (JSONException e) {
			
			e.printStackTrace();
			
			// Shown when storing target locally throws a JSONException.
			showAlert(false, getString(R.string.china_error_saving_locally));
				
		}

	}

	/**
	 * With dissmissActivity true, OK finishes the host activity; with false, OK pops the last
	 * fragment back-stack entry. Every caller here passes false.
	 */
	void showAlert(final boolean dissmissActivity, String message)
	{

        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                        if (dissmissActivity)
                        {
                            getActivity().finish();
                        }
						else
						{
							FragmentManager manager =  getActivity().getFragmentManager();
							manager.popBackStack();
						}
                    }
                });
        builder.setMessage(message).setTitle(
                getString(R.string.app_name));

        AlertDialog dialog = builder.create();
        dialog.show();

	}

	/**
	 * Looks in the current user's orders bucket for an order whose product_id is the package name.
	 * A match reports the item as owned; otherwise the flow continues to placeOrder. Both callers
	 * check for a logged-in Kii user before starting it.
	 */
	class QueryIAPs extends AsyncTask<Void, Void, Void>
	{
		List<KiiObject> objLists = null;

		boolean saveSucc = false;

		@Override
		protected void onPreExecute()
		{

			super.onPreExecute();

			queryDialog = new ProgressDialog(getActivity());
			// Not cancelable, so the user cannot leave the screen before onPostExecute runs.
			queryDialog.setCancelable(false);

			queryDialog.setMessage(getString(R.string.china_get_iaps));
			queryDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs on a worker thread; any query failure leaves saveSucc false, so onPostExecute
			// goes on to placeOrder.
			KiiBucket bucket = KiiUser.getCurrentUser().bucket("orders");
			try
			{
				KiiQuery query = null;

				KiiClause clause = KiiClause.equals("product_id", getActivity()
						.getPackageName());
				query = new KiiQuery(clause);

				KiiQueryResult<KiiObject> result;

				result = bucket.query(query);

				objLists = result.getResult();

				if (objLists != null && objLists.size() > 0)
				{
					saveSucc = true;
				}

			}
			catch (IOException | AppException e)
			{

			}
			catch (Exception e)
			{

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// Errors from dismissing are swallowed so the result handling still runs.
			try
			{
				queryDialog.dismiss();

			}
			catch (Exception e)
			{

			}

			if (saveSucc)
			{
				showAlert(false, getString(R.string.china_item_already_bought));
				skuToPurchaseList.clear();
				jittApplication.setSkuToPurchaseList(skuToPurchaseList);
			}
			else
			{
				// With no earlier order, placeOrder pays for target; when started from the restore
				// button without a loaded product, placeOrder shows the error alert instead.
				placeOrder();
			}
		}

	}

	/** The target of a pay operation. */
	private KiiObject target = null;
	/**
	 * Holds the products query result; only its first entry becomes target.
	 */
	private List<KiiObject> mProducts = new ArrayList<KiiObject>();
	 private class GetDataTask extends AsyncTask<Void, Void, Void> {
	        @Override
	        protected void onPreExecute() {
	            // Show progress
	            if (dialog == null) {
	                // Created only when no dialog is pending, so a repeated run does not stack
	                // dialogs.
	                dialog = new ProgressDialog(getActivity());
	                dialog.setMessage(getString(R.string.china_get_iaps));
	                dialog.show();
	            }
	        }

	        @Override
	        protected Void doInBackground(Void... params) {
	            // Get products
	            final String pkgName = getActivity().getPackageName();
	            final KiiQuery query = new KiiQuery(KiiClause.equals("product_id", pkgName));
	            try {
	                // Reads the app-wide products bucket for entries whose product_id equals the
	                // package name.
	                final KiiQueryResult<KiiObject> result = Kii.bucket("products").query(query);

	                // An empty result makes get(0) throw; that is caught, and target keeps its
	                // previous value.
	                if (result != null && result.getResult() != null ) {
	                    mProducts.clear();
	                    mProducts.addAll(result.getResult());
	                    target = mProducts.get(0);
	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            if (dialog !=null) {
	                dialog.dismiss();
	                dialog = null;
	            }
	            // A loaded product moves on to QueryIAPs; otherwise the alert names the package
	            // that has no product.
	            if (target != null) {
	            	new QueryIAPs().execute();
	            } else {
	                showAlert(false, getString(R.string.china_no_items) + getActivity().getPackageName());
	            }
	        }
	    }
}
