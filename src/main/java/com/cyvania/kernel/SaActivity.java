package com.cyvania.kernel;

import android.support.v7.app.AppCompatActivity;

/**
 * Base activity of the kernel library: the app's screens that show ArsenDialog extend it.
 */
public class SaActivity extends AppCompatActivity {
}
