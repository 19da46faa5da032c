/*
 * A custom ImageButton that acts as a draggable on/off switch knob. Its LinearLayout parent's left
 * padding sets where the knob sits. Two labels are looked up in the grandparent RelativeLayout. A
 * posted runnable first caches the parent, the labels and the base padding, then applies the
 * stored status. After that, touch events drag the knob, snap it to one side or toggle it. Every
 * call to buttonOn or buttonOff reports the new state by sending a message to the Handler given in
 * setHandler, so that Handler must be set before the first layout pass.
 */
package com.telsavo.limdesk;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class SwitchButton extends ImageButton {
	LinearLayout parent;
	/**
	 * Stays -1 until the posted runnable reads the parent's left padding. After that it is the
	 * inset at both ends of the track and the right padding in every layout.
	 */
	int startPadding = -1;
	int touchPadding = -1;
	int touchX = 0;
	private long startClickTime;
	Handler handler;
	private boolean status = false;
	TextView textOn;
	TextView textOff;
	boolean canI = false;

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touch();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		touch();
	}

	public SwitchButton(Context context) {
		super(context);
		touch();
	}

	public void setHandler(Handler m) {
		handler = m;
	}

	private void touch() {

		
		// post() waits until the view is attached, so getParent() and the grandparent lookup can
		// succeed. The status stored by setStatus before then decides which side the switch starts
		// on.
		post (new Runnable() {

			@Override
			public void run() {
				
				parent = (LinearLayout) getParent();
				RelativeLayout grParent = (RelativeLayout) parent.getParent();
				textOn = (TextView)grParent.findViewById(R.id.button_switch_text_on);
				textOff = (TextView)grParent.findViewById(R.id.button_switch_text_off);				
				startPadding = parent.getPaddingLeft();
				if (status)
					buttonOn();
				else
					buttonOff();
				
			}
			
		});
		
		// All drag maths uses raw screen X. posX is the knob's left edge from the last layout, so
		// each move is checked against the position before that move is applied.
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent
			 event) {
				int parentWidth = parent.getWidth(); // wielkość rodzica
				int pimWidth = getWidth(); // wielkość dziecka
				int posX = getLeft(); // gdzie jesteś?
				int parentPosX = parent.getLeft();
				int X = (int) event.getRawX();
				Log.i("Pozycja pimpla", posX+" "+ getLeft()+" "+getLeftPaddingOffset());
				Log.i("Pozycja parenta", parentPosX+" "+ parent.getLeft()+" "+parent.getPaddingLeft());
				Log.i("X",""+X);

				switch (event.getAction()) {
				
				case MotionEvent.ACTION_DOWN:
					
					// The press start time and the padding at touch-down are needed by the UP and
					// MOVE branches that follow.
					startClickTime = Calendar.getInstance()
							.getTimeInMillis();

					touchX = (int) event.getRawX(); // w którym miejscu zaczyna
													// się zabawa
					touchPadding = parent.getPaddingLeft(); // jaki masz padding
															// zaraz po
															// włączeniu
															// palucha?

					Log.i("touchX", ""+touchX);
					buttonMove(); // i w tym samym czasie zabawa z textem
					break;

				case MotionEvent.ACTION_UP:
					long clickDuration = Calendar.getInstance()
							.getTimeInMillis() - startClickTime;

					// Presses longer than 200 ms count as drags and snap to the nearer side. With
					// parent width 200, knob width 60 and startPadding 10, the midpoint is
					// (200-60-10)/2 = 65, so posX 70 turns the switch on. Shorter presses flip the
					// state instead.
					if (clickDuration > 200) {
						if (posX > (parentWidth - pimWidth - startPadding) / 2) {
							buttonOn();
						} else
							buttonOff();
					} else
						buttonToggle();// krótkie przyciśnięcie
					break;

				case MotionEvent.ACTION_MOVE:
					Log.i("LOGSY", 
							  "posX="+posX+
							  " parentPosX="+parentPosX+
							  " parentWidth="+parentWidth+
							  " pimWidth="+pimWidth+
							  " touchPadding="+touchPadding+
							  " X="+X+" touchX="+touchX+
							  " startPadding="+startPadding
							  );
					if (canI) {
					}
					// The knob is pinned at an end only when it is already at that limit and the
					// finger keeps moving outward. Otherwise it follows the finger from its
					// touch-down padding, so touchPadding 10, touchX 100 and X 140 give a left
					// padding of 50.
					if ((posX <= startPadding) && (X-touchX<0)) {
						buttonPosOff();
					} else {
						if ((posX >= (parentWidth - pimWidth - startPadding))&& (X-touchX>0)) {
							buttonPosOn();
						} else {
							parent.setPadding(touchPadding+X-touchX, 0, startPadding,
									0);
						}
					}
					break;
						// A cancelled gesture snaps to the nearer side without toggling, using the
						// same midpoint as a long press.
						case MotionEvent.ACTION_CANCEL:
							if (posX > (parentWidth - pimWidth
									- startPadding) / 2) {
								buttonOn();
							} else
								buttonOff();
							break;
					
					}
				invalidate();
				// Returning true consumes every event, so the view never sees a separate click.
				return true;
			}
		});
		}
	

	public void buttonPosOn() {
		Log.i("buttonOn", "TRU");
		LinearLayout parent = (LinearLayout) getParent();
		// Puts the knob startPadding away from the right edge: a parent width of 200 and a knob
		// width of 60 with startPadding 10 give a left padding of 130.
		parent.setPadding(parent.getWidth() - getWidth() - startPadding, 0,
				startPadding, 0);

	}

	public void buttonPosOff() {
		Log.i("buttonOff", "TRU");
		LinearLayout parent = (LinearLayout) getParent();
		parent.setPadding(startPadding, 0, startPadding, 0);
	}

	public void buttonOn() {
		buttonPosOn();
		textOn.setVisibility(View.VISIBLE);
		textOff.setVisibility(View.GONE);
		parent.setBackground(getResources().getDrawable(R.drawable.bg_switch_button_on));
		status = true;
		// Sends what = 1 for on and what = 0 for off on every call, including the initial one from
		// the posted runnable.
		handler.obtainMessage(1).sendToTarget();                     

	}

	public void buttonOff() {
		buttonPosOff();
		textOff.setVisibility(View.VISIBLE);
		textOn.setVisibility(View.GONE);
		parent.setBackground(getResources().getDrawable(R.drawable.bg_switch_button_off));
		status = false;
		handler.obtainMessage(0).sendToTarget();
	}

	public void buttonMove() {
		textOn.setVisibility(View.GONE);
		textOff.setVisibility(View.GONE);
	}

	public void buttonToggle() {
		if (status)
			buttonOff();
		else
			buttonOn();
	}
	
	public boolean getStatus() {
		return status;
	}
	
	/**
	 * Only stores the flag; the knob, labels and handler are untouched until the posted runnable
	 * or the next toggle reads it.
	 */
	public void setStatus( boolean yn) {
		status = yn;
	}
}
