/*
 * Gives a Button the background drawable that GetThis.getButtonTheme() returns for the stored
 * Context.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.widget.Button;

public class ButtonDesigner {

    Context cnt;
    GetThis gt;

    public ButtonDesigner(Context cnt) {
        this.cnt = cnt;
        gt = new GetThis(cnt);
    }

    public void applyButtonGradients(Button mbutton) {
        mbutton.setBackground(gt.getButtonTheme());
    }
}
