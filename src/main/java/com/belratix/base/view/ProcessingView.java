/*
 * Frame layout filled from the processing_view layout that consumes every touch, so views beneath
 * it do not react while it is shown.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;

public class ProcessingView extends FrameLayout {

	public ProcessingView(Context context) {
		super(context);

		S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
		inflater.inflate(ResourceHelper.getLayout("processing_view"), this, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true; // eat all touches, rather than passing them on to lower layers
	}

}
