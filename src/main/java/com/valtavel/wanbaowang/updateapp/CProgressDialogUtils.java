/*
 * Shows at most one shared progress dialog over an Activity, held in a static field. Each show
 * call either reuses the current dialog when the same activity owns it, or cancels it and builds a
 * new one for the new activity. The cancel methods dismiss the dialog and clear the field, so the
 * next show creates a fresh one.
 */
package com.valtavel.wanbaowang.updateapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

//有个progressDialog显示在Activity顶部
public class CProgressDialogUtils {
    private CProgressDialogUtils(){
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    /**
     * The one shared dialog. It is null when none exists, and it keeps a reference to its owner
     * activity until it is cancelled.
     */
    private static ProgressDialog sCircleProgressDialog;
    private static final String TAG = CProgressDialogUtils.class.getSimpleName();
    public static void showProgressDialog(Activity activity) {
        showProgressDialog(activity, "加载中", false, null);
    }

    public static void showProgressDialog(Activity activity, DialogInterface.OnCancelListener onCancelListener) {
        showProgressDialog(activity, "加载中", true, onCancelListener);
    }

    public static void showProgressDialog(Activity activity, String message) {
        showProgressDialog(activity, message, false, null);
    }

    public static void showProgressDialog(Activity activity, String message, DialogInterface.OnCancelListener onCancelListener) {
        showProgressDialog(activity, message, true, onCancelListener);
    }

    public static void showProgressDialog(Activity activity, String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Nothing is shown for a null or finishing activity, because a dialog cannot be attached
        // to a window that is going away.
        if (activity != null && !activity.isFinishing()) {
            if (sCircleProgressDialog == null) {
                sCircleProgressDialog = new ProgressDialog(activity);
                sCircleProgressDialog.setMessage(message);
                sCircleProgressDialog.setOwnerActivity(activity);
                sCircleProgressDialog.setOnCancelListener(cancelListener);
                sCircleProgressDialog.setCancelable(cancelable);
            } else if (activity.equals(sCircleProgressDialog.getOwnerActivity())) {
                sCircleProgressDialog.setMessage(message);
                sCircleProgressDialog.setCancelable(cancelable);
                sCircleProgressDialog.setOnCancelListener(cancelListener);
            } else {
                // A different activity owns the current dialog, so it is cancelled and cleared
                // before a new one is bound to this activity.
                cancelProgressDialog();
                sCircleProgressDialog = new ProgressDialog(activity);
                sCircleProgressDialog.setMessage(message);
                sCircleProgressDialog.setCancelable(cancelable);
                sCircleProgressDialog.setOwnerActivity(activity);
                sCircleProgressDialog.setOnCancelListener(cancelListener);
            }

            // Guarding show avoids calling show twice on a dialog that is already visible after an
            // update.
            if (!sCircleProgressDialog.isShowing()) {
                sCircleProgressDialog.show();
            }

        }
    }

    public static void cancelProgressDialog(Activity activity) {
        // This variant acts only when the owner is this exact activity instance, compared with ==.
        // A dialog that exists but is not showing is left in place for reuse.
        if (sCircleProgressDialog != null && sCircleProgressDialog.isShowing() && sCircleProgressDialog.getOwnerActivity() == activity) {
            sCircleProgressDialog.cancel();
            sCircleProgressDialog = null;
        }

    }

    public static void cancelProgressDialog() {
        if (sCircleProgressDialog != null && sCircleProgressDialog.isShowing()) {
            sCircleProgressDialog.cancel();
            sCircleProgressDialog = null;
        }

    }


}
