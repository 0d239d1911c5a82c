/*
 * onCreate fills the drawer list from the fixed MENU titles, each with icon id 0, and then shows
 * the search fragment. A tap on a row closes the drawer. By the row's position it then swaps the
 * fragment in dashboard_container, starts another activity, or logs out. onItemClick works on
 * positions, not titles, so MENU and the switch must change together.
 */
package com.lanlerel.lifeshare.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanlerel.lifeshare.Adapter.SettingListAdapter;
import com.lanlerel.lifeshare.Fragment.ChatActivity;
import com.lanlerel.lifeshare.Fragment.HospitalProfileActivity;
import com.lanlerel.lifeshare.Fragment.NotificationActivity;
import com.lanlerel.lifeshare.Fragment.SearchView;
import com.lanlerel.lifeshare.Fragment.UserProfileActivity;
import com.lanlerel.lifeshare.Model.GetSettingListResponse;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.CommonUtils;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import java.util.ArrayList;

/**
 * Home screen after login or registration: a drawer menu and the screen chosen in it.
 */
public class DashboardActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public DrawerLayout drawer;
    public ActionBarDrawerToggle toggle;

    /**
     * The order is what onItemClick dispatches on: index 0 opens search and index 8 logs out.
     */
    private static final String[] MENU = {"Search", "Chats", "Notifications", "My Profile",
            "Privacy Settings", "About Us", "FAQ", "Privacy Policy", "Log out"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ArrayList<GetSettingListResponse> menuList = new ArrayList<>();
        for (String name : MENU) {
            menuList.add(new GetSettingListResponse(name, 0));
        }
        ListView lvDrawerMenu = (ListView) findViewById(R.id.lvDrawerMenu);
        lvDrawerMenu.setAdapter(new SettingListAdapter(this, menuList));
        lvDrawerMenu.setOnItemClickListener(this);
        showFragment(new SearchView());
    }

    /**
     * replace removes whatever fragment is in dashboard_container, so only the last chosen screen
     * is shown. commit schedules the change instead of running it at once.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_container, fragment).commit();
    }

    private void openDocument(String type) {
        startActivity(new Intent(this, DocumentActivity.class).putExtra("type", type));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        drawer.closeDrawer(Gravity.START);
        switch (position) {
            case 0:
                showFragment(new SearchView());
                break;
            case 1:
                showFragment(new ChatActivity());
                break;
            case 2:
                showFragment(new NotificationActivity());
                break;
            case 3:
                // User type "1" selects the donor profile, and any other value selects the
                // hospital profile. getUserType must not return null here, or equals throws.
                boolean isDonor = StorageUtils.getInstance(this).getUserType().equals("1");
                showFragment(isDonor ? new UserProfileActivity() : new HospitalProfileActivity());
                break;
            case 4:
                startActivity(new Intent(this, PrivacySettingActivity.class));
                break;
            case 5:
            case 6:
            case 7:
                // The three document rows become types "1", "2" and "3". About Us at position 5
                // gives 5 - 4 = 1, FAQ gives 2 and Privacy Policy gives 3.
                openDocument(String.valueOf(position - 4));
                break;
            case 8:
                // Stored user info is cleared before LoginActivity is started.
                StorageUtils.getInstance(this).clearUserInfo(this);
                CommonUtils.startNewActivity(this, LoginActivity.class, true, true);
                break;
        }
    }
}
