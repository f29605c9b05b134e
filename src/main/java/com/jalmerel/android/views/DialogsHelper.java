/*
 * Holds the Context passed at construction and does nothing else.
 */
package com.jalmerel.android.views;

import android.content.Context;

public class DialogsHelper {

    Context context;

    public DialogsHelper(Context context){
        this.context=context;
    }
}
