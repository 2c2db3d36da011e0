package com.valrato.meishi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Builds a restaurant search filter from a dialog form. The constructor inflates the filter layout
 * and binds its check boxes and spinners. onCreate installs that view and sizes the window, and
 * createFilter reads the current selections into a query string. findViewById is redirected to the
 * inflated view.
 */
public class FilterDialog extends AlertDialog {
	private View mainView;
	private static final String KEY_WORD = "";
	private CheckBox hasCarpark;
	private CheckBox hasBox;
	private CheckBox hasPOS;
	private CheckBox hasTakeout;
	private CheckBox hasMidnightSnack;
	private CheckBox hasWireless;
	private Spinner spending;
	private Spinner cuisine;
	private Context ctx;
	private Location location;
	private TextView txtView;

	public FilterDialog(Context context) {
		super(context);
		ctx = context;

		setInverseBackgroundForced(true);

		mainView = getLayoutInflater().inflate(R.layout.filter_search, null);
		initView();
	}

	private void initView() {
		hasCarpark = (CheckBox) mainView.findViewById(R.id.parkCheckBox);
		hasBox = (CheckBox) mainView.findViewById(R.id.boxCheckBox);
		hasPOS = (CheckBox) mainView.findViewById(R.id.posCheckBox);
		hasTakeout = (CheckBox) mainView.findViewById(R.id.takeoutCheckBox);
		hasMidnightSnack = (CheckBox) mainView
				.findViewById(R.id.nightCheckBox);
		hasWireless = (CheckBox) mainView.findViewById(R.id.wirelessCheckBox);
		spending = (Spinner) mainView.findViewById(R.id.spendSpinner);
		cuisine = (Spinner) mainView.findViewById(R.id.cuisineSpinner);
	}

	private String[] getSpending() {
		// Each spinner item must contain "~". For example, "50~100" splits into "50" and "100".
		return spending.getSelectedItem().toString().split("~");
	}

	/**
	 * Check box states format as "true" or "false". IsHot and SupportTongchiCard are always sent
	 * as false.
	 */
	public String createFilter() {
		String url = "Keyword=%s&Longitude=%s&Latitude=%s&SpendingUp=%s&SpendingDown=%s&"
				+ "HasCarpark=%s&HasBox=%s&HasPOS=%s&HasTakeout=%s&HasMidnightSnack=%s&HasWireless=%s&IsHot=%s&SupportTongchiCard=%s";
		String[] spends = getSpending();
		// For example, a selection of "50~100" gives SpendingUp=50&SpendingDown=100.
		return String.format(url, KEY_WORD, location.getLongitude(),
				location.getLatitude(), spends[0], spends[1],
				hasCarpark.isChecked(), hasBox.isChecked(), hasPOS.isChecked(),
				hasTakeout.isChecked(), hasMidnightSnack.isChecked(),
				hasWireless.isChecked(), false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mainView);
		// The cast requires the dialog to be created with an Activity context.
		WindowManager m = ((Activity) ctx).getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The dialog takes 60% of the screen height and the full width. For example, a
        // 1280-pixel-high display gives a height of 768.
        p.height = (int) (d.getHeight() * 0.6); 
        p.width = d.getWidth(); 
        getWindow().setAttributes(p);
	}

	@Override
	public void setMessage(CharSequence msg) {
		txtView.setText(msg);
	}

	@Override
	public View findViewById(int id) {
		// Lookups go to the inflated form directly, so they work even before setContentView runs.
		return mainView.findViewById(id);
	}

}
