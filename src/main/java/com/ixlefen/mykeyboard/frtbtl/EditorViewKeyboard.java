/*
 * A KeyboardView that lets the default drawing run, then paints each key's label again in a bold
 * font chosen from AppSettings. Labels are drawn only when the keyboard has exactly 16 keys. Keys
 * with the done, shift, delete, space or -978903 codes are not repainted, and the done key's top
 * edge is stored in doneY.
 */
package com.ixlefen.mykeyboard.frtbtl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import java.util.List;

public class EditorViewKeyboard extends KeyboardView 
{
	Context context;
	String[] symbolLabels={"1","2","3","4","5","6","7","8","9","0","@","#","$","&","*","-","+","(",")",
						   "!","\"","'",":",";","/","?"};
	int[] previewLayouts={R.layout.preview,R.layout.preview1,R.layout.preview2,R.layout.preview3,R.layout.preview4,
							R.layout.preview5,R.layout.preview6,R.layout.preview7,R.layout.preview8};
	
	List<Keyboard.Key> keys=null;
	List<Keyboard.Key> rowKeys=null;
	
	int keyWidth=0;
	int keyHeight=0;
	Typeface typeface=null;
	Paint paint=new Paint();
	
	int doneY;
	
	
	public EditorViewKeyboard(Context context) 
	{
		super(context, null);
		this.context=context;
		this.setupPaint();
	}
	
	/**
	 * Style 0 uses the bold system default; any other value loads the asset font at that index of
	 * fontFiles, so currentFontStyle must be a valid index into that array.
	 */
	public void setupPaint()
	{
		if(AppSettings.currentFontStyle==0)
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		else
		{
			typeface=Typeface.createFromAsset(this.getContext().getAssets(), AppSettings.fontFiles[AppSettings.currentFontStyle]);
			paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
		}		
		// Centre alignment makes the x given to drawText the middle of the text, so key.x +
		// width/2 centres the label on the key; a key at x 100 with width 60 is drawn at 130.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1.0f);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true); 
	}

	public EditorViewKeyboard(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context=context;
		this.setupPaint();

	}
	
	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		rowKeys=this.getKeyboard().getKeys();
		keys=this.getKeyboard().getKeys();

		for (Keyboard.Key key : rowKeys) {
			
			if(key.label !=null)
			{
				// Only codes[0] is checked, so each key is classed by its first code.
				switch (key.codes[0]) 
				{
					case Keyboard.KEYCODE_DONE:
						doneY=key.y;
						break;
					
					
					case Keyboard.KEYCODE_SHIFT:
						break;
					case Keyboard.KEYCODE_DELETE:
						break;
					case 32:
						break;
					case -978903:
						break;
					default:
						keyWidth=key.width;
						keyHeight=key.height;
						
						// This checks the size of the whole keyboard's key list rather than
						// anything about the key itself, so with any other key count no labels are
						// drawn here.
						if(rowKeys.size()==16)
						{
							paint.setTextSize(((int)getResources().getDimension(R.dimen.key_text_size_editor)));
							// The y value is the text baseline: the key's vertical middle plus the
							// text_top_margin1 dimension.
							canvas.drawText(key.label.toString(),key.x+(key.width/2),key.y+(key.height/2)+(int)getResources().getDimension(R.dimen.text_top_margin1),paint);
							
						}
						
						break;
				
				
				}
			}
			
		}
			
	}

	

	

	
}
