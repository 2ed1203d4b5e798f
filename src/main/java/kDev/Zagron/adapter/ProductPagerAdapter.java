package kDev.Zagron.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import kDev.Zagron.Model.Api.Banner;
import kDev.Zagron.adapter.fragment.ProductDetailFragment;

/**
 * Keeps the banner list by reference. getCount() reports its size and getItem(position) builds a
 * ProductDetailFragment for the banner at that index.
 */
public class ProductPagerAdapter extends FragmentStatePagerAdapter {

    private List<Banner> banners;

    public ProductPagerAdapter(FragmentManager fm, List<Banner> banners) {
        super(fm);
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return this.banners.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ProductDetailFragment.newInstance(this.banners.get(position));
    }
}
