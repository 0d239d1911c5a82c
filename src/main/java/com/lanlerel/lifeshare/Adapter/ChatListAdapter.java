/*
 * Backs a chat list with one row per conversation, showing the other user's name, latest message,
 * time and picture. A long press records the row in pos and reveals its delete and block controls.
 * Those controls confirm through a dialog, then post a request for the selected row with this
 * adapter as listener. The response callbacks close the progress dialog and route by request code
 * to a parser that clears the selection, may remove the row, and calls the blockstatus callback.
 * addItems keeps a second copy of the rows so onTextChange can filter them by name and restore
 * them.
 */
package com.lanlerel.lifeshare.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlerel.lifeshare.BaseApplication;
import com.lanlerel.lifeshare.Model.ServiceResponse.ChatListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.Interfaces;
import com.lanlerel.lifeshare.Utils.JSONPostRequestResponse;
import com.lanlerel.lifeshare.Utils.LogUtils;
import com.lanlerel.lifeshare.Utils.PopUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ChatListAdapter extends BaseAdapter implements IParseListener {

    private Activity activity;
    /**
     * Rows currently shown; filtering and deletion change this list in place.
     */
    List<ChatListResponse> chatList;
    /**
     * Unfiltered rows taken in addItems; stays null until addItems runs.
     */
    List<ChatListResponse> copyList;
    private LayoutInflater inflater;
    private Interfaces.goToUserChat goToUserChat;
    /**
     * Holder of the row most recently bound in getView, shared across all rows.
     */
    MyViewHolder myViewHolder;
    /**
     * Index of the long-pressed row, or -999 when none is selected; the request methods read
     * chatList.get(pos), so a row must be selected before they run.
     */
    int pos = -999;
    /**
     * Set by a long press so the next tap on any row clears the selection instead of opening a
     * chat.
     */
    private boolean isLongPressed = false;
    /**
     * Overwritten with the row being bound on each getView call.
     */
    private ChatListResponse chatListResponse = new ChatListResponse();
    /**
     * Created anew by each request method and dismissed in each response callback.
     */
    private ProgressDialog progress;
    /**
     * Called after a successful delete and after every parsed block or unblock response.
     */
    private Interfaces.blockstatus blockstatus;

    /**
     * Keeps the caller's list itself rather than a copy; copyList stays null until addItems is
     * called.
     */
    public ChatListAdapter(Activity activity, List<ChatListResponse> chatList, Interfaces.goToUserChat goToUserChat,Interfaces.blockstatus blockstatus) {
        this.activity = activity;
        this.chatList = chatList;
        this.goToUserChat = goToUserChat;
        this.blockstatus=blockstatus;

        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LogUtils.showErrorLog("chat in adapter = " + chatList);
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public ChatListResponse getItem(int location) {
        return chatList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed or filtered out.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            chatListResponse = chatList.get(position);

            // A recycled row already carries its holder as a tag, so the child lookups run only
            // for newly inflated rows.
            if (convertView != null) {

                myViewHolder = (MyViewHolder) convertView.getTag();
            } else {

                convertView = inflater.inflate(R.layout.row_chat_list, null);
                myViewHolder = new MyViewHolder();

                myViewHolder.tvPersonName = (TextView) convertView.findViewById(R.id.tv_persona_name);
                myViewHolder.tvChatDescription = (TextView) convertView.findViewById(R.id.tv_chat_description);
                myViewHolder.tvTimeAgo = (TextView) convertView.findViewById(R.id.tvTimeAgo);
                myViewHolder.imgPerson = (ImageView) convertView.findViewById(R.id.imgPerson);
                myViewHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.lldelete);
                myViewHolder.deleteMessage = (ImageView) convertView.findViewById(R.id.imgDeleteMsg);
                myViewHolder.blockUser = (ImageView) convertView.findViewById(R.id.imgBlockUser);
                myViewHolder.llChatLayout = (LinearLayout) convertView.findViewById(R.id.llchatRow);

                convertView.setTag(myViewHolder);
            }

            myViewHolder.tvPersonName.setText(chatListResponse.getOtherUerName());

            // A nonzero flag means this person is blocked: the message text is replaced and the
            // block icon switches to its white variant.
            if (chatList.get(position).getIsMeBlockOpponent() == 0) {
                // Messages are URL-encoded, so for example "Hi%20there" or "Hi+there" both show as
                // "Hi there".
                String msg = URLDecoder.decode(chatListResponse.getMessage(), "UTF-8");
                myViewHolder.tvChatDescription.setText(msg);
            } else {
                myViewHolder.tvChatDescription.setText("Blocked");
            }

            myViewHolder.tvTimeAgo.setText(chatListResponse.getDate_created() + "  ");
            int flagBlock = chatList.get(position).getIsMeBlockOpponent();
            Log.d("chatlist adapter", "getView: "+flagBlock);
            if (flagBlock == 0) {
                myViewHolder.blockUser.setImageResource(R.drawable.block_icon);
            } else {
                myViewHolder.blockUser.setImageResource(R.drawable.block_icon_white);
            }
            // The stored image path carries no scheme, so one is prefixed before loading.
            BaseApplication.getImageLoaderInstance().displayImage("http://" + chatListResponse.getOther_user_img(), myViewHolder.imgPerson);

            // Only the long-pressed row shows its delete and block controls; every other row hides
            // them, which also resets recycled views.
            if (pos == position)
                myViewHolder.deleteLayout.setVisibility(View.VISIBLE);
            else
                myViewHolder.deleteLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            // Any failure above skips the rest of this row's binding, but the listeners below are
            // still attached.
            e.printStackTrace();
        }
        // Listeners are set on every bind and capture this call's position, so a recycled view
        // acts on the row it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a row is selected, a tap anywhere only clears the selection and rebinds
                // the rows.
                if (isLongPressed) {
                    isLongPressed = false;
                    pos = -999;
                    notifyDataSetChanged();
                } else {
                    if (chatList.get(position).getIsMeBlockOpponent() == 0) {
                        goToUserChat.openChat(position);
                    } else {
                        Toast.makeText(activity.getApplicationContext(), "You Have Blocked this User", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.d("chatlist adapter", "onLongClick: "+chatList.get(position).getOtherUerName());
                // Rows named "Deleted Account" cannot be selected, so their controls never appear.
                if (chatList.get(position).getOtherUerName().equals("Deleted Account")) {
                    Toast.makeText(activity.getApplicationContext(), "Can't perform this operation since the account is deleted", Toast.LENGTH_SHORT).show();
                } else {
                    isLongPressed = true;
                    pos = position;
                    notifyDataSetChanged();
                }
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });

        // The delete and block requests act on pos, not on this position; they match because only
        // the selected row's controls are visible.
        myViewHolder.deleteMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopUtils.showTwoButtonsDialog(activity, activity.getString(R.string.app_name), "Do you wish to delete this conversation?", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestForDeleteChatWS();
                    }
                }, "Yes", "No");
            }
        });

        myViewHolder.blockUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current block flag decides whether the dialog offers blocking or
                // unblocking.
                if (chatList.get(position).getIsMeBlockOpponent() == 0) {
                    PopUtils.showTwoButtonsDialog(activity, activity.getString(R.string.app_name), "Do you wish to block this user?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestForBlockChatWS();
                        }
                    }, "Yes", "No");
                } else {
                    PopUtils.showTwoButtonsDialog(activity, activity.getString(R.string.app_name), "Do you wish to unblock this user?", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestForUnBlockChatWS();
                        }
                    }, "Yes", "No");
                }
            }
        });
        return convertView;
    }

    @Override
    public void ErrorResponse(String error, int requestCode) {
        // Both the shared loading dialog and this adapter's progress dialog are closed before the
        // error alert.
        CommonUtils.hideLoadingDialog();
        progress.dismiss();
        PopUtils.showAlertMessage(activity,
                activity.getString(R.string.app_name),
                activity.getString(R.string.something_went_wrong), null, false);
    }

    @Override
    public void SuccessResponse(JSONObject jobReturn, int requestCode) {
        Log.d("chatlist", "request code " + requestCode);
        CommonUtils.hideLoadingDialog();
        progress.dismiss();
        // The codes match those sent by the request methods: 118 block, 121 unblock, 133 delete.
        switch (requestCode) {
            case 118:
                parseBlockResponse(jobReturn);
                break;
            case 121:
                parseUnBlockResponse(jobReturn);
                break;
            case 133:
                Log.d("chatlist", "before remove" + chatList);
                parseDeleteMessageResponse(jobReturn);
                break;
            default:
                break;
        }
    }

    @Override
    public void NoInternetConnection(String msg) {
        CommonUtils.hideLoadingDialog();
        progress.dismiss();
        PopUtils.showAlertMessage(activity,
                activity.getString(R.string.app_name),
                activity.getString(R.string.no_internet_connection), null, false);
    }

    public class MyViewHolder {
        TextView tvPersonName, tvTimeAgo;
        TextView tvChatDescription;
        public ImageView imgPerson, deleteMessage, blockUser;
        public LinearLayout llChatLayout, deleteLayout;
    }

    /**
     * Both lists get fresh copies of the input, so later filtering or deletion does not alter the
     * caller's list, and copyList keeps the full set for onTextChange.
     */
    public void addItems(List<ChatListResponse> chatList) {
        this.chatList = new ArrayList<>(chatList);
        copyList = new ArrayList<>();
        for (int i = 0; i < chatList.size(); i++)
            copyList.add(chatList.get(i));

        notifyDataSetChanged();
    }

    /**
     * Rebuilds chatList from copyList with the rows whose other-user name contains the search
     * text, ignoring case, and returns the filtered list.
     */
    public List<ChatListResponse> onTextChange(String searchText) {
        // The visible list is emptied before the null check, so without a prior addItems the list
        // is left empty and null is returned.
        chatList.clear();
        if (copyList == null)
            return null;
        // An empty query restores every row in its original order.
        if (searchText.isEmpty()) {
            chatList.addAll(copyList);
        } else {
            Log.d("search text","text"+ searchText);
            for (ChatListResponse equip : copyList) {
                // Both sides are lowercased, so "an" matches "Anna" and "Joan"; the locale for
                // lowercasing is built from the trimmed query.
                if (equip.getOtherUerName()
                        .toLowerCase(new Locale(searchText.trim())).contains(searchText.toLowerCase(new Locale(searchText.trim())))) {
                    chatList.add(equip);
                }
            }
        }
        notifyDataSetChanged();
        return chatList;
    }

    /**
     * Sends the stored user id as sender and the selected row's other-user id as receiver under
     * request code 118; a non-numeric stored id makes Integer.valueOf throw.
     */
    public void requestForBlockChatWS() {
        progress = new ProgressDialog(activity);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();
        Bundle bundle = new Bundle();
        bundle.putInt("senderId", Integer.valueOf(StorageUtils.getInstance(activity).getUserId()));
        bundle.putInt("receiverId", chatList.get(pos).getOther_user_id());

        new JSONPostRequestResponse().postJsonData("https://donor-backend.example/api/webservices/" +
                "blockChat?", 118, this, bundle, activity);
        // Runs right after the request is queued, before any response arrives.
        myViewHolder.deleteLayout.setVisibility(View.GONE);
        notifyDataSetChanged();
    }

    /**
     * Unblock is keyed by the selected row's chat id rather than by the two user ids.
     */
    public void requestForUnBlockChatWS() {
        progress = new ProgressDialog(activity);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();
        Bundle bundle = new Bundle();
        bundle.putInt("chatId", chatList.get(pos).getChat_id());

        new JSONPostRequestResponse().postJsonData("https://donor-backend.example/api/webservices/" +
                "unblockChat?", 121, this, bundle, activity);
    }

    /**
     * Sends the same sender and receiver ids as a block, but under request code 133.
     */
    public void requestForDeleteChatWS() {
        progress = new ProgressDialog(activity);
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();
        Bundle bundle = new Bundle();
        bundle.putInt("senderId", Integer.valueOf(StorageUtils.getInstance(activity).getUserId()));
        bundle.putInt("receiverId", chatList.get(pos).getOther_user_id());

        new JSONPostRequestResponse().postJsonData("https://donor-backend.example/api/webservices/" +
                "deleteChat?", 133, this, bundle, activity);
    }


    private void parseDeleteMessageResponse(JSONObject jObjSettings) {

        try {
            if (jObjSettings != null) {
                String status = jObjSettings.getString("success");
                // The success field is read as a string and compared to "1"; a missing field
                // throws and is caught below, leaving the list unchanged.
                if (status.equalsIgnoreCase("1")) {
                    Log.d("chatlist", "before remove" + chatList.toString());
                    // pos must still point at the deleted row here; it is reset only after the
                    // removal.
                    chatList.remove(pos);
                    Log.d("chatlist", "after remove" + chatList.toString());
                    pos = -999;
                    notifyDataSetChanged();
                    blockstatus.blockstat();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void parseBlockResponse(JSONObject jObjSettings) {
        try {
            if (jObjSettings != null) {
                String status = jObjSettings.getString("success");
                // Both branches clear the selection; the row's block flag is not changed here, and
                // blockstat runs whatever the status.
                if (status.equalsIgnoreCase("1")) {
                    Log.d("chet bloked", "parseBlockResponse: ");
                    pos = -999;
                    notifyDataSetChanged();
                } else {
                    pos = -999;
                    notifyDataSetChanged();
                }
                blockstatus.blockstat();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseUnBlockResponse(JSONObject jObjSettings) {
        try {
            if (jObjSettings != null) {
                String status = jObjSettings.getString("success");
                // As with blocking, the selection is cleared on any status and the row's flag is
                // left as it was.
                if (status.equalsIgnoreCase("1")) {
                    pos = -999;
                    Log.d("chet unbloked", "parseUnBlockResponse: ");
                    notifyDataSetChanged();
                } else {
                    pos = -999;
                    notifyDataSetChanged();
                }
                blockstatus.blockstat();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
