/*
 * Shows three dots in a row that bounce up and down in a staggered, endless loop. The constructor
 * builds the dots, taking their colour from the background given in the layout. The first onLayout
 * sizes the dots from the view's width and starts one animator per dot. Detaching stops the
 * animators and clears the started flag, so the next layout starts them again. All dots share one
 * drawable, so setColor recolours them together.
 */
package ae.selbetro.cts.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewLoadingDotsBounce extends LinearLayout
{
	public ImageView[] dots;
	public GradientDrawable dotShape = new GradientDrawable();
	/**
	 * Guards onLayout so the dots are sized and animated once per attachment, not on every layout
	 * pass.
	 */
	public boolean started = false;
	public Context context;
	public ObjectAnimator[] animators;
	
	public ViewLoadingDotsBounce(Context context, AttributeSet atts) 
	{
		super(context, atts);
		this.context=context;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		buildDots();
	}

	public final void startAnimations()
	{
		animators= new ObjectAnimator[3];
		for(int i=0;i<3;i++)
		{
			// Each dot starts a sixth of the height below centre and moves to a sixth above. With
			// height 60 it travels from +10 to -10 px, and because integer division truncates,
			// height 61 also gives ±10.
			dots[i].setTranslationY(getHeight()/6);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -getHeight()/6);
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f);
			animators[i] = ObjectAnimator.ofPropertyValuesHolder(dots[i], pvhX, pvhY);
			// Infinite reversing repeats make each dot bounce forever. Start delays of 0, 166 and
			// 332 ms spread the three dots about a third of a 500 ms swing apart.
			animators[i].setRepeatCount(ObjectAnimator.INFINITE);
			animators[i].setRepeatMode(ObjectAnimator.REVERSE);
			animators[i].setDuration(500);
			animators[i].setStartDelay(166*i);
			animators[i].start(); 
		}
	}
	
	public final void buildDots()
	{
		//set color for dots from background color
		int dotsColor=Color.GRAY;
		// super(context, atts) has already applied any XML background, so it can be read here.
		// Only a plain colour is used; any other drawable falls back to gray.
		Drawable d = getBackground();
		if(d instanceof ColorDrawable)
			dotsColor = ((ColorDrawable)d).getColor();
		
		setBackgroundColor(Color.TRANSPARENT);
		
		//reset views
		removeAllViews();
		dots= new ImageView[3];
	
		//setup dots shape
		dotShape.setShape(GradientDrawable.OVAL);
		dotShape.setColor(dotsColor);
		dotShape.setSize(200,200);
		
		//create dot layout params(all the same)
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		params.weight=1;
		
		//wrapper for each dot used to center it
		LinearLayout[] wrappers=new LinearLayout[3];
		
		for(int i=0;i<3;i++)
		{
			wrappers[i]= new LinearLayout(context);
			wrappers[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			wrappers[i].setLayoutParams(params);
			
			dots[i]= new ImageView(context);
			// All three dots get the same GradientDrawable instance.
			dots[i].setBackgroundDrawable(dotShape);
			wrappers[i].addView(dots[i]);
			this.addView(wrappers[i]);
		}
	}
	
	@Override
	public void onDetachedFromWindow() 
	{
		super.onDetachedFromWindow();
		// A new layout after the view is attached again starts the dots again.
		started=false;
		//animations only exist once the view has been laid out
		if(animators == null)
			return;
		//clean up animations
		for(int i=0;i<3;i++)
		{
			if(animators[i].isStarted())
			{
				animators[i].removeAllListeners();
				animators[i].end();
				animators[i].cancel();
			}
		}
		
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(!started)
		{
			started=true;
			
			//all the same...
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidth()/5, getWidth()/5);
			
			//start all dots bouncing
			for(int i=0;i<3;i++)
			{
				dots[i].setLayoutParams(params);
			}
			startAnimations();
		}
	}
	
	public void setColor(int color){
		dotShape.setColor(color);
	}
	
}
