/*
 * Backs a chat conversation list, drawing each message as a left or right row depending on whether
 * the login user sent it. Long-pressing a row stores its position in the shared pos field so the
 * next redraw shows that row's delete and share strip, and a plain tap clears it. Confirming a
 * delete posts a request with this adapter as the IParseListener, and the success callback removes
 * the stored message and refreshes the list. The top row offers a load-more button that hands off
 * to the LoadMoreMessages callback while fewer messages are held than totalMessageCount.
 */
package com.lanlerel.lifeshare.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlerel.lifeshare.BaseApplication;
import com.lanlerel.lifeshare.Model.GetChatListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;
import com.lanlerel.lifeshare.listners.LoadMoreMessages;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

//chat messages list adapter
public class ChatListDetailAdapter extends BaseAdapter implements IParseListener {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * The caller's list object is stored, not a copy, so removals made here also change the list
     * the caller holds.
     */
    List<GetChatListResponse> chatList;
    public String userName;
    /**
     * -999 means no row is selected; any other value is the position whose delete strip getView
     * makes visible.
     */
    int pos = -999;
    /**
     * Set when a delete is confirmed and read later by parseDeleteMessageResponse, because the
     * server reply does not say which message it was for.
     */
    GetChatListResponse deletingMessage;
    LoadMoreMessages loadMoreMessages;
    public String otherUserName;
    MyViewHolder myViewHolder;
    /**
     * Only read here, by getView, to decide whether the load-more button appears; the owner of the
     * adapter must keep it up to date.
     */
    public int totalMessageCount;

    public ChatListDetailAdapter(Activity activity, List<GetChatListResponse> feedItems, LoadMoreMessages loadMoreMessages, String userName, String otherUserName) {
        this.activity = activity;
        this.chatList = feedItems;
        this.loadMoreMessages = loadMoreMessages;
        this.userName = userName;
        this.otherUserName = otherUserName;
        inflater = (LayoutInflater) activity.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public GetChatListResponse getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            GetChatListResponse chatListResponse = getItem(position);
            myViewHolder = new MyViewHolder();

            // A new row is inflated on every call, so the left or right layout always matches the
            // message at this position.
            if (!chatListResponse.getIsSendByLoginUser())
                convertView = inflater.inflate(R.layout.row_left_message, null);
            else {
                convertView = inflater.inflate(R.layout.row_right_message, null);
            }
            myViewHolder.tvPersonName = (TextView) convertView.findViewById(R.id.tvPersonName);
            myViewHolder.tvChatDescription = (TextView) convertView.findViewById(R.id.tvMsg);
            myViewHolder.tvTimeAgo = (TextView) convertView.findViewById(R.id.tvMsgTimeAgo);
            myViewHolder.imgURL = (ImageView) convertView.findViewById(R.id.img_user_chat);
            myViewHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.lldelete);
            myViewHolder.deleteMessage = (ImageView) convertView.findViewById(R.id.imgDeleteMsg);
            myViewHolder.shareMessage = (ImageView) convertView.findViewById(R.id.imgShareMsg);
            // Hidden at first; its final visibility is set further down from pos.
            myViewHolder.deleteLayout.setVisibility(View.GONE);
            myViewHolder.btnLoadMore = (TextView) convertView.findViewById(R.id.btnLoadMore);
            myViewHolder.btnLoadMore.setVisibility(View.GONE);
            myViewHolder.llChatLayout = (LinearLayout) convertView.findViewById(R.id.llchatRow);

            Log.d("chatlist", "size" + chatList.size() + " " + totalMessageCount);
            Log.d("name data", "name" + userName + " " + otherUserName);

            // The button sits on the first row only and only while messages remain on the server,
            // for example 20 held against a total of 45 shows it, while 45 of 45 hides it.
            if (position == 0 && chatList.size() < totalMessageCount)
                myViewHolder.btnLoadMore.setVisibility(View.VISIBLE);
            else
                myViewHolder.btnLoadMore.setVisibility(View.GONE);
            convertView.setTag(myViewHolder);

            GetChatListResponse m = chatListResponse;

            if (chatListResponse != null) {

                Log.d("chat is from login user", " login user" + m.getIsSendByLoginUser() + " other" + otherUserName + " user " + userName);
                if (!m.getIsSendByLoginUser()) {
                    myViewHolder.tvPersonName.setText(otherUserName);
                    Log.d("name", "getView: " + otherUserName);
                } else {
                    myViewHolder.tvPersonName.setText(userName);
                    Log.d("name", "getView: " + userName);
                }
                // Descriptions are stored URL-encoded, so '+' becomes a space and %xx sequences
                // become characters; a malformed sequence throws and the catch below leaves the
                // row partly filled.
                String decoded_desc = URLDecoder.decode(m.getChatDescription(), "UTF-8");
                myViewHolder.tvChatDescription.setText(decoded_desc);
                myViewHolder.tvTimeAgo.setText(" " + m.getTimeAgo());

                String imgUrl = "http://" + m.getImageURL();
                BaseApplication.getImageLoaderInstance().displayImage(imgUrl, myViewHolder.imgURL);
            }

            // INVISIBLE keeps the strip's space in unselected rows, while only the row at pos
            // shows it.
            if (pos == position) {
                myViewHolder.deleteLayout.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.deleteLayout.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning true marks the long press as handled, and notifyDataSetChanged redraws every
        // row so only the pressed one shows its strip.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                pos = position;
                notifyDataSetChanged();
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to the sentinel hides the strip on every row after the redraw.
                pos = -999;
                notifyDataSetChanged();
            }

        });

        myViewHolder.deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String userId = StorageUtils.getInstance(activity).getUserId();
                // Each listener captures its own final position, so the ids come from the message
                // drawn in this row.
                final String msg_id = String.valueOf(chatList.get(position).getMsgId());

                final Bundle params = new Bundle();
                params.putString("msg_id", msg_id);
                params.putString("user_id", userId);

                final JSONPostRequestResponse jsonPostRequestResponse = new JSONPostRequestResponse();

                // The request is sent only from the confirm button; the two nulls leave the other
                // button without an extra action.
                PopUtils.showTwoButtonsDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.sure_to_delete_chat), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message is recorded at confirm time, so the success handler removes
                        // the object that was at this position when the user confirmed.
                        deletingMessage = chatList.get(position);
                        // Code 119 tags this request so SuccessResponse can route the reply to the
                        // delete parser.
                        jsonPostRequestResponse.postJsonData("https://api-host.example/api/webservices/deleteMessage?", 119, ChatListDetailAdapter.this, params, activity);
                    }
                }, null, null);
            }
        });

        // The description is shared as stored, without the URL decoding applied for display.
        myViewHolder.shareMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String chat_description = chatList.get(position).getChatDescription();
                shareMessage(chat_description);
            }
        });

        myViewHolder.btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("button clicked", "button clicked");
                loadMoreMessages.moreMessages(true);
            }
        });

        return convertView;
    }

    @Override
    public void ErrorResponse(String message, int requestCode) {
        CommonUtils.hideLoadingDialog();
        PopUtils.showAlertMessage(activity, activity.getString(R.string.app_name), activity.getString(R.string.something_went_wrong), null, false);

    }

    @Override
    public void SuccessResponse(JSONObject successResponses, int requestCode) {

        Log.d("chatlist", "request code " + requestCode);
        CommonUtils.hideLoadingDialog();

        // Only code 119 is handled; replies with any other code just close the loading dialog.
        switch (requestCode) {
            case 119:
                Log.d("chatlist", "before remove" + chatList);
                parseDeleteMessageResponse(successResponses);
                break;
        }
    }

    @Override
    public void NoInternetConnection(String errorMessage) {
        CommonUtils.hideLoadingDialog();
        PopUtils.showAlertMessage(activity, activity.getString(R.string.app_name), activity.getString(R.string.no_internet_connection), null, false);
    }

    /**
     * Removes the remembered message only when "success" equals "1" ignoring case; a missing key
     * throws inside getString and is caught, leaving the list unchanged.
     */
    private void parseDeleteMessageResponse(JSONObject response) {

        try {
            if (response != null && response.getString("success").equalsIgnoreCase("1")) {
                Log.d("chatlist", "before remove" + chatList.toString());
                // List.remove(Object) drops the first element equal to deletingMessage, then the
                // selection is cleared and the rows redrawn.
                chatList.remove(deletingMessage);
                Log.d("chatlist", "after remove" + chatList.toString());
                pos = -999;
                notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a plain-text ACTION_SEND intent in a chooser so the user picks which app receives the
     * message.
     */
    private void shareMessage(String message) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        sharingIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sharingIntent, "Send To...."));
    }

    /**
     * Holds the views found in one row; it is set as the row's tag, while the field myViewHolder
     * is overwritten by each getView call.
     */
    private class MyViewHolder {
        TextView tvPersonName, tvChatDescription, tvTimeAgo, btnLoadMore;
        ImageView imgURL, deleteMessage, shareMessage;
        LinearLayout deleteLayout, llChatLayout;
    }
}
