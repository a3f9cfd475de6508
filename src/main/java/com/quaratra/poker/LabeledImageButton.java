/*
 * Composite view that inflates an image button and a text label into itself, taking the label from
 * the android:text attribute of its XML tag. Enabling, click listeners and background resources
 * are passed to the inner button rather than the frame, so callers can treat the widget as that
 * button.
 */
package com.quaratra.poker;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class LabeledImageButton extends FrameLayout{
	public FrameLayout layout;
	public ImageButton button;
	public TextView textview;
	private static final String ns = "http://schemas.android.com/apk/res/android";

	public LabeledImageButton(Context context) {
		super(context);
	}
	/**
	 * Only this constructor inflates the children. setLabel, setEnabled, setOnClickListener and
	 * setBackgroundResource all need button and textview to be set.
	 */
	public LabeledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to this frame and returns the root, so
		// layout refers to this view.
		layout =  (FrameLayout) li.inflate(R.layout.labeledimagebutton, this);
		button = (ImageButton) layout.findViewById(R.id.button);
		textview = (TextView) layout.findViewById(R.id.label);
		// Read from the Android namespace; the value is null when the tag has no text attribute.
		String text = attrs.getAttributeValue(ns, "text");
		button.setBackgroundResource(R.drawable.blackstate);
		textview.setTextSize(12);
		textview.setTextColor(Color.WHITE);
		this.setLabel(text);
	}
	public void setLabel(String text)
	{
		Spannable t = new SpannableString(text);
		textview.setText(t);
	}
	
	/**
	 * Only the inner button changes state; super is not called, so the frame's own enabled flag
	 * stays as it was.
	 */
	@Override
	public void setEnabled(boolean tf)
	{
		button.setEnabled(tf);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener v)
	{
		button.setOnClickListener(v);

	}
	@Override
	public void setBackgroundResource (int resid)
	{
		button.setBackgroundResource(resid);
	}
}
