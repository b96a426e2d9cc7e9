/*
 * Shared base for the SDK's support-library fragments. Subclasses supply a layout ID through
 * getViewID, which onCreateView inflates, and onCreateView also reads the orientation stored in
 * shared preferences so that finish can pick its exit animations by it. Each helper that needs the
 * hosting activity returns quietly when the fragment is detached: navigate passes a page switch to
 * the user-center activity, the two finish methods close the activity with different result codes,
 * and the dialog helpers build fail-state dialogs through XianyuDialog.Builder. hideOrVisiblePwd
 * switches a password field between masked and plain text.
 */
package com.dormefen.sdk.lib.task;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormefen.sdk.lib.task.uc.XianyuUserCenterActivity;
import com.dormefen.sdk.lib.utils.ResourceUtil;
import com.dormefen.sdk.lib.utils.SharePrefUtil;
import com.dormefen.sdk.lib.widget.dialog.XianyuDialog;

public abstract class BaseFragment extends Fragment {

    /**
     * Sensor landscape is only the starting value: onCreateView replaces it with the stored one,
     * so finish compares against whatever was saved.
     */
    protected int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

    protected abstract int getViewID();

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // resolved against the container; the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(getViewID(), null);

        // Read here rather than in a field initializer because getContext needs the fragment to be
        // attached.
        orientation = SharePrefUtil.getInt(getContext(), "orientation");
        return rootView;
    }

    public abstract String getText();

    protected Bundle getArgumentsBundle() {
        return getArguments();
    }

    protected void navigate(Fragment from, Fragment to) {
        // Requires the host to be XianyuUserCenterActivity, since any other host makes this cast
        // throw ClassCastException; the null check only covers a detached fragment.
        final XianyuUserCenterActivity activity = (XianyuUserCenterActivity) getActivity();
        if (activity != null) {
            activity.show(from, to);
        }
    }

    protected void finish() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Result code 0 differs from the 10 set by finishWithResult, so the caller can tell
            // the two exits apart.
            activity.setResult(0);
            activity.finish();

            // A stored landscape orientation slides in from and out to the left, and any other
            // value uses the bottom pair; both animations are looked up by resource name.
            int anim1;
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                anim1 =  ResourceUtil.getAnimId(getActivity(), "dormefen_anim_in_from_left");
            } else {
                anim1 = ResourceUtil.getAnimId(getActivity(), "dormefen_anim_in_from_bottom");
            }
            int anim2;
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                anim2 =  ResourceUtil.getAnimId(getActivity(), "dormefen_anim_out_to_left");
            } else {
                anim2 = ResourceUtil.getAnimId(getActivity(), "dormefen_anim_out_to_bottom");
            }
            activity.overridePendingTransition(anim1, anim2);
        }
    }

    protected void finishWithResult() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(10);
            activity.finish();
        }
    }


    /**
     * When isShow is true the text is shown plainly with the "on" icon, and when it is false the
     * text is masked with the "off" icon. Both branches move the cursor to the end of the text,
     * because changing the transformation method can move the cursor back to the start.
     */
    protected void hideOrVisiblePwd(boolean isShow, EditText passwordEdit,
                                    ImageView hidePwdImage) {
        if (isShow) {
            hidePwdImage.setImageResource(ResourceUtil.getDrawableId(getActivity(),
                    "dormefen_icon_on"));
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        } else {
            hidePwdImage.setImageResource(ResourceUtil.getDrawableId
                    (getActivity(), "dormefen_icon_off"));
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    }

    /**
     * Fail-state dialog whose callbacks are empty, so closing it triggers nothing further.
     */
    protected void showFailDialog(String message) {
        XianyuDialog dialog = new XianyuDialog.Builder().state(XianyuDialog.STATE_FAIL)
                .context(getContext())
                .message(message).callBack(new XianyuDialog.XianyuDialogCallback() {
                    @Override
                    public void onExecute() {
                    }

                    @Override
                    public void onCancel() {
                    }
                }).build();
        dialog.show();
    }

    /**
     * Same dialog, but the caller's callback handles the execute and cancel actions.
     */
    protected void showFailWithCallBack(String message, XianyuDialog.XianyuDialogCallback callback) {
        XianyuDialog dialog = new XianyuDialog.Builder().state(XianyuDialog.STATE_FAIL)
                .context(getContext())
                .message(message).callBack(callback).build();
        dialog.show();
    }

    /**
     * strID is a string resource name resolved against the activity; nothing is shown when the
     * fragment is detached.
     */
    protected void showFailDialogWithID(String strID) {
        Activity activity = getActivity();
        if (activity != null) {
            String resultMsg = activity.getString(ResourceUtil.getStringId(activity, strID));
            XianyuDialog dialog = new XianyuDialog.Builder().state(XianyuDialog.STATE_FAIL)
                    .context(getContext())
                    .message(resultMsg).callBack(new XianyuDialog.XianyuDialogCallback() {
                        @Override
                        public void onExecute() {
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).build();
            dialog.show();
        }
    }
}
