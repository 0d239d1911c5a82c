/*
 * Shows the signed-in user's notifications from a web service and lets the user accept or reject
 * call requests, dial a contact, open a chat or clear everything. onCreateView registers two local
 * broadcast receivers and runs doDefaults, which binds the views, builds the adapter around the
 * shared notificationList and requests the list; onResume requests it again. Each request posts a
 * Bundle with a numeric tag, and the IParseListener callbacks dismiss the shared progress dialog,
 * with SuccessResponse routing the reply by that tag to a parser. Accept, reject and clear replies
 * trigger a fresh list load and post a Chatcount event on the default EventBus.
 */
package com.lanlerel.lifeshare.Fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlerel.lifeshare.Activity.BaseFragment;
import com.lanlerel.lifeshare.Activity.ChatDetailActivity;
import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Adapter.NotificationListAdapter;
import com.lanlerel.lifeshare.Model.Events.Chatcount;
import com.lanlerel.lifeshare.Model.Notification;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.LogUtils;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter's row callbacks so setAdapter can hand this fragment in for each of them,
 * and IParseListener so every request made here reports back to this object.
 */
public class NotificationActivity extends BaseFragment implements IParseListener, AdapterView.OnItemClickListener, Interfaces.AcceptCallRequest, Interfaces.RejectCallRequest,
        Interfaces.DialAPhone, Interfaces.refreshnotif, Interfaces.NavigateToChat {

    View view;
    ListView lvNotification;
    TextView mTvNoRecord;
    /**
     * Backs the adapter and is refilled in place with clear and add, so the adapter keeps seeing
     * the same list; assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<Notification> notificationList;
    NotificationListAdapter adapter;
    /**
     * One dialog shared by every request; it is shown before a request and dismissed in each of
     * the three listener callbacks.
     */
    private ProgressDialog progress;

    Toolbar toolbar;

    /**
     * Visible only when the last successful fetch returned at least one row, so "delete all" is
     * offered only when there is something to delete.
     */
    private ImageView imgDeleteNotification;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_notification, container, false);

        // Both receivers are registered here and unregistered in onDestroy; the senders put a
        // "type" extra on each broadcast, which the receivers read.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushNotificationReceiver, new IntentFilter("push_notification"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshApiReceiver, new IntentFilter("refresh_api"));

        doDefaults();
        return view;
    }

    // Refreshes the list on any push except chat messages
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            Log.d("push broadcast","notification "+type);
            if(!type.equals("message")){
                requestToGetNotificationList(false);
            }

        }
    };

    //for refreshapi

    private BroadcastReceiver refreshApiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            Log.d("broadcast","notification list "+type);

            if(type.equals("notification")){
                requestToGetNotificationList(false);
            }



        }
    };

    /**
     * Order matters: the list must exist before setAdapter hands it to the adapter, findViewByID
     * must run before setAdapter and the request because it creates lvNotification and progress,
     * and the request comes last because it shows the dialog.
     */
    private void doDefaults() {

        notificationList = new ArrayList<>();
        findViewByID();
        setAdapter();
        requestToGetNotificationList(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister since the fragment is being destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushNotificationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshApiReceiver);
    }

    /**
     * Because onCreateView runs before onResume, the first display of the fragment issues two list
     * requests, one from doDefaults and one from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestToGetNotificationList(true);

    }


    /**
     * Besides binding views, this casts the host to DashboardActivity, so attaching the fragment
     * to any other activity throws ClassCastException.
     */
    public void findViewByID() {

        lvNotification = (ListView) view.findViewById(R.id.lvNotification);
        mTvNoRecord = (TextView) view.findViewById(R.id.datanotfound);

        lvNotification.setOnItemClickListener(this);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        imgDeleteNotification = (ImageView) view.findViewById(R.id.imgDeleteNotification);

        DashboardActivity activity = (DashboardActivity) getActivity();

        // Replaces the activity's toggle with one tied to this fragment's toolbar so its
        // navigation icon opens the shared drawer; syncState sets the icon to match the drawer's
        // current state.
        activity.toggle = new ActionBarDrawerToggle(
                getActivity(), activity.drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        activity.drawer.setDrawerListener(activity.toggle);
        activity.toggle.syncState();

        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        // Not cancelable, so the user cannot close it by tapping away; only the listener callbacks
        // dismiss it.
        progress.setCancelable(false);

        imgDeleteNotification.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the first button gets a listener, so the clear request runs only after the
                // user confirms.
                PopUtils.showTwoButtonsDialog(getActivity(), getString(R.string.app_name), "Do you wish to delete all notifications?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        requestForClearAllNotificationsWS();

                    }
                }, "Yes", "No");
            }
        });
    }


    private void setAdapter() {

        // The same fragment is passed for all five callback parameters, so every row action ends
        // in one of this class's overrides with the row position.
        adapter = new NotificationListAdapter(getActivity(), notificationList, NotificationActivity.this, NotificationActivity.this, NotificationActivity.this, NotificationActivity.this, NotificationActivity.this);
        lvNotification.setAdapter(adapter);

    }

    @Override
    public void acceptCallRequest(View view, int position) {
        Log.d("accept button","clicked"+notificationList.get(position).getNotificationId());
        if (notificationList != null) {
            if (notificationList.get(position) != null) {
                String notificationId = notificationList.get(position).getNotificationId();
                if (!TextUtils.isEmpty(notificationId)) {

                    requestToAcceptCallRequest(notificationId);

                }
            }
        }
    }

    @Override
    public void rejectCallRequest(View view, int position) {
        Log.d("reject button","clicked");
        if (notificationList != null) {
            if (notificationList.get(position) != null) {
                String notificationId = notificationList.get(position).getNotificationId();
                if (!TextUtils.isEmpty(notificationId)) {

                    requestToRejectCallRequest(notificationId);

                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notification notification = notificationList.get(position);

        if (notification != null) {

            String notificationType = notification.getType();
            if (!TextUtils.isEmpty(notificationType)) {
                if (notificationType.toLowerCase().equals("emergency")) {
                    navigateToChatDetailActivity(Integer.parseInt(notification.sNotificationSentBy), notification.getName());
                } else {
                    LogUtils.showErrorLog(notificationType);
                }
            }


        }

    }

    /**
     * Starts the chat screen with the opponent id as an int extra, the stored first name of the
     * current user, and the opponent's name.
     */
    private void navigateToChatDetailActivity(int opponantId, String opponantName) {
        String userName = StorageUtils.getInstance(getActivity()).getFirstName();
        Intent intent = new Intent(getActivity(), ChatDetailActivity.class);
        intent.putExtra("opponentId", opponantId);
        intent.putExtra("user_name", userName);
        intent.putExtra("other_user_name", opponantName);

        startActivity(intent);

    }

    public void requestForClearAllNotificationsWS() {
        progress.show();
        Bundle bundle = new Bundle();
        // The stored user id is parsed to an int here, unlike the other requests which send it as
        // a string under "userId"; a non-numeric stored id throws NumberFormatException before
        // anything is posted.
        bundle.putInt("user_id", Integer.valueOf(StorageUtils.getInstance(getActivity()).getUserId()));
        // Tag 134 routes the reply to parseClearAllNotificationsRequest.
        new JSONPostRequestResponse().postJsonData("http://donor-service.example/api/webservices/clearAllNotification?",
                134, this, bundle, getActivity());
    }

    /**
     * progressshow is false for background refreshes from the receivers and refreshnotification,
     * and true for loads the user waits on; tag 124 routes the reply to parseGetAllNotifications.
     */
    private void requestToGetNotificationList(boolean progressshow) {
        if(progressshow){
            progress.show();
        }

        String userId = StorageUtils.getInstance(getActivity()).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        new JSONPostRequestResponse().postJsonData("http://donor-service.example/api/webservices/listNotification?",
                124, this, bundle, getActivity());

    }

    /**
     * Tag 129 routes the reply to parseAcceptRejectCallRequest; the id key is spelled
     * "notificatoin_id", matching the field the list response uses.
     */
    private void requestToAcceptCallRequest(String notificationId) {
        progress.show();

        String userId = StorageUtils.getInstance(getActivity()).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("notificatoin_id", notificationId);

        new JSONPostRequestResponse().postJsonData("http://donor-service.example/api/webservices/acceptNotification?",
                129, this, bundle, getActivity());

    }

    /**
     * Uses tag 130, which the switch handles together with 129, so accept and reject share one
     * reply parser.
     */
    private void requestToRejectCallRequest(String notificationId) {
        progress.show();

        String userId = StorageUtils.getInstance(getActivity()).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("notificatoin_id", notificationId);

        new JSONPostRequestResponse().postJsonData("http://donor-service.example/api/webservices/rejectNotification?",
                130, this, bundle, getActivity());

    }

    @Override
    public void ErrorResponse(String eResult, int nMethod) {
        progress.dismiss();
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(JSONObject successResult, int nMethod) {

        // Dismissed before routing, so a parser that starts a new request with the dialog shown
        // leaves it visible again.
        progress.dismiss();

        switch (nMethod) {

            case 124:
                parseGetAllNotifications(successResult);
                break;

            case 129:
            case 130:
                parseAcceptRejectCallRequest(successResult);
                break;

            case 134:
                parseClearAllNotificationsRequest(successResult);
                break;

            default:
                break;
        }
    }

    @Override
    public void NoInternetConnection(String eResult) {
        progress.dismiss();
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);
    }

    /**
     * Hides the empty label first, then on success "1" empties the list and rebuilds it; for
     * example, a reply with three rows leaves exactly three items, while a reply whose "data" is
     * the text "null" or an empty array shows the empty label instead.
     */
    private void parseGetAllNotifications(JSONObject result) {
        if (result != null) {

            try {
                mTvNoRecord.setVisibility(View.GONE);

                if ((result.getString("success")).equalsIgnoreCase("1")) {
                    if (notificationList != null) {
                        if (notificationList.size() > 0) {
                            notificationList.clear();
                        }
                    }
                    JSONArray jsonArray = null;
                    // The service can send the literal string "null" for data, which is tested
                    // before getJSONArray so that case skips the array read.
                    if(!result.getString("data").equals("null")) {
                        jsonArray = result.getJSONArray("data");
                    }

                    if (jsonArray != null && jsonArray.length() > 0) {

                        imgDeleteNotification.setVisibility(View.VISIBLE);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Every field except block_status is read with getString, so a row
                            // missing one throws JSONException, caught below, and parsing stops at
                            // that row.
                            JSONObject notificationObject = jsonArray.getJSONObject(i);
                            Notification notification = new Notification();
                            notification.setNotificationId(notificationObject.getString("notificatoin_id"));
                            notification.setName(notificationObject.getString("fname"));
                            Log.d("notification", "name" + notificationObject.getString("fname"));
                            notification.setDateCreated(notificationObject.getString("created_at"));
                            notification.setDonorDescription(notificationObject.getString("message"));
                            notification.setType(notificationObject.getString("notification_type"));
                            notification.setAcceptReject(notificationObject.getString("accept_reject"));
                            notification.setTypeTitle(notificationObject.getString("type_title"));
                            notification.setOpponentId(notificationObject.getString("created_by"));
                            notification.setContact(notificationObject.getString("contact"));

                            // block_status is optional; when it is absent or the text "null" the
                            // notification keeps its default block value.
                            if (notificationObject.has("block_status")) {
                                if (!notificationObject.getString("block_status").equals("null")) {
                                    notification.setIsMeBlockOpponent(Integer.parseInt(notificationObject.getString("block_status")));
                                }
                            }

                            notificationList.add(notification);
                        }
                        adapter.notifyDataSetChanged();
                        // The Chatcount event is posted only after a non-empty successful load.
                        EventBus.getDefault().post(new Chatcount("msg"));
                    } else {
                        mTvNoRecord.setVisibility(View.VISIBLE);

                        imgDeleteNotification.setVisibility(View.GONE);

                    }

                } else {
                    // A success value other than "1" shows this alert and leaves the current rows
                    // in place.
                    PopUtils.showAlertMessage(getActivity(), "", "No records found", null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves both accept and reject replies: on success it reloads the list with the dialog and
     * posts Chatcount, and any other reply is ignored without a message.
     */
    private void parseAcceptRejectCallRequest(JSONObject result) {
        try {
            if (result != null) {
                if ((result.getString("success")).equalsIgnoreCase("1")) {
                    requestToGetNotificationList(true);
                    EventBus.getDefault().post(new Chatcount("msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it shows a confirmation, then reloads, so the list and the delete icon reflect
     * the now empty data.
     */
    private void parseClearAllNotificationsRequest(JSONObject result) {

        try {
            if (result != null) {
                if ((result.getString("success")).equalsIgnoreCase("1")) {

                    PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), "Successfully cleared all notifications",
                            null, false);

                    requestToGetNotificationList(true);
                    EventBus.getDefault().post(new Chatcount("msg"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dialAPhone(View view, int position) {
        Log.d("dial phone","clicked");
        if (notificationList != null) {

            CommonUtils.dialACall(notificationList.get(position).getContact(), getActivity());

        }

    }

    @Override
    public void navigateToChat(View view, int position) {

        Notification notification = notificationList.get(position);

        navigateToChatDetailActivity(Integer.parseInt(notification.getOpponentId()), notification.getName());
    }

    @Override
    public void refreshnotification() {
        requestToGetNotificationList(false);
    }
}
