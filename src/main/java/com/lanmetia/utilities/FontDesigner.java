/*
 * Applies a font file from the app's assets to a given TextView, reaching the assets through the
 * context passed to the constructor.
 */
package com.lanmetia.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class FontDesigner extends AppCompatTextView {
    Context cont;
    public FontDesigner(Context context) {
        super(context);
        cont = context;
    }

    public void setFont(String typeFace, TextView myTextView){
        try {
            // The name becomes fonts/<name>.otf. A missing asset or other error is printed, and
            // the view keeps its current typeface.
            Typeface myTypeface = Typeface.createFromAsset(cont.getAssets(), "fonts/"+ typeFace + ".otf");

            myTextView.setTypeface( myTypeface, Typeface.NORMAL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
