/*
 * ListView that records the row under the finger on touch down and consumes every move event, so
 * dragging does not scroll the list. On up or cancel, it passes the event on only if the finger is
 * still over the same row. Otherwise it clears the pressed state, so no click fires on a different
 * row.
 */
package com.example.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class msuperlistview extends ListView {
	private int mPosition;

	public msuperlistview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public msuperlistview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public msuperlistview(Context context) {
		super(context);
	}

	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {

		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// pointToPosition returns -1 off any row. If the finger goes down and up outside the
			// rows, both values are -1 and the event is still passed on.
			mPosition=this.pointToPosition((int)ev.getX(), (int)ev.getY());
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger is forwarded, but its position is not recorded.
			return super.dispatchTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			// Move events are consumed without being passed on
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Releasing over another row only clears the pressed state
			if(this.pointToPosition((int)ev.getX(), (int)ev.getY())!=mPosition)
			{
				setPressed(false);
				invalidate();				
				return true;
			}
			return super.dispatchTouchEvent(ev);		
		default:
			return super.dispatchTouchEvent(ev);
		}		
	};
}
