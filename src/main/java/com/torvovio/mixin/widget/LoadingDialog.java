/*
 * Dialog with no title, built from the kprogresshud_hud layout; setMessage changes the text of its
 * label.
 */
package com.torvovio.mixin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.torvovio.view.LoadingStyle;
import com.valtetia.mengtu3.R;

public class LoadingDialog extends Dialog {
    private final TextView label;

    public LoadingDialog(Context context, LoadingStyle style) {
        super(context);
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kprogresshud_hud);
        label = findViewById(R.id.label);
    }

    public void setMessage(String message) {
        label.setText(message);
    }
}
