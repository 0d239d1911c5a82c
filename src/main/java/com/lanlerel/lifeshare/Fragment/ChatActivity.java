/*
 * Shows the signed-in user's conversation list, fetched from a web service and filtered through a
 * search field. Every refresh goes through callWsChatList: on resume, on a Chatpage event, on the
 * block callback, and on local broadcasts for new messages or a chat refresh. Responses come back
 * through the IParseListener callbacks, where request code 109 fills the static chatList shared
 * with the adapter and 118 triggers a new fetch. After a successful parse the code posts a
 * Chatcount event and opens any chat whose opponent id is stored in preferences. Views, receivers,
 * the drawer toggle and the progress dialog are set up in onCreateView before the first request,
 * and onDestroy removes the registrations.
 */
package com.lanlerel.lifeshare.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlerel.lifeshare.Activity.BaseFragment;
import com.lanlerel.lifeshare.Activity.ChatDetailActivity;
import com.lanlerel.lifeshare.Activity.DashboardActivity;
import com.lanlerel.lifeshare.Adapter.ChatListAdapter;
import com.lanlerel.lifeshare.Common.CustomEditText;
import com.lanlerel.lifeshare.Model.Events.Chatcount;
import com.lanlerel.lifeshare.Model.Events.Chatpage;
import com.lanlerel.lifeshare.Model.ServiceResponse.ChatListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class used to show chat list
 */

public class ChatActivity extends BaseFragment implements IParseListener, Interfaces.goToUserChat, Interfaces.blockstatus {
    /**
     * Root of the inflated layout; initComponent finds every child through it, so it must be
     * assigned first.
     */
    View view;
    private ListView mListView;
    private TextView tvTitle, mTvNoRecord;
    private RelativeLayout llChatSearch;
    private RelativeLayout llChatView;
    private ProgressDialog progress;
    private ImageView imgSearch, imgCloseSearch;
    private CustomEditText edSearchView;
    ChatListAdapter adapter;
    /**
     * Static, so the same list object outlives this fragment instance. It is passed to the
     * adapter's constructor and indexed by openChat, and it is cleared and refilled in place
     * rather than reassigned.
     */
    public static ArrayList<ChatListResponse> chatList = new ArrayList<>();
    Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_chat_list, container, false);
        // Order matters: initComponent finds mListView and edSearchView and creates the progress
        // dialog. setAdapter and setUpSearchView then use those views, and onResume later shows
        // the dialog.
        initComponent();
        setAdapter();
        setUpSearchView();
        // Registering lets onEvent receive Chatpage posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume with the blocking dialog, so coming back from a conversation
        // shows fresh data.
        callWsChatList(true);
    }

    @Subscribe
    public void onEvent(Chatpage chatpage) {
        // Chatpage events refresh in the background without the progress dialog.
        callWsChatList(false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreateView and initComponent so that events and
        // broadcasts stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        // Unregister Broadcast Receivers on Activity Destroy
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushNotificationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshApiReceiver);
    }

    private void initComponent() {
        // Local Broad Cast Receivers For Notifications and refresh api's
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushNotificationReceiver, new IntentFilter("push_notification"));
        // Only the two action strings below are delivered; each receiver then filters further on
        // the intent's type extra.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshApiReceiver, new IntentFilter("refresh_api"));

        mListView = view.findViewById(R.id.listView);
        imgSearch = view.findViewById(R.id.imgChatSearch);
        imgCloseSearch = view.findViewById(R.id.imgCloseChatSearch);
        edSearchView = view.findViewById(R.id.edChatSearch);
        tvTitle = view.findViewById(R.id.toolbar_title);
        mTvNoRecord =  view.findViewById(R.id.datanotfound);
        llChatSearch =  view.findViewById(R.id.llChatSearch);
        llChatView =  view.findViewById(R.id.llChatView);
        // The list header starts in normal mode, and the search bar appears only after the search
        // icon is tapped.
        llChatSearch.setVisibility(View.GONE);
        llChatView.setVisibility(View.VISIBLE);
        toolbar  = view.findViewById(R.id.toolbar);

        //to open Navigation drawer
        DashboardActivity activity = (DashboardActivity) getActivity();
        // The drawer toggle is built around this fragment's toolbar and stored on the host
        // activity, replacing any earlier toggle. The host must be DashboardActivity or the cast
        // throws ClassCastException.
        activity.toggle = new ActionBarDrawerToggle(
                getActivity(), activity.drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        activity.drawer.setDrawerListener(activity.toggle);
        activity.toggle.syncState();

        // "done" action on the keyboard
        edSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Click on search
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("chat activity", "user clicked search");
                // Swaps the title header for the search bar; filtering itself happens in the text
                // watcher from setUpSearchView.
                llChatSearch.setVisibility(View.VISIBLE);
                llChatView.setVisibility(View.GONE);
            }
        });

        // click on close search
        imgCloseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close search
                Log.d("chat activity", "user clicked close search");
                llChatSearch.setVisibility(View.GONE);
                llChatView.setVisibility(View.VISIBLE);
                // Clearing the text fires onTextChanged with an empty filter before the full list
                // is handed back to the adapter below.
                edSearchView.setText("");
                hideSoftKeyboard(getActivity());
                // Restores the unfiltered rows from the shared chatList.
                adapter.addItems(chatList);
                adapter.notifyDataSetChanged();
            }
        });


        // Created once here because callWsChatList may show it, and every response callback
        // dismisses it.
        progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
    }


    /**
     * If nothing has focus, getCurrentFocus returns null; the resulting NullPointerException is
     * caught and printed, and the keyboard stays as it is.
     */
    private static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // For WS to retrieve user chat list
    private void callWsChatList(boolean b) {
        // True means a blocking refresh (resume, after a delete); background refreshes pass false
        // and show no dialog.
        if (b) {
            progress.show();
        }
        String ws_url = "https://app.example/api/webservices/listChat?";
        final String user_id = StorageUtils.getInstance(getActivity()).getUserId();
        Bundle params = new Bundle();
        // The user id from local storage is the only parameter sent.
        params.putString("userId", user_id);
        // Request code 109 is what SuccessResponse uses to route the reply to
        // parseUserChatResponse.
        new JSONPostRequestResponse().postJsonData(ws_url, 109, this, params, getActivity());
    }


    @Override
    public void ErrorResponse(String Error, int requestCode) {
        // Dismissing is harmless when the dialog was never shown (background refreshes).
        progress.dismiss();
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(JSONObject successObj, int requestCode) {
        progress.dismiss();

        // Also hides the shared CommonUtils loading dialog, in case another screen left it open.
        CommonUtils.hideLoadingDialog();
        switch (requestCode) {
            // chat list
            case 109:
                parseUserChatResponse(successObj);
                break;
            // delete chat
            case 118:
                // Code 118 marks a delete-chat reply; a successful one triggers a full reload.
                parseDeleteChat(successObj);
                break;
        }

    }

    @Override
    public void NoInternetConnection(String NetworkCheck) {
        progress.dismiss();
        // Clears both dialogs so a failed request never leaves the screen blocked.
        CommonUtils.hideLoadingDialog();
        PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);
    }

    /**
     * Rebuilds chatList from data.chat_list when success is "1". Per entry it reads the other_user
     * block, the message, a relative time, the sender and the allow and block flags. It then hands
     * the list to the adapter and posts Chatcount. Any JSON or number-parsing failure lands in the
     * catch and shows the generic error alert.
     */
    private void parseUserChatResponse(JSONObject response) {
        if (response != null) {
            try {
                // The list is made visible up front; only the empty and missing-data branches
                // below bring back the no-record text.
                mTvNoRecord.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (response.getString("success").equalsIgnoreCase("1")) {

                    if (response.has("data")) {
                        Log.d("response data", "chat response" + response.getJSONObject("data"));
                        JSONObject objectData = response.getJSONObject("data");
                        // A JSON null turns into the text "null" through toString, which is how
                        // the check below detects a missing list.
                        String chat_list = objectData.get("chat_list").toString();
                        Log.d("chat list", "chat list" + chat_list);
                        if (!chat_list.equals("null")) {
                            JSONArray jsonArray = objectData.getJSONArray("chat_list");
                            if (chatList != null && chatList.size() > 0) {
                                // Cleared before refilling so repeated refreshes do not duplicate
                                // rows.
                                chatList.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ChatListResponse chatResponse = new ChatListResponse();
                                JSONObject objChat = jsonArray.getJSONObject(i);
                                // Without an other_user block, the id, image, names and chat id
                                // stay at the model's defaults.
                                if (objChat.has("other_user")) {
                                    JSONObject obJData = objChat.getJSONObject("other_user");
                                    Log.d("name", "name" + obJData.getString("id"));

                                    // getString returns "null" for a JSON null, so the check skips
                                    // parseInt, which would otherwise throw NumberFormatException.
                                    if (!obJData.getString("id").equals("null")) {
                                        chatResponse.setOther_user_id(Integer.parseInt(obJData.getString("id")));
                                    }
                                    chatResponse.setOther_user_img(obJData.getString("image"));
                                    // userName comes from the chat entry's own fname, while the
                                    // opponent's name comes from other_user below.
                                    String userName = jsonArray.getJSONObject(i).getString("fname");
                                    Log.d("name", "name" + userName);
                                    chatResponse.setUserName(userName);
                                    if(obJData.getString("fname").equals("null"))
                                    {
                                        // openChat compares against this exact label to block
                                        // opening deleted accounts.
                                        chatResponse.setOtherUserName("Deleted Account");

                                    } else {
                                        chatResponse.setOtherUserName(obJData.getString("fname"));
                                    }

                                    if (!objChat.getString("chat_id").equals("null")) {
                                        chatResponse.setChat_id(Integer.parseInt(objChat.getString("chat_id")));
                                    }
                                }
                                chatResponse.setMessage(objChat.getString("message"));
                                String date_created = objChat.getString("date_created");
                                if (!TextUtils.isEmpty(date_created)) {
                                    // Stored as relative text from CommonUtils.timeAgo rather than
                                    // the raw timestamp.
                                    chatResponse.setDate_created(CommonUtils.timeAgo(date_created, getActivity()));
                                }
                                // Parsed without a "null" check; a null or non-numeric sent_by
                                // throws and ends the whole parse in the catch, showing the error
                                // alert.
                                chatResponse.setSent_by(Integer.parseInt(objChat.getString("sent_by")));
                                if (!objChat.getString("allow_chat").equals("null")) {
                                    chatResponse.setIsSettingAllowChat(Integer.parseInt(objChat.getString("allow_chat")));
                                }
                                if (!objChat.getString("block_status").equals("null")) {
                                    chatResponse.setIsMeBlockOpponent(Integer.parseInt(objChat.getString("block_status")));
                                }

                                chatList.add(chatResponse);
                                adapter.notifyDataSetChanged();



                            }
                            if (chatList != null && chatList.size() > 0) {
                                adapter.addItems(chatList);

                            }
                            // Posted after every successful non-null list, including an empty one.
                            EventBus.getDefault().post(new Chatcount("msg"));


                            // open the chat with the stored opponent, if any
                            SharedPreferences app_settings = getActivity().getSharedPreferences("my_pref", Context.MODE_PRIVATE);
                            // An empty default means no stored opponent and no automatic opening.
                            String nameid = app_settings.getString("opponentId", "");
                            Log.d("TAG", "parseUserChatResponse: " + nameid);
                            // Both branches compare the same way; Objects.equals needs API 19
                            // (KITKAT), so older devices use String.equals directly.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                if (!Objects.equals(nameid, "")) {
                                    for (int i = 0; i < chatList.size(); i++) {
                                        if (Objects.equals(nameid, String.valueOf(chatList.get(i).getOther_user_id()))) {
                                            // Opens every row whose opponent id matches, for
                                            // example a stored "42" against a row with other user
                                            // id 42.
                                            openChat(i);
                                            Log.d("TAG", "parseUserChatResponse: " + String.valueOf(chatList.get(i).getOther_user_id()));
                                        }
                                    }
                                }
                            } else {
                                if (!nameid.equals("")) {
                                    for (int i = 0; i < chatList.size(); i++) {
                                        if (nameid.equals(String.valueOf(chatList.get(i).getOther_user_id()))) {
                                            openChat(i);
                                            Log.d("TAG", "parseUserChatResponse: " + String.valueOf(chatList.get(i).getOther_user_id()));
                                        }
                                    }
                                }


                            }

                            // An empty array has already cleared chatList above, so only the
                            // placeholder text is shown.
                            if (jsonArray.length() == 0) {

                                Log.d("response data", " no chat response 1");

                                mTvNoRecord.setVisibility(View.VISIBLE);
                            }
                        } else {

                            Log.d("response data", " no chat response");

                            mTvNoRecord.setVisibility(View.VISIBLE);
                        }

                    }else {
                        Log.d("response data", " no chat response");

                        mTvNoRecord.setVisibility(View.VISIBLE);
                    }
                    Log.d("chat activity","parseUserChatResponse: " + chatList);

                }
                else {
                    // Reached when success is anything other than "1" (case-insensitive).
                    PopUtils.showAlertMessage(getActivity(), "", "No records found", null, false);
                }    }

            catch (Exception e) {
                e.printStackTrace();
                PopUtils.showAlertMessage(getActivity(), getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
            }

        }
    }

    private void setAdapter() {
        // This fragment serves as both the open-chat and the block-status callbacks for the
        // adapter.
        adapter = new ChatListAdapter(getActivity(), chatList, this, this);
        mListView.setAdapter(adapter);
    }


    /**
     * Only a success value of "1" reloads the list; other values and parse errors leave the
     * current rows as they are.
     */
    private void parseDeleteChat(JSONObject successObj) {
        try {
            if (successObj != null) {
                if (successObj.getString("success").equalsIgnoreCase("1")) {
                    callWsChatList(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    // search view
    private void setUpSearchView() {
        // Each keystroke passes the trimmed text to the adapter's filter. For example, typing "
        // an " filters by "an". An empty or null result hides the list and shows the no-record
        // text.
        edSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                if (adapter != null) {
                    Log.d("madapter", "not null" + cs);
                    List<ChatListResponse> arrData = adapter.onTextChange(cs.toString().trim());

                    if (arrData != null && arrData.size() != 0) {
                        Log.d("arralist value", "not null");
                        mListView.setVisibility(View.VISIBLE);
                        mTvNoRecord.setVisibility(View.GONE);
                    } else {
                        Log.d("arralist value", "null");
                        mListView.setVisibility(View.GONE);
                        mTvNoRecord.setVisibility(View.VISIBLE);
                    }

                } else {
                    Log.d("madapter", " null");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void openChat(int position) {
        // Rows labelled "Deleted Account" in parseUserChatResponse only show a toast instead of
        // opening.
        if (chatList.get(position).getOtherUerName().equals("Deleted Account")) {
            Toast.makeText(getActivity().getApplicationContext(), "Can't perform this operation since the account is deleted", Toast.LENGTH_SHORT).show();
        } else {
            Intent mIntent = new Intent(getActivity(), ChatDetailActivity.class);
            // The opponent id and name travel both as intent extras and as the opponent11 and
            // opponentname11 preferences in "my_pref".
            mIntent.putExtra("opponentId", chatList.get(position).getOther_user_id());
            mIntent.putExtra("other_user_name", chatList.get(position).getOtherUerName());

            SharedPreferences app_settings = getActivity().getSharedPreferences("my_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_settings.edit();

            editor.putString("opponent11", String.valueOf(chatList.get(position).getOther_user_id()));
            editor.putString("opponentname11", String.valueOf(chatList.get(position).getOtherUerName()));
            // apply writes asynchronously; the in-memory values can be read at once by the started
            // activity.
            editor.apply();

            startActivity(mIntent);
        }


    }

    @Override
    public void blockstat() {
        // The block callback refreshes in the background to pick up new block flags.
        callWsChatList(false);
    }

    /**
     * Refreshes the chat list when a message push notification is received
     */
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sender must supply a type extra; only "message" triggers a quiet list refresh.
            String type = intent.getStringExtra("type");
            Log.d("push broadcast", "chat list " + type);

            if (type.equals("message")) {
                callWsChatList(false);
            }
        }
    };

    private BroadcastReceiver refreshApiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "chat" type on the refresh_api broadcast triggers a background reload.
            String type = intent.getStringExtra("type");
            Log.d("broadcast", "chat list " + type);

            if (type.equals("chat")) {
                callWsChatList(false);
            }
        }
    };
}
