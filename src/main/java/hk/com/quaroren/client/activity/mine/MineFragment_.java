/*
 * Connects a MineFragment subclass to the AndroidAnnotations view-injection runtime. onCreate
 * registers this fragment as a listener on its own OnViewChangedNotifier. onCreateView keeps the
 * root view in contentView_. onViewCreated then fires the notifier, so onViewChanged can look up
 * each view by id into the inherited fields, attach click listeners that forward to the parent's
 * handler methods, and finally call doAfterInit. Fields are set only after a view exists, and they
 * are bound again with fresh listeners each time the view is recreated. FragmentBuilder_ creates
 * an instance with arguments attached.
 */
package hk.com.quaroren.client.activity.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.quaroren.client.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MineFragment_ extends MineFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view returned from onCreateView; it is null before the view exists and after
     * onDestroyView, so findViewById returns null during those phases.
     */
    private View contentView_;

    /**
     * Per-instance notifier; listeners reach it only while onCreate has installed it as the
     * current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this fragment's notifier so that the static registration in init_, and any made
        // during super.onCreate, go to it rather than to whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restore the previous notifier so a component that was mid-setup keeps receiving its own
        // registrations.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's own root view, never the hosting activity; callers get
        // null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view; fragment_mine is inflated only when the parent
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself, and attaching it here as well would conflict with that.
            contentView_ = inflater.inflate(R.layout.fragment_mine, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so lookups made from that point on return null; the
        // fields bound in onViewChanged are not cleared here.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, when contentView_ is already set, so the lookups
        // in onViewChanged can resolve ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        // Entry point for creating the fragment with arguments; see FragmentBuilder_.build.
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup assigns an inherited field. An id missing from the layout leaves its field
        // null, and a view of a different type throws ClassCastException at the cast.
        layoutMyOrderIcon3 = (RelativeLayout) hasViews.findViewById(R.id.layoutMyOrderIcon3);
        vpNrj = (ViewPager) hasViews.findViewById(R.id.vpNrj);
        layoutNotLoginBtns = (LinearLayout) hasViews.findViewById(R.id.layoutNotLoginBtns);
        layoutAccountSetting = (LinearLayout) hasViews.findViewById(R.id.layoutAccountSetting);
        vpZyzg = (ViewPager) hasViews.findViewById(R.id.vpZyzg);
        layoutMyStoreIcon1 = (RelativeLayout) hasViews.findViewById(R.id.layoutMyStoreIcon1);
        tvChgImg = (TextView) hasViews.findViewById(R.id.tvChgImg);
        layoutTitleMyStore = (LinearLayout) hasViews.findViewById(R.id.layoutTitleMyStore);
        vpTopAd = (ViewPager) hasViews.findViewById(R.id.vpTopAd);
        layoutTitleHotline = (LinearLayout) hasViews.findViewById(R.id.layoutTitleHotline);
        layoutTitleLogisticsQuery = (LinearLayout) hasViews.findViewById(R.id.layoutTitleLogisticsQuery);
        layoutMyStoreIcon4 = (RelativeLayout) hasViews.findViewById(R.id.layoutMyStoreIcon4);
        vpTjq = (ViewPager) hasViews.findViewById(R.id.vpTjq);
        layoutMyOrderIcon2 = (RelativeLayout) hasViews.findViewById(R.id.layoutMyOrderIcon2);
        layoutMyStoreIcon3 = (RelativeLayout) hasViews.findViewById(R.id.layoutMyStoreIcon3);
        layoutTitleSafeguardIntro = (LinearLayout) hasViews.findViewById(R.id.layoutTitleSafeguardIntro);
        layoutTitleHelpCenter = (LinearLayout) hasViews.findViewById(R.id.layoutTitleHelpCenter);
        etFeedbackContent = (EditText) hasViews.findViewById(R.id.etFeedbackContent);
        layoutManageBuyOrder = (LinearLayout) hasViews.findViewById(R.id.layoutManageBuyOrder);
        layoutTitleAbout = (LinearLayout) hasViews.findViewById(R.id.layoutTitleAbout);
        ivHeadImg = (ImageView) hasViews.findViewById(R.id.ivHeadImg);
        layoutMyOrderIcon1 = (RelativeLayout) hasViews.findViewById(R.id.layoutMyOrderIcon1);
        layoutTitleMyOrder = (LinearLayout) hasViews.findViewById(R.id.layoutTitleMyOrder);
        layoutShopChatEntry = (LinearLayout) hasViews.findViewById(R.id.layoutShopChatEntry);
        layoutMyOrderIcon4 = (RelativeLayout) hasViews.findViewById(R.id.layoutMyOrderIcon4);
        tvLoginedAccountName = (TextView) hasViews.findViewById(R.id.tvLoginedAccountName);
        layoutLoginedBtns = (LinearLayout) hasViews.findViewById(R.id.layoutLoginedBtns);
        layoutMyStoreIcon2 = (RelativeLayout) hasViews.findViewById(R.id.layoutMyStoreIcon2);
        layoutTitleCallback = (LinearLayout) hasViews.findViewById(R.id.layoutTitleCallback);
        layoutManageStore = (LinearLayout) hasViews.findViewById(R.id.layoutManageStore);
        {
            // Views used only for clicks are looked up locally rather than stored in fields; the
            // null check skips wiring when the layout lacks the id.
            View view = hasViews.findViewById(R.id.layoutTopRight);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MineFragment_.this.doClickAppSetting();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnRegister);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MineFragment_.this.doClickRegister();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnLogout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MineFragment_.this.doClickLogout();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnLogin);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MineFragment_.this.doClickLogin();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnSaveFeedback);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MineFragment_.this.doClickSaveFeedback();
                    }
                });
            }
        }
        // Views held in fields are wired only after every field has been assigned, and each is
        // guarded against a null lookup; a tap calls straight into the matching MineFragment
        // method.
        if (layoutAccountSetting != null) {
            layoutAccountSetting.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickAccountSetting();
                }
            });
        }
        if (layoutMyOrderIcon2 != null) {
            layoutMyOrderIcon2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickMyOrderIcon2();
                }
            });
        }
        if (layoutMyOrderIcon4 != null) {
            layoutMyOrderIcon4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickMyOrderIcon4();
                }
            });
        }
        if (layoutMyOrderIcon3 != null) {
            layoutMyOrderIcon3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickMyOrderIcon3();
                }
            });
        }
        // The store icons map to different actions: icon 1 adds a product, icon 2 opens sell
        // orders, icon 3 manages products and icon 4 manages the store.
        if (layoutMyStoreIcon3 != null) {
            layoutMyStoreIcon3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickManageProduct();
                }
            });
        }
        if (layoutMyStoreIcon2 != null) {
            layoutMyStoreIcon2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickMySellOrder();
                }
            });
        }
        if (layoutMyStoreIcon4 != null) {
            layoutMyStoreIcon4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickManageStore();
                }
            });
        }
        if (layoutMyStoreIcon1 != null) {
            layoutMyStoreIcon1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickAddProduct();
                }
            });
        }
        if (layoutTitleAbout != null) {
            layoutTitleAbout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickAbout();
                }
            });
        }
        if (ivHeadImg != null) {
            ivHeadImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doDisplayChooseUploadHeadImgItem();
                }
            });
        }
        if (layoutMyOrderIcon1 != null) {
            layoutMyOrderIcon1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickMyOrderIcon1();
                }
            });
        }
        // Tapping this title runs the same handler as layoutMyOrderIcon4.
        if (layoutTitleMyOrder != null) {
            layoutTitleMyOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickMyOrderIcon4();
                }
            });
        }
        if (layoutShopChatEntry != null) {
            layoutShopChatEntry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickShopChatEntry();
                }
            });
        }
        if (layoutTitleMyStore != null) {
            layoutTitleMyStore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickMyStore();
                }
            });
        }
        if (layoutTitleHelpCenter != null) {
            layoutTitleHelpCenter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickHelpCenter();
                }
            });
        }
        if (layoutTitleHotline != null) {
            layoutTitleHotline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickHotline();
                }
            });
        }
        if (layoutTitleLogisticsQuery != null) {
            layoutTitleLogisticsQuery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickDeliverQuery();
                }
            });
        }
        if (layoutTitleSafeguardIntro != null) {
            layoutTitleSafeguardIntro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MineFragment_.this.doClickSafeguardIntro();
                }
            });
        }
        // Called last, once every field is bound and every listener is attached, so the parent's
        // setup can rely on them; it runs on each view creation, not once per fragment instance.
        doAfterInit();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MineFragment> {

        @Override
        public MineFragment build() {
            // Instantiates the subclass so the injection above takes effect, while the declared
            // return type stays MineFragment.
            MineFragment_ fragment_ = new MineFragment_();
            // args is the Bundle held by the FragmentBuilder base class; it is attached here,
            // before the fragment is added to any manager.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
