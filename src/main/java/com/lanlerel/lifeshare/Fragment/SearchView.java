/*
 * Inflates a search layout and fills its frame container with a new SearchActivity fragment,
 * through a transaction on the manager from getFragmentManager().
 */
package com.lanlerel.lifeshare.Fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanlerel.lifeshare.Activity.BaseFragment;
import com.lanlerel.lifeshare.R;

public class SearchView extends BaseFragment {
    FrameLayout frameLayout;
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // False leaves attaching to the fragment system, while container still supplies layout
        // parameters.
        view = inflater.inflate(R.layout.serch_view, container,false);

        frameLayout = (FrameLayout) view.findViewById(R.id.frame_layout);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replace drops any fragment already in that container, so each view creation installs a
        // fresh instance.
        ft.replace(R.id.frame_layout,new SearchActivity());
        // Commit schedules the transaction; it runs later, not before returning.
        ft.commit();
        return view;
    }
}
