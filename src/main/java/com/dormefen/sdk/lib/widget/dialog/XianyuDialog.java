/*
 * Shows a modal dialog with a state icon, a message and one or two buttons, built from resources
 * looked up by name at run time. The Builder collects the context, state, message and callback and
 * passes them to the constructor, which only stores them. The views are found in onCreate, which
 * then applies the state. setState picks the visible buttons, the button text and the icon. Each
 * button click dismisses the dialog and then calls the matching callback method.
 */
package com.dormefen.sdk.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormefen.sdk.lib.utils.ResourceUtil;

public class XianyuDialog extends Dialog {

    /**
     * States read by setState. Any other value leaves the icon and the execute text at the
     * layout's defaults, with cancel and the divider hidden.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;
    public static final int STATE_WARN = 3;

    private Button mExecuteButton;
    private Button mCancelButton;
    private ImageView mIvState;
    private TextView mTvMessage;
    private View mDivideView;

    private Context mContext;
    private XianyuDialogCallback mCallback;

    private int mState;
    private String mMessage;

    public XianyuDialog(Context context, int state, String message, XianyuDialogCallback callback) {
        // The theme is resolved through ResourceUtil by its resource name.
        super(context, ResourceUtil.getStyleId(context, "dormefen_dialog"));
        this.mContext = context;
        this.mCallback = callback;
        this.mState = state;
        this.mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "dormefen_dialog"));

        mDivideView = findViewById(ResourceUtil.getId(mContext, "dormefen_id_divide"));
        mExecuteButton = findViewById(ResourceUtil.getId(mContext, "dormefen_id_button_confirm"));
        mCancelButton = findViewById(ResourceUtil.getId(mContext, "dormefen_id_button_cancel"));
        mExecuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is called with no null check, so a callback must be supplied. It
                // runs after the dialog is dismissed.
                dismiss();
                mCallback.onExecute();
            }
        });

        mIvState = findViewById(ResourceUtil.getId(mContext, "dormefen_id_iv_state"));
        // Cancel dismisses, then tells the callback the user declined.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.onCancel();
            }
        });

        mTvMessage = findViewById(ResourceUtil.getId(mContext, "dormefen_id_tv_message"));
        mTvMessage.setText(mMessage);

        // This runs only after all views are found, because it touches the divider, both buttons
        // and the icon.
        setState();

        // The back key and touches outside the dialog cannot close it, so the buttons are the
        // user's way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void setState() {
        // For example, STATE_WARN shows the divider and cancel, giving two buttons. STATE_SUCCESS
        // or STATE_FAIL hides both, leaving only the execute button.
        mDivideView.setVisibility(mState == STATE_WARN ? View.VISIBLE : View.GONE);
        mCancelButton.setVisibility(mState == STATE_WARN ? View.VISIBLE : View.GONE);
        if (mState == STATE_WARN) {
            // Warn does not set the execute button visible here, so it keeps the layout's
            // visibility.
            mExecuteButton.setText(ResourceUtil.getStringId(mContext, "dormefen_dialog_button_text_guest"));
            mIvState.setImageResource(ResourceUtil.getDrawableId(mContext, "dormefen_icon_warn"));
        } else if (mState == STATE_FAIL) {
            mExecuteButton.setVisibility(View.VISIBLE);
            mExecuteButton.setText(ResourceUtil.getStringId(mContext, "dormefen_dialog_button_text_confirm"));
            mIvState.setImageResource(ResourceUtil.getDrawableId(mContext, "dormefen_icon_fail"));
        } else if (mState == STATE_SUCCESS) {
            mExecuteButton.setVisibility(View.VISIBLE);
            mExecuteButton.setText(ResourceUtil.getStringId(mContext, "dormefen_dialog_button_text_confirm"));
            mIvState.setImageResource(ResourceUtil.getDrawableId(mContext, "dormefen_icon_success"));
        }

    }

    /**
     * Unset fields reach the constructor as null or zero. A state of zero matches none of the
     * constants.
     */
    public static class Builder {

        private XianyuDialogCallback mCallback;
        private Context mContext;
        private int mState;
        private String mMessage;

        public Builder context(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder state(int state) {
            this.mState = state;
            return this;
        }

        public Builder message(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder callBack(XianyuDialogCallback callback) {
            this.mCallback = callback;
            return this;
        }

        public XianyuDialog build() {
            return new XianyuDialog(mContext, mState, mMessage, mCallback);
        }

    }

    public interface XianyuDialogCallback {

        void onCancel();

        void onExecute();

    }

}
