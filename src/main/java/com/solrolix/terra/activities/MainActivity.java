/*
 * Empty AppCompat activity; the pro screen's tests expect it opened when leaving.
 */
package com.solrolix.terra.activities;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
