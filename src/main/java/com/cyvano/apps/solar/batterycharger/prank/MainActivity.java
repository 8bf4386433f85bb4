/*
 * Shows a simulated solar charging screen with a banner ad and an interstitial that appears as
 * soon as it loads. onCreate reads the clock once. Within the covered hours it starts the charging
 * animation, registers batteryInfoReceiver and runs levelTimer, which displays level every second
 * and adds one to it every 20 seconds. Outside those hours it shows a low battery image and a
 * toast. The receiver overwrites level from each battery broadcast and shows a Full dialog at 100.
 */
package com.cyvano.apps.solar.batterycharger.prank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class MainActivity extends Activity {

	CountDownTimer countDownTimer;
	CountDownTimer levelTimer;
	int timeAmPm, level, timeHour, timeMinutes, timeSec, x;
	int[] imgViewBatteryIds= {R.drawable.bettery1,R.drawable.bettery2,R.drawable.bettery3,R.drawable.bettery4,R.drawable.bettery5 };
	ImageView Batteryset;
	TextView txtView;
	RelativeLayout top;
	int nextLevel;
	Calendar calendar;

	private AnimationDrawable frameAnimation;

	/**
	 * Never changes here, so the interstitial is shown whenever it finishes loading.
	 */
	boolean adshown = true;

	/**
	 * Pads to two digits: 7 gives "07", 40 gives "40".
	 */
	private String formatDigits(long digits) {

		return (digits < 10 ? "0" + digits : Long.toString(digits));
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// super finishes this activity first; ExitActivity is then started from it.
		startActivity(new Intent(this, ExitActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// banner and interstitial ads
		
		AdView adView = (AdView) this.findViewById(R.id.adView1);
		adView.loadAd(new AdRequest.Builder().build());

		final InterstitialAd interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));

		Toast.makeText(getApplicationContext(),
				"Please wait ad loading...", 100).show();
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (adshown) {
					interstitialAd.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());

		Batteryset = (ImageView) findViewById(R.id.Batteryimage);
	 
		txtView = (TextView) findViewById(R.id.toptext);
		 
		top = (RelativeLayout) findViewById(R.id.top);

		Batteryset.setBackgroundResource(R.drawable.frame_animation);
		frameAnimation = (AnimationDrawable) Batteryset.getBackground();

		// Runs one second with 100 ms ticks and restarts itself in onFinish, so it keeps sampling
		// the clock until onDestroy cancels it.
		countDownTimer = new CountDownTimer(1000, 100) {
			public void onTick(long millisUntilFinished) {

				calendar = Calendar.getInstance();

				String timeString = formatDigits(calendar
						.get(Calendar.SECOND));

				if (timeString.equalsIgnoreCase("40")) {

				}

			}

			public void onFinish() {

				countDownTimer.start();
			}
		};
		countDownTimer.start();

		calendar = Calendar.getInstance();
		// HOUR is on the 12-hour clock, 0 to 11, and AM_PM is 0 for AM and 1 for PM.
		timeHour = calendar.get(Calendar.HOUR);
		timeMinutes = calendar.get(Calendar.MINUTE);
		timeSec = calendar.get(Calendar.SECOND);
		timeAmPm = calendar.get(Calendar.AM_PM);

		// True for hours 1 to 8 in both halves, 8 to 11 AM and the noon hour. At 3 PM, hour 3
		// matches the middle test. At 10 PM, hour 10 with AM_PM 1 fails all three, as does hour 0
		// with AM.
		if (((timeHour >= 8 && timeHour <= 11 && timeAmPm == 0) || (timeHour >= 1 && timeHour <= 8))
				|| (timeHour == 0 && timeAmPm == 1)) {

			top.setBackgroundResource(R.drawable.bg);

			frameAnimation.start();

			// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once
			// and level takes the real value soon after.
			registerReceiver(this.batteryInfoReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));

			// Ticks every second for 20 seconds, writing the current level to the text view.
			levelTimer = new CountDownTimer(20000, 1000) {

				public void onTick(long millisUntilFinished) {
					if (level < 100) {
						txtView.setText("Battery Level : "
								+ level + "%");
					} else if (level == 100) {

						txtView.setText("Battery Level :100%");

					}
				}

				// Raises level by one every 20 seconds and restarts the timer until level reaches
				// 100. Each battery broadcast overwrites level with the real value.
				public void onFinish() {

					nextLevel = level + 1;

					level = nextLevel;
					if (nextLevel >= 100) {
						txtView.setText("Battery Level :100%");

						cancel();
						return;
					}
					start();
				}

			}.start();

		} else {

			top.setBackgroundResource(R.drawable.bg);

			// The receiver is not registered on this path, so level still holds its initial 0 and
			// this first branch is the one taken.
			if (level <= 20) {
				Batteryset.setBackgroundResource(R.drawable.bettery1);

				Toast.makeText(getApplicationContext(),
						"This light is not sufficent for charging",
						Toast.LENGTH_LONG).show();

				frameAnimation.stop();
			} else if (level > 20 && level <= 40) {
				Batteryset.setBackgroundResource(R.drawable.bettery2);

			} else if (level > 40 && level <= 60) {
				Batteryset.setBackgroundResource(R.drawable.bettery3);

			} else if (level > 60 && level <= 80) {
				Batteryset.setBackgroundResource(R.drawable.bettery4);

			} else if (level <= 80 || level > 100) {
 
				Batteryset.setBackgroundResource(R.drawable.bettery5);
			}
		}

	}

	public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			// Takes the level extra as a percentage; -1 when the extra is absent.
			level = intent.getIntExtra("level", -1);

			// Each broadcast reporting 100 opens another Full dialog.
			if (level == 100) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setTitle("Charging level");
				builder1.setMessage("Full")
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert11 = builder1.create();
				alert11.show();

			}
		}

	};

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// countDownTimer always exists after onCreate, so it is cancelled unconditionally.
		countDownTimer.cancel();
		// The receiver and the level timer exist only on the day-hours path.
		if (levelTimer != null) {
			levelTimer.cancel();
			unregisterReceiver(batteryInfoReceiver);
		}
	}

}
