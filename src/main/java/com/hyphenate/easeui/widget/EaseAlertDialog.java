/*
 * A confirmation dialog whose title, message and cancel button are chosen in the constructor and
 * applied in onCreate. Both buttons dismiss it and then tell the optional AlertDialogUser whether
 * OK was pressed, passing back the bundle given at construction.
 */
package com.hyphenate.easeui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.nb.myapplication.R;

/**
 * 确认对话框：标题（可无）、内容、确定和可选的取消按钮，结果交给 AlertDialogUser
 */
public class EaseAlertDialog extends Dialog {

    public interface AlertDialogUser {
        void onResult(boolean confirmed, Bundle bundle);
    }

    private String title;
    private String msg;
    /**
     * Returned unchanged with every result.
     */
    private Bundle bundle;
    private AlertDialogUser user;
    private boolean showCancel;

    public EaseAlertDialog(Context context, String title, String msg, Bundle bundle, AlertDialogUser user, boolean showCancel) {
        super(context);
        this.title = title;
        this.msg = msg;
        this.bundle = bundle;
        this.user = user;
        this.showCancel = showCancel;
        // Touching outside closes the dialog without either button's handler, so no onResult call
        // is made in that case.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_alert_dialog);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView msgView = (TextView) findViewById(R.id.alert_message);
        Button ok = (Button) findViewById(R.id.btn_ok);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        // A null title or message hides its view rather than showing empty text.
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (msg != null) {
            msgView.setText(msg);
        } else {
            msgView.setVisibility(View.GONE);
        }
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so it is already closing when
                // onResult runs.
                dismiss();
                if (user != null) user.onResult(true, bundle);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (user != null) user.onResult(false, bundle);
            }
        });
    }
}
