/*
 * Builds and shows a cancelable dialog from the dialog_box layout, with a title, a message and up
 * to three styled buttons. Each call to dialog inflates a fresh dialog and stores its three
 * buttons in the public fields, and the getters return them. Callers therefore attach click
 * listeners after the call returns.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.lanmetia.radio.R;

public class DialogInfo {
    private Context context;
    public AppCompatDialog dialog;
    /**
     * Overwritten on every dialog call, so they always refer to the buttons of the most recently
     * built dialog.
     */
    public Button left, center, right;
    public AppCompatDialog getDialog(){
        return dialog;
    }
    public DialogInfo(Context c){
        context = c;
    }
    public AppCompatDialog dialog(String title, String message, String leftText, String centerText, String rightText){
        // Create custom dialog object
        final AppCompatDialog dialog = new AppCompatDialog(context);
        // Include dialog_box layout
        dialog.setContentView(R.layout.dialog_box);

        TextView titleDialog = dialog.findViewById(R.id.titleDialog);
        TextView messageDialog = dialog.findViewById(R.id.messageDialog);
        titleDialog.setText(title);
        messageDialog.setText(message);

        left = dialog.findViewById(R.id.btn_left);
        center = dialog.findViewById(R.id.btn_center);
        right = dialog.findViewById(R.id.btn_right);

        new ButtonDesigner(context).applyButtonGradients(left);
        new ButtonDesigner(context).applyButtonGradients(center);
        new ButtonDesigner(context).applyButtonGradients(right);

        // An empty label hides its button with GONE, so it takes no space. A null label is not
        // equal to "", so that button stays visible. For example, passing "", "OK", "" leaves only
        // the center button.
        if("".equals(leftText)){
            left.setVisibility(View.GONE);
        }else{
            left.setVisibility(View.VISIBLE);
            left.setText(leftText);
        }
        if("".equals(centerText)){
            center.setVisibility(View.GONE);
        }else{
            center.setVisibility(View.VISIBLE);
            center.setText(centerText);
        }
        if("".equals(rightText)){
            right.setVisibility(View.GONE);
        }else{
            right.setVisibility(View.VISIBLE);
            right.setText(rightText);
        }

        // If showing fails, the error is printed and the dialog is dismissed, but it is still
        // returned to the caller.
        try{
            dialog.setCancelable(true);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
            dialog.dismiss();
        }

        return dialog;
    }
    public Button getLeft(){
        return left;
    }
    public Button getCenter(){
        return center;
    }
    public Button getRight(){
        return right;
    }
}
