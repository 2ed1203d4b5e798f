package kDev.Zagron.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k;

import java.util.List;

import kDev.Zagron.Model.Content.Banner;
import kDev.Zagron.adapter.fragment.ProductDetailFragment;

/**
 * Keeps the banner list by reference. b() reports its size and a(position) builds a
 * ProductDetailFragment for the banner at that index.
 */
public class ProductPagerAdapter extends k {

    private List<Banner> products;

    public ProductPagerAdapter(FragmentManager fm, List<Banner> products) {
        super(fm);
        this.products = products;
    }

    @Override
    public int b() {
        return this.products.size();
    }

    @Override
    public Fragment a(int position) {
        return ProductDetailFragment.newInstance(this.products.get(position));
    }
}
