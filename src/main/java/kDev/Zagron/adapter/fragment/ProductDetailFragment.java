/*
 * Shows one banner image as a full page. newInstance keeps only the banner's image path in the
 * fragment arguments, which the framework keeps when it recreates the fragment. onCreateView
 * builds a center-cropped ImageView in code, resolves the path to a server URL through AppUtils
 * and loads it with Glide.
 */
package kDev.Zagron.adapter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import kDev.Zagron.Model.Api.Banner;
import kDev.Zagron.Util.AppUtils;

/**
 * One banner page: the banner picture.
 */
public class ProductDetailFragment extends Fragment {

    public static Fragment newInstance(Banner banner) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putString("image", banner.getImage());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated; the ImageView itself is the page's whole view.
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(inflater.getContext()).load(AppUtils.serverUrl(getArguments().getString("image"))).into(imageView);
        return imageView;
    }
}
