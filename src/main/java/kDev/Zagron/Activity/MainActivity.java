package kDev.Zagron.Activity;

import kDev.Zagron.Views.BaseActivity;

public class MainActivity extends BaseActivity {
    public static String keyPattern;
}
