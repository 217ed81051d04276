/*
 * Shows a progress dialog that the user cannot dismiss, replacing the stock look with a custom
 * layout on a transparent window each time it appears; show(String) also sets the layout's message
 * text.
 */
package com.miterix.turismo.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;

import com.miterix.turismo.R;
import com.miterix.turismo.widgets.CustomTextView;

public class CustomProgressDialog extends ProgressDialog {

    private LinearLayout dialogContainer;
    private CustomTextView message;

    public CustomProgressDialog(Context context) {
        super(context);
        this.setCancelable(false);
        this.setIndeterminate(true);
    }

    @Override
    public void show() {
        super.show();
        // The custom content is set after super.show(), and getComponents must come after it
        // because the message view exists only once this layout is in place.
        setContentView(R.layout.progress_dialog_custom);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getComponents();
    }

    public void show(String msg) {
        super.show();
        setContentView(R.layout.progress_dialog_custom);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getComponents();
        message.setText(msg);
    }

    private void getComponents() {
        dialogContainer = (LinearLayout) findViewById(R.id.dialog_container);
        message = (CustomTextView) dialogContainer.findViewById(R.id.message);
    }
}
