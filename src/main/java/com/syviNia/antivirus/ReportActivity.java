/*
 * Displays a summary after a scan: files scanned, threats detected, deleted and skipped, and scan
 * time. All values come from intent extras under the TIMER_COUNT, TOTAL_*, IS_FINISHED and
 * "scan_type" keys. onCreate fills the shared popup frame with the report layout, sets the label
 * texts, and hides Cancel and OK so that Close is the only button. It then picks a title from the
 * scan type and whether the scan finished or was aborted.
 */
package com.syviNia.antivirus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviNia.adp.work.R;
import com.syviNia.common.WriteLogToFile;

public class ReportActivity extends Activity {

	/**
	 * The sender must use these keys for the extras; the scan type is read under the literal key
	 * "scan_type".
	 */
	public static final String TIMER_COUNT = "timerCount";
	public static final String TOTAL_INFECTED = "totalInfected";
	public static final String TOTAL_DELETED = "totalDeleted";
	public static final String TOTAL_SKIPPED = "totalSkipped";
	public static final String TOTAL_SCANNED = "totalScanned";
	public static final String IS_FINISHED = "isFinished";

	/**
	 * timerCount arrives as a preformatted string and is displayed unchanged.
	 */
	private String timerCount;
	private int totalInfected;
	private int totalDeleted;
	private int totalSkipped;
	private int totalScanned;
	private boolean isFinished;
	private int scanType;

	public View.OnClickListener CloseClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comon_pupup);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		WriteLogToFile.write_general_log("Scan Report Create", this);
		
		LinearLayout llCenter=(LinearLayout)findViewById(R.id.middelCommonLayout);
		LayoutInflater inflator=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.report_dialog, llCenter);
		
		// textView1 to textView9 hold the labels, and the values go into the separately named
		// views filled at the end.
		TextView tvFiles=(TextView)findViewById(R.id.textView1);
		tvFiles.setText(getString(R.string.files_scanned) + " : "); 
		
		TextView tvThreatDetected=(TextView)findViewById(R.id.textView3);
		tvThreatDetected.setText(getString(R.string.threats_detected) + " : ");
		
		TextView tv_ThreatsDelete=(TextView)findViewById(R.id.textView5);
		tv_ThreatsDelete.setText(getString(R.string.threats_deleted) + " : ");

		TextView tv_ThreatsSkip=(TextView)findViewById(R.id.textView7);
		tv_ThreatsSkip.setText(getString(R.string.skipped) + " : ");
		
		TextView tv_ScanTime=(TextView)findViewById(R.id.textView9);
		tv_ScanTime.setText(getString(R.string.scan_Time)+" : "); 
		
		Button btnCancle=(Button)findViewById(R.id.btnCancelCommon);
		btnCancle.setVisibility(View.GONE);;
		
		Button btnOk=(Button)findViewById(R.id.btnOkCommon);
		btnOk.setVisibility(View.GONE);;
		
		Button btnClose=(Button)findViewById(R.id.btnCloseCommon);
		btnClose.setOnClickListener(CloseClick);
		
		ImageView imgTitle=(ImageView)findViewById(R.id.titleImageView);
		imgTitle.setImageResource(R.drawable.escan_dialog_logo);
		
		Bundle bundle = getIntent().getExtras();
		// A missing key reads as 0 or false, so a missing scan_type gives the full scan title and
		// a missing IS_FINISHED gives the aborted word.
		timerCount = bundle.getString(TIMER_COUNT);
		totalInfected = bundle.getInt(TOTAL_INFECTED);
		totalDeleted = bundle.getInt(TOTAL_DELETED);
		totalSkipped = bundle.getInt(TOTAL_SKIPPED);
		totalScanned = bundle.getInt(TOTAL_SCANNED);
		isFinished = bundle.getBoolean(IS_FINISHED);
		scanType = bundle.getInt("scan_type");
		
		TextView title = (TextView) findViewById(R.id.commonTitleId);

		// Scan type codes: 0 full, 2 memory, 3 folder, 5 schedule
		switch (scanType) {
		// Each handled case joins the scan name, " : " and the finished or aborted word. For
		// example, scanType 3 with isFinished false gives the folder scan text, then " : ", then
		// the aborted text.
		case 0:
			if(isFinished)
			title.setText(getString(R.string.full_scan) + " : " + getString(R.string.finished));
			else
			title.setText(getString(R.string.full_scan) + " : " + getString(R.string.aborted));
			break;
		case 2:
			if(isFinished)
			title.setText(getString(R.string.memory_scan) + " : " + getString(R.string.finished));
			else
			title.setText(getString(R.string.memory_scan) + " : " + getString(R.string.aborted));
			break;
		case 3:
			if(isFinished)
			title.setText(getString(R.string.folder_scan) + " : " + getString(R.string.finished));
			else
			title.setText(getString(R.string.folder_scan) + " : " + getString(R.string.aborted));
			break;
		case 5:
			if(isFinished)
			title.setText(getString(R.string.schedule_scan) + " : " + getString(R.string.finished));
			else
			title.setText(getString(R.string.schedule_scan) + " : " + getString(R.string.aborted));
			break;

		// Any other value, such as 1 or 4, leaves the title as the layout set it.
		default:
			break;
		}

		// Counts are shown with String.valueOf, so 1250 scanned files display as "1250" with no
		// grouping separators.
		TextView tvFilesScanned = (TextView) findViewById(R.id.tvFilesScanned);
		tvFilesScanned.setText(String.valueOf(totalScanned));
		
		TextView tvThreatsDetected = (TextView) findViewById(R.id.tvTotalThreat);
		tvThreatsDetected.setText(String.valueOf(totalInfected));
		
		TextView tvThreatDeleted = (TextView) findViewById(R.id.tvThreatDeleted);
		tvThreatDeleted.setText(String.valueOf(totalDeleted));
		
		TextView tvSkipped = (TextView) findViewById(R.id.tvSkipped);
		tvSkipped.setText(String.valueOf(totalSkipped));
		
		TextView tvScantime = (TextView) findViewById(R.id.tvScanTime);
		tvScantime.setText(timerCount);

	}
}
