/*
 * Binds the home fragment's layout to the view fields and click handlers it inherits from
 * HomeFragment. In onCreate this instance's notifier is made current while init_ registers the
 * fragment as a listener on it. onCreateView inflates fragment_home when the superclass supplies
 * no view, and keeps the root. onViewCreated then fires the notifier, so onViewChanged looks up
 * each view inside that root, fills the fields, attaches click listeners and finally calls
 * doAfterInit. onDestroyView drops the root, and FragmentBuilder_ creates instances with their
 * arguments set.
 */
package hk.com.quaroren.client.activity.home;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import hk.com.quaroren.client.commonview.verticalViewPager.VerticalViewPager;
import hk.com.quaroren.client.commonview.xscrollview.XScrollView;
import hk.com.quaroren.client.view.MyGridView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_ extends HomeFragment implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; it holds the listener registered during onCreate and is fired once
     * per view creation in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Root view of the current view lifecycle. It is null before onCreateView and after
     * onDestroyView, and then every internalFindViewById call returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen while onViewChangedNotifier_ is current, so it sits between
        // the two replaceNotifier calls.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type fails only where the caller uses the
        // result. A missing id or an absent root yields null.
        return ((T)((contentView_ == null)?null:contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to supply a view. The layout is inflated only when
        // it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(hk.com.quaroren.client.R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass runs, so any lookup after this point returns null rather
        // than views from the destroyed layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whatever notifier is current, which onCreate has set to this instance's
        // own notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the superclass sees the fields still unbound. It
        // depends on onCreateView having already stored contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with arguments; see FragmentBuilder_.build.
     */
    public static HomeFragment_.FragmentBuilder_ builder() {
        return new HomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the id refers to that widget type in the layout, otherwise a
        // ClassCastException is thrown here. An id absent from the layout leaves the field null.
        layoutRecommendShopsLiveSign = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutRecommendShopsLiveSign));
        layoutIconCategory2 = ((RelativeLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutIconCategory2));
        gvZoneEntries = ((MyGridView) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.gvZoneEntries));
        vpTjq = ((ViewPager) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.vpTjq));
        layoutTitleNrj = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTitleNrj));
        layoutShopRecommend = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutShopRecommend));
        ivNrjCover = ((ImageView) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.ivNrjCover));
        layoutTitleZyzg = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTitleZyzg));
        layoutLoadingMoreProducts = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutLoadingMoreProducts));
        layoutIconCategory1 = ((RelativeLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutIconCategory1));
        vpRecommendShopsLive = ((ViewPager) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.vpRecommendShopsLive));
        svStoreContent = ((XScrollView) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.svStoreContent));
        vvpTxtNotice = ((VerticalViewPager) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.vvpTxtNotice));
        layoutTitleTjq = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTitleTjq));
        ivHotSaleCover = ((ImageView) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.ivHotSaleCover));
        layoutIconCategory4 = ((RelativeLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutIconCategory4));
        layoutNoMoreProducts = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutNoMoreProducts));
        layoutTitleHotSale = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTitleHotSale));
        etSearchContent = ((EditText) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.etSearchContent));
        layoutRecommendShopsSign = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutRecommendShopsSign));
        layoutNrjVpSign = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutNrjVpSign));
        ivZyzgCover = ((ImageView) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.ivZyzgCover));
        layoutZyzgVpSign = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutZyzgVpSign));
        vpTopAd = ((ViewPager) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.vpTopAd));
        vpNrj = ((ViewPager) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.vpNrj));
        btnBackToTop = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.btnBackToTop));
        layoutScrollViewRoot = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutScrollViewRoot));
        layoutRecommendShopsLive = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutRecommendShopsLive));
        ivTjqCover = ((ImageView) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.ivTjqCover));
        gvHotSale = ((MyGridView) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.gvHotSale));
        layoutIconCategoryAll = ((RelativeLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutIconCategoryAll));
        vpZyzg = ((ViewPager) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.vpZyzg));
        layoutIconCategory3 = ((RelativeLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutIconCategory3));
        layoutTjqVpSign = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTjqVpSign));
        layoutTopAdSign = ((LinearLayout) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTopAdSign));
        vpRecommendShops = ((ViewPager) hasViews.internalFindViewById(hk.com.quaroren.client.R.id.vpRecommendShops));
        {
            // Each block scopes its own view variable. The null check means a layout without this
            // id simply gets no click handler instead of crashing.
            View view = hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutGotoCategory);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.doClickGotoCategory();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTopRight);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.doClickTopRight();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(hk.com.quaroren.client.R.id.ivSearchIcon);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.doClickSearch();
                    }

                }
                );
            }
        }
        {
            // Reuses the field bound above instead of a second lookup. Tapping either the search
            // text field or ivSearchIcon leads to doClickSearch.
            View view = ((etSearchContent));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.doClickSearch();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTopLeft);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.doClickTopLeft();
                    }

                }
                );
            }
        }
        {
            // Uses the btnBackToTop field bound earlier in this method, so it relies on that
            // assignment having run first.
            View view = ((btnBackToTop));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.doClickBackToTop();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutTopTxtAd);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.doClickTopTxtAd();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(hk.com.quaroren.client.R.id.layoutGuaranteeStatement);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.doClickGuaranteeStatement();
                    }

                }
                );
            }
        }
        // Called last so every field and click listener is already in place when the fragment's
        // own setup runs.
        doAfterInit();
    }

    /**
     * Builder whose build method returns the binding subclass, typed as HomeFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<HomeFragment_.FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            // Creates HomeFragment_ rather than HomeFragment, so that the view binding above takes
            // part in the fragment's lifecycle.
            HomeFragment_ fragment_ = new HomeFragment_();
            // args holds whatever values the inherited builder methods collected before build was
            // called.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
