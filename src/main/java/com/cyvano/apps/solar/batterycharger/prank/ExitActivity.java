/*
 * Shows a list of other apps fetched from a remote server, with one button that ends the whole
 * process and one that returns to MainActivity. On create, setUpScreen wires the buttons and
 * initialises the shared image loader. When a network is connected, it also starts
 * AdDataExitFetch. That task's background thread posts this app's package name, parses the reply
 * into arrAdData, shuffles it into arraydata and signals data_handler. The handler runs on the
 * main thread and hands arraydata to showAd. Tapping a row asks for confirmation and then opens
 * that app's store page.
 */
package com.cyvano.apps.solar.batterycharger.prank;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExitActivity extends Activity implements View.OnClickListener {

	RelativeLayout btnlay_exit, btnlay_cancel;
	/**
	 * Every parsed entry except this app's own, in reply order, filled by getAdDataExit; the
	 * shuffle reads it right after, on the same background thread.
	 */
	ArrayList<linkclass.AdData> arrAdData = new ArrayList<linkclass.AdData>();
	/**
	 * Shuffled copy of arrAdData that is actually listed; replaced wholesale in doInBackground and
	 * read by data_handler on the main thread.
	 */
	ArrayList<linkclass.AdData> arraydata = new ArrayList<linkclass.AdData>();
	ListView listView;
	private Context mContext;
	int success = 0;
	/**
	 * Form POST target for the list; an empty string makes getAdDataExit return without any
	 * request.
	 */
	String exitlink = "http://ads.example/exit/links.php",
			pakage_name;

	linkclass.AdData adData;
	/**
	 * Holder of the row currently being bound in getView; one field shared by all rows, so it only
	 * means something during a single getView call.
	 */
	RecordHolder recordHolder;
	DisplayImageOptions image_loader_options;
	/**
	 * Non-cancelable alert whose only button dismisses it; used when no network is found, in which
	 * case the list is never filled.
	 */
	public void dialog_message(String msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(ExitActivity.this);
		final android.app.AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("Alert !");
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				alertDialog.dismiss();

			}
		});

		alertDialog.show();
	}

	/**
	 * Indices of arrAdData already drawn during the shuffle, used to reject repeats.
	 */
	ArrayList<Integer> rands;

	/**
	 * Raw body of the last fetch, kept for the JSON parse that follows it.
	 */
	String response;

	protected ImageLoader image_loader = ImageLoader.getInstance();

	/**
	 * Returns true only when an active network exists and reports connecting-or-connected,
	 * available and connected; with no active network getActiveNetworkInfo gives null and the
	 * result is false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()
				&& netInfo.isAvailable()
				&& netInfo.isConnected()) {
			return true;
		}
		return false;

	}

	private void setUpScreen() {
		btnlay_exit = (RelativeLayout) findViewById(R.id.btnlay_exit);
		btnlay_cancel = (RelativeLayout) findViewById(R.id.btnlay_cancel);

		btnlay_exit.setOnClickListener(this);
		btnlay_cancel.setOnClickListener(this);

		// The loader must be initialised before any displayImage call in the adapter;
		// createDefault builds a configuration from this context.
		image_loader.init(ImageLoaderConfiguration.createDefault(this));

		// The loading drawable stands in while loading, for an empty URL and on failure; RGB_565
		// keeps two bytes per pixel, and results are cached in memory and on disk.
		image_loader_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// The fetch starts only here, once per onCreate; offline, the list stays empty.
		if (isOnline()) {
			new AdDataExitFetch().execute();
		} else {
			dialog_message("Please Check Internet Connection!!!!");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.exit_layout);
		mContext = this;

		setUpScreen();
	}

	/**
	 * Binds each AdData to a row of the given layout, reusing recycled rows through the
	 * RecordHolder tagged on them.
	 */
	private class ListViewAdapter extends ArrayAdapter<linkclass.AdData> {

		Context context;
		int layoutResourceId;
		ArrayList<linkclass.AdData> data = new ArrayList<linkclass.AdData>();

		public ListViewAdapter(Context context, int layoutResourceId,
				ArrayList<linkclass.AdData> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// Inflate and look up the four child views only for a new row; the holder is tagged to
			// the row so later binds skip findViewById.
			if (row == null) {

				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				recordHolder = new RecordHolder();
				recordHolder.appIcon = (ImageView) row
						.findViewById(R.id.appicon);

				recordHolder.appRating = (ImageView) row
						.findViewById(R.id.apprating);
				recordHolder.appName = (TextView) row.findViewById(R.id.appname);
				recordHolder.appDescription = (TextView) row
						.findViewById(R.id.appdescription);

				row.setTag(recordHolder);
			} else {
				// Recycled row: use its own holder
				recordHolder = (RecordHolder) row.getTag();
			}

			linkclass.AdData adData = data.get(position);

			// Loads the icon asynchronously; the placeholder from image_loader_options shows until
			// it arrives.
			image_loader.displayImage(adData.getApp_icon(), recordHolder.appIcon, image_loader_options);

			recordHolder.appName.setText(adData.getApp_name());

			recordHolder.appDescription.setText(adData.getApp_desc());

			recordHolder.appName.setTypeface(Typeface.SERIF);
			recordHolder.appDescription.setTypeface(Typeface.SERIF);
			recordHolder.appName.setTextSize(18);
			recordHolder.appDescription.setTextSize(12);
			recordHolder.appRating.setImageResource(R.drawable.ad_star3);
			// nextInt(2) yields 0 or 1, so each bind picks one of the first two star images at
			// random, and a row may show different stars after it scrolls back into view.
			switch (new Random().nextInt(2)) {
			case 0:
				recordHolder.appRating.setImageResource(R.drawable.ad_star3);
				break;
			case 1:
				recordHolder.appRating.setImageResource(R.drawable.ad_star2);
				break;
			case 2:
				recordHolder.appRating.setImageResource(R.drawable.ad_star1);
				break;

			default:
				recordHolder.appRating.setImageResource(R.drawable.ad_star3);
				recordHolder = (RecordHolder) row.getTag();
				break;
			}

			return row;
		}
	}

	static class RecordHolder {
		ImageView appIcon, appRating;
		TextView appName, appDescription;

	}

	/**
	 * Runs on the AsyncTask thread. It posts the package name as the form field packagename and
	 * expects an object whose data array holds records with four string keys. Each record whose
	 * package differs from this app's is appended to arrAdData. A missing key or a non-JSON body
	 * throws, which ends the loop partway with the earlier records kept.
	 */
	private void getAdDataExit() throws JSONException, IOException {
		if(!exitlink.equals("")){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Lifts StrictMode limits for the calling thread so the network call is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();

		StrictMode.setThreadPolicy(policy);
		HttpPost httpPost = new HttpPost(exitlink);
		try {

			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(3);

			urlParameters.add(new BasicNameValuePair("packagename", mContext
					.getPackageName()));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					urlParameters);
			httpPost.setEntity(formEntity);
			HttpResponse response1;
			try {
				response1 = httpClient.execute(httpPost);

				response = EntityUtils.toString(response1.getEntity());

			} finally {

				// Releases the client's connections whether or not the request or the body read
				// succeeded.
				httpClient.getConnectionManager().shutdown();
			}

			JSONObject jObj = new JSONObject(response);
			JSONArray jsonArray = jObj.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); ++i) {

				JSONObject rec = jsonArray.getJSONObject(i);
				String app_name = rec.getString("app_name");
				String app_desc = rec.getString("app_desc");
				String package_name = rec.getString("package_name");
				String app_icon = rec.getString("app_icon");

				pakage_name = getApplicationContext().getPackageName().trim();

				// Skips the entry for this app itself, so it is never listed.
				if (!package_name.equals(pakage_name)) {
					linkclass.AdData data = new linkclass.AdData();
					data.setApp_name(app_name);
					data.setApp_desc(app_desc);
					data.setPackage_name(package_name);
					data.setApp_icon(app_icon);
					arrAdData.add(data);
					// Called after each append, always with the same list object.
					linkclass.AdData.setArrAdDataExit(arrAdData);
				}

			}
		} catch (JSONException e1) {
			throw e1;

		} catch (IOException e1) {
			throw e1;
		}
		}
	}

	/**
	 * Fetches and shuffles on a background thread, then reports through data_handler with 0 on
	 * success or 99 on any exception; onPreExecute and onPostExecute add nothing.
	 */
	private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				getAdDataExit();

				if (arrAdData.size() > 0) {

					Random rand = new Random();
					arraydata = new ArrayList<linkclass.AdData>(arrAdData.size());
					rands = new ArrayList<Integer>(arrAdData.size());
					// Shuffle: pick each index once in random order
					for (int i = 0; i < arrAdData.size(); i++) {
						// Rejection sampling: a repeated index undoes the step with i-- and draws
						// again. With three entries, draws 2, 2, 0, 1 give the order 2, 0, 1.
						int n = rand.nextInt(arrAdData.size());
						if (rands.contains(n)) {
							i--;
							continue;
						}
						rands.add(n);
						arraydata.add(arrAdData.get(n));
					}

				}
				// Sent even when nothing was parsed; the handler then shows nothing.
				data_handler.sendMessage(data_handler.obtainMessage(0));
			} catch (Exception e) {
				data_handler.sendMessage(data_handler.obtainMessage(99));
			}

			return null;

		}

	}

	/**
	 * Created with the main thread's looper when the activity is constructed, so handleMessage
	 * runs on the UI thread where showAd may touch views. Code 99 falls to default and is ignored.
	 */
	private Handler data_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (arraydata.size() > 0) {

					showAd(arraydata);
				}
				break;
			default:
				break;
			}
		}
	};

	private void callWhenAdNotVisible() {

	}

	/**
	 * Attaches a fresh adapter over data; a row tap passes that entry's name and package to
	 * gotoAppStore.
	 */
	private void showAd(final ArrayList<linkclass.AdData> data) {
		boolean is_enable = true;

		if (is_enable) {
			listView = (ListView) findViewById(R.id.listView1);

			ListViewAdapter adapter = new ListViewAdapter(this,
					R.layout.exit_listitem, data);

			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					gotoAppStore(data.get(position).getApp_name(), data
							.get(position).getPackage_name());
				}
			});

		} else {
			callWhenAdNotVisible();
		}
	}

	/**
	 * Asks for confirmation. On Yes it opens the market: URI, and if no activity handles it, the
	 * web store page for the same package.
	 */
	private void gotoAppStore(String app_name, final String pkg_name) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
		builder1.setTitle(app_name);
		builder1.setMessage("Are you sure you want to open " + app_name
				+ " in Play Store?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								try {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("market://details?id="
															+ pkg_name)));

								} catch (ActivityNotFoundException anfe) {
									mContext.startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ pkg_name)));

								}
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert11 = builder1.create();
		alert11.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnlay_exit:
			
			
			// Sends the task back, finishes this activity, then ends the whole process.
			moveTaskToBack(true);
			ExitActivity.this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
			
			break;
		case R.id.btnlay_cancel:
			
			// Opens a new MainActivity and finishes this one; the case falls through to default,
			// which only breaks.
			Intent in = new Intent(getApplicationContext(),MainActivity.class);
			startActivity(in);
			finish();
		default:
			break;
		}
	}

	/**
	 * Same shutdown as the exit button, run after the default back handling.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		
		moveTaskToBack(true);
		ExitActivity.this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
