/*
 * An Activity whose onCreate only calls the superclass, setting up no view.
 */
package com.ng.downloader.core;

import android.app.Activity;
import android.os.Bundle;

public class unuseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
