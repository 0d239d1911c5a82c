/*
 * Shows a one-to-one chat with another user: the conversation is loaded page by page from a web
 * service into a bottom-stacked ListView, and the user can send messages, call, open the profile
 * or delete the conversation. Every request goes through JSONPostRequestResponse with a numeric
 * request code, and SuccessResponse routes each reply on that code to a parser. Paging state lives
 * in currentPageIndex, isForMoreLoad and more. The push receiver, the send flow, onResume and the
 * adapter's load-more callback each reset or use that state before asking for messages. The
 * opponent's id and name are written to the "my_pref" SharedPreferences while the screen is
 * started or resumed, and blanked when it pauses, goes back or is destroyed.
 */
package com.lanlerel.lifeshare.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlerel.lifeshare.Adapter.ChatListDetailAdapter;
import com.lanlerel.lifeshare.Model.GetChatListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;
import com.lanlerel.lifeshare.listners.LoadMoreMessages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network listener, scroll listener and load-more listener; the adapter receives
 * this instance as the LoadMoreMessages callback in setAdapter.
 */
public class ChatDetailActivity extends AppCompatActivity implements IParseListener, AbsListView.OnScrollListener, LoadMoreMessages {

    ListView lvChat;
    Button btnSendMessage;
    EditText edEnterMessage;
    ChatListDetailAdapter adapter;
    ArrayList<GetChatListResponse> chatList;
    private TextView title;
    private ProgressDialog progress;
    GetChatListResponse chat;
    String oppid;
    String oppname;
    private String userName, otherUserName;
    RelativeLayout convertview;

    private ImageView imgCall, imgInfo, imgdeleteChat;

    /**
     * Filled from the user-detail reply only when calling is allowed, otherwise reset to empty;
     * setUpCall treats empty as "calling disabled" and offers the request dialog instead of
     * dialing.
     */
    private String contactNumber = "";

    /**
     * Set once the list holds at least the server's total message count; while true,
     * parseUserChatMessageResponse ignores every reply, so it must be reset to false before any
     * reload from page 1.
     */
    private boolean isForMoreLoad = false;
    /**
     * Page number sent with each chat request; starts at 1, goes up by one after each page that
     * contains messages, and is reset to 1 whenever the whole conversation is to be refetched.
     */
    private int currentPageIndex = 1;
    /**
     * Derived from the "allow_call" field of the user-detail reply; setUpCall dials only while
     * this is true.
     */
    private boolean mIsCallAllowed = false;
    /**
     * Read from the "opponentId" intent extra, 0 when absent, and sent as receiverId or userId in
     * every request.
     */
    int opponentId;
    /**
     * True while an older page requested through moreMessages is loading; it decides whether the
     * list jumps to the newest message or to the boundary of the newly added block.
     */
    Boolean more = false;

    @Override
    protected void onStart() {
        super.onStart();

        // Writes the current opponent so the stored values are present while this screen is
        // visible; onPause, onBackPressed and onDestroy blank them again.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "my_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("opponent", oppid);
        editor.putString("opponentname", oppname);
        editor.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences sharedPreferences = getSharedPreferences(
                "my_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Blanking on pause means the stored opponent is empty whenever the screen is not in the
        // foreground; onResume writes it back.
        editor.putString("opponent", "");
        editor.putString("opponentname", "");
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SharedPreferences sharedPreferences = getSharedPreferences(
                "my_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("opponent", "");
        editor.putString("opponentname", "");
        editor.apply();
    }

    /**
     * Registered in onCreate for local "push_notification" broadcasts and unregistered in
     * onDestroy. A "message" push refetches from page 1 without the blocking dialog, so a new
     * message appears while the user keeps typing.
     */
    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String type = intent.getStringExtra("type");
            Log.d("broadcast", "chatdetail " + type);
            if (type.equals("message")) {
                // Both resets are needed: without clearing isForMoreLoad a fully loaded
                // conversation would drop the refreshed reply.
                currentPageIndex = 1;
                isForMoreLoad = false;
                callWsGetChatMessages(false);
            }
        }
    };

    /**
     * Shared by the three toolbar icons and dispatched on view id. Delete first asks for
     * confirmation, and only the "Yes" handler is given, which sends the delete request.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.imgInfo:
                    navigateToProfile();
                    break;
                case R.id.imgCall:
                    setUpCall();
                    break;

                case R.id.imgDeleteChat:
                    PopUtils.showTwoButtonsDialog(ChatDetailActivity.this, getString(R.string.app_name), "Do you wish to delete this conversation?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestForDeleteChatWS();
                                }
                            }, "Yes", "No");
                    break;
            }

        }
    };
    String sUserImgURL;
    View view;

    @Override
    protected void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        setContentView(R.layout.activity_chat_details);
        // Registered before any request is sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationReceiver, new IntentFilter("push_notification"));

        SharedPreferences sharedPreferences = getSharedPreferences(
                "my_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("opponentId", ""); // Storing string
        editor.apply();

        // The opponent's id and name come from the "opponent11" keys and are copied into the
        // "opponent" keys; these two fields are what onStart and onResume write back later.
        oppid = sharedPreferences.getString("opponent11", "");
        oppname = sharedPreferences.getString("opponentname11", "");

        SharedPreferences shared = getSharedPreferences(
                "my_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = shared.edit();
        editor1.putString("opponent", oppid);
        editor1.putString("opponentname", oppname);
        editor1.apply();

        // Order matters: initComponent builds the progress dialog, reads opponentId from the
        // intent and creates the adapter, and the listeners and both requests depend on these. The
        // user-detail request (110) and page 1 of the chat (112) are sent here, and onResume then
        // requests page 1 again.
        initComponent();
        setOnActionListners();
        requestForGetUserDetailsWS();
        callWsGetChatMessages(true);

        convertview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Keyboard detection: with a root view 2000 px tall and a visible frame ending at
                // 1200, keypadHeight is 800, which exceeds 300, so the list scrolls to its end and
                // the newest message stays visible above the keyboard.
                Rect r = new Rect();
                convertview.getWindowVisibleDisplayFrame(r);

                int screenHeight = convertview.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                Log.d("keyboard", "keypadHeight = " + keypadHeight);

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    lvChat.smoothScrollToPosition(lvChat.getCount());
                }
            }

        });

    }

    /**
     * Marks the conversation as read by sending both user ids as integers under code 151. It runs
     * after each successful page parse, and its reply is only logged; a non-numeric stored user id
     * makes Integer.valueOf throw here.
     */
    public void requestForReadMessage() {
        String user_id = StorageUtils.getInstance(ChatDetailActivity.this).getUserId();
        Bundle bundle = new Bundle();
        bundle.putInt("senderId", Integer.valueOf(user_id));
        bundle.putInt("receiverId", opponentId);
        new JSONPostRequestResponse().postJsonData("https://donorchat.example/api/webservices/readMessage?", 151, ChatDetailActivity.this, bundle, ChatDetailActivity.this);
        Log.d("Chantdetail", "requestForReadMessage: ");
    }

    /**
     * Rewrites the opponent values that onPause blanked and reloads page 1 with the dialog, so the
     * list is current each time the screen returns to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getSharedPreferences("my_pref", MODE_PRIVATE).edit().putString("opponent", oppid).putString("opponentname", oppname).apply();
        currentPageIndex = 1;
        isForMoreLoad =false;

        callWsGetChatMessages(true);
    }

    private void initComponent() {

        chatList = new ArrayList<GetChatListResponse>();
        chatList.clear();

        convertview = (RelativeLayout) findViewById(R.id.chatlay);
        imgCall = (ImageView) findViewById(R.id.imgCall);
        imgdeleteChat = (ImageView) findViewById(R.id.imgDeleteChat);
        imgInfo = (ImageView) findViewById(R.id.imgInfo);
        imgInfo.setOnClickListener(clickListener);
        imgCall.setOnClickListener(clickListener);
        imgdeleteChat.setOnClickListener(clickListener);

        lvChat = (ListView) findViewById(R.id.lvChatDetails);

        btnSendMessage = (Button) findViewById(R.id.btnSendMessage);
        edEnterMessage = (EditText) findViewById(R.id.edEnterChat);
        title = (TextView) findViewById(R.id.toolbar_title);

        currentPageIndex = 1;
        isForMoreLoad =false;
        // The dialog must exist before requestForGetUserDetailsWS and callWsGetChatMessages call
        // show() on it.
        progress = new ProgressDialog(ChatDetailActivity.this);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        // Runs before setAdapter so that userName and otherUserName are set when the adapter is
        // built.
        getBundleData();
        setAdapter();
    }

    private void getBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            opponentId = intent.getIntExtra("opponentId", 0);
            otherUserName = intent.getStringExtra("other_user_name");
            Log.d("other user name", "name" + otherUserName);
            Log.d("other user name", "nameid" + opponentId);
            title.setText(otherUserName);
            userName = StorageUtils.getInstance(ChatDetailActivity.this).getFirstName();
            Log.d("user name", "name" + userName);
        }
    }

    private void navigateToProfile() {
        Intent intent = new Intent(this, DonorProfileDetailActivity.class);
        intent.putExtra("UserID", opponentId);
        intent.putExtra("name", otherUserName);
        intent.putExtra("isFromChatDetails", true);
        startActivity(intent);
    }

    /**
     * Dials only the text before the first space of the stored contact, and only when calling is
     * allowed: for "0123 456" the call goes to "0123". An empty contact opens a dialog whose
     * comment is sent as a request to the other user, or shows a no-connection toast when offline.
     */
    private void setUpCall() {
        if (contactNumber != null && !contactNumber.equals("")) {
            Log.d("contact number", " not null: " + contactNumber);
            String[] parts = contactNumber.split(" ");
            if (mIsCallAllowed && !TextUtils.isEmpty(parts[0])) {
                Log.d("contact number", " not null1");
                CommonUtils.dialACall(parts[0], ChatDetailActivity.this);
            }
        } else {
            Log.d("contact number", " null");
            PopUtils.showEmergencyMessageDialog(ChatDetailActivity.this, "User has disabled Call facility, send request to notify the user.", new Interfaces.sendEmergencyMsg() {
                @Override
                public void sendEmergencyMsg(String comments) {
                    if (CommonUtils.isNetworkAvailable(ChatDetailActivity.this)) {
                        requestToEnabeCallWS(comments);
                    } else {
                        Toast.makeText(ChatDetailActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Fetches the opponent's details under code 110; parseUserChatResponse uses the reply to set
     * the call permission, the icon and contactNumber.
     */
    public void requestForGetUserDetailsWS() {
        progress.show();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", opponentId);
        new JSONPostRequestResponse().postJsonData("https://donorchat.example/api/webservices/userDetail?", 110, ChatDetailActivity.this, bundle, ChatDetailActivity.this);
    }

    /**
     * Code 133; parseDeleteChatRequest closes the screen when the server reports success.
     */
    public void requestForDeleteChatWS() {
        progress.show();
        String user_id = StorageUtils.getInstance(ChatDetailActivity.this).getUserId();
        Bundle bundle = new Bundle();
        bundle.putInt("senderId", Integer.valueOf(user_id));
        bundle.putInt("receiverId", opponentId);
        new JSONPostRequestResponse().postJsonData("https://donorchat.example/api/webservices/deleteChat?", 133, ChatDetailActivity.this, bundle, ChatDetailActivity.this);
    }

    /**
     * Unlike the other requests, every value here is sent as a string; the reply arrives under
     * code 125.
     */
    private void requestToEnabeCallWS(String comments) {
        StorageUtils storage = StorageUtils.getInstance(ChatDetailActivity.this);
        progress.show();
        Bundle bundle = new Bundle();
        bundle.putString("userId", storage.getUserId());
        bundle.putString("receiverId", Integer.toString(opponentId));
        bundle.putString("comments", comments);
        new JSONPostRequestResponse().postJsonData("https://donorchat.example/api/webservices/disableUserPhone?", 125, ChatDetailActivity.this, bundle, ChatDetailActivity.this);
    }

    /**
     * Shows a confirmation when success is "1", otherwise the server's errorMessage; a missing key
     * is caught and only logged.
     */
    private void parseCallRequest(JSONObject response) {
        if (response != null) {
            try {
                String success = response.getString("success");
                if (success.equalsIgnoreCase("1")) {
                    PopUtils.showAlertMessage(ChatDetailActivity.this, "", "Your request has been sent!", null, false);
                } else {
                    String errorMessage = response.getString("errorMessage");
                    PopUtils.showAlertMessage(ChatDetailActivity.this, "", errorMessage, null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "allow_call" of "0" disables calling and any other value enables it. Enabling switches to
     * the green icon and stores "contact"; disabling restores the plain icon and empties
     * contactNumber.
     */
    private void parseUserChatResponse(JSONObject response) {
        try {
            if (response != null) {
                String success = response.getString("success");
                if (success.equalsIgnoreCase("1")) {
                    JSONObject jObject = response.getJSONObject("data");
                    if (jObject != null) {
                        String allowCall = jObject.getString("allow_call");
                        if (allowCall.equals("0")) {
                            mIsCallAllowed = false;
                        } else {
                            mIsCallAllowed = true;
                        }
                        Log.d("miscalled", "parseUserChatResponse: " + mIsCallAllowed);
                        if (mIsCallAllowed) {
                            imgCall.setImageResource(R.drawable.call_icon_green);
                            contactNumber = jObject.getString("contact");
                        } else {
                            imgCall.setImageResource(R.drawable.ic_call);
                            contactNumber = "";
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnActionListners() {
        // The scroll callbacks are empty, so older pages are requested only through moreMessages.
        lvChat.setOnScrollListener(this);
        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateSendMessage();
            }
        });
    }

    /**
     * Holds the URL-encoded text of the last message typed; callWsSendChatMessages reads it.
     */
    String msg = "";

    /**
     * The box is URL-encoded as UTF-8 and cleared in both branches. An empty box encodes to "" and
     * shows an alert; "hi there" becomes "hi+there" and is sent. A box holding only spaces is not
     * empty after encoding ("+"), so it is sent.
     */
    private void validateSendMessage() {
        String send = String.valueOf(edEnterMessage.getText());
        try {
            msg = URLEncoder.encode(send, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("chat", "validateSendMessage: emoji" + msg);
        if (TextUtils.isEmpty(msg)) {
            edEnterMessage.setText("");
            PopUtils.showAlertMessage(ChatDetailActivity.this, "", "Please enter message", null, false);
        } else {
            edEnterMessage.setText("");
            callWsSendChatMessages();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "my_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("opponent", "");
        editor.putString("opponentname", "");
        editor.apply();
    }

    /**
     * The caller must set currentPageIndex and isForMoreLoad first; the flag only controls whether
     * the blocking dialog is shown. Ids and page go as strings, and the reply comes back under
     * code 112.
     */
    private void callWsGetChatMessages(boolean isForProgressLoading) {
        if (isForProgressLoading) {
            progress.show();
        }
        Log.d("chatdetail", "callWsGetChatMessages: ");
        String user_id = StorageUtils.getInstance(ChatDetailActivity.this).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("senderId", user_id);
        bundle.putString("receiverId", String.valueOf(opponentId));
        bundle.putString("page", "" + currentPageIndex);
        Log.d("other user name", "nameid" + bundle);
        new JSONPostRequestResponse().postJsonData("https://donorchat.example/api/webservices/showChat?", 112, ChatDetailActivity.this, bundle, ChatDetailActivity.this);
    }

    /**
     * Uses CommonUtils' loading dialog rather than the progress field; the reply is handled under
     * code 113.
     */
    private void callWsSendChatMessages() {
        CommonUtils.showLoadingDialog(ChatDetailActivity.this, getString(R.string.loading_text), false, false);
        String user_id = StorageUtils.getInstance(ChatDetailActivity.this).getUserId();
        Bundle bundle = new Bundle();
        bundle.putString("senderId", user_id);
        bundle.putString("receiverId", String.valueOf(opponentId));
        bundle.putString("message", msg);
        new JSONPostRequestResponse().postJsonData("https://donorchat.example/api/webservices/sendMessage?", 113, ChatDetailActivity.this, bundle, ChatDetailActivity.this);
    }

    @Override
    public void ErrorResponse(String error, int method) {
        progress.dismiss();
        PopUtils.showAlertMessage(ChatDetailActivity.this, getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
    }

    /**
     * The progress dialog is dismissed before dispatch, whichever request replied.
     */
    @Override
    public void SuccessResponse(JSONObject json, int method) {
        progress.dismiss();
        switch (method) {
            case 113: {
                Log.d("Chantdetail", "2: ");
                String success = null, errorMessage = null;
                try {
                    success = json.get("success").toString();
                    errorMessage = json.get("errorMessage").toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success.equals("0")) {
                    Toast.makeText(ChatDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
                // Whether or not the send succeeded, the conversation reloads from page 1 without
                // the dialog, so the sent message shows up in server order.
                currentPageIndex = 1;
                isForMoreLoad =false;
                callWsGetChatMessages(false);

                break;
            }

            case 112: {
                Log.d("Chantdetail", "1: ");
                parseUserChatMessageResponse(json);
                break;
            }

            case 110: {
                Log.d("Chantdetail", "3: ");
                parseUserChatResponse(json);
                break;
            }

            case 125: {
                Log.d("Chantdetail", "4: ");
                parseCallRequest(json);
                break;
            }
            case 133: {
                Log.d("Chantdetail", "5: ");
                parseDeleteChatRequest(json);
                break;
            }

            // The read-receipt reply is only logged.
            case 151: {
                Log.d("Chantdetail", "6: ");

                Log.d("Chatdetail", "readmessage: "+ json);
                break;
            }

        }
    }

    @Override
    public void NoInternetConnection(String error) {
        progress.dismiss();
        PopUtils.showAlertMessage(ChatDetailActivity.this, getString(R.string.app_name), getString(R.string.no_internet_connection), null, false);

    }

    /**
     * Only a success of "1" closes the screen; any other reply leaves it open with no message.
     */
    private void parseDeleteChatRequest(JSONObject response) {
        try {
            if (response != null) {
                String success = response.getString("success");
                if (success.equalsIgnoreCase("1")) {

                    finish();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies are ignored while isForMoreLoad is true. A success reply marks the chat read, takes
     * both avatar URLs and turns each message into a GetChatListResponse. The sent_by field
     * decides which side the message sits on and which avatar it gets. Page 1 replaces the list;
     * later pages are added in front of it.
     */
    private void parseUserChatMessageResponse(JSONObject response) {
        ArrayList<GetChatListResponse> copy = new ArrayList<GetChatListResponse>();

        try {
            Log.d("chat message", "checking1" + response);
            if (response != null && !isForMoreLoad) {
                Log.d("chat message", "checking");
                String success = response.getString("success");
                if (success.equalsIgnoreCase("1")) {
                    requestForReadMessage();

                    Log.d("chat message", "respons");
                    JSONArray messagesArray = response.getJSONArray("messages");
                    String user_id = StorageUtils.getInstance(ChatDetailActivity.this).getUserId();
                    sUserImgURL = response.getString("senderImage");
                    String eUserImgURL = response.getString("receiverImage");
                    if (currentPageIndex == 1) {
                        chatList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // An empty page leaves currentPageIndex and isForMoreLoad unchanged, so the
                    // next request asks for the same page again.
                    if (messagesArray != null && messagesArray.length() > 0) {

                        for (int i = 0; i < messagesArray.length(); i++) {
                            JSONObject jObject = messagesArray.getJSONObject(i);
                            Log.d("chat message", "respons" + jObject);

                            chat = new GetChatListResponse();
                            chat.setChatDescription(jObject.getString("message"));
                            chat.setChatID(jObject.getInt("chat_id"));
                            chat.setMsgId(jObject.getInt("id"));
                            chat.setSendBy(jObject.getString("sent_by"));
                            if (user_id.equals(jObject.getString("sent_by"))) {
                                chat.setIsSendByLoginUser(true);
                                chat.setImageURL(sUserImgURL);
                            } else {
                                chat.setIsSendByLoginUser(false);
                                chat.setImageURL(eUserImgURL);
                            }
                            String dateCreated = jObject.getString("date_created");

                            // The relative time is set only when date_created is not empty.
                            if (!TextUtils.isEmpty(dateCreated)) {
                                chat.setTimeAgo(CommonUtils.timeAgo(dateCreated, ChatDetailActivity.this));
                            }

                            // A message already in the list means the data is stale, so start over from the first page
                            for (int x = 0; x < chatList.size();x++) {
                                if (chatList.get(x).getMsgId() == chat.getMsgId()) {

                                    chatList.clear();
                                    currentPageIndex = 1;
                                    break;
                                }
                            }

                            // Each message is inserted at index 0, so the array order is reversed:
                            // an array [A, B, C] ahead of existing items [X] gives [C, B, A, X].
                            chatList.add(0, chat);
                            copy.add(0,chat);
                        }
                        Log.d("chat activity", "chatlist" + chatList.toString());
                        JSONObject ele = response.getJSONObject("data");
                        // The server's total count is given to the adapter and compared with the
                        // list size below.
                        int num_of_messages = ele.getInt("num_of_message");
                        adapter.totalMessageCount = num_of_messages;
                        adapter.notifyDataSetChanged();
                        // A normal load scrolls to the last item; a load-more keeps the view at
                        // the boundary of the new block, so with 10 newly added messages it
                        // scrolls to position 10.
                        if (!more) {
                            lvChat.smoothScrollToPosition(chatList.size() - 1);
                        } else {
                            lvChat.smoothScrollToPosition(copy.size());
                            more = false;
                        }
                        // For example, once the list holds 45 entries and num_of_message is 45,
                        // paging stops and later replies are ignored until something resets the
                        // flag.
                        if (chatList.size() >= num_of_messages) {
                            isForMoreLoad = true;
                        }
                        currentPageIndex++;
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON error shows the generic alert; entries added before the error stay in the
            // list.
            e.printStackTrace();
            PopUtils.showAlertMessage(ChatDetailActivity.this, getString(R.string.app_name), getString(R.string.something_went_wrong), null, false);
        }
    }

    private void setAdapter() {
        // Stacking from the bottom keeps a short conversation at the bottom of the screen, next to
        // the input box.
        lvChat.setStackFromBottom(true);
        adapter = new ChatListDetailAdapter(ChatDetailActivity.this, chatList, ChatDetailActivity.this, userName, otherUserName);
        lvChat.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void moreMessages(Boolean loadMore) {
        if (loadMore) {
            more = true;
        } else {
            more = false;
        }
        callWsGetChatMessages(true);
    }
}
