/*
 * Shows an uninstall information popup built from the shared popup layout, with the uninstall
 * content inflated into its middle area. Cancel and close are hidden, which leaves the OK button,
 * and that button only closes the activity.
 */
package com.syviNia.adp.work;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UninstallInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.comon_pupup);
		// Fills the screen width and wraps the height to the inflated content.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		LinearLayout llcenter= (LinearLayout)findViewById(R.id.middelCommonLayout);
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_uninstall_info, llcenter);
		
		TextView tvtitle =(TextView)findViewById(R.id.commonTitleId);
		tvtitle.setText(R.string.uninstall);
		
		Button btnCancle =(Button)findViewById(R.id.btnCancelCommon);
		// Hiding both cancel and close leaves OK as the popup's only button.
		btnCancle.setVisibility(View.GONE);
		
		Button btnClose =(Button)findViewById(R.id.btnCloseCommon);
		btnClose.setVisibility(View.GONE);
		
		Button btnSave =(Button)findViewById(R.id.btnOkCommon);
		btnSave.setOnClickListener(clickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_uninstall_info, menu);
		// Returning true lets Android show the inflated menu.
		return true;
	}
	
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			// Nothing is saved; OK only dismisses the popup.
			finish();
		}
	};

}
