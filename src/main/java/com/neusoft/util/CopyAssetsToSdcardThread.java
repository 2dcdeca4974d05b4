/*
 * Runnable that calls FileTools.initAssets with the context passed to the constructor, so the call
 * can run on a separate thread.
 */
package com.neusoft.util;

import android.content.Context;

public class CopyAssetsToSdcardThread implements Runnable {
    private Context context;
    public CopyAssetsToSdcardThread(Context context){
        this.context = context;
    }

    @Override
    public void run() {
        FileTools.initAssets(context);
    }

}
