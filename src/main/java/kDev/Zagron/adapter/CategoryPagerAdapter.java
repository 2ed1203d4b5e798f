package kDev.Zagron.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import kDev.Zagron.Model.address.Section;

/**
 * One CategoryFragment per Section. Each created fragment is kept by position so that callers can
 * reach it.
 */
public class CategoryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    private ArrayList<Section> categories;
    private SparseArray<CategoryFragment> fragments = new SparseArray<>();
    /**
     * Passed to every fragment as its company filter. This class never changes it from -1.
     */
    private int companyId = -1;

    public CategoryPagerAdapter(androidx.fragment.app.FragmentManager supportFragmentManager, ArrayList<Section> result) {
        super(supportFragmentManager);
        this.categories = result;
    }

    /**
     * Returns null when the page at index has not been created yet or has been destroyed.
     */
    public CategoryFragment getFragmentAt(int index) {
        return fragments.get(index);
    }

    @Override
    public Fragment getItem(int position) {
        CategoryFragment categoryFragment = new CategoryFragment();
        categoryFragment.setCategory(categories.get(position).getId(),
                categories.get(position).getSubCategoryNames(), categories.get(position).getSubCategoryIds(), companyId);
        fragments.put(position, categoryFragment);
        return categoryFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base adapter hands back a fragment it still holds or restored without calling
        // getItem, so every page it returns is kept here.
        CategoryFragment categoryFragment = (CategoryFragment) super.instantiateItem(container, position);
        fragments.put(position, categoryFragment);
        return categoryFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Drops the cached reference so that getFragmentAt never returns a destroyed page.
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

}
