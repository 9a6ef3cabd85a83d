/*
 * Collects billing details for a package purchase, prefilled from shared preferences, and hands
 * them to a web payment page. onCreate reads the package id, name and amount from the launching
 * intent and fills the form. onPaymentClick checks every field in screen order, then joins the
 * values with the package data into one '~'-separated string. ENC encrypts that string into a
 * pay.php URL, the entered details are saved back to preferences, and the URL is opened with a
 * view intent. When control returns, onActivityResult offers to restart the app from StartUp.
 */
package com.telrorio.leadtracker.Activites;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telrorio.leadtracker.Class.ENC;
import com.telrorio.leadtracker.Class.SharePref;
import com.telrorio.leadtracker.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Payment extends AppCompatActivity {
    private ScrollView scrollView;
    private TextView txtPayText;
    private TextInputLayout inputUsername, inputAddress, inputCity, inputState, inputCountry, inputCountryCode, inputZipcode, inputMobile, inputEmail;
    /**
     * Package extras from the launching intent under the keys pName, pId and pAmount; the id and
     * amount go into the payment payload, and the amount also goes into the pay label.
     */
    String packageId, packageName, packageAmount;
    /**
     * Shared store from SharePref, used both to prefill the form and to remember the entered
     * details after a payment attempt.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // Sets the default font that CalligraphyContextWrapper applies once attachBaseContext has
        // wrapped the context.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font_regular))
                .setFontAttrId(R.attr.fontPath)
                .build());

        // API 24 and up get a white status bar with the light-status-bar flag, so its icons are
        // drawn dark; API 21 to 23 get colorPrimaryDark; older versions keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getWindow().setStatusBarColor(Color.WHITE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }

        // Calls the String overload below, which writes into the custom action bar title view, not
        // the window title.
        setTitle("Payment");

        packageName = getIntent().getStringExtra("pName");
        packageId = getIntent().getStringExtra("pId");
        packageAmount = getIntent().getStringExtra("pAmount");

        sharedPreferences = SharePref.getSharePref(Payment.this);

        scrollView = (ScrollView) findViewById(R.id.scroll_payment);
        txtPayText = (TextView) findViewById(R.id.txt_payment_pay_text);

        inputUsername = (TextInputLayout) findViewById(R.id.input_payment_username);
        inputAddress = (TextInputLayout) findViewById(R.id.input_payment_adddress);
        inputCity = (TextInputLayout) findViewById(R.id.input_payment_city);
        inputState = (TextInputLayout) findViewById(R.id.input_payment_state);
        inputCountry = (TextInputLayout) findViewById(R.id.input_payment_country);
        inputCountryCode = (TextInputLayout) findViewById(R.id.input_payment_country_code);
        inputZipcode = (TextInputLayout) findViewById(R.id.input_payment_zipcode);
        inputMobile = (TextInputLayout) findViewById(R.id.input_payment_mobile);
        inputEmail = (TextInputLayout) findViewById(R.id.input_payment_email);

        // The label is "Pay" plus the rupee string resource plus the amount text exactly as
        // received, e.g. a pAmount of "499" is shown right after the rupee string.
        txtPayText.setText("Pay " + getResources().getString(R.string.rupee) + packageAmount);

        inputCountry.getEditText().setText("India");
        inputCountryCode.getEditText().setText("+91");

        inputUsername.getEditText().setText(sharedPreferences.getString(SharePref.uName, ""));
        inputAddress.getEditText().setText(sharedPreferences.getString(SharePref.uAddress, ""));
        inputCity.getEditText().setText(sharedPreferences.getString(SharePref.uCity, ""));
        inputState.getEditText().setText(sharedPreferences.getString(SharePref.uState, ""));
        // Stored values win over the defaults set just above; India and +91 remain only when
        // nothing has been stored under those keys.
        inputCountry.getEditText().setText(sharedPreferences.getString(SharePref.uCountry, "India"));
        inputCountryCode.getEditText().setText(sharedPreferences.getString(SharePref.uCountryCode, "+91"));
        inputZipcode.getEditText().setText(sharedPreferences.getString(SharePref.uZipcode, ""));
        inputMobile.getEditText().setText(sharedPreferences.getString(SharePref.uMobile, ""));
        inputEmail.getEditText().setText(sharedPreferences.getString(SharePref.uEmail, ""));
    }

    /**
     * Overloads rather than overrides Activity.setTitle, since the parameter is a String; it must
     * run after setContentView, or findViewById finds no title view.
     */
    public void setTitle(String title) {
        TextView txtTitle = (TextView) findViewById(R.id.txt_actiobar_title);
        txtTitle.setText(title);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets Calligraphy apply the configured font to inflated
        // text views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Closes without setting any result.
     */
    public void onCloseClick(View view) {
        finish();
    }

    public void onPaymentClick(View view) {
        // Shared buffer for getLocationOnScreen; at most one field is measured per click, because
        // each failed check returns at once.
        int loc[] = new int[2];

        // Fields are checked in on-screen order, and only the first one that is blank after
        // trimming is handled. For example, with name and address filled but city blank, city gets
        // focus, the scroll view moves to its screen position plus 50 pixels, and nothing is sent.
        if (inputUsername.getEditText().getText().toString().trim().isEmpty()) {
            inputUsername.requestFocus();
            inputUsername.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }
        if (inputAddress.getEditText().getText().toString().trim().isEmpty()) {
            inputAddress.requestFocus();
            inputAddress.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }
        if (inputCity.getEditText().getText().toString().trim().isEmpty()) {
            inputCity.requestFocus();
            inputCity.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }
        if (inputState.getEditText().getText().toString().trim().isEmpty()) {
            inputState.requestFocus();
            inputState.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }
        if (inputCountry.getEditText().getText().toString().trim().isEmpty()) {
            inputCountry.requestFocus();
            inputCountry.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }
        if (inputCountryCode.getEditText().getText().toString().trim().isEmpty()) {
            inputCountryCode.requestFocus();
            inputCountryCode.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }
        if (inputZipcode.getEditText().getText().toString().trim().isEmpty()) {
            inputZipcode.requestFocus();
            inputZipcode.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }
        if (inputMobile.getEditText().getText().toString().trim().isEmpty()) {
            inputMobile.requestFocus();
            inputMobile.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }
        if (inputEmail.getEditText().getText().toString().trim().isEmpty()) {
            inputEmail.requestFocus();
            inputEmail.getLocationOnScreen(loc);
            scrollView.scrollTo(loc[0], loc[1] + 50);
            return;
        }

        // The app id comes from preferences, not the form, and is blank if it was never stored.
        String appId = sharedPreferences.getString(SharePref.uAppId, "");
        String name = getValue(inputUsername);
        String address = getValue(inputAddress);
        String city = getValue(inputCity);
        String state = getValue(inputState);
        String country = getValue(inputCountry);
        String countryCode = getValue(inputCountryCode);
        String zipCode = getValue(inputZipcode);
        String mobile = getValue(inputMobile);
        String email = getValue(inputEmail);

        // '~'-separated payload; zip code comes before country code
        String prams = appId + "~" + packageId + "~" + packageAmount + "~" + name + "~" + address + "~" + city + "~" + state + "~" + country + "~"
                + zipCode + "~" + countryCode + "~" + mobile + "~" + email;

        // The base domain from preferences is joined directly to pay.php with no separator added,
        // and the whole encrypted payload travels in the single pv query parameter.
        String url = sharedPreferences.getString(SharePref.cBaseDomain, "") + String.format("pay.php?pv=%s", ENC.transaction_encrypttext(prams));

        Log.e("Url", "-" + url);

        // Written before the browser opens, so the next visit prefills these fields; commit is
        // synchronous, so the values are on disk before the hand-off.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(SharePref.uAddress, address);
        editor.putString(SharePref.uCity, city);
        editor.putString(SharePref.uState, state);
        editor.putString(SharePref.uCountry, country);
        editor.putString(SharePref.uCountryCode, countryCode);
        editor.putString(SharePref.uZipcode, zipCode);
        editor.putString(SharePref.uMobile, mobile);
        editor.putString(SharePref.uEmail, email);
        editor.commit();

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Request code 2 is not checked on return; onActivityResult reacts to whatever result
        // arrives.
        startActivityForResult(i, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The dialog appears for any request and result code, because the payment outcome is not
        // read from the returned intent; the user decides whether to restart.
        AlertDialog.Builder builder = new AlertDialog.Builder(Payment.this);
        builder.setTitle("Restart App")
                .setMessage(Html.fromHtml("If you have successfully done payment then tap on the <b>RESTART</b> to update you subscription."))
                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Payment.this, StartUp.class);
                        // Clear-top plus new-task brings StartUp up as a fresh start, and finish
                        // then removes this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).setNeutralButton("Later", null).show();
    }

    /**
     * Uses the same trim as the validation checks, so every value that passed them is non-empty
     * here.
     */
    public String getValue(TextInputLayout editText) {
        return editText.getEditText().getText().toString().trim();
    }
}
