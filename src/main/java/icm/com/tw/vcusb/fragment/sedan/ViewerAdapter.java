/*
 * Adapter that shows a list of strings as padded TextViews and colours the row at selectIndex
 * blue. refreshData replaces both the list and the selection, then asks the list to redraw.
 */
package icm.com.tw.vcusb.fragment.sedan;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of trip labels, one text row each; the selected row is marked.
 */
public class ViewerAdapter extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private Context mContext;
	private ArrayList<String> mList;
	/**
	 * Row 0 is marked until refreshData gives another index; an index beyond the list marks no
	 * row.
	 */
	private int selectIndex = 0;

	/**
	 * owner names the page that shows the list.
	 */
	public ViewerAdapter(Context context, ArrayList<String> list, String owner) {
		mContext = context;
		mList = list;
	}

	public void refreshData(ArrayList<String> list, int index) {
		mList = list;
		selectIndex = index;
		// Without this notify call, the ListView keeps drawing the old rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position also serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast back to TextView, which holds because getView is the only place
		// these rows are made.
		TextView textView = convertView == null ? new TextView(mContext) : (TextView) convertView;
		textView.setPadding(16, 16, 16, 16);
		textView.setTextColor(position == selectIndex ? Color.BLUE : Color.BLACK);
		textView.setText(mList.get(position));
		return textView;
	}
}
