/*
 * Builds in code a dialog with a title, a message, an optional hint and one or two buttons, and
 * forwards each button click to a MessageDialogAction. The texts and mustConfirm come once through
 * the constructor and are read in onCreate and onCreateView. The action is set separately and must
 * be in place before any button is clicked. Neither button closes the dialog by itself, so each
 * action method must call dismiss, as OrderTabFragment's actions do.
 */
package com.dalrino.benbenuser.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a confirm button and, when cancelText is given, a cancel button. The buttons only
 * report to the MessageDialogAction; it dismisses the dialog. The views carry framework ids
 * (title, message, summary, button1 = confirm, button2 = cancel).
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {

    private String title;
    private String message;
    /**
     * A second, smaller line under the message; none when null.
     */
    private String hint;
    private String confirmText;
    private String cancelText;
    /**
     * When true, back and a touch outside do not close the dialog: only its buttons do.
     */
    private boolean mustConfirm;

    private MessageDialogAction messageDialogAction;

    /**
     * The framework recreates fragments through this constructor. The fields are kept nowhere
     * else, so a recreated dialog has null texts, mustConfirm false and no action.
     */
    public MessageDialog() {
    }

    public MessageDialog(String title, String message, String hint, String confirmText, String cancelText,
                         boolean mustConfirm) {
        this.title = title;
        this.message = message;
        this.hint = hint;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.mustConfirm = mustConfirm;
    }

    public void setMessageDialogAction(MessageDialogAction messageDialogAction) {
        this.messageDialogAction = messageDialogAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // One call governs both the back key and a touch outside.
        setCancelable(!mustConfirm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        // 16 dp in pixels: at density 2 this is 32 px. It is used around the whole content and
        // above and below the message.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView tv_title = new TextView(context);
        tv_title.setId(android.R.id.title);
        tv_title.setTextSize(18);
        tv_title.setText(title);
        root.addView(tv_title);

        TextView tv_message = new TextView(context);
        tv_message.setId(android.R.id.message);
        tv_message.setPadding(0, padding, 0, padding);
        tv_message.setText(message);
        root.addView(tv_message);

        if (hint != null) {
            TextView tv_hint = new TextView(context);
            tv_hint.setId(android.R.id.summary);
            tv_hint.setTextSize(12);
            tv_hint.setText(hint);
            root.addView(tv_hint);
        }

        LinearLayout ll_buttons = new LinearLayout(context);
        ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Without cancelText the row holds only the confirm button, which then takes the full
        // width.
        if (cancelText != null) {
            Button cancel_btn = new Button(context);
            cancel_btn.setId(android.R.id.button2);
            cancel_btn.setText(cancelText);
            cancel_btn.setOnClickListener(this);
            // Width 0 with weight 1 gives each button an equal share of the row; cancel is added
            // first, so it sits on the left.
            ll_buttons.addView(cancel_btn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Button confirm_btn = new Button(context);
        confirm_btn.setId(android.R.id.button1);
        confirm_btn.setText(confirmText);
        confirm_btn.setOnClickListener(this);
        ll_buttons.addView(confirm_btn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(ll_buttons);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons carry this listener, and any other id falls through without effect.
        switch (v.getId()) {
            case android.R.id.button1:
                messageDialogAction.confirmOnClick();
                break;
            case android.R.id.button2:
                messageDialogAction.cancelOnClick();
                break;
        }
    }

    public interface MessageDialogAction {
        void confirmOnClick();

        void cancelOnClick();
    }
}
