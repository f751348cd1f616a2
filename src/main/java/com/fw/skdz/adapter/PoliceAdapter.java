/*
 * Adapts a list of PoliceItem rows, each with an icon, a title and an open/close button pair, into
 * a ListView. Button backgrounds mirror the item's isOpen flag. Taps are only reported through
 * OnActionListener with the position and title, so the caller must change its data and pass it
 * back through setList for the buttons to flip.
 */
package com.fw.skdz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fw.skdz.R;
import com.fw.skdz.bean.PoliceItem;

import java.util.List;

public class PoliceAdapter extends BaseAdapter {
	private Context mContext;
	private List<PoliceItem> list;
	private OnActionListener actionListener;

	public PoliceAdapter(Context mContext, List<PoliceItem> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself, not the PoliceItem, so callers must index the list directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are inflated once and their child views are cached in a ViewHolder tag, so recycled
		// rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_police, null);
			holder.icon = convertView.findViewById(R.id.iv_police);
			holder.title = convertView.findViewById(R.id.tv_police);
			holder.closeButton = convertView
					.findViewById(R.id.bt_police_close);
			holder.openButton = convertView
					.findViewById(R.id.bt_police_open);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(list.get(position).getIconResource());
		holder.title.setText(list.get(position).getTitle());
		// When open, the open button gets the pressed drawable and close gets the normal one. When
		// closed, the drawables swap.
		if (list.get(position).isOpen()) {
			holder.closeButton
					.setBackgroundResource(R.drawable.setting_checkbok_normal);
			holder.openButton
					.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
		} else {
			holder.closeButton
					.setBackgroundResource(R.drawable.setting_checkbox2_pressed);
			holder.openButton
					.setBackgroundResource(R.drawable.setting_checkbok_normal);
		}
		// Listeners are rebound on every getView so a recycled row reports its current position.
		// Without a listener set, taps are ignored.
		holder.openButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListener != null)
					actionListener.onAction(true, position, list.get(position)
							.getTitle());
			}
		});
		holder.closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (actionListener != null)
					actionListener.onAction(false, position, list.get(position)
							.getTitle());
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView title;
		private Button closeButton;
		private Button openButton;
	}

	/**
	 * Replaces the list reference and redraws all rows from it.
	 */
	public void setList(List<PoliceItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnActionListener(OnActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public interface OnActionListener {
		/**
		 * open is true when the open button was tapped and false for the close button.
		 */
		void onAction(Boolean open, int position, String title);
	}
}
