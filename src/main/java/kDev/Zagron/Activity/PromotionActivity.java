package kDev.Zagron.Activity;

import kDev.Zagron.Views.BaseActivity;

public class PromotionActivity extends BaseActivity {
}
