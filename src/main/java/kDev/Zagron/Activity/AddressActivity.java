package kDev.Zagron.Activity;

import kDev.Zagron.Views.BaseActivity;

public class AddressActivity extends BaseActivity {
}
