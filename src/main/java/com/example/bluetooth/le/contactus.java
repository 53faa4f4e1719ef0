/*
 * Shows the activity_contactus layout and nothing else; navi's drawer item nav_gallery opens it.
 */
package com.example.bluetooth.le;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class contactus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
    }
}
