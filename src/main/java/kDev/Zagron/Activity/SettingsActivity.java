/*
 * Hosts a single list whose adapter calls back when the language or the currency is chosen. Each
 * callback stores the new setting and then calls restart, which opens the main screen and closes
 * this one.
 */
package kDev.Zagron.Activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kDev.Zagron.R;
import kDev.Zagron.Service.AnalyticsTracker;
import kDev.Zagron.Util.AppDatabase;
import kDev.Zagron.Util.AppUtils;
import kDev.Zagron.Util.LocaleHelper;
import kDev.Zagron.Views.BaseActivity;
import kDev.Zagron.adapter.SettingsAdapter;

/**
 * Language and currency. Either change restarts the screens from MainActivity, so they are built
 * again in the new language and prices.
 */
public class SettingsActivity extends BaseActivity implements SettingsAdapter.SettingsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(R.string.settings);
        RecyclerView settingsList = findViewById(R.id.settings_list);
        settingsList.setLayoutManager(new LinearLayoutManager(this));
        settingsList.setAdapter(new SettingsAdapter(this, this));
        AnalyticsTracker.getInstance().logScreen(getClass().getName());
    }

    @Override
    public void onLanguageChanged(String value) {
        // The locale is updated before restart, so the rebuilt screens load strings in the new
        // language.
        LocaleHelper.updateLocale(this, value);
        restart();
    }

    @Override
    public void onCurrencyChanged(boolean isIQD) {
        // The flag is stored, copied into AppDatabase.useRawPrices and the cached rates cleared,
        // all before restart, so the new screens read the new state.
        AppUtils.setUseDinar(isIQD);
        AppDatabase.useRawPrices = isIQD;
        AppUtils.clearCachedRates();
        restart();
    }

    private void restart() {
        // Opened from the application context; finish then removes settings from the back stack.
        AppUtils.openMainActivity(getApplicationContext());
        finish();
    }
}
