/*
 * Static helpers that turn null-like strings into defaults, format doubles with DecimalFormat
 * patterns, and size a ListView to fit all its rows.
 */
package utils;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.DecimalFormat;

public class MyTool {

	/**
	 * API level parsed from the string SDK field.
	 */
	public static int version = Integer.valueOf(Build.VERSION.SDK)
			.intValue();

	/**
	 * Both null and the literal text "null", in any letter case, become the empty string.
	 */
	public static String getStr(String str) {
		if (str == null || "null".equalsIgnoreCase(str))
			return "";
		else
			return str;
	}

	public static String getCount(String str) {
	   // Null or "null" become "0", so missing counts show as zero.
	   if(str == null || "null".equalsIgnoreCase(str)){
		   return "0";
		}else{
	      return str;
		}
	}
	public static String totenThousand(Double value){
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// Scales to units of ten thousand with two decimals, e.g. 123456.0 gives "12.35".
		return decimalFormat.format(value/10000);
	}
	public static String toThousand(Double value){
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(value);
	}
	public static String toDecimal(Double value){
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(value);
	}
	public static String toThousandDecimal(Double value){
		// Adds grouping, e.g. 1234567.891 gives "1,234,567.89"; separators follow the default
		// locale.
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
		return decimalFormat.format(value);
	}
	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null)
			return;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// Each row is built and measured unconstrained, and the measured heights are summed.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows only, e.g. 3 rows of 50 px with a 2 px divider give 154.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}

	public static String toThousandDecimalNoDot(Double value){
		// Rounds to a whole number with grouping, e.g. 1234.6 gives "1,235".
		DecimalFormat decimalFormat = new DecimalFormat("#,###");
		return decimalFormat.format(value);
	}
}
