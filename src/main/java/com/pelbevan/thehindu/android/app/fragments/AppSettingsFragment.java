/*
 * Shows a settings screen as a vertical list of nine fixed entries, and reacts when the
 * subscription flow it starts comes back. setUIproperties fills settingsList and gives it to
 * AppSettingsAdapter, with this fragment as the ISubscriptionListener, so the adapter can call
 * openAvailablePlans. That method picks one of two subscription activities and starts it through
 * subsResultLauncher. On RESULT_OK the launcher callback refreshes the user's access and, if a
 * listener was given through setListener, asks ReviewUtility for an in-app review and then calls
 * triggerHome. The launcher is created in a field initialiser because AndroidX requires
 * registerForActivityResult to be called before the fragment is created.
 */
package com.pelbevan.thehindu.android.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbevan.thehindu.android.R;
import com.pelbevan.thehindu.android.app.activities.SubscriptionNativeActivity;
import com.pelbevan.thehindu.android.app.activities.SubscriptionsActivity;
import com.pelbevan.thehindu.android.app.adapters.AppSettingsAdapter;
import com.pelbevan.thehindu.android.app.analytics.EventClass;
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener;
import com.pelbevan.thehindu.android.app.listeners.ISubscriptionListener;
import com.pelbevan.thehindu.android.app.models.AppSettingItem;
import com.pelbevan.thehindu.android.app.utils.CommonUtils;
import com.pelbevan.thehindu.android.app.utils.Constants;
import com.pelbevan.thehindu.android.app.utils.ReviewUtility;
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AppSettingsFragment extends Fragment implements ISubscriptionListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    List<AppSettingItem> settingsList = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Only RESULT_OK is handled, so a cancelled or failed subscription flow leaves the screen
     * unchanged.
     */
    ActivityResultLauncher<Intent> subsResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult o) {
                    if (o.getResultCode() == Activity.RESULT_OK) {
                        // Refreshes the stored access state after a purchase. The lambda only
                        // returns Unit.INSTANCE, so nothing below is chained after the check
                        // finishes.
                        CommonUtils.checkIfUserHasAccess(requireContext(), () ->
                                Unit.INSTANCE
                        );
                        // With no listener set, a successful purchase only refreshes access: no
                        // review prompt is shown and home is not triggered.
                        if (listener != null) {
                            // The Boolean passed back by triggerInAppReview is ignored, so home is
                            // triggered whenever the review callback runs, whatever its outcome.
                            ReviewUtility.Companion.getInstance().triggerInAppReview(requireContext(), new Function1<Boolean, Unit>() {
                                @Override
                                public Unit invoke(Boolean aBoolean) {
                                    listener.triggerHome();
                                    return Unit.INSTANCE;
                                }
                            });
                        }
                    }
                }
            });
    private String mParam1;
    private String mParam2;
    /**
     * Set only through setListener and read only in the subscription result callback.
     */
    private ISettingsFragmentListener listener;

    public AppSettingsFragment() {
        // Required empty public constructor
    }

    public void setListener(ISettingsFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Both strings go into the arguments Bundle, so they survive fragment recreation; onCreate
     * copies them into mParam1 and mParam2, which nothing else in this class reads.
     */
    public static AppSettingsFragment newInstance(String param1, String param2) {
        AppSettingsFragment fragment = new AppSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_app_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUIproperties(view);
        try {
            EventClass.getInstance(requireContext()).setPageVisited("AppSettingsFragment", "Android", SharedPreferencesUtil.getInstance(requireContext()).getInstallReferrer());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setUIproperties(View view) {
        recyclerView = view.findViewById(R.id.app_settings_recyclerview);
        // Rows are stacked vertically, one entry per row, in the order settingsList holds them.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Entries are added in display order. The list is emptied first, so a recreated view shows
        // the nine entries once.
        settingsList.clear();
        settingsList.add(new AppSettingItem("Subscribe to e-Paper"));
        settingsList.add(new AppSettingItem("Search"));
        settingsList.add(new AppSettingItem("Contact Us"));
        settingsList.add(new AppSettingItem("Rate us"));
        settingsList.add(new AppSettingItem("FAQ"));
        settingsList.add(new AppSettingItem("Terms & Conditions"));
        settingsList.add(new AppSettingItem("Privacy Policy"));
        settingsList.add(new AppSettingItem("Change Edition"));
        settingsList.add(new AppSettingItem("Help Screens"));
        // The fragment is passed as ISubscriptionListener so the adapter's rows can call back into
        // openAvailablePlans.
        AppSettingsAdapter adapter = new AppSettingsAdapter(requireContext(), settingsList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void openAvailablePlans() {
        // An empty Constants.NATIVE_PRODS selects SubscriptionsActivity, and any other value
        // selects SubscriptionNativeActivity. Both are started through subsResultLauncher, so
        // either one's RESULT_OK reaches the callback above.
        if (Constants.NATIVE_PRODS.isEmpty()) {
            subsResultLauncher.launch(new Intent(requireContext(), SubscriptionsActivity.class));
        } else {
            subsResultLauncher.launch(new Intent(requireContext(), SubscriptionNativeActivity.class));
        }
    }
}
