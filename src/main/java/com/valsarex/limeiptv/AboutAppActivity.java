/*
 * Shows an about screen with fixed version details and links, and switches between that scrolling
 * page and an embedded web view for policy pages. The scroll view's visibility acts as the mode
 * flag: when it is visible the info page is showing, otherwise the web view is. Both the back key
 * and the toolbar up button first leave web mode by blanking the page and restoring the scroll
 * view. They only leave the activity when the info page is already showing. onCreate also
 * activates analytics, logs a screen event and applies the saved theme before inflating.
 */
package com.valsarex.limeiptv;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.valsarex.limeiptv.Analytics.EventAppCenter;
import com.valsarex.limeiptv.ComponentFiles.AppContext;
import com.valsarex.limeiptv.Data.ThemesAppSetting;
import com.startapp.sdk.adsbase.StartAppAd;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class AboutAppActivity extends AppCompatActivity {
    private ScrollView scrollView;
    private WebView webView;

    @Override
    public void onBackPressed() {
        Log.e("AboutAppActivity", "onBackPressed");
        // A visible scroll view means the info page is showing, so back leaves the screen;
        // otherwise back only returns from a policy page.
        if (scrollView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            StartAppAd.onBackPressed(this);
        } else {
            webView.setVisibility(View.GONE);

            if (webView != null) {
                // Loading a blank page drops the policy page so it is not kept around while
                // hidden.
                webView.loadUrl("about:blank");
            }

            scrollView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Looks up the web view and reapplies its settings; it runs on every policy click, and webView
     * stays null until the first one.
     */
    private void initializeWebView() {
        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();

        // Включаем поддержку Viewport (важно для правильного отображения на разных устройствах)
        webSettings.setUseWideViewPort(true);

        // Вписываем содержимое в ширину экрана
        webSettings.setLoadWithOverviewMode(true);

        // Устанавливаем размер шрифта по умолчанию
        // getDimension gives device pixels; the page takes CSS pixels, so the density is divided
        // out, and the cast drops the fraction.
        webSettings.setDefaultFontSize((int) (getResources().getDimension(R.dimen.activity_10dp) / getResources().getDisplayMetrics().density));

        // Включаем скроллбары
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the shared context once, so the analytics activation below has a context to use.
        if (AppContext.getInstance().getContext() == null)
            AppContext.getInstance().setContext(getApplicationContext());

        YandexMetrica.activate(AppContext.getInstance().getContext(), YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build());
        YandexMetrica.enableActivityAutoTracking(getApplication());

        EventAppCenter.centerTrack(new EventAppCenter.Builder()
                .subject("\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440 \u044d\u043a\u0440\u0430\u043d\u0430")
                .source("\u041e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0438")
                .build());

        // A non-numeric stored value makes parseInt throw; any number other than 1 or 2 selects
        // the default theme.
        switch (Integer.parseInt(ThemesAppSetting.getInstance().getiThemes())) {
            case 1:
                this.setTheme(R.style.AppTheme_Dusk);
                break;

            case 2:
                this.setTheme(R.style.AppTheme_Midnight);
                break;

            default:
                this.setTheme(R.style.AppTheme_Default);
                break;
        }

        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        scrollView = findViewById(R.id.scroll_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // show back button on toolbar
        // on back button press, it will navigate to parent activity
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView versionName = findViewById(R.id.versionName);
        // The version name and code are fixed literals, not read from the package.
        versionName.setText("3.5.2");

        TextView versionCode = findViewById(R.id.versionCode);
        versionCode.setText(String.valueOf(358));

        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialising here, before the web view is shown, ensures webView is set before
                // back handling uses it.
                initializeWebView();
                scrollView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl("https://tvapp.example/privacy-policy");
            }
        });

        findViewById(R.id.person_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeWebView();
                scrollView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl("https://www.tvapp.example/personal-policy");
            }
        });

        findViewById(R.id.web_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the site in an external app rather than the embedded web view, so the back
                // handling above is not involved.
                Uri url = Uri.parse("http://b2b.tvapp.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);

                startActivity(intent);
            }
        });
    }

    /**
     * Back Button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle back button's click listener
        if (item.getItemId() == android.R.id.home) {
            // Uses the same two modes as onBackPressed; returning true in both branches marks the
            // up press as handled.
            if (scrollView.getVisibility() == View.VISIBLE) {
                NavUtils.navigateUpFromSameTask(this);

                return true;
            } else {
                webView.setVisibility(View.GONE);

                if (webView != null) {
                    webView.loadUrl("about:blank");
                }

                scrollView.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
