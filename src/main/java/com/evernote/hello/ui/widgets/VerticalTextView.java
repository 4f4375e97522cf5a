/*
 * Draws its text turned 90 degrees counter-clockwise, so the view's height acts as the line
 * length. In onMeasure, the text is split into words that fit that height; with several lines, the
 * width grows with the number of lines. draw rotates the canvas and paints either the stacked
 * lines or the single line. A ColorDrawable background's color is read once in the constructor and
 * painted in the rotated space.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evernote.hello.R;

import java.util.ArrayList;
import java.util.List;

public class VerticalTextView extends TextView {
	private int textSizePx;
	private List lines;
	private int backgroundColor = -1;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Drawable background = getBackground();
		if (background != null && background instanceof ColorDrawable) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				backgroundColor = ((ColorDrawable) background).getColor();
				
			}else
				// ColorDrawable.getColor() is not available here, use a fixed color instead
				backgroundColor = -603979776;
		}
		
		getPaint().setColor(getResources().getColor(R.color.solid_white));
	    textSizePx = (int) getPaint().getTextSize();
		lines = new ArrayList();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// The height is passed as the line width because, after rotation, lines run along the
		// view's height.
		splitText(heightSize);

		int measuredX, measuredY;
		if (lines.size() > 1)
		{
			// Each line takes the text size plus 7 px, with one extra line as margin, capped at
			// the available width. For example, a 20 px text size and 3 lines give 27 * 4 = 108.
			measuredX = Math.min((textSizePx + 7) * (lines.size() + 1), widthSize);
			measuredY = heightSize;
		}else
		{
			// Rotated text: the text length is the height, the line height is the width
			measuredY = (int)getPaint().measureText(getText().toString()) + getPaddingLeft() + getPaddingRight();
			measuredX = (int)(getPaint().getTextSize() * 1.5) + getPaddingBottom() + getPaddingTop();
			
		}
		setMeasuredDimension(measuredX, measuredY);
	}
	
	private void splitText(int maxWidth) {
		lines.clear();
		String text = getText().toString();

		while(text.length() > 0) {
			String line = getFirstString(text, maxWidth);								
			lines.add(line);
			// The line just taken is removed and the leading space trimmed, so the next line
			// starts at a word.
			text = text.substring(line.length()).trim();
		}
	}
	
	private String getFirstString(String text, int maxWidth) {
		int denivs = 0;
		int width =  (int)getPaint().measureText(text);
		// Words are cut from the end at the last space until the text fits. A single word that is
		// still too wide is returned whole.
		while (denivs == 0 && width > maxWidth) {
			int lastSpace = text.lastIndexOf(" ");
			if (lastSpace >= 0)
				text = text.substring(0, lastSpace);
			else {
				denivs = 1;
			}
			width =   (int)getPaint().measureText(text);
		}
			return text;
	}
		
	@Override 
	public void draw(Canvas canvas) { 
		// Moving the origin to the bottom edge and rotating by -90 makes the x axis point up the
		// view and the y axis point right.
		canvas.translate(0, getHeight());
		canvas.rotate(-90);
		if (backgroundColor != -1)
		{
			canvas.drawColor(backgroundColor);
		}
		if (lines.size() > 1)
		{
			
			int i = 0;
			for(Object line : lines) {
				String toDraw = (String) line;
				// Each line is centred along the view's height. Baselines step by text size plus 7
				// px, starting one text size in.
				int drawX =  (int) ((getMeasuredHeight() - getPaint().measureText(toDraw)) / 2);
				int drawY = textSizePx + (textSizePx + 7) * i++;
				
				canvas.drawText(toDraw, drawX, drawY, getPaint());
			}
		}else
		{
			int drawX = getPaddingLeft();
			// The single line's baseline sits at 70% of the inner width, measured from the left
			// padding.
			int drawY = (int)((getWidth() - getPaddingLeft() - getPaddingRight()) * 0.7 + getPaddingLeft());
			canvas.drawText(getText().toString(), drawX, drawY, getPaint());
		}
	}
}
