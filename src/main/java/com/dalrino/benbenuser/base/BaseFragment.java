/*
 * Base for the app's fragments, built like BaseActivity. onAttach keeps the context, initViews
 * binds @ViewID fields from a root view the subclass passes in, and init and initEvents are hooks
 * that take that view. initEvents already routes headportrait clicks to the fragment's onClick, so
 * a subclass that overrides it should call super. One ProgressDialog is created lazily on the host
 * activity and reused.
 */
package com.dalrino.benbenuser.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalrino.benbenuser.R;
import com.dalrino.benbenuser.util.Utils;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;

    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreate, so subclasses can use it there.
        mContext = context;
    }

    /**
     * Binds every @ViewID field from the given root view.
     */
    protected void initViews(View root) {
        Utils.bindViews(this, root);
    }

    protected void init(View view) {
    }

    /**
     * A driver panel (DriverHeadInfo) in the view passes the clicks on its picture to the fragment.
     */
    protected void initEvents(View view) {
        View headportrait = view.findViewById(R.id.headportrait);
        // A layout without the driver panel has no headportrait; findViewById then returns null
        // and nothing is wired.
        if (headportrait != null) {
            headportrait.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    protected void startSlideRightInAnim() {
        // getActivity() is null while the fragment is detached, so call this only while attached.
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    protected void startProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
