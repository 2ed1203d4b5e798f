package kDev.Zagron.Activity;

import kDev.Zagron.Views.BaseActivity;

public class SettingsActivity extends BaseActivity {
}
