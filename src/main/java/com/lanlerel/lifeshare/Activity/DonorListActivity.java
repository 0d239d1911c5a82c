/*
 * Shows a paged, filterable list of entries from a blood-group search web service, and lets the
 * user call, chat with, or open the profile of any entry. Fragment arguments supply the blood
 * group and category. requestForDonorSearch posts them with a page number, and the JSON reply
 * comes back through SuccessResponse, which routes it by request code to a parser that appends
 * rows to mDonorList for the adapter. Scrolling to the bottom requests the next page, and the
 * error callbacks roll the page count back. Row actions store the tapped entry in
 * donorListResponse, which block replies and a REFRESH_LIST broadcast later update.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlerel.lifeshare.Adapter.DonorListAdapter;
import com.lanlerel.lifeshare.Common.CustomEditText;
import com.lanlerel.lifeshare.Common.CustomTextView;
import com.lanlerel.lifeshare.Fragment.SearchActivity;
import com.lanlerel.lifeshare.Model.ServiceResponse.DonorListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.GPSTracker;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.LogUtils;
import com.lanlerel.lifeshare.Utils.MarshMallowPermission;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IParseListener so the network helper can hand results back here. The three row-action
 * interfaces let the adapter forward call, chat and profile taps to this fragment.
 */
public class DonorListActivity extends BaseFragment implements IParseListener
        , Interfaces.DialAPhoneFromSearch, Interfaces.NavigateToChatFromSearch, Interfaces.NavigateToProfile, View.OnClickListener{
    private RecyclerView rvDonorList;
    private DonorListAdapter mAdapter;
    private LinearLayout loadmore;
    private ProgressDialog progress;
    private GPSTracker mGpsTracker;
    private MarshMallowPermission marshMallowPermission;
    /**
     * mDonorList collects every parsed row across pages and is given to the adapter. Each filter
     * menu clears it before a new page-1 request.
     */
    ArrayList <DonorListResponse> mDonorList,mFilterList;
    /**
     * Gate for infinite scroll: true means another page may be requested. It is cleared when a
     * page request fires and set again after a page with rows or a failed request, so reaching the
     * bottom once triggers only one request.
     */
    boolean mLoading = true;
    /**
     * Scratch values refreshed on each downward scroll for the bottom-of-list check.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Page number sent as "page", starting at 1. It is raised before each load-more request and
     * reset to 1 by every filter menu.
     */
    private int currentPageCount = 1;
    String bloodGroup;
    /**
     * No-record label, shared by the listing parser (empty first page) and the search filter (no
     * matches).
     */
    TextView mTvNoRecord;
    boolean mIsFilteredApplied = false;

    private CustomTextView donor,hospital,bloodBank, location, all;

    private CustomEditText mEdtSearch;
    private ImageView filterButton;
    private LinearLayout filterMenu;
    private ImageView backArrow;
    /**
     * True while a load-more request is in flight. The error callbacks use it to undo the page
     * increment, and parseListingResponse uses it to tell "no records at all" from "no further
     * pages".
     */
    private boolean mIsLoadMoreEnabled = false;
    /**
     * Filter code sent to the server. "1" to "3" go out as category, "4" switches to sending
     * coordinates, and an empty string sends neither. It is set from the arguments and by the
     * filter menus.
     */
    String category;
    /**
     * Open or closed state of the filter menu for the filter button's toggle. Menu item clicks
     * reset it after hiding the menu.
     */
    boolean flag=false;
    /**
     * The row most recently tapped for call, chat or profile. Block and unblock replies, the
     * receiverId of enable requests, and the broadcast receiver all act on this one entry.
     */
    private DonorListResponse donorListResponse;
    /**
     * Overwritten with each parsed row's user_type, so after a page it holds the last row's value.
     */
    private String userType;




    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // view is a field from BaseFragment. It must be inflated before initComponent, because
        // setReferences looks up every widget through it.
        view = inflater.inflate(R.layout.activity_donor_list, container, false);
        LogUtils.showErrorLog("onCreate called");
        initComponent();


        try {
            // Listens for the REFRESH_LIST broadcast so block state changed elsewhere can be
            // applied to the tapped row. A registration failure is only logged, and the fragment
            // still returns its view.
            IntentFilter filter = new IntentFilter("com.app.lifeshare.REFRESH_LIST");
            getActivity().registerReceiver(mReceiver, filter);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return view;

    }


    @Override
    public void onStart() {
        super.onStart();
        LogUtils.showErrorLog("onStart called");
    }

    @Override
    public void onDestroy() {
        LogUtils.showErrorLog("onDestroy called DonorListActivity");
        if(mReceiver != null)
        {
            // Pairs with the registration in onCreateView, using the same activity.
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.showErrorLog("onStop called");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.showErrorLog("onPause called");
    }

    private void initComponent() {
        // The list must exist before setAdapter hands it to the adapter and before any response
        // appends to it.
        mDonorList = new ArrayList<>();

        mGpsTracker = new GPSTracker(getActivity());
        marshMallowPermission = new MarshMallowPermission(getActivity());
        // Order matters: setReferences creates the progress dialog and views that the first
        // request in getBundleData and setAdapter rely on.
        setReferences();
        setClickListeners();
        getBundleData();
        setAdapter();
        setUpSearchView();
        // Runtime location permission applies only above API 22, so older devices skip the prompt.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
            setMarshMellowPermissions();
        }

        // Runs even while the permission prompt may still be open. It opens settings only when the
        // tracker reports no location.
        navigateToSettings();
    }

    private void setReferences() {

        backArrow = (ImageView) view.findViewById(R.id.back_button);
        rvDonorList = (RecyclerView) view.findViewById(R.id.rvDonorList);
        mTvNoRecord = (TextView) view.findViewById(R.id.datanotfound);
        donor = (CustomTextView) view.findViewById(R.id.menu_donor);
        hospital = (CustomTextView) view.findViewById(R.id.menu_hospital);
        bloodBank = (CustomTextView) view.findViewById(R.id.menu_blood_bank);
        location = (CustomTextView) view.findViewById(R.id.menu_location);
        all = (CustomTextView) view.findViewById(R.id.menu_all);

        filterButton = (ImageView)view.findViewById(R.id.filter_button);
        filterMenu = (LinearLayout) view.findViewById(R.id.filter_menu);


        mEdtSearch = (CustomEditText) view.findViewById(R.id.edSearch);
        // Tells RecyclerView that content changes don't resize the view itself, so it can skip
        // relayout of the RecyclerView.
        rvDonorList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rvDonorList.setLayoutManager(llm);
        // Infinite scroll: when scrolling down with the last item visible, the next page is
        // requested. For example, 5 visible rows from position 15 of 20 gives 5 + 15 >= 20, so the
        // page becomes 2 and requestForDonorSearch runs. mLoading stays false until a response or
        // error resets it.
        rvDonorList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //Check if the user is scrolling Down
                if (dy > 0) {

                    //Get the visible item count
                    visibleItemCount = llm.getChildCount();
                    //Get the total item count
                    totalItemCount = llm.getItemCount();
                    //Get the position of first visible item
                    pastVisiblesItems = llm.findFirstVisibleItemPosition();

                    if (mLoading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            //load data again
                            mLoading = false;
                            mIsLoadMoreEnabled = true;
                            currentPageCount += 1;
                            Log.d("donor list activity", "current page"+currentPageCount);
                            requestForDonorSearch();
                        }
                    }
                }
            }
        });

        // Toggles the filter menu. Closing here uses INVISIBLE, which keeps the layout space,
        // while the menu items hide it with GONE.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("filter button", "clicked");
                if(!flag){

                    Log.d("filter button", "clicked false: "+flag);
                    filterMenu.setVisibility(View.VISIBLE);
                    flag = true;
                }else{

                    Log.d("filter button", "clicked true: "+flag);
                    filterMenu.setVisibility(View.INVISIBLE);
                    flag = false;
                }
            }
        });

        // One dialog shared by every request. It is non-cancelable so the list can't be used while
        // loading, and each callback dismisses it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
    }

    /**
     * All five filter menus and the back arrow are handled by this fragment's onClick.
     */
    private void setClickListeners() {
        donor.setOnClickListener(this);
        bloodBank.setOnClickListener(this);
        hospital.setOnClickListener(this);
        location.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        all.setOnClickListener(this);
    }

    /**
     * Reads blood group and category from the fragment arguments, then starts the first page
     * request with them.
     */
    private void getBundleData() {
        if (this.getArguments() != null) {
            bloodGroup = this.getArguments().getString("BloodGroup");
            category =this.getArguments().getString("Category");
        }

        requestForDonorSearch();
    }



    /**
     * Prompts for location only if it isn't already granted. The answer arrives in
     * onRequestPermissionsResult.
     */
    private void setMarshMellowPermissions() {
        if (!marshMallowPermission.checkPermissionForLocation()) {
            marshMallowPermission.requestPermissionForLocation();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On grant, the GPS check runs again. On denial, only an alert is shown.
        if (requestCode == MarshMallowPermission.LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                navigateToSettings();

            } else {
                PopUtils.showAlertMessage(getActivity(), "", "Please grant Location Permission", null, false);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the user to the system location settings when GPSTracker cannot get a location.
     * Request code 101 brings control back to onActivityResult.
     */
    private void navigateToSettings() {
        if (!mGpsTracker.canGetLocation()) {
            startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the settings screen opened by navigateToSettings. Coming back from it asks the
        // tracker for a fresh location.
        switch (requestCode) {
            case 101:
                mGpsTracker.getLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the search with request code 111, so the reply reaches SuccessResponse, ErrorResponse
     * or NoInternetConnection. It sends bloodGroup, page and userId, plus either category or
     * coordinates depending on the filter.
     */
    private void requestForDonorSearch() {
        Bundle bundle = null;
        StorageUtils instance = StorageUtils.getInstance(getActivity());

        // Shown here and dismissed in each of the three callbacks.
        progress.show();
        String userId = instance.getUserId();
        bundle = new Bundle();
        bundle.putString("bloodGroup", bloodGroup);
        // Category "4" is the location filter, so it is never sent as a category. An empty
        // category, set by the All menu, sends no category at all.
        if(category.length()>0 && !category.equals("4")) {

            bundle.putString("category", category);
            Log.d("donor list", "category"+category);
        }

        // Location filter sends the user's coordinates instead of a category
        if(category.length()>0 && Integer.valueOf(category)==4){
            // Coordinates come from values stored in StorageUtils, not from GPSTracker, and are
            // parsed from strings into doubles.
            bundle.putDouble("longitude",Double.valueOf( instance.getUserLongitude()));
            bundle.putDouble("latitude",Double.valueOf( instance.getUserLattitude()));

        }

        Log.d("donor list", "category"+category+"page"+currentPageCount);
        bundle.putInt("page", currentPageCount);
        bundle.putString("userId", userId);
        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://api.example/api/webservices/searchBloodGroup?", 111, this, bundle, getActivity());
    }

    @Override
    public void ErrorResponse(String errormessge, int requestCode) {
        progress.dismiss();
        // A failed load-more is undone: the page goes back by one and mLoading is re-armed, so the
        // next scroll to the bottom retries the same page. A failed first page leaves the counters
        // alone.
        if (requestCode == 111 && mIsLoadMoreEnabled) {
            currentPageCount -= 1; mLoading = true; mIsLoadMoreEnabled = false;
        }
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(final JSONObject response, int requestCode) {
        progress.dismiss();
        // The request code selects the parser: 111 is the listing, 118 and 121 are block and
        // unblock replies, and 125 is the reply to a call or chat enable request.
        switch (requestCode) {
            case 111:

                parseListingResponse(response);
                break;
            case 118:
                parseBlockUser(response);
                break;
            case 121:
                parseUnBlockuser(response);
                break;
            case 125:
                parseCallRequest(response);
                break;

        }
    }

    @Override
    public void NoInternetConnection(String msg) {
        progress.dismiss();
        // Same rollback as ErrorResponse, but without a request code check, so any pending
        // load-more is undone.
        if (mIsLoadMoreEnabled) {
            currentPageCount -= 1; mLoading = true; mIsLoadMoreEnabled = false;
        }
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);
    }

    /**
     * Appends each returned row to mDonorList instead of replacing it, so pages build up; filter
     * menus clear the list first. Any JSON or number exception stops the rest of the page and is
     * only logged.
     */
    private void parseListingResponse(JSONObject response) {
        DonorListResponse mDonorListResponse = null;
        if (response != null) {
            try {
                Log.d("donotlist", "filter menu"+response);
                mTvNoRecord.setVisibility(View.GONE);
                // getString also accepts a numeric success value, returning its text, so both "1"
                // and 1 pass.
                if (response.getString("success").equalsIgnoreCase("1")) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject responses = jsonArray.getJSONObject(i);
                            mDonorListResponse = new DonorListResponse();

                            // The server sends the literal text "null" for missing values, so
                            // optional numeric fields are checked against that string before
                            // parsing. A skipped field is left unset on the model.
                            if (!responses.getString("user_id").equals("null")) {
                                mDonorListResponse.setId(Integer.parseInt(responses.getString("user_id")));
                            }
                            userType = responses.getString("user_type");
                            mDonorListResponse.setUser_type(responses.getString("user_type"));
                            mDonorListResponse.setAddress(responses.getString("address"));
                            mDonorListResponse.setContact(responses.getString("contact"));
                            mDonorListResponse.setFname(responses.getString("fname"));
                            mDonorListResponse.setLname(responses.getString("lname"));
                            mDonorListResponse.setProfile_pic(responses.getString("profile_pic"));
                            mDonorListResponse.setBloodgroup(responses.getString("bloodgroup"));
                            if (responses.has("distance")) {
                                if (responses.getString("distance") != null && !responses.getString("distance").equals("null")) {
                                    // The distance is divided by 0.62137 and formatted to two
                                    // decimals. For example, "10" gives 16.0933…, stored as
                                    // "16.09" with the device locale's decimal separator.
                                    double d = Double.parseDouble(responses.getString("distance")) / 0.62137;
                                    String d1 = String.format("%.2f", d);
                                    mDonorListResponse.setDistance(d1);
                                }
                            }

                            if (!responses.getString("allow_chat").equals("null")) {
                                mDonorListResponse.setIsSettingAllowChat(Integer.parseInt(responses.getString("allow_chat")));
                            }

                            if (responses.getString("allow_call").equals("null")) {
                                Log.d("donor list", "response allow call" + responses.getString("allow_call"));
                            } else {
                                Log.d("donor list", "response allow call" + responses.getString("allow_call"));
                                mDonorListResponse.setIsSettingAllowCall(Integer.parseInt(responses.getString("allow_call")));
                            }
                            if (!responses.getString("block_status").equals("null")) {
                                mDonorListResponse.setIsMeBlockOpponent(Integer.parseInt(responses.getString("block_status")));
                            }

                            mDonorListResponse.setLastDonationDate(responses.getString("last_donation"));



                            // Each row joins the list and the adapter is notified per row.
                            mDonorList.add(mDonorListResponse);
                            mAdapter.notifyDataSetChanged();


                        }
                        // After the loop, the whole list goes to addItems and paging is re-armed.
                        // An empty data array skips this and leaves mLoading false, so scrolling
                        // requests no further pages.
                        if (mDonorList != null && mDonorList.size() > 0) {

                            mAdapter.addItems(mDonorList);
                            mLoading = true; mIsLoadMoreEnabled = false;
                        }
                    }
                } else {
                    // A non-success reply during load-more means the pages have run out, so the
                    // label stays hidden. On a first page it means nothing matched. mLoading is
                    // not re-armed here, so scrolling stops requesting pages.
                    mAdapter.addItems(mDonorList);
                    mAdapter.notifyDataSetChanged();
                    if (mIsLoadMoreEnabled) {
                        mTvNoRecord.setVisibility(View.GONE);
                        mIsLoadMoreEnabled = false;
                    } else {
                        mTvNoRecord.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Marks the last tapped row as blocked once the server confirms. Only the model changes; the
     * adapter is not notified.
     */
    private void parseBlockUser(JSONObject response) {
        try {
            if (response != null) {
                if (response.getString("success").equalsIgnoreCase("1")) {
                    donorListResponse.setIsMeBlockOpponent(1);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Clears the blocked mark on the last tapped row once the server confirms.
     */
    private void parseUnBlockuser(JSONObject response) {
        try {
            if (response != null) {
                if (response.getString("success").equalsIgnoreCase("1")) {
                    donorListResponse.setIsMeBlockOpponent(0);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Handles replies to both the call and chat enable requests, since both use request code 125.
     * On failure, the server's errorMessage is shown.
     */
    private void parseCallRequest(JSONObject response) {
        if (response != null) {
            try {
                if (response.getString("success").equalsIgnoreCase("1")) {
                    PopUtils.showAlertMessage(getActivity(), "", "Your request has been sent!", null, false);
                } else {
                    PopUtils.showAlertMessage(getActivity(), "", response.getString("errorMessage"), null, false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void setAdapter() {
        // The adapter receives this fragment three times, once for each row-action interface.
        mAdapter = new DonorListAdapter(getActivity(), mDonorList, this,this,this);
        rvDonorList.setAdapter(mAdapter);
    }

    /**
     * Filters as the user types. The adapter's onTextChange returns the matches for the trimmed
     * text, and a null or empty result swaps the list for the no-record label.
     */
    private void setUpSearchView() {
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mAdapter != null) {
                    Log.d("madapter", "not null"+s);
                    List<DonorListResponse> arrayList = mAdapter.onTextChange(s.toString().trim());
                    if (arrayList != null && arrayList.size() != 0) {
                        Log.d("arralist value", "not null");
                        rvDonorList.setVisibility(View.VISIBLE);
                        mTvNoRecord.setVisibility(View.GONE);
                    }
                    else{
                        Log.d("arralist value", "null");
                        rvDonorList.setVisibility(View.GONE);
                        mTvNoRecord.setVisibility(View.VISIBLE);
                    }
                }else{
                    Log.d("madapter", " null");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void dialAPhone(View view, int currentPosition, DonorListResponse mDonorListResponses) {

        if (mDonorList != null) {
            donorListResponse = mDonorListResponses;
            if (donorListResponse != null) {
                // Checks run in order. A direct call needs calls allowed (value 1) and a contact
                // that is neither empty nor "null". Otherwise a "null" contact shows a toast, then
                // a "null" first name means the account was removed, and finally a dialog offers
                // to send a request.
                if (donorListResponse.getIsSettingAllowCall() == 1 && !TextUtils.isEmpty(donorListResponse.getContact()) && !donorListResponse.getContact().equals("null")) {
                    CommonUtils.dialACall(donorListResponse.getContact(), getActivity());
                } else if (donorListResponse.getContact().equals("null")) {
                    Toast.makeText(getActivity(), "Contact not available", Toast.LENGTH_LONG).show();
                } else if (donorListResponse.getFname().equals("null")) {
                    Toast.makeText(getActivity(), "This account has been removed", Toast.LENGTH_LONG).show();
                } else {
                    PopUtils.showEmergencyMessageDialog(getActivity(), "User has disabled Call facility, send request to notify the user.",
                            new Interfaces.sendEmergencyMsg() {
                                @Override
                                public void sendEmergencyMsg(String comments) {
                                    // The dialog callback posts the request only when the network
                                    // is available; otherwise it shows a toast.
                                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                                        requestToEnabeCallWS(comments);
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }

            }
        }
    }

    /**
     * Sends the typed comments to the tapped row's user, identified by its id, with request code
     * 125, so the reply goes to parseCallRequest. The progress dialog is dismissed here, not
     * shown.
     */
    private void requestToEnabeCallWS(String comments) {

        Bundle bundle = null;
        StorageUtils instance = StorageUtils.getInstance(getActivity());
        progress.dismiss();
        String userId = instance.getUserId();
        bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("receiverId", Integer.toString(donorListResponse.getId()));
        bundle.putString("comments", comments);

        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://api.example/api/webservices/disableUserPhone?", 125, this, bundle, getActivity());
    }
    /**
     * Same as the call version but uses the chat endpoint. It shares request code 125, so a
     * success shows the same "request sent" message.
     */
    private void requestToEnabeChatWS(String comments) {

        Bundle bundle = null;
        StorageUtils instance = StorageUtils.getInstance(getActivity());
        progress.dismiss();
        String userId = instance.getUserId();
        bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("receiverId", Integer.toString(donorListResponse.getId()));
        bundle.putString("comments", comments);

        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://api.example/api/webservices/disableUserChat?", 125, this, bundle, getActivity());
    }

    @Override
    public void navigateToChat(View view, int currentPosition, DonorListResponse mdonorListResponses) {

        if (mDonorList != null) {
            donorListResponse = mdonorListResponses;
            int isBlockOpponent = donorListResponse.getIsMeBlockOpponent();
            int isSettingAllowChat = donorListResponse.getIsSettingAllowChat();
            int isOpponentBlockMe = donorListResponse.getIsOpponentBlockMe();

            // The removed-account check comes first, then chat permission. With chat allowed, the
            // chat screen opens only if this user has not blocked the other.
            if (donorListResponse.getFname().equals("null")) {
                Toast.makeText(getActivity(), "This account has been removed", Toast.LENGTH_LONG).show();
            }
            else if (isSettingAllowChat == 1) {

                if (mdonorListResponses.getIsMeBlockOpponent() == 0) {
                    StorageUtils util = StorageUtils.getInstance(getActivity());
                    String firstName = util.getFirstName();
                    Log.d("sender name", "chat activity" + firstName);
                    // ChatDetailActivity receives the opponent's id, this user's stored first name
                    // and the opponent's first name.
                    Intent intent = new Intent(getActivity(), ChatDetailActivity.class);
                    intent.putExtra("opponentId", donorListResponse.getId());
                    intent.putExtra("user_name", firstName);
                    intent.putExtra("other_user_name", donorListResponse.getFname());
                    startActivity(intent);
                }
                else {
                    PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), "You have blocked this user, Unblock the user from chat listing to chat with the user", null, false);
                }
            } else {
                PopUtils.showEmergencyMessageDialog(getActivity(), "User has disabled Chat facility, send request to notify the user.",
                        new Interfaces.sendEmergencyMsg() {
                            @Override
                            public void sendEmergencyMsg(String comments) {
                                if (CommonUtils.isNetworkAvailable(getActivity())) {
                                    requestToEnabeChatWS(comments);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void navigateToProfile(View view, int currentPosition, DonorListResponse mDonorListResponses) {
        if (mDonorList != null) {

            donorListResponse = mDonorListResponses;
            if (donorListResponse != null) {
                // Opens the profile screen unless the account was removed, passing the id, first
                // name and this user's block state for that row.
                if (donorListResponse.getFname().equals("null")) {
                    Toast.makeText(getActivity(), "This account has been removed", Toast.LENGTH_LONG).show();
                } else {
                    Intent inDonorProfile = new Intent(getActivity(), DonorProfileDetailActivity.class);
                    inDonorProfile.putExtra("UserID", donorListResponse.getId());
                    inDonorProfile.putExtra("name", donorListResponse.getFname());
                    inDonorProfile.putExtra("isblockedcheck", mDonorListResponses.getIsMeBlockOpponent());
                    startActivity(inDonorProfile);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Each filter menu hides the menu, resets the toggle and page to 1, sets its category
        // code, clears the collected rows and requests page 1 again. Only the donor case checks
        // the list for null.
        switch (id){
            case R.id.menu_donor:

                if(mDonorList !=null) {

                    filterMenu.setVisibility(View.GONE);
                    flag =false;
                    currentPageCount = 1;
                    category="1";
                    mDonorList.clear();
                    requestForDonorSearch();
                }
                break;
            case R.id.menu_hospital:
                filterMenu.setVisibility(View.GONE);
                flag =false;
                currentPageCount = 1;
                category="2";
                mDonorList.clear();
                requestForDonorSearch();
                break;
            case R.id.menu_blood_bank:
                filterMenu.setVisibility(View.GONE);
                flag =false;
                currentPageCount = 1;
                category="3";
                mDonorList.clear();
                requestForDonorSearch();
                break;
            case R.id.menu_location:
                filterMenu.setVisibility(View.GONE);
                flag =false;
                currentPageCount = 1;
                category="4";
                mDonorList.clear();
                requestForDonorSearch();
                break;
            case R.id.menu_all:
                filterMenu.setVisibility(View.GONE);
                flag =false;
                currentPageCount = 1;
                category="";
                mDonorList.clear();
                requestForDonorSearch();
                break;
            case R.id.back_button:
                // Back replaces this fragment in frame_layout with the search fragment, without
                // adding the change to the back stack.
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                    transaction.replace(R.id.frame_layout, new SearchActivity());
                    transaction.commit();
                    break;
            default:
                break;
            }
    }
    /**
     * Applies an isUserBlock extra, defaulting to 0, to the last tapped row. Intents without that
     * extra are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.showErrorLog("Call back received");
            if (intent != null) {
                if (intent.hasExtra("isUserBlock")) {
                    donorListResponse.setIsMeBlockOpponent(intent.getIntExtra("isUserBlock", 0));
                }
            }
        }
    };
}
