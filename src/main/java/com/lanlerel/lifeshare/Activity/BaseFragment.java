/*
 * Base fragment that inflates one layout and implements every IParseListener callback with an
 * empty body, so subclasses override only the responses they handle. It also holds a
 * GoogleApiClient that callers set and read through the accessor pair.
 */
package com.lanlerel.lifeshare.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lanlerel.lifeshare.R;
import com.lanlerel.lifeshare.Utils.IParseListener;
import com.lanlerel.lifeshare.Utils.StorageUtils;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements IParseListener 
{
	private GoogleApiClient googleApiClient;
	private RelativeLayout mainlayout;
	public FrameLayout container;
	View view;
	StorageUtils mStorageUtils;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	
        // With attachToRoot false, the fragment manager attaches the view to container itself, and
        // the view field keeps a reference to it.
        view=inflater.inflate(R.layout.activity_base_fragment, container, false);
        return view;
    }

	/**
	 * With no body here, a response is dropped unless a subclass overrides the method.
	 */
	@Override
	public void SuccessResponse(JSONObject object, int requsetId) {
	}

	@Override
	public void ErrorResponse(String error, int callproc) {
	}

	@Override
	public void NoInternetConnection(String error) {
	}
	
	/**
	 * Returns null until setGoogleApiClient has been called.
	 */
	public GoogleApiClient getGoogleApiClient()
	{
		return this.googleApiClient;
	}

	public void setGoogleApiClient(GoogleApiClient googleApiClient)
	{
		this.googleApiClient = googleApiClient;
	}
}
