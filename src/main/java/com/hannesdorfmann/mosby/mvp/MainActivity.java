/*
 * Activity that, when created, only inflates the activity_pay_ui layout from the com.bodi.icokit
 * resources.
 */
package com.hannesdorfmann.mosby.mvp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bodi.icokit.R;

public class MainActivity extends AppCompatActivity{

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_pay_ui);
  }


}
