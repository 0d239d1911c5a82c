/*
 * Groups single-method callback interfaces as nested types. Each is named Interfaces.X and is
 * implemented by whatever receives the event.
 */
package com.lanlerel.lifeshare.Utils;

import android.view.View;

import com.lanlerel.lifeshare.Model.ServiceResponse.DonorListResponse;

/**
 * Callbacks from the list adapters and dialogs to the screens hosting them.
 */
public class Interfaces {

    public interface AcceptCallRequest {
        void acceptCallRequest(View view, int position);
    }

    public interface RejectCallRequest {
        void rejectCallRequest(View view, int position);
    }

    /**
     * dialAPhone here and in DialAPhoneFromSearch take different parameters, so one class can
     * implement both as overloads. NavigateToChat and NavigateToChatFromSearch are the same case.
     */
    public interface DialAPhone {
        void dialAPhone(View view, int position);
    }

    public interface NavigateToChat {
        void navigateToChat(View view, int position);
    }

    public interface refreshnotif {
        void refreshnotification();
    }

    /**
     * The FromSearch variants also pass the row's DonorListResponse, so the receiver does not need
     * its own list to look up the position.
     */
    public interface DialAPhoneFromSearch {
        void dialAPhone(View view, int position, DonorListResponse donorListResponse);
    }

    public interface NavigateToChatFromSearch {
        void navigateToChat(View view, int position, DonorListResponse donorListResponse);
    }

    public interface NavigateToProfile {
        void navigateToProfile(View view, int position, DonorListResponse donorListResponse);
    }

    public interface goToUserChat {
        void openChat(int position);
    }

    public interface blockstatus {
        void blockstat();
    }

    public interface ChangesUserSettingToogle {
        void setUserSettings(boolean checked, int position);
    }

    public interface sendEmergencyMsg {
        void sendEmergencyMsg(String msg);
    }

    public interface EmailCallBack {
        void emailID(String email);
    }
}
