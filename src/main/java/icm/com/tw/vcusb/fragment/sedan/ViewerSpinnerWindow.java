/*
 * Popup that holds a ListView. setAdapter supplies the rows, and a tap closes the popup before it
 * reports the tapped position to the listener, if one is set.
 */
package icm.com.tw.vcusb.fragment.sedan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * Drop-down list of trips; a tap closes it and tells the listener which row was chosen.
 */
public class ViewerSpinnerWindow extends PopupWindow {

	private ListView listView;
	private ViewerAdapter.IOnItemSelectListener itemListener;

	public ViewerSpinnerWindow(Context context) {
		super(context);
		listView = new ListView(context);
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take key events and close on a tap outside it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes before the listener runs, so the listener can open another
				// window.
				dismiss();
				// Without a listener, a tap only closes the popup.
				if (itemListener != null) {
					itemListener.onItemClick(position);
				}
			}
		});
	}

	public void setAdapter(ViewerAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setItemListener(ViewerAdapter.IOnItemSelectListener listener) {
		itemListener = listener;
	}
}
