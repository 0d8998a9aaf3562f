/*
 * Lists the e-paper issues of the selected edition and opens one when it is tapped. On every
 * onResume it refreshes access and then calls getIssuesBasedOnEdition, which fetches up to limit
 * issues, newest first. The first issue is shown as today's cover and the rest are shown in a grid
 * through PreviousEditionsAdapter. Opening by cover tap or by a date from the picker goes through
 * checkIfHasSupplements, which loads every publication for that day; it starts SupplementsActivity
 * when there are several and otherwise downloads the single issue through downloadAndOpenIssue.
 * The host activity must implement ITriggerLoginListener, whose goToLogin several actions call
 * when the user lacks a login or access.
 */
package com.pelbevan.thehindu.android.app.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.pelbevan.thehindu.android.R;
import com.pelbevan.thehindu.android.app.activities.SupplementsActivity;
import com.pelbevan.thehindu.android.app.adapters.PreviousEditionsAdapter;
import com.pelbevan.thehindu.android.app.analytics.EventClass;
import com.pelbevan.thehindu.android.app.listeners.IDownloadIssueOpenListener;
import com.pelbevan.thehindu.android.app.listeners.ITriggerLoginListener;
import com.pelbevan.thehindu.android.app.models.IssuesModel;
import com.pelbevan.thehindu.android.app.utils.CommonUtils;
import com.pelbevan.thehindu.android.app.utils.DownloadIssueUtility;
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssuesFragment extends Fragment implements IDownloadIssueOpenListener, DatePickerDialog.OnDateSetListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Captured once, when the fragment is constructed. It supplies both the picker's default date
     * and its maximum date, so the upper bound is the moment of construction, not the moment the
     * picker opens.
     */
    final Calendar calendar = Calendar.getInstance();
    ITriggerLoginListener iTriggerLoginListener;
    ExtendedFloatingActionButton actions;
    Button loadMore;
    FloatingActionButton load_previous, load_date;
    TextView load_previous_text, load_date_text;
    NestedScrollView issueLayout;
    AppCompatButton retry;
    LinearLayout noNetwork;
    ImageView todayIssueCover;
    TextView todayIssueTitle;
    RecyclerView previousEditions;
    /**
     * True while the two secondary buttons and their labels are shown. Every handler that hides
     * them sets it back to false, so the next tap on actions expands them again.
     */
    boolean isFabsVisible;
    private String mParam1;
    private String mParam2;
    /**
     * Starts at 30 and is put into the request in place of LIMITID. Each load-more action adds 12
     * (30, 42, 54, …) and it is never lowered, so each refetch returns a longer list from the
     * start rather than a next page.
     */
    private Integer limit = 30;

    public IssuesFragment() {
        // Required empty public constructor
    }

    public static IssuesFragment newInstance(String param1, String param2) {
        IssuesFragment fragment = new IssuesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement ITriggerLoginListener fails right here at attach time
        // with a ClassCastException, rather than later when a login is needed.
        try {
            iTriggerLoginListener = (ITriggerLoginListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement ITriggerLoginListener ");
        }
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
        return inflater.inflate(com.pelbevan.thehindu.android.R.layout.fragment_issues, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUIproperties(view);
        try {
            EventClass.getInstance(requireContext()).setPageVisited("IssuesFragment", "Android", SharedPreferencesUtil.getInstance(requireContext()).getInstallReferrer());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched only inside the access-check callback, so each return to this screen
        // reloads issues after the access state has been refreshed.
        CommonUtils.checkIfUserHasAccess(requireContext(), () -> {
            FirebaseCrashlytics.getInstance().log("IssuesFragment Access updated");
            getIssuesBasedOnEdition();
            return Unit.INSTANCE;
        });
    }

    private void setUIproperties(View view) {
        actions = view.findViewById(R.id.actions_fab);
        load_previous = view.findViewById(R.id.load_more);
        load_date = view.findViewById(R.id.load_date);
        load_previous_text = view.findViewById(R.id.load_more_text);
        load_date_text = view.findViewById(R.id.load_date_text);

        // The menu starts collapsed: secondary buttons and labels are hidden, actions is shrunk
        // and isFabsVisible is false, which matches the expand branch of the actions click
        // handler.
        load_previous.setVisibility(View.GONE);
        load_date.setVisibility(View.GONE);
        load_previous_text.setVisibility(View.GONE);
        load_date_text.setVisibility(View.GONE);

        actions.setVisibility(View.VISIBLE);
        isFabsVisible = false;
        actions.shrink();

        todayIssueCover = view.findViewById(R.id.item_image);
        todayIssueTitle = view.findViewById(R.id.item_title);
        loadMore = view.findViewById(R.id.continue_btn);
        issueLayout = view.findViewById(R.id.issue_layout);
        noNetwork = view.findViewById(R.id.no_network_layout);
        retry = view.findViewById(R.id.retry);

        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike load_previous, this button grows the list without checking whether the
                // user is logged in.
                limit += 12;
                getIssuesBasedOnEdition();
            }
        });

        previousEditions = view.findViewById(R.id.previous_editions_list);
        // The number of grid columns comes from an integer resource, so it can differ between
        // device configurations.
        previousEditions.setLayoutManager(new GridLayoutManager(getContext(), requireContext().getResources().getInteger(R.integer.column_count)));
        previousEditions.hasFixedSize();

        // Each tap toggles between the expanded and collapsed menu; isFabsVisible decides which
        // way to go.
        actions.setOnClickListener(view1 -> {
            if (!isFabsVisible) {
                load_previous.show();
                load_date.show();
                load_date_text.setVisibility(View.VISIBLE);
                load_previous_text.setVisibility(View.VISIBLE);
                actions.extend();
                isFabsVisible = true;
            } else {
                load_previous.hide();
                load_date.hide();
                load_date_text.setVisibility(View.GONE);
                load_previous_text.setVisibility(View.GONE);
                actions.shrink();
                isFabsVisible = false;
            }
        });
        load_previous.setOnClickListener(view1 -> {
            // Only logged-in users can extend the list; anyone else is sent to login and the menu
            // stays open.
            if (CommonUtils.isUserLoggedIn(requireContext())) {
                limit += 12;
                getIssuesBasedOnEdition();
                load_previous.hide();
                load_date.hide();
                load_date_text.setVisibility(View.GONE);
                load_previous_text.setVisibility(View.GONE);
                actions.shrink();
                isFabsVisible = false;
            } else {
                if (iTriggerLoginListener != null) {
                    iTriggerLoginListener.goToLogin();
                }
            }
        });
        load_date.setOnClickListener(view1 -> {
            // Picking a date needs both a login and access. When the access type equals "FT",
            // compared case-insensitively, an alert is shown instead of the picker; its OK button
            // goes to login and Close only dismisses it.
            if (CommonUtils.isUserLoggedIn(requireContext()) && SharedPreferencesUtil.getInstance(requireContext()).getAccess()) {
                if (SharedPreferencesUtil.getInstance(requireContext()).getAccessType().equalsIgnoreCase("FT")) {
                    AlertDialog dialog = new AlertDialog.Builder(requireContext())
                            .setTitle(requireContext().getResources().getString(R.string.Alert))
                            .setCancelable(false)
                            .setMessage(requireContext().getResources().getString(R.string.Subs_Alert_older_issue))
                            .setPositiveButton(requireContext().getResources().getString(R.string.Ok), new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    iTriggerLoginListener.goToLogin();
                                }
                            })
                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    dialog.show();
                    // AlertDialog.getButton returns the buttons only after show(), so the all-caps
                    // change has to come after the dialog is shown.
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                } else {
                    // Selectable dates run from one year before the picker opens up to the time
                    // stored in calendar. For example, a picker opened on day D allows D minus one
                    // year as its earliest date.
                    DatePickerDialog datePicker = new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.add(Calendar.YEAR, -1);
                    datePicker.getDatePicker().setMinDate(calendar1.getTimeInMillis());
                    datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                    datePicker.show();
                }

                // The menu collapses after either branch, whether the alert or the picker was
                // shown.
                load_previous.hide();
                load_date.hide();
                load_date_text.setVisibility(View.GONE);
                load_previous_text.setVisibility(View.GONE);
                actions.shrink();
                isFabsVisible = false;
            } else {
                if (iTriggerLoginListener != null) {
                    iTriggerLoginListener.goToLogin();
                }
            }
        });
        retry.setOnClickListener(view1 -> {
            getIssuesBasedOnEdition();
        });
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int date) {
        // DatePicker months are zero-based, so month 0 and date 5 become "01" and "05". The "T" +
        // "time" suffix gives the same shape as a published date, and checkIfHasSupplements keeps
        // only the text before the first "T".
        String selectedDate = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", date) + "T" + "time";
        checkIfHasSupplements(selectedDate);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getIssuesBasedOnEdition() {
        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(getContext());
        String url = "https://epaper.publisher.example/ccidist-ws/bl/EDITIONID/issues/?start=&limit=LIMITID&epubName=EDITIONID_android&issueNameContains=&sortOrder=desc&skipSections=true";
        // replaceAll replaces both EDITIONID placeholders with the selected edition; the
        // placeholders are plain letters, so as patterns they match themselves literally.
        url = url.replaceAll("EDITIONID", sharedPreferencesUtil.getSelectedEdition());
        url = url.replaceAll("LIMITID", String.valueOf(limit));
        // Offline, the issue layout is swapped for the no-network layout, whose retry button calls
        // this method again; no progress dialog is shown in that case.
        if (CommonUtils.isNetworkConnected(requireContext())) {
            ProgressDialog dialog = showDownloadProgressDialog();
            issueLayout.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            AndroidNetworking.get(url)
                    .addHeaders("Cookie", "__utp=" + SharedPreferencesUtil.getInstance(getContext()).getPianoToken() + ";")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                hideDialog(dialog);
                                // The response is expected to hold issues.android as an array. An
                                // empty JSON object only closes the dialog and leaves the current
                                // list in place.
                                if (response.length() > 0) {
                                    Gson gson = new Gson();
                                    JSONArray jsonArray = response.getJSONObject("issues").getJSONArray("android");
                                    Type token = new TypeToken<List<IssuesModel>>() {
                                    }.getType();
                                    List<IssuesModel> data = gson.fromJson(jsonArray.toString(), token);

                                    try {
                                        // The first entry becomes today's issue and every later
                                        // entry goes to the grid. With exactly one issue,
                                        // subList(1, 1) is empty, so the grid is empty.
                                        if (!data.isEmpty()) {
                                            todayIssueTitle.setText(data.get(0).getTitle());
                                            Glide.with(requireContext()).load(data.get(0).getCoverImageSmallUri()).into(todayIssueCover);
                                            todayIssueCover.setOnClickListener(v -> {
                                                // Login and access are checked when the cover is
                                                // tapped, not when it is bound, and the issue is
                                                // then routed through checkIfHasSupplements using
                                                // its published date.
                                                if (CommonUtils.isUserLoggedIn(requireContext()) && SharedPreferencesUtil.getInstance(requireContext()).getAccess()) {
                                                    checkIfHasSupplements(data.get(0).getPublishedDate());
                                                } else {
                                                    if (iTriggerLoginListener != null) {
                                                        iTriggerLoginListener.goToLogin();
                                                    }
                                                }
                                            });
                                            PreviousEditionsAdapter previousEditionsAdapter = new PreviousEditionsAdapter(getContext(), data.subList(1, data.size()), IssuesFragment.this);
                                            previousEditions.setAdapter(previousEditionsAdapter);

                                            // A first argument of "yes", in any case, opens the
                                            // newest issue automatically after this load. Setting
                                            // mParam1 to "" inside the callback stops later
                                            // reloads, from onResume or load-more, from opening it
                                            // again.
                                            if (!(mParam1.isEmpty()) && mParam1.equalsIgnoreCase("yes")) {
                                                CommonUtils.checkIfUserHasAccess(requireContext(), () -> {
                                                    if (CommonUtils.isUserLoggedIn(requireContext()) && SharedPreferencesUtil.getInstance(requireContext()).getAccess()) {
                                                        DownloadIssueUtility.Companion.getInstance().downloadAndOpenIssue(requireContext(), data.get(0).getUrl());
                                                    } else {
                                                        if (iTriggerLoginListener != null) {
                                                            iTriggerLoginListener.goToLogin();
                                                        }
                                                    }
                                                    mParam1 = "";
                                                    return Unit.INSTANCE;
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Failures while binding the list are only printed; the
                                        // dialog has already been hidden at this point.
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                // On a request error the dialog closes and a toast is shown, while
                                // the list keeps whatever it showed before.
                                hideDialog(dialog);
                                Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(requireContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            issueLayout.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new dialog is made for each request and returned, so that request's callbacks dismiss that
     * same instance. It cannot be cancelled by the user, and it is not shown while the activity is
     * finishing.
     */
    private ProgressDialog showDownloadProgressDialog() {
        ProgressDialog dialog;
        dialog = new ProgressDialog(getContext());
        dialog.setTitle("Loading");
        dialog.setMessage(getString(com.valtalia.lib.enews.R.string.downloading_message));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        if (!requireActivity().isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        return dialog;
    }

    private void hideDialog(ProgressDialog dialog) {
        // Dismissal is skipped while the activity is finishing, and a null or already-hidden
        // dialog is ignored.
        if (!requireActivity().isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void downloadAndOpenIssue(String url) {
        // Access is checked again before downloading. When the user lacks a login or access at
        // that point, this path does nothing and does not open login.
        CommonUtils.checkIfUserHasAccess(requireContext(), () -> {
            if (CommonUtils.isUserLoggedIn(requireContext()) && SharedPreferencesUtil.getInstance(requireContext()).getAccess()) {
                DownloadIssueUtility.Companion.getInstance()
                        .downloadAndOpenIssue(requireContext(), url);
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onDestroy() {
        // Clears the callbacks held by the DownloadIssueUtility instance before the fragment is
        // destroyed.
        DownloadIssueUtility.Companion.getInstance().clearCallBacks();
        super.onDestroy();
    }

    @Override
    public void checkIfHasSupplements(String publishedDate) {

        SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(requireContext());
        String url = "https://epaper.publisher.example/ccidist-ws/bl/?json=true&fromDate=DATEID&toDate=DATEID&skipSections=true&os=android&includePublications=";
        // Only the text before the first "T" is used, for both fromDate and toDate, so the query
        // covers a single day; a value such as yyyy-MM-ddT… becomes yyyy-MM-dd.
        url = url.replaceAll("DATEID", publishedDate.split("T")[0]);
        // The selected edition plus "*" is appended as the includePublications value.
        url += sharedPreferencesUtil.getSelectedEdition() + "*";
        // The dialog is shown before the connectivity check, so the offline branch below has to
        // hide it.
        ProgressDialog dialog = showDownloadProgressDialog();
        if (CommonUtils.isNetworkConnected(requireContext())) {
            AndroidNetworking.get(url)
                    .addHeaders("Cookie", "__utp=" + SharedPreferencesUtil.getInstance(getContext()).getPianoToken() + ";")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                hideDialog(dialog);
                                if (response.length() > 0) {
                                    Gson gson = new Gson();
                                    JSONArray combinedJsonArray = new JSONArray();
                                    JSONArray jsonArray = response.getJSONArray("publications");
                                    // Flattens the response: each publication that has an android
                                    // issue array has its issues tagged with that publication's id
                                    // and appended to one combined array, and publications without
                                    // one are skipped. For example, publications with one and two
                                    // android issues give three entries.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getJSONObject(i).getJSONObject("issues").has("android")) {
                                            JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONObject("issues").getJSONArray("android");
                                            for (int j = 0; j < jsonArray1.length(); j++) {
                                                jsonArray1.getJSONObject(j).put("id", jsonArray.getJSONObject(i).getString("id"));
                                                combinedJsonArray.put(jsonArray1.getJSONObject(j));
                                            }
                                        }
                                    }
                                    Type token = new TypeToken<List<IssuesModel>>() {
                                    }.getType();
                                    List<IssuesModel> data = gson.fromJson(combinedJsonArray.toString(), token);
                                    try {
                                        // More than one issue opens SupplementsActivity with the
                                        // list under "DATA", and exactly one is downloaded through
                                        // downloadAndOpenIssue. An empty list makes data.get(0)
                                        // throw, and the catch below records it.
                                        if (data.size() > 1) {
                                            startActivity(new Intent(requireActivity(), SupplementsActivity.class).putExtra("DATA", (Serializable) data));
                                            // Replaces the default activity transition with a fade
                                            // in and fade out.
                                            requireActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
                                        } else {
                                            downloadAndOpenIssue(data.get(0).getUrl());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                hideDialog(dialog);
                                Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // Closes the dialog that was shown before the connectivity check.
            hideDialog(dialog);
            Toast.makeText(requireContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void userNotLoggedIn() {
        if (iTriggerLoginListener != null) {
            iTriggerLoginListener.goToLogin();
        }
    }
}
