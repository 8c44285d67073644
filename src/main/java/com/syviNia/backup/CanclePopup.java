/*
 * A title-less popup, full width and as tall as its content, whose button handler cancle_click
 * only closes it.
 */
package com.syviNia.backup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.syviNia.adp.work.R;

public class CanclePopup extends Activity
{
	Button cancle=null;
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		 // This must come before setContentView, otherwise Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.new_cancle_popup);
		 getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		  cancle = (Button) findViewById(R.id.btnOkCommoncancle);
	}
	public void cancle_click(View v)
	{
		finish();
		
	}
}
