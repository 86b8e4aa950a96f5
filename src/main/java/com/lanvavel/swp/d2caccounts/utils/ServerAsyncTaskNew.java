/*
 * Does the same work as ServerAsyncTask, but its parameters are a map of String to Object, so
 * values need not be strings, and the request goes through ApiConstants.callServiceWithJsonNew.
 * The constructor builds an optional modal progress dialog, onPreExecute shows it, and the
 * background step makes the call. onPostExecute then passes the URL and response text to the
 * callback before dismissing the dialog.
 */
package com.lanvavel.swp.d2caccounts.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Window;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;

import java.util.Map;

public class ServerAsyncTaskNew extends AsyncTask<String, Void, String> {

    private Context mContext;
    private String mMethodType;
    private String mRequestUrl;
    private Map<String, Object> mParameters;
    private IAsyncCaller mIAsyncCaller;
    private Dialog mDialog;
    private boolean mShowDialog;

    /**
     * @param iAsyncCaller : Callback listener used to notify the caller when operation is completed
     * @param showDialog   : Flag to show or hide the progress dialog
     */
    public ServerAsyncTaskNew(Context context, String methodType,
                              String requestUrl, Map<String, Object> parameters, IAsyncCaller iAsyncCaller, boolean showDialog) {
        this.mContext = context;
        this.mMethodType = methodType;
        this.mRequestUrl = requestUrl;
        this.mParameters = parameters;
        this.mIAsyncCaller = iAsyncCaller;
        this.mShowDialog = showDialog;
        if (mShowDialog) {
            // A failure while building is printed and swallowed, which can leave mDialog null so
            // that later show and dismiss calls do nothing.
            createDialog(mContext);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog(true);
    }

    @Override
    protected String doInBackground(String... params) {
        // The execute arguments are unused; the call relies only on fields set in the constructor.
        return ApiConstants.callServiceWithJsonNew(mMethodType, mRequestUrl, mParameters, mContext);

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // With no callback the response is dropped. A callback exception is printed and
            // swallowed, and the finally block still dismisses the dialog, which stays visible
            // while the callback runs.
            if (mIAsyncCaller != null) {
                mIAsyncCaller.onComplete(mRequestUrl, result);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            showDialog(false);
        }
    }

    /**
     * To create view for dialog
     */
    private void createDialog(Context context) {
        try {
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_progress);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            // The dialog cannot be dismissed by back or outside touches, so only onPostExecute
            // hides it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * to show or hide the dialog
     */
    private void showDialog(boolean isShow) {
        try {
            if (mShowDialog && mDialog != null) {
                if (isShow) {
                    mDialog.show();
                } else {
                    mDialog.dismiss();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
