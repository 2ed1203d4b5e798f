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

    private List<Banner> products;

    public ProductPagerAdapter(FragmentManager fm, List<Banner> products) {
        super(fm);
        this.products = products;
    }

    @Override
    public int getCount() {
        return this.products.size();
    }

    @Override
    public Fragment getItem(int position) {
        return ProductDetailFragment.newInstance(this.products.get(position));
    }
}
