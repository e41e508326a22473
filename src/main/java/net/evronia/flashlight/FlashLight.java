package net.evronia.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

public class FlashLight extends Activity {
	private SensorManager mSensorManager;

	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;

	private int freq;
	private Camera.Parameters camParams;
	private Camera camera;
	private boolean isChecked = false;
	private boolean isCheckedSos = false;
	private boolean hasFlash;
	private StroboRunner sr;
	private Thread t;
	private ImageButton btnSwitch, sos, openMenu, color_picker, whiteScreen;
	private MediaPlayer mp;
	private TextView chargingStatus, batteryPercent;
	private RelativeLayout flashLightLayout;
	private AlertDialog shakeDialog, bColorDialog;
	private SharedPreferences sharedPreferences;
	private BroadcastReceiver batteryLevelReceiver;
	/**
	 * Kept in a field because SharedPreferences holds change listeners only weakly; a listener
	 * held only locally could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener listener;
	private Boolean shakeOption;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_light);
		
		//AdBuddiz Ads
		AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
		AdBuddiz.cacheAds(this); // this = current Activity
		AdBuddiz.showAd(this);
		
		//Google Ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// Preferences
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		shakeOption = sharedPreferences.getBoolean("shake", false);
		if (shakeOption) shakeListener(true);
		
		listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences shake, String key) {
				// Fires for any key in the default preferences, re-reading "shake" and registering
				// or unregistering the accelerometer listener to match.
				shakeOption = sharedPreferences.getBoolean("shake", false);
				if (shakeOption) shakeListener(true);
				else shakeListener(false);
			}
		};
		
		sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
		
		// Define Activity Buttons & Layouts
		btnSwitch = (ImageButton) findViewById(R.id.btnSwitch);
		sos = (ImageButton) findViewById(R.id.sos_mode);
		openMenu = (ImageButton) findViewById(R.id.open_menu);
		flashLightLayout = (RelativeLayout) findViewById(R.id.flashLightLayout);
		
		// The background color lives in its own "bgColor" preferences file, separate from the
		// default preferences holding "shake".
		SharedPreferences backgroundColor = getSharedPreferences("bgColor", MODE_PRIVATE);
		int BgColor = backgroundColor.getInt("BgColor", Color.BLACK);
		flashLightLayout.setBackgroundColor(BgColor);
		
		color_picker = (ImageButton) findViewById(R.id.color_picker);
		whiteScreen = (ImageButton) findViewById(R.id.white_screen);
		
		chargingStatus = (TextView) findViewById(R.id.charging_status);
		batteryPercent = (TextView) findViewById(R.id.battery_percent);
		getBatteryPercentage();

		// First check if device is supporting flashlight or not
		hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
		
		// Device doesn't support flash light
		if (!hasFlash) {
			AlertDialog alert = new AlertDialog.Builder(FlashLight.this)
					.create();
			// The dialog can only be closed with OK, which also disables both light buttons.
			alert.setCancelable(false);
			alert.setCanceledOnTouchOutside(false);
			alert.setTitle("Error");
			alert.setMessage("Sorry, your device doesn't support flash light");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					btnSwitch.setEnabled(false);
					sos.setEnabled(false);
				}
			});
			alert.show();
		}

		// Switching button
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sound of light switching
				playSound();
				isChecked = !isChecked;
				
				// Change the light button images when click.
				if (isChecked) {
					btnSwitch.setImageResource(R.drawable.button_switch_on);
					// While the steady torch is on, the SOS button is not clickable, and the SOS
					// handler does the same for this button, so only one mode drives the camera at
					// a time.
					sos.setClickable(false);
				} else {
					btnSwitch.setImageResource(R.drawable.button_switch_off);
					sos.setClickable(true);
				}
				
				turnOnOff(isChecked);
			}
		});

		whiteScreen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent GowhiteScreen = new Intent(FlashLight.this.getApplicationContext(), ColorScreen.class);
				GowhiteScreen.putExtra("color", Color.WHITE);
				startActivity(GowhiteScreen);
			}
		});
		
		// Color Picker
		
		color_picker.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
		        int oldcolor = 0xff4488cc;
		        ColorPickerDialog cpd = new ColorPickerDialog(FlashLight.this, oldcolor, new ColorPickerDialog.OnColorSelectedListener() {
		            public void onColorSelected(int color) {
		            	Intent GoColorScreen = new Intent(FlashLight.this.getApplicationContext(), ColorScreen.class);
						GoColorScreen.putExtra("color", color);
						startActivity(GoColorScreen);
		            }
		        });
		        cpd.show();
		    }
		});
		

	
		
		
		
		// SOS Light Button
		sos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sound of light switching
				playSound();
				isCheckedSos = !isCheckedSos;

				if (isCheckedSos) {
					sos.setImageResource(R.drawable.sos_color_green);
					freq = 111000111;
					btnSwitch.setClickable(false);
				} else {
					sos.setImageResource(R.drawable.sos_color_red);
					freq = 0;
					btnSwitch.setClickable(true);
				}
				turnOnOff(isCheckedSos);
			}

		});

		openMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});

	}
	
private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// mAccel is a decaying sum of changes in acceleration magnitude: each reading keeps
			// 90% of the previous value and adds the new change. From rest (0), a single jump of
			// more than 12 m/s² crosses the threshold, while a still device decays toward 0.
			mAccel = mAccel * 0.9f + delta;
			// mAccel is not reset after toggling, so consecutive readings above 12 each toggle
			// again. While SOS runs the switch is not clickable, and a jolt is ignored the same way.
			if (mAccel > 12 && !isCheckedSos) {

				// Sound of light switching
				playSound();
				isChecked = !isChecked;

				if (isChecked) {
					btnSwitch.setImageResource(R.drawable.button_switch_on);
					sos.setClickable(false);
				} else {
					btnSwitch.setImageResource(R.drawable.button_switch_off);
					sos.setClickable(true);
				}
				turnOnOff(isChecked);
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	private void shakeListener(Boolean shake) {
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (shake) {
			if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
				mSensorManager.registerListener(mSensorListener, mSensorManager
						.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
				mAccel = 0.00f;
				// Starting both magnitudes at gravity makes the first reading of a device at rest
				// give a change near 0 instead of about 9.8.
				mAccelCurrent = SensorManager.GRAVITY_EARTH;
				mAccelLast = SensorManager.GRAVITY_EARTH;
			} else {
				Toast toast = Toast.makeText(this,
						"Device is not supported", Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else mSensorManager.unregisterListener(mSensorListener);
	}
	
	
	
	/**
	 * Getting the camera
	 * */
	private void getCamera() {
		if (camera == null) {
			try {
				// If opening fails, camera stays null and camParams keeps its previous value.
				camera = Camera.open();
				camParams = camera.getParameters();
			} catch (RuntimeException e) {
				Log.e("Camera Error. Falied to open. Error: ", e.getMessage());
			}
		}
	}

	/**
	 * Playing sound
	 * */
	private void playSound() {

		// A new player is created per click; each one releases itself when playback completes.
		mp = MediaPlayer.create(FlashLight.this, R.raw.light_switch);
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	private class StroboRunner implements Runnable {
		boolean stopRunning = false;
		int freq;
		int counter = 1;

		public StroboRunner() {
		}

		public void run() {
			Camera.Parameters paramsOn = camera.getParameters();
			// paramsOff is the same object as camParams, so setting it to off here also leaves
			// camParams in off mode after the runner ends.
			Camera.Parameters paramsOff = camParams;
			paramsOn.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			paramsOff.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			// Any exception, including an interrupt or a camera that was released, ends the
			// flashing without any report.
			try {
				// 111000111 is only a marker that selects the SOS pattern; any other value is used
				// as strobe timing.
				if (freq == 111000111) {
					// SOS: three short, three long, three short flashes, then a pause
					while (!stopRunning) {
						// One SOS cycle: counters 1-3 and 7-9 are short flashes (200 ms on, 500 ms
						// off), 4-6 are long flashes (500 ms on, 1000 ms off), and 10 is a 1000 ms
						// pause before restarting at 1. A full cycle takes 6×700 + 3×1500 + 1000 =
						// 9700 ms.
						if (counter > 3 && (counter < 7 || counter == 10)) {
							if (counter < 7 && counter > 3) {
								camera.setParameters(paramsOn);
								camera.startPreview();
								Thread.sleep(500);
								camera.setParameters(paramsOff);
								camera.startPreview();
								Thread.sleep(1000);
								counter++;
							} else if (counter == 10) {
								Thread.sleep(1000);
								counter = 1;
							}
						} else {
							camera.setParameters(paramsOn);
							camera.startPreview();
							Thread.sleep(200);
							camera.setParameters(paramsOff);
							camera.startPreview();
							Thread.sleep(500);
							counter++;
						}
					}
				} else {
					while (!stopRunning) {
						camera.setParameters(paramsOn);
						camera.startPreview();
						// The strobe period is always 100 ms: freq 40 gives 60 ms on and 40 ms
						// off. freq must stay within 0 to 100, since a negative sleep throws and
						// ends the loop through the catch.
						Thread.sleep(100 - freq);
						camera.setParameters(paramsOff);
						camera.startPreview();
						Thread.sleep(freq);
					}
				}
			} catch (Throwable e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(batteryLevelReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (shakeOption) mSensorManager.unregisterListener(mSensorListener);
		sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
		super.onPause();

		btnSwitch.setImageResource(R.drawable.button_switch_off);
		// Pausing always turns the torch and SOS off and resets their images, so the activity
		// comes back with the light off.
		isChecked = false;
		turnOnOff(isChecked);
		sos.setImageResource(R.drawable.sos_color_red);
		freq = 0;
		isCheckedSos = false;
		btnSwitch.setClickable(true);
		sos.setClickable(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shakeOption) mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// on starting the app get the camera params
		getCamera();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// on stop release the camera
		if (camera != null) {
			// Releasing here frees the camera for other apps; onStart reopens it and fetches fresh
			// camParams.
			camera.release();
			camera = null;
		}
	}

	
//Battery functions	
	
	private void getBatteryPercentage() {

		batteryLevelReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				int currentLevel = intent.getIntExtra(
						BatteryManager.EXTRA_LEVEL, -1);
				boolean usbCharge = intent.getIntExtra(
						BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
				
				int level = -1;
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// Level as a percentage: 45 out of a scale of 50 gives 90. It stays -1 when either
				// extra is missing.
				if (currentLevel >= 0 && scale > 0)
					level = (currentLevel * 100) / scale;

				batteryPercent.setText(level + "%");
				// Only USB and AC power count as charging; any other plug value shows "Not
				// Charging".
				if (!usbCharge) {
					chargingStatus.setText("Not Charging");
					
					int chargeplug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
					boolean plugcharge = chargeplug == BatteryManager.BATTERY_PLUGGED_AC;
					if (!plugcharge) {
						chargingStatus.setText("Not Charging");
					} else {
						chargingStatus.setText("Charging");
					}
					
				} else {
					chargingStatus.setText("Charging");
				}
			}
			
		};
		IntentFilter batteryLevelFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state right after
		// registering, then each change.
		registerReceiver(batteryLevelReceiver, batteryLevelFilter);
	}
		
	/**
	 * Turning flash on or off
	 */
	private void turnOnOff(boolean isChecked) {
		// Without a camera (none, or busy in another app when onStart tried to open it) there is
		// no light to switch.
		if (camera == null) return;
		// Turning on flash
		if (isChecked) {
			// A nonzero freq hands the camera to a background StroboRunner and returns without
			// applying camParams here.
			if (freq != 0) {
				sr = new StroboRunner();
				sr.freq = freq;
				t = new Thread(sr);
				t.start();
				return;
			} else {
				camParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
			}
		}

		// Turning off flash
		if (!isChecked) {
			// t is non-null only while a runner started by this method has not been stopped, so it
			// decides between stopping the runner and switching the torch off directly.
			if (t != null) {
				// The runner checks stopRunning only after a complete on/off step, so it stops up
				// to about 1.5 s later, always after switching the flash off.
				sr.stopRunning = true;
				t = null;
				return;
			} else {
				camParams.setFlashMode(Parameters.FLASH_MODE_OFF);
			}
		}
		// startPreview follows setParameters so the torch mode takes effect; both need camera and
		// camParams set by getCamera in onStart.
		camera.setParameters(camParams);
		camera.startPreview();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){			
			case R.id.flashlight_shake:
				final CharSequence[] items = {"ON", "OFF"};
				AlertDialog.Builder shakeBuilder = new AlertDialog.Builder(this);
				shakeBuilder.setTitle("FlashLight Shake");
				// -1 preselects no item, so every choice, even the current setting, triggers
				// onClick.
				shakeBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (hasFlash) {
						switch(item) {
						    case 0:
						    	 // on
						    	
						    	SharedPreferences shakeOn = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						    	Editor editorOn = shakeOn.edit();
						    	editorOn.putBoolean("shake", true);
						    	// Committing "shake" fires the preference listener registered in
						    	// onCreate, which starts or stops the accelerometer.
						    	editorOn.commit();
						    	
						        break;
						    case 1:
						         // off
						    	
						    	SharedPreferences shakeOff = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						    	Editor editorOff = shakeOff.edit();
						    	editorOff.putBoolean("shake", false);
						    	editorOff.commit();
						        
						        break;
						}
						shakeDialog.dismiss();
						
						} else if (!hasFlash) {
							AlertDialog alert = new AlertDialog.Builder(FlashLight.this)
							.create();
							alert.setTitle("Error");
							alert.setMessage("Sorry, your device doesn't support flash light");
							alert.setButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									shakeDialog.dismiss();
								}
							});
							alert.show();
		
						}						 
					}
					
				});
				shakeDialog = shakeBuilder.create();
				shakeDialog.show();
			break;
			
			case R.id.background_color_option:
				final CharSequence[] colorItems = {"White", "Black"};
				AlertDialog.Builder colorBuilder = new AlertDialog.Builder(this);
				colorBuilder.setTitle("Background Color");
				colorBuilder.setSingleChoiceItems(colorItems, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch(item) {
						
						    case 0:
						    	
						    	SharedPreferences bgWhite = getSharedPreferences("bgColor", MODE_PRIVATE);
						    	Editor editorWhite =bgWhite.edit();
						    	editorWhite.putInt("BgColor", Color.WHITE);
						    	editorWhite.commit();
						    	
						    	break;
						    	
						    case 1:
						    	
						    	SharedPreferences bgBlack = getSharedPreferences("bgColor", MODE_PRIVATE);
						    	Editor editorBlack =bgBlack.edit();
						    	editorBlack.putInt("BgColor",Color.BLACK);
						    	editorBlack.commit();
						    	
						    	break;
						}
						
						// Reads back the stored color, so a choice outside both cases keeps the
						// last saved color, black by default.
						SharedPreferences bgColorVal = getSharedPreferences("bgColor", MODE_PRIVATE);
						int BgColor = bgColorVal.getInt("BgColor", Color.BLACK);
						flashLightLayout.setBackgroundColor(BgColor);
						bColorDialog.dismiss();		 
					}
					
				});
				bColorDialog = colorBuilder.create();
				bColorDialog.show();
			break;
			
			case R.id.about:
				AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
				aboutBuilder.setTitle("About");
				aboutBuilder.setMessage("Copyright 2015.\nAll Rights Reserved.\nThe app is designed and\n programmed by\n Alex Morgan.");
				AlertDialog alert = aboutBuilder.create();
				alert.show();
			break;
			case R.id.Privacy_Policy:
				AlertDialog.Builder PPBuilder = new AlertDialog.Builder(this);
				PPBuilder.setTitle("Privacy Policy");
				PPBuilder.setMessage("http://www.privacy.example/Flashlight_Privacy_Policy.html");
				AlertDialog PPalert = PPBuilder.create();
				PPalert.show();
			break;
			
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
