package com.telsavo.limdesk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A Spinner that shows its prompt while nothing is picked, also after each setAdapter, and calls
 * its OnItemSelectedListener only when the user picks a row. The adapter is wrapped with a prompt
 * row in front (position 0, hidden in the drop-down), so the listener gets the caller's own
 * positions, one less than the spinner's.
 */
public class NoDefaultSpinner extends Spinner {

	public NoDefaultSpinner(Context context) {
		super(context);
	}

	public NoDefaultSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter == null ? null : new PromptAdapter(adapter));
	}

	@Override
	public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
		if (listener == null) {
			super.setOnItemSelectedListener(null);
			return;
		}
		super.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the prompt, selected by setAdapter, not by the user. Callers need the
				// row view, so a call without one (before layout) is left to the one after it.
				if (position > 0 && view != null)
					listener.onItemSelected(parent, view, position - 1, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				listener.onNothingSelected(parent);
			}
		});
	}

	private class PromptAdapter extends BaseAdapter {
		SpinnerAdapter adapter;
		View hidden;

		PromptAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : adapter.getItem(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position == 0 ? -1 : adapter.getItemId(position - 1);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position > 0)
				return adapter.getView(position - 1, convertView, parent);
			// The prompt is read when the row is drawn, since callers set it after setAdapter.
			View view = adapter.getView(0, convertView, parent);
			if (view instanceof TextView)
				((TextView) view).setText(getPrompt() == null ? "" : getPrompt());
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				if (hidden == null)
					hidden = new View(parent.getContext());
				return hidden;
			}
			return adapter.getDropDownView(position - 1, convertView == hidden ? null : convertView, parent);
		}
	}

}
