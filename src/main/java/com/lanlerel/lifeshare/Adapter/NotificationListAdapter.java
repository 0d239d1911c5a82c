/*
 * Binds a list of Notification records to the rows of a ListView and passes row taps to callbacks
 * supplied by the host screen. getView picks one of three action areas for each row from its type
 * title and accept/reject value. It then wires each control to a HandleClickEvents listener that
 * carries the row's position. A long press stores the row index in pos and redraws the list, so
 * only that row shows its delete icon. Confirming the delete sends a request for that index, and
 * the IParseListener methods handle the reply: on success they remove the row and reset pos.
 */
package com.lanlerel.lifeshare.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlerel.lifeshare.Common.CustomButton;
import com.lanlerel.lifeshare.Model.Events.Chatcount;
import com.lanlerel.lifeshare.Model.Notification;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class NotificationListAdapter extends BaseAdapter implements IParseListener {

    /**
     * The caller's list is used directly: positions index straight into it, and a successful
     * delete removes an entry from it in place.
     */
    private List<Notification> notificationList;
    private LayoutInflater inflater;
    private Activity activity;
    private Interfaces.DialAPhone mDialPhone;
    private Interfaces.AcceptCallRequest mAcceptCallRequest;
    private Interfaces.RejectCallRequest mRejectCallRequest;
    private Interfaces.NavigateToChat navigateToChat;
    /**
     * Set by a long press and cleared by the next tap on a row body, which then only hides the
     * delete icon instead of opening chat.
     */
    private boolean isLongPressed = false;
    /**
     * Index of the row whose delete icon is shown. -999 matches no position, so every row hides
     * its icon. requestForDeleteNotificationWS and parseDeleteNotificationResponse both read it,
     * so it must still name the long-pressed row when the reply arrives.
     */
    int pos = -999;
    Interfaces.refreshnotif refreshnotif;
    /**
     * Created by each delete request and dismissed by whichever response callback runs.
     */
    private ProgressDialog progress;
    /**
     * The four click callbacks may be null, because HandleClickEvents checks each one before use.
     * refreshnotif is called without a check after a successful delete.
     */
    public NotificationListAdapter(Activity activity, List<Notification> notificationList,
                                   Interfaces.AcceptCallRequest mAcceptCallRequest, Interfaces.RejectCallRequest mRejectCallRequest,
                                   Interfaces.DialAPhone mDialPhone, Interfaces.NavigateToChat navigateToChat, Interfaces.refreshnotif refreshnotif) {
        this.activity = activity;
        this.notificationList = notificationList;
        this.mAcceptCallRequest = mAcceptCallRequest;
        this.mRejectCallRequest = mRejectCallRequest;
        this.refreshnotif = refreshnotif;
        this.mDialPhone = mDialPhone;
        this.navigateToChat = navigateToChat;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int location) {
        return notificationList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            MyViewHolder myViewHolder = new MyViewHolder();

            // Reuses the holder stored on a recycled row, so findViewById runs only once for each
            // inflated view.
            if (convertView != null) {
                myViewHolder = (MyViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.row_notification, null);
                myViewHolder.tvDonorName = (TextView) convertView.findViewById(R.id.tvDonorName);
                myViewHolder.tvDonorDescription = (TextView) convertView.findViewById(R.id.tvDonorDescription);
                myViewHolder.tvTimeAgo = (TextView) convertView.findViewById(R.id.tvTimeAgo);
                myViewHolder.AcceptRejectLayout = (LinearLayout) convertView.findViewById(R.id.AcceptRejectLayout);
                myViewHolder.llAccepted = (LinearLayout) convertView.findViewById(R.id.llAccepted);
                myViewHolder.tvAccept = (CustomButton) convertView.findViewById(R.id.tvAccept);
                myViewHolder.tvReject = (CustomButton) convertView.findViewById(R.id.tvReject);
                myViewHolder.tvAccepted = (TextView) convertView.findViewById(R.id.tvAccepted);
                myViewHolder.imgCall = (LinearLayout) convertView.findViewById(R.id.llCall);
                myViewHolder.rlNotificationRow = (RelativeLayout) convertView.findViewById(R.id.rlNotificationRow);
                myViewHolder.notificationItem = (LinearLayout) convertView.findViewById(R.id.llMain);
                myViewHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.lldelete);
                myViewHolder.deleteNotification = (ImageView) convertView.findViewById(R.id.imgDeleteNotification);
                convertView.setTag(myViewHolder);
            }

            Notification notifications = (Notification) getItem(position);
            if (notifications != null) {
                String strDateOfCreate = notifications.getDateCreated();

                // With an empty creation date, the time label is left untouched.
                if (!TextUtils.isEmpty(strDateOfCreate)) {
                    DateUtils.getRelativeDateTimeString(activity,
                            CommonUtils.convertStrDateToLong(strDateOfCreate), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
                    myViewHolder.tvTimeAgo.setText(CommonUtils.timeAgo(strDateOfCreate, activity));
                }

                // Hides all action areas first, so a recycled row does not carry over the state of
                // the row it last showed.
                myViewHolder.llAccepted.setVisibility(View.GONE);
                myViewHolder.tvAccepted.setVisibility(View.GONE);
                myViewHolder.AcceptRejectLayout.setVisibility(View.GONE);

                notificationList.get(position).getType();
                String acceptRequest = notificationList.get(position).getAcceptReject();
                String notificationTypeTitle = notificationList.get(position).getTypeTitle();
                Log.d("accept_request", "value" + acceptRequest);
                // Three layouts. An Emergency title shows the accepted area with the call button
                // but no accepted label. Otherwise an accept value of "1" shows the accepted label
                // without the call button, and any other value shows the accept and reject
                // buttons. A null title or accept value throws here, and the catch below returns
                // the row as bound so far.
                if (notificationTypeTitle.equals("Emergency")) {
                    Log.d("notification type", "type: emergency");
                    myViewHolder.AcceptRejectLayout.setVisibility(View.GONE);
                    myViewHolder.llAccepted.setVisibility(View.VISIBLE);
                    myViewHolder.tvAccepted.setVisibility(View.GONE);
                    myViewHolder.imgCall.setVisibility(View.VISIBLE);
                } else {
                    Log.d("notification type", "type: not emergency");
                    if (acceptRequest.equals("1")) {
                        Log.d("notification type", "acccept reject value: 1");
                        myViewHolder.AcceptRejectLayout.setVisibility(View.GONE);
                        myViewHolder.llAccepted.setVisibility(View.VISIBLE);
                        myViewHolder.tvAccepted.setVisibility(View.VISIBLE);
                        myViewHolder.imgCall.setVisibility(View.GONE);
                    } else {
                        Log.d("notification type", "acccept reject value: 0");
                        myViewHolder.AcceptRejectLayout.setVisibility(View.VISIBLE);
                        myViewHolder.llAccepted.setVisibility(View.GONE);
                        myViewHolder.tvAccepted.setVisibility(View.GONE);
                    }
                }

                myViewHolder.tvDonorName.setText(notificationList.get(position).getName());
                myViewHolder.tvDonorDescription.setText(notificationList.get(position).getDonorDescription());
                // Each listener captures this row's position and type title at bind time,
                // replacing the one a recycled view held.
                myViewHolder.tvAccept.setOnClickListener(new HandleClickEvents(myViewHolder.tvAccept, position, notificationTypeTitle));
                myViewHolder.tvReject.setOnClickListener(new HandleClickEvents(myViewHolder.tvReject, position, notificationTypeTitle));
                myViewHolder.imgCall.setOnClickListener(new HandleClickEvents(myViewHolder.imgCall, position, notificationTypeTitle));
                myViewHolder.notificationItem.setOnClickListener(new HandleClickEvents(myViewHolder.notificationItem, position, notificationTypeTitle));
                // Deleting goes through a confirm dialog, and only Yes sends the request. The
                // request works on pos, and this icon is visible only on the row whose index
                // equals pos.
                myViewHolder.deleteNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopUtils.showTwoButtonsDialog(activity, activity.getString(R.string.app_name), "Do you wish to delete this notification?", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestForDeleteNotificationWS();
                            }
                        }, "Yes", "No");
                    }
                });
            }
            // Only the long-pressed row shows its delete area. INVISIBLE rather than GONE keeps
            // the row's layout size unchanged.
            if (pos == position) {

                myViewHolder.deleteLayout.setVisibility(LinearLayout.VISIBLE);
            } else {
                myViewHolder.deleteLayout.setVisibility(LinearLayout.INVISIBLE);
            }
            // A long press marks this row for deletion and redraws all rows, so a previously
            // marked row hides its icon. Returning true stops the same gesture from also firing
            // the click listener.
            myViewHolder.notificationItem.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    isLongPressed = true;
                    pos = position;
                    notifyDataSetChanged();
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Both failure callbacks close the loading and progress dialogs and show an alert, leaving the
     * list and pos unchanged.
     */
    @Override
    public void ErrorResponse(String failure, int requestCode) {
        CommonUtils.hideLoadingDialog();
        progress.dismiss();
        PopUtils.showAlertMessage(activity, activity.getString(R.string.app_name), activity.getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(JSONObject jsonObject, int requestCode) {
        Log.d("chatlist", "request code " + requestCode);
        CommonUtils.hideLoadingDialog();
        progress.dismiss();
        // 135 is the request code passed by requestForDeleteNotificationWS. Any other code only
        // closes the dialogs.
        if (requestCode == 135) {
            parseDeleteNotificationResponse(jsonObject);
        }
    }

    @Override
    public void NoInternetConnection(String failure) {
        CommonUtils.hideLoadingDialog();
        progress.dismiss();
        PopUtils.showAlertMessage(activity, activity.getString(R.string.app_name), activity.getString(R.string.no_internet_connection), null, false);
    }


    /**
     * One listener class serves four controls and dispatches on the clicked view's id. Each
     * callback receives the stored view and row position, and a null callback makes the tap do
     * nothing.
     */
    private class HandleClickEvents implements View.OnClickListener {
        View view;
        int position;
        String typeTitle;

        HandleClickEvents(View view, int position, String type) {
            this.view = view;
            this.position = position;
            typeTitle = type;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tvAccept:
                    Log.d("accept button", "clicked");
                    if (mAcceptCallRequest != null) {
                        mAcceptCallRequest.acceptCallRequest(view, position);
                    }
                    break;
                case R.id.tvReject:
                    Log.d("accept button", "clicked");
                    if (mRejectCallRequest != null) {
                        mRejectCallRequest.rejectCallRequest(view, position);
                    }
                    break;

                case R.id.llCall:
                    Log.d("call button", "clicked");
                    if (mDialPhone != null) {
                        mDialPhone.dialAPhone(view, position);
                    }
                    break;
                case R.id.llMain:
                    Log.d("chat button", "clicked");

                    // A tap after a long press cancels the delete selection instead of acting on
                    // the row.
                    if (isLongPressed) {
                        pos = -999;
                        notifyDataSetChanged();
                        isLongPressed = false;
                    } else {

                        // Any non-zero flag blocks chat and shows an alert. With the flag at 0,
                        // only Emergency rows open chat, and other types ignore the tap.
                        int blockFlag = notificationList.get(position).getIsMeBlockOpponent();
                        if (blockFlag != 0) {
                            PopUtils.showAlertMessage(activity, activity.getString(R.string.app_name), "You have blocked this user, Unblock the user from chat listing to chat with the user", null, false);
                        } else {
                            if (typeTitle.equals("Emergency")) {
                                if (navigateToChat != null) {
                                    navigateToChat.navigateToChat(view, position);
                                }
                            }
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Caches a row's child views and is stored as the row view's tag.
     */
    private class MyViewHolder {

        TextView tvDonorName, tvDonorDescription, tvTimeAgo, tvAccepted;
        CustomButton tvAccept, tvReject;
        LinearLayout AcceptRejectLayout, llAccepted;
        LinearLayout imgCall;
        RelativeLayout rlNotificationRow;
        ImageView deleteNotification;
        public LinearLayout notificationItem;
        public LinearLayout deleteLayout;
    }

    /**
     * Must run only after a long press has set pos to a valid index, since it reads
     * notificationList.get(pos). Both the stored user id and the notification id must parse as
     * integers. The reply arrives on this adapter with request code 135.
     */
    public void requestForDeleteNotificationWS() {
        progress = new ProgressDialog(activity);
        progress.setMessage("Please wait...");
        // The dialog cannot be cancelled, so the user cannot start another action until a response
        // callback dismisses it.
        progress.setCancelable(false);
        progress.show();
        Bundle mBundle = new Bundle();
        mBundle.putInt("userId", Integer.valueOf(StorageUtils.getInstance(activity).getUserId()));
        mBundle.putInt("notificatoinId", Integer.valueOf(notificationList.get(pos).getNotificationId()));
        JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();
        jsonPostRequestResponse.postJsonData("https://service.example/api/webservices/deleteNotification?", 135, this, mBundle, activity);
    }

    /**
     * Only a success value equal to "1", in any letter case, removes the row. A missing key throws
     * and shows the error alert, and any other value leaves the list as is.
     */
    private void parseDeleteNotificationResponse(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {

                String status = jsonObject.getString("success");
                if (status.equalsIgnoreCase("1")) {
                    Log.d("chatlist","before remove"+notificationList.toString());
                    // Removes the row by index using pos. Resetting pos afterwards keeps the
                    // delete icon off the row that shifts into that index.
                    notificationList.remove(pos);
                    Log.d("chatlist","after remove"+notificationList.toString());
                    pos = -999;
                    notifyDataSetChanged();
                    // Posts a Chatcount event to EventBus subscribers, then asks the host screen
                    // through refreshnotif to refresh.
                    EventBus.getDefault().post(new Chatcount("msg"));
                    refreshnotif.refreshnotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PopUtils.showAlertMessage(activity, activity.getString(R.string.app_name), activity.getString(R.string.something_went_wrong), null, false);
        }
    }
}
