/*
 * The fragment lets the user pick one blood group and one category from two groups of toggle-style
 * buttons. It then either opens a donor list filtered by that choice or posts an emergency
 * notification for the chosen blood group. onCreateView inflates the layout and runs doDefaults,
 * which looks up the controls, marks the default choices and routes every button to the single
 * onClick handler. The current choice lives in two string fields: onClick writes them, and the
 * search and emergency paths read them. The emergency request is asynchronous: a blocking progress
 * dialog is shown before posting, and each of the three IParseListener callbacks dismisses it.
 */
package com.lanlerel.lifeshare.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanlerel.lifeshare.Activity.BaseFragment;
import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Activity.DonorListActivity;
import com.lanlerel.lifeshare.Model.ServiceResponse.DonorListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
This class provides various sub filters like blood group type, categories and
* shows them to user so that he can apply this filters and find
* the list of people/organisations accordingly.
* In addition to this, it also has a button for emergency situation
* by using which user can send an emergency notification for the selected blood group.
* */
public class SearchActivity extends BaseFragment implements View.OnClickListener, IParseListener {

    FrameLayout frameLayout;
    // This controls are use to make selection of blood group
    private Button btnAPositive,btnANegative, btnOPositive,btnONegative,
            btnBPositive,btnBNegative,btnABPositive, btnABNegative;

    // controls of category box for selection
    private Button btnDonor, btnBloodBank, btnHospital, btnLocation, btnAll;

    // emergency and search buttons
    private LinearLayout btnEmergency;
    private Button btnSearch;;
    private List<DonorListResponse> mDonorList;
    /**
     * The initial value A+ matches the A+ button that findViewByID paints as selected. Changing
     * one without the other would make the highlighted button differ from the blood group actually
     * sent.
     */
    private String mSelectedBloodGroup = "A+";
    /**
     * The empty string is the category value for the All button, which findViewByID highlights by
     * default. It is passed on unchanged as the Category argument of the donor list.
     */
    private String sSelectedCategory = "";
    private ImageView imgSideMenu;
    Toolbar toolbar;

    /**
     * One dialog is created per view and reused for every request. It is not cancelable, so it
     * stays up until one of the response callbacks dismisses it.
     */
    ProgressDialog progress;
    /**
     * Root of the inflated layout. findViewByID resolves every control from it, so it must be
     * assigned before doDefaults runs, as onCreateView does.
     */
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_search,container,false);
        // Runs after inflation because every lookup in doDefaults goes through the view field.
        doDefaults();
        return view;
    }

    private void doDefaults() {
        mDonorList = new ArrayList<>();
        // Lookups must come before setClickListeners, which dereferences each button field and
        // would throw on a null reference.
        findViewByID();
        setClickListeners();
    }

    /*
    * This method finds the references of the required controls and sets up the toolbar and progress dialog*/
    public void findViewByID() {
        frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);

        // blood group selection buttons
        btnAPositive = (Button) view.findViewById(R.id.btnAPositive);
        btnANegative = (Button) view.findViewById(R.id.btnANegative);
        btnBPositive = (Button) view.findViewById(R.id.btnBPositive);
        btnBNegative = (Button) view.findViewById(R.id.btnBNegative);
        btnOPositive = (Button) view.findViewById(R.id.btnOPositive);
        btnONegative = (Button) view.findViewById(R.id.btnONegative);
        btnABPositive = (Button) view.findViewById(R.id.btnABPositive);
        btnABNegative = (Button) view.findViewById(R.id.btnABNegative);

        // category buttons
        btnDonor = (Button) view.findViewById(R.id.btnDonor);
        btnBloodBank = (Button) view.findViewById(R.id.btnBloodBank);
        btnHospital = (Button) view.findViewById(R.id.btnHospital);
        btnLocation = (Button) view.findViewById(R.id.btnLocation);
        btnAll = (Button) view.findViewById(R.id.btnAll);

        // emergency and search buttons
        btnEmergency = (LinearLayout) view.findViewById(R.id.btnEmegency);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);

        // these two buttons are used in ui to show that these are currently selected
        btnAPositive.setBackgroundResource(R.drawable.search_bg_pink);
        btnAPositive.setTextColor(Color.WHITE);
        btnAll.setBackgroundResource(R.drawable.search_bg_pink);
        btnAll.setTextColor(Color.WHITE);

        // Menu option in the toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Only the up arrow on the host's support action bar is turned off here. The drawer toggle
        // below is set up whether or not the toolbar was found.
        if(toolbar != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The cast requires the host activity to be DashboardActivity with its drawer already set.
        // Each time the view is created, a new toggle replaces the one stored on the activity,
        // tying the drawer button to this fragment's toolbar.
        final DashboardActivity activity = (DashboardActivity) getActivity();
        activity.toggle = new ActionBarDrawerToggle(
                getActivity(),
                activity.drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close

        );
        activity.drawer.setDrawerListener(activity.toggle);
        // Makes the toolbar's drawer indicator match whether the drawer is currently open or
        // closed.
        activity.toggle.syncState();

        // Progress dialog shown while a request is running
        progress= new ProgressDialog(getActivity());
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
    }

    private void setClickListeners() {
        btnAPositive.setOnClickListener(this);
        btnANegative.setOnClickListener(this);
        btnBPositive.setOnClickListener(this);
        btnBNegative.setOnClickListener(this);
        btnOPositive.setOnClickListener(this);
        btnONegative.setOnClickListener(this);
        btnABPositive.setOnClickListener(this);
        btnABNegative.setOnClickListener(this);

        btnDonor.setOnClickListener(this);
        btnBloodBank.setOnClickListener(this);
        btnHospital.setOnClickListener(this);
        btnLocation.setOnClickListener(this);
        btnAll.setOnClickListener(this);

        btnEmergency.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    /*
    * This is a generic method which makes the default look of the button where the
    * selection has not been made
    * */
    private void DisableOtherButtons(Button btn) {
        // Gives a category button its unselected look: gray background and white text. onClick
        // calls it on the four category buttons that were not tapped.
        btn.setBackgroundResource(R.drawable.search_bg_gray);
        btn.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /*
    * This is a generic method which gives a blood group button its unselected look
    * */
    private void DisableBloodGroupButtons(Button btn) {
        // Gives a blood group button its unselected look: white background and the given text
        // color. onClick calls it on the seven blood group buttons that were not tapped.
        btn.setBackgroundResource(R.drawable.search_bg_white);
        btn.setTextColor(Color.parseColor("#e6264d"));
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden on every click, before the click is handled.
        CommonUtils.hideKeyboard(getActivity(), v);
        switch (v.getId()) {
            // Each blood group case highlights the tapped button, stores its label and resets the
            // other seven, so only one group appears selected. For example, tapping B- stores
            // "B-", which later goes out as bloodGroup or BloodGroup.
            case R.id.btnAPositive:
                btnAPositive.setBackgroundResource(R.drawable.search_bg_pink);
                btnAPositive.setTextColor(Color.WHITE);
                mSelectedBloodGroup = "A+";
                DisableBloodGroupButtons(btnANegative);
                DisableBloodGroupButtons(btnBPositive);
                DisableBloodGroupButtons(btnBNegative);
                DisableBloodGroupButtons(btnOPositive);
                DisableBloodGroupButtons(btnONegative);
                DisableBloodGroupButtons(btnABPositive);
                DisableBloodGroupButtons(btnABNegative);
                break;

            case R.id.btnANegative:
                btnANegative.setBackgroundResource(R.drawable.search_bg_pink);
                btnANegative.setTextColor(Color.WHITE);
                mSelectedBloodGroup = "A-";
                DisableBloodGroupButtons(btnAPositive);
                DisableBloodGroupButtons(btnBPositive);
                DisableBloodGroupButtons(btnBNegative);
                DisableBloodGroupButtons(btnOPositive);
                DisableBloodGroupButtons(btnONegative);
                DisableBloodGroupButtons(btnABPositive);
                DisableBloodGroupButtons(btnABNegative);
                break;

            case R.id.btnBPositive:
                btnBPositive.setBackgroundResource(R.drawable.search_bg_pink);
                btnBPositive.setTextColor(Color.WHITE);
                mSelectedBloodGroup = "B+";
                DisableBloodGroupButtons(btnANegative);
                DisableBloodGroupButtons(btnAPositive);
                DisableBloodGroupButtons(btnBNegative);
                DisableBloodGroupButtons(btnOPositive);
                DisableBloodGroupButtons(btnONegative);
                DisableBloodGroupButtons(btnABPositive);
                DisableBloodGroupButtons(btnABNegative);
                break;

            case R.id.btnBNegative:
                btnBNegative.setBackgroundResource(R.drawable.search_bg_pink);
                btnBNegative.setTextColor(Color.WHITE);
                mSelectedBloodGroup = "B-";
                DisableBloodGroupButtons(btnANegative);
                DisableBloodGroupButtons(btnBPositive);
                DisableBloodGroupButtons(btnAPositive);
                DisableBloodGroupButtons(btnOPositive);
                DisableBloodGroupButtons(btnONegative);
                DisableBloodGroupButtons(btnABPositive);
                DisableBloodGroupButtons(btnABNegative);
                break;

            case R.id.btnOPositive:
                btnOPositive.setBackgroundResource(R.drawable.search_bg_pink);
                btnOPositive.setTextColor(Color.WHITE);
                mSelectedBloodGroup = "O+";
                DisableBloodGroupButtons(btnANegative);
                DisableBloodGroupButtons(btnBPositive);
                DisableBloodGroupButtons(btnBNegative);
                DisableBloodGroupButtons(btnAPositive);
                DisableBloodGroupButtons(btnONegative);
                DisableBloodGroupButtons(btnABPositive);
                DisableBloodGroupButtons(btnABNegative);
                break;

            case R.id.btnONegative:
                btnONegative.setBackgroundResource(R.drawable.search_bg_pink);
                btnONegative.setTextColor(Color.WHITE);
                mSelectedBloodGroup = "O-";
                DisableBloodGroupButtons(btnANegative);
                DisableBloodGroupButtons(btnBPositive);
                DisableBloodGroupButtons(btnBNegative);
                DisableBloodGroupButtons(btnOPositive);
                DisableBloodGroupButtons(btnAPositive);
                DisableBloodGroupButtons(btnABPositive);
                DisableBloodGroupButtons(btnABNegative);
                break;

            case R.id.btnABPositive:
                btnABPositive.setBackgroundResource(R.drawable.search_bg_pink);
                btnABPositive.setTextColor(Color.WHITE);
                mSelectedBloodGroup = "AB+";
                DisableBloodGroupButtons(btnANegative);
                DisableBloodGroupButtons(btnBPositive);
                DisableBloodGroupButtons(btnBNegative);
                DisableBloodGroupButtons(btnOPositive);
                DisableBloodGroupButtons(btnONegative);
                DisableBloodGroupButtons(btnAPositive);
                DisableBloodGroupButtons(btnABNegative);
                break;

            case R.id.btnABNegative:
                btnABNegative.setBackgroundResource(R.drawable.search_bg_pink);
                btnABNegative.setTextColor(Color.WHITE);
                mSelectedBloodGroup = "AB-";
                DisableBloodGroupButtons(btnANegative);
                DisableBloodGroupButtons(btnBPositive);
                DisableBloodGroupButtons(btnBNegative);
                DisableBloodGroupButtons(btnOPositive);
                DisableBloodGroupButtons(btnONegative);
                DisableBloodGroupButtons(btnABPositive);
                DisableBloodGroupButtons(btnAPositive);
                break;

            // Category cases follow the same pattern over five buttons. The stored codes are Donor
            // "1", Hospital "2", Blood Bank "3", Location "4" and All "".
            case R.id.btnDonor:
                btnDonor.setBackgroundResource(R.drawable.search_bg_pink);
                btnDonor.setTextColor(Color.WHITE);
                sSelectedCategory = "1";
                DisableOtherButtons(btnAll);
                DisableOtherButtons(btnBloodBank);
                DisableOtherButtons(btnHospital);
                DisableOtherButtons(btnLocation);
                break;

            case R.id.btnAll:
                btnAll.setBackgroundResource(R.drawable.search_bg_pink);
                btnAll.setTextColor(Color.WHITE);
                sSelectedCategory = "";
                DisableOtherButtons(btnDonor);
                DisableOtherButtons(btnBloodBank);
                DisableOtherButtons(btnHospital);
                DisableOtherButtons(btnLocation);
                break;

            case R.id.btnBloodBank:
                btnBloodBank.setBackgroundResource(R.drawable.search_bg_pink);
                btnBloodBank.setTextColor(Color.WHITE);
                sSelectedCategory = "3";
                DisableOtherButtons(btnDonor);
                DisableOtherButtons(btnAll);
                DisableOtherButtons(btnHospital);
                DisableOtherButtons(btnLocation);
                break;

            case R.id.btnHospital:
                btnHospital.setBackgroundResource(R.drawable.search_bg_pink);
                btnHospital.setTextColor(Color.WHITE);
                sSelectedCategory = "2";
                DisableOtherButtons(btnDonor);
                DisableOtherButtons(btnBloodBank);
                DisableOtherButtons(btnAll);
                DisableOtherButtons(btnLocation);
                break;

            case R.id.btnLocation:
                btnLocation.setBackgroundResource(R.drawable.search_bg_pink);
                btnLocation.setTextColor(Color.WHITE);
                sSelectedCategory = "4";
                DisableOtherButtons(btnDonor);
                DisableOtherButtons(btnBloodBank);
                DisableOtherButtons(btnHospital);
                DisableOtherButtons(btnAll);
                break;

            case R.id.btnEmegency:
                // The callback runs when the user submits the dialog, and network availability is
                // checked at that moment. When offline, only a toast appears: no request is posted
                // and no progress dialog is shown.
                PopUtils.showEmergencyMessageDialog(getActivity(), "", new Interfaces.sendEmergencyMsg() {
                    @Override
                    public void sendEmergencyMsg(String msg) {
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            requestForSendEmergencyWS(msg);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;

            // As the last case, it needs no break.
            case R.id.btnSearch:
                navigateToDonorListActivity();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the soft keyboard for the fragment's window once the host activity exists.
        // getView() is non-null here because onCreateView returned the inflated view.
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void ErrorResponse(String message, int requestCode) {
        // Dismisses the dialog first, then shows the same generic alert whatever the request code.
        // The server message only goes to the log.
        progress.dismiss();
        Log.d("emergency notification", "error response" + message);
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(JSONObject jsonObject, int requestCode) {
        progress.dismiss();
        // 122 is the code requestForSendEmergencyWS posts with. A response carrying any other code
        // just dismisses the dialog.
        switch (requestCode) {
            case 122:
                sendEmergencyNotification(jsonObject);
                break;
        }
    }

    @Override
    public void NoInternetConnection(String message) {
        // Dismisses the progress dialog so the user is not left blocked when the request could not
        // go out.
        progress.dismiss();
        PopUtils.showAlertMessage(getActivity(),
                getString(R.string.app_name), getString(R.string.no_internet_connection),
                null, false);
    }

    /*
    * This method send an emergency message
    * when the button has been clicked.
    * */
    public void requestForSendEmergencyWS(String comments) {
        // The user id is read from stored preferences at send time, so it reflects whoever is
        // signed in when the user submits.
        StorageUtils storageUtils = StorageUtils.getInstance(getActivity());
        progress.show();
        String url = "https://donor-portal.example/api/webservices/createEmergencyNotification?";
        // For example, with B+ selected and the message "need help", the body carries bloodGroup
        // "B+", comments "need help", the stored userId and the fixed type value "1".
        Bundle nameValuePairs = new Bundle();
        nameValuePairs.putString("userId", storageUtils.getUserId());
        nameValuePairs.putString("notificatoinType", "1");
        nameValuePairs.putString("bloodGroup", mSelectedBloodGroup);
        nameValuePairs.putString("comments", comments);
        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        // Passing this as the listener routes the outcome to SuccessResponse, ErrorResponse or
        // NoInternetConnection. Each of them closes the progress dialog shown above.
        jsonPostRequestResponse.postJsonData(url, 122, this, nameValuePairs, getActivity());
    }

    private void sendEmergencyNotification(JSONObject jsonObject) {
        // A null response shows no alert at all; the progress dialog was already dismissed by
        // SuccessResponse.
        if (jsonObject != null) {
            try {
                // optString returns an empty string when "success" is absent, so a missing key
                // leads to the failure alert. Only the value 1 counts as sent.
                if (jsonObject.optString("success").equalsIgnoreCase("1")) {
                    PopUtils.showAlertMessage(getActivity(), "", "Your request has been sent!", null, false);
                } else {
                    PopUtils.showAlertMessage(getActivity(), "", "Something went wrong", null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void navigateToDonorListActivity() {
        // For example, after tapping O- and Hospital, the bundle holds BloodGroup "O-", Category
        // "2" and isEmergency false.
        Bundle bundle = new Bundle();
        bundle.putString("BloodGroup", mSelectedBloodGroup);
        bundle.putString("Category", sSelectedCategory);
        bundle.putBoolean("isEmergency", false);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        DonorListActivity donorListActivty = new DonorListActivity();
        donorListActivty.setArguments(bundle);
        // Swaps the fragment in the frame_layout container for the donor list. The transaction is
        // not added to the back stack, so Back does not reverse this swap.
        ft.replace(R.id.frame_layout, donorListActivty);
        ft.commit();
    }
}
