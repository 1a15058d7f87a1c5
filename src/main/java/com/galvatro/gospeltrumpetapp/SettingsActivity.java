/*
 * Builds the settings screen. Which rows appear depends on whether the user is registered and, for
 * registered users, on the stored profile's user type or the "isTweaked" flag. Switches for wifi,
 * data and dark theme write straight to SharedPref, and the language spinner stores both the
 * chosen label and its index, which also lands in the static choice field. When registered,
 * onCreate also starts a background re-login with the saved credentials, which refreshes the
 * stored profile. Leaving by the close button or back reopens HomeActivity rather than returning
 * to the previous screen.
 */
package com.galvatro.gospeltrumpetapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvatro.object.Profile;
import com.galvatro.service.ForegroundService;
import com.galvatro.utils.CurrentPlaying;
import com.galvatro.utils.SharedPref;
import com.galvatro.webservice.RestClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

public class SettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{
  private ImageView closeImageView;
  private TextView accountSubscription;
  private LinearLayout spacer, spacer1, spacer2, spacer3, spacer4, spacer5, spacer6, spacer7, spacer8;
  private TextView adminPanel;
  private TextView advancedSettings;
  private TextView website;
  private TextView manageDownloads;
  private TextView getHelp;
  private TextView llAbout;
  private TextView llCheckUpdate;
  private TextView llDonate;
  private TextView llLangs;
  private TextView tvVersion;
  private Spinner spLang;
  Switch swWifi, swData, swTheme;

  /**
   * Static, so the last selected language index outlives this activity and is visible to other
   * code in the process; it is written only in onItemSelected.
   */
  public static int choice;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The theme must be chosen from the saved flag before setContentView; the theme switch handler
    // below compares the switch against the theme applied here.
    if (SharedPref.with(this).getBoolean("dark", false)) {
      setTheme(R.style.AppDarkTheme);
    } else {
      setTheme(R.style.AppTheme);
    }
    setContentView(R.layout.activity_settings);

    // The re-login is asynchronous, so the profile read a few lines below is still the one stored
    // before this screen opened; the refreshed copy only affects later reads.
    if (SharedPref.with(this).isRegister()) {
      callLogin();
    }

    spLang = findViewById(R.id.spLang);
    spLang.setOnItemSelectedListener(this);
    // The selected view and the dropdown rows use separate custom layouts; setSelection restores
    // the saved index and defaults to the first language.
    String[] langs = getResources().getStringArray(R.array.langs);
    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.lang_selected, langs);
    arrayAdapter.setDropDownViewResource(R.layout.lang_dropdown);
    spLang.setAdapter(arrayAdapter);
    spLang.setSelection(SharedPref.with(this).getInt("choice", 0));

    Profile profile = SharedPref.with(this).getObject("profileData", Profile.class);

    closeImageView = findViewById(R.id.closeImageView);
    accountSubscription = findViewById(R.id.accountSubscriptionLayout);
    adminPanel = findViewById(R.id.admin);
    advancedSettings = findViewById(R.id.advancedSettings);
    manageDownloads = findViewById(R.id.manageDownloadsLayout);
    spacer = findViewById(R.id.spacer1);
    spacer1 = findViewById(R.id.spacer1);
    spacer2 = findViewById(R.id.spacer2);
    spacer3 = findViewById(R.id.spacer3);
    spacer4 = findViewById(R.id.spacer4);
    spacer5 = findViewById(R.id.spacer5);
    spacer6 = findViewById(R.id.spacer6);
    spacer7 = findViewById(R.id.spacer7);
    spacer8 = findViewById(R.id.spacer8);
    llDonate = findViewById(R.id.llDonate);
    llCheckUpdate = findViewById(R.id.llCheckUpdate);
    website = findViewById(R.id.website);

    // Registered users get the account, downloads and update rows. Unregistered users lose those
    // rows plus advanced settings and several spacers, while the language spinner is forced
    // visible. The website row and the last spacer are hidden in both cases.
    if (SharedPref.with(this).isRegister()) {
      accountSubscription.setVisibility(View.VISIBLE);
      manageDownloads.setVisibility(View.VISIBLE);
      llCheckUpdate.setVisibility(View.VISIBLE);
      spacer.setVisibility(View.VISIBLE);
      website.setVisibility(View.GONE);
      spacer8.setVisibility(View.GONE);
    } else {
      accountSubscription.setVisibility(View.GONE);
      manageDownloads.setVisibility(View.GONE);
      spacer.setVisibility(View.VISIBLE);
      spacer1.setVisibility(View.GONE);
      spLang.setVisibility(View.VISIBLE);
      spacer2.setVisibility(View.VISIBLE);
      spacer4.setVisibility(View.GONE);
      spacer6.setVisibility(View.GONE);
      llCheckUpdate.setVisibility(View.GONE);
      advancedSettings.setVisibility(View.GONE);
      website.setVisibility(View.GONE);
      spacer8.setVisibility(View.GONE);
    }

    tvVersion = findViewById(R.id.tvVersion);
    // The version text comes from the static SharedPref.versionName, not from the package info.
    tvVersion.setText("Gospel Trumpet App v" + SharedPref.versionName);

    if (SharedPref.with(this).isRegister()) {
      // The admin rows appear only for a stored user type of exactly "admin" (case-sensitive) or
      // when the "isTweaked" flag is set. Otherwise both rows and their spacers are hidden, the
      // same as for unregistered users.
      if (profile.getUserData().getUser_type().equals("admin") || SharedPref.with(this).getBoolean("isTweaked", false)) {
        adminPanel.setVisibility(View.VISIBLE);
        advancedSettings.setVisibility(View.VISIBLE);
      } else {
        adminPanel.setVisibility(View.GONE);
        advancedSettings.setVisibility(View.GONE);
        spacer3.setVisibility(View.GONE);
        spacer7.setVisibility(View.GONE);
      }
    } else {
      adminPanel.setVisibility(View.GONE);
      advancedSettings.setVisibility(View.GONE);
      spacer3.setVisibility(View.GONE);
      spacer7.setVisibility(View.GONE);
    }

    closeImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Close does not simply finish: it finishes, then starts HomeActivity with "from" set to
        // "home" and no transition animation, matching onBackPressed.
        Intent intent=new Intent(SettingsActivity.this.getApplicationContext(), HomeActivity.class);
        intent.putExtra("from","home");
        SettingsActivity.this.finish();
        startActivity(intent);
        overridePendingTransition(0,0);
      }
    });

    getHelp = findViewById(R.id.getHelp);
    getHelp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // ACTION_VIEW with a mailto URI hands the address and prefilled subject to whichever mail
        // app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:help@support-desk.example?Subject=Need help with Gospel Trumpet App on Android"));
        startActivity(intent);
      }
    });

    website.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String url = getResources().getString(R.string.website);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      }
    });

    advancedSettings.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Advanced settings finishes this screen after starting the next one, so returning from
        // there does not come back here; the update check below does the same.
        Intent intent = new Intent(getApplicationContext(), AdvancedSettings.class);
        startActivity(intent);
        SettingsActivity.this.finish();
      }
    });

    llCheckUpdate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent=new Intent(SettingsActivity.this.getApplicationContext(), UpdateActivity.class);
        SettingsActivity.this.finish();
        startActivity(intent);
        overridePendingTransition(0,0);
      }
    });

    accountSubscription.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The account, admin, downloads and donate screens are started on top of this one, so back
        // returns here.
        Intent intent = new Intent(getApplicationContext(), AccountSettingsActivity.class);
        startActivity(intent);
      }
    });

    adminPanel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), AdminActivity.class);
        startActivity(intent);
      }
    });

    manageDownloads.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), RemoveDownloadsActivity.class);
        startActivity(intent);
      }
    });

    llDonate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(SettingsActivity.this, DonateActivity.class);
        startActivity(intent);
      }
    });


    swWifi = findViewById(R.id.swWifi);
    swWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch saves on every change. The listener is attached before setChecked restores
        // the saved value, so the restore only writes the same value back.
        SharedPref.with(SettingsActivity.this).save("wifi", isChecked);
      }
    });
    swWifi.setChecked(SharedPref.with(SettingsActivity.this).getBoolean("wifi", false));

    swData = findViewById(R.id.swData);
    swData.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPref.with(SettingsActivity.this).save("data", isChecked);
      }
    });
    swData.setChecked(SharedPref.with(SettingsActivity.this).getBoolean("data", false));

    llAbout = findViewById(R.id.llAbout);
    llAbout.setOnClickListener(v -> {
      Intent intent = new Intent(SettingsActivity.this, WebActivity.class);
      startActivity(intent);
    });

    swTheme = findViewById(R.id.swTheme);
    // Changing the switch saves "dark" and mirrors it into the static HomeActivity.dark before the
    // restart check.
    swTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
      SharedPref.with(SettingsActivity.this).save("dark", isChecked);
      HomeActivity.dark = isChecked;

      // Restart the screen when the applied theme no longer matches the switch
      TypedValue typedValueColor = new TypedValue();
      // The themename attribute of the running theme tells which theme this instance was created
      // with, e.g. a restart happens when the switch is on while "MainTheme" is applied. Restoring
      // the saved value at setChecked below causes no restart as long as the theme chosen in
      // onCreate reports the matching name, which avoids a restart loop.
      getTheme().resolveAttribute(R.attr.themename, typedValueColor, true);
      if ((typedValueColor.string.equals("MainTheme") && isChecked) || (typedValueColor.string.equals("DarkTheme") && !isChecked)) {
        startActivity(new Intent(this, SettingsActivity.class));
        // The new instance is started before finish, and its onCreate reapplies the theme from the
        // value just saved.
        finish();
      }
    });
    swTheme.setChecked(SharedPref.with(SettingsActivity.this).getBoolean("dark", false));
  }

  /**
   * Sends the stored user_id to apiLogout. Only an HTTP success with status "1" stops playback and
   * the foreground service, clears every saved preference, and opens MainActivity with CLEAR_TOP
   * before finishing. Any other outcome, including a network failure, leaves state untouched and
   * shows a short toast.
   */
  private void callLogout() {
    Profile profile = SharedPref.with(this).getObject("profileData", Profile.class);
    HashMap<String, String> params = new HashMap<>();
    params.put("user_id", profile.getUserData().user_id);

    RestClient.get().apiLogout(params).enqueue(new Callback<Profile>() {
      @Override
      public void onResponse(Response<Profile> response, Retrofit retrofit) {
        if (response.isSuccess() && response.body().getStatus().equals("1")) {
          CurrentPlaying.stopSimpleExoPlayer();
          Intent serviceIntent = new Intent(SettingsActivity.this, ForegroundService.class);
          SettingsActivity.this.stopService(serviceIntent);
          SharedPref.with(SettingsActivity.this).removeAll();
          Intent intent = new Intent(SettingsActivity.this.getApplicationContext(), MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
          finish();
        } else {
          Toast.makeText(SettingsActivity.this, "Error occured!", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onFailure(Throwable t) {
        Toast.makeText(SettingsActivity.this, "Error occured!", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Rebuilds the login request from the saved password, the email inside the stored loginData JSON
   * and this device's ANDROID_ID. If the stored loginData cannot be parsed as a JSON object, the
   * exception is logged and no request is sent.
   */
  private void callLogin() {
    String pass = SharedPref.with(this).getString("password", " password");
    String loginResponse = SharedPref.with(this).getString("loginData", "");

    try {
      JSONObject loginObject = new JSONObject(loginResponse);
      HashMap<String, String> params = new HashMap<>();
      String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
      params.put("email", loginObject.getString("email").trim().toLowerCase());
      params.put("password", pass);
      params.put("device_id", android_id);

      RestClient.get().apilogin(params).enqueue(new Callback<Profile>() {
        @Override
        public void onResponse(Response<Profile> response, Retrofit retrofit) {
          if (response.isSuccess()) {
            // Only a status of "1" overwrites the stored profile; any other status, HTTP error or
            // failure leaves the old profile in place, and errors are only logged.
            if (response.body().getStatus().equalsIgnoreCase("1")) {
              SharedPref.with(SettingsActivity.this).save("profileData", response.body());
            }
          } else {
            try {
              new JSONObject(response.errorBody().string());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }

        @Override
        public void onFailure(Throwable t) {
          Timber.e(t);
        }
      });

    } catch (JSONException e) {
      Log.e("error", "callLogin: " + e);
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
  @Override
  public void onBackPressed() {
    // Back is replaced by the same explicit return to HomeActivity used by the close button;
    // finishing first keeps this screen off the stack.
    Intent intent=new Intent(getApplicationContext(),HomeActivity.class);
    intent.putExtra("from","home");
    finish();
    startActivity(intent);
    overridePendingTransition(0,0);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The label and its index are stored separately. For example, picking position 2 saves that
    // row's text as "langSelected" and 2 as "choice", which setSelection restores next time.
    if (parent.getId() == R.id.spLang) {
      String langSelected = parent.getItemAtPosition(position).toString();
      SharedPref.with(this).save("langSelected", langSelected);
    }
    choice = spLang.getSelectedItemPosition();
    SharedPref.with(this).save("choice", choice);
  }

  /**
   * When nothing is selected, the last saved choice stays as it is.
   */
  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }

}
