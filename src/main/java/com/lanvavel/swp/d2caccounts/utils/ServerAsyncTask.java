/*
 * Runs one server request off the UI thread and hands the response text back to a callback,
 * optionally covering the screen with a modal progress dialog meanwhile. The constructor builds
 * the dialog and onPreExecute shows it. doInBackground passes the stored method, URL and string
 * parameters to ApiConstants.callServiceWithJson. onPostExecute then delivers the URL and result
 * to the callback and dismisses the dialog.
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

public class ServerAsyncTask extends AsyncTask<String, Void, String> {

    private Context mContext;
    private String mMethodType;
    private String mRequestUrl;
    private Map<String, String> mParameters;
    private IAsyncCaller mIAsyncCaller;
    private Dialog mDialog;
    private boolean mShowDialog;

    /**
     * @param iAsyncCaller : Callback listener used to notify the caller when operation is completed
     * @param showDialog   : Flag to show or hide the progress dialog
     */
    public ServerAsyncTask(Context context, String methodType,
                           String requestUrl, Map<String, String> parameters, IAsyncCaller iAsyncCaller, boolean showDialog) {
        mContext = context;
        mMethodType = methodType;
        mRequestUrl = requestUrl;
        mParameters = parameters;
        mIAsyncCaller = iAsyncCaller;
        mShowDialog = showDialog;
        if (mShowDialog) {
            // If building fails, the error is printed and mDialog may stay null, after which
            // showDialog does nothing.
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
        // The strings given to execute are ignored; every input comes from the constructor.
        return ApiConstants.callServiceWithJson(mMethodType, mRequestUrl, mParameters, mContext);

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // With no callback the result is dropped. Callback exceptions are printed and swallowed,
        // and the finally block dismisses the dialog whether or not the callback threw, so the
        // dialog is still showing while the callback runs.
        try {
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
            // Neither the back button nor a touch outside dismisses it, so it stays until
            // onPostExecute.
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
