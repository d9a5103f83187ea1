/*
 * Offers a colour picker that opens on the bg colour, plus a return-to-default button; picking any
 * colour or pressing returnDefault closes the screen.
 */
package com.sylevia.xpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sylevia.android_xpaper.R;
import com.sylevia.helper.ColorPickerDialog;

public class SetThemeActivity extends Activity {
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// Comes after super.onCreate but before setContentView, the point by which Android
			// requires window features to be requested.
			requestWindowFeature(Window. FEATURE_NO_TITLE );
			setContentView(R.layout.layout_theme_set);
			
			ExitApplication.getInstance().addActivity(this);
			
		}
		
		public void on_click(View v){
			switch (v.getId()) {
			case R.id.setThemeColor: 
				
				new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
					
					@Override
					public void colorChanged(int color) {
						SetThemeActivity.this.finish();
						
					}
				}, getResources().getColor(R.color.bg)).show();
				
				
				break;
				
			case R.id.returnDefault:
				finish();
				break;

			default:
				break;
			}
		}

	}
