/*
 * Shows three dots that grow and shrink one after another in a repeating wave. buildDots creates
 * the dots at construction, colouring them from the layout background. The first onLayout sizes
 * them from the width and calls startAnimations. The last dot's end listener calls startAnimations
 * again, so each round builds fresh animators. Detaching removes the listeners, which breaks this
 * loop, and clears the started flag so the next layout restarts it. All dots share one drawable.
 */
package ae.selbetro.cts.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

public class ViewLoadingDotsGrow extends LinearLayout
{
	public ImageView[] dots;
	public GradientDrawable dotShape = new GradientDrawable();
	public boolean started = false;
	public Context context;
	public ObjectAnimator[] animators;
	
	public ViewLoadingDotsGrow(Context context, AttributeSet atts) 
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
			// A single-value ofFloat animates from the current scale of 1 up to 1.5. With one
			// reversed repeat, each dot grows for 300 ms and then shrinks back for 300 ms.
			PropertyValuesHolder pvhSX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.5f);
			PropertyValuesHolder pvhSY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.5f);

			animators[i] = ObjectAnimator.ofPropertyValuesHolder(dots[i], pvhSX, pvhSY);
			animators[i].setRepeatCount(1);
			animators[i].setRepeatMode(ObjectAnimator.REVERSE);
			animators[i].setDuration(300);
			// Delays of 0, 300 and 600 ms start each dot as the previous one peaks. The third dot
			// finishes at 600 + 600 = 1200 ms, which is when the next round begins.
			animators[i].setStartDelay(300*i);
			animators[i].start(); 
		}
		// Only the last animator gets the listener because it ends last. Its end starts a whole
		// new round with new animators.
		animators[animators.length-1].addListener(new AnimatorListenerAdapter() 
		{@Override public void onAnimationEnd(Animator animation) 
		{super.onAnimationEnd(animation);restartAnimations(ViewLoadingDotsGrow.this);}});
	}
	
	/**
	 * Static helper called from the anonymous listener; it only calls startAnimations on the given
	 * view.
	 */
	public static void restartAnimations(ViewLoadingDotsGrow layoutLoading)
	{
		layoutLoading.startAnimations();
	}
	
	public final void buildDots()
	{
		//set color for dots from background color
		int dotsColor=Color.GRAY;
		// Reads the XML background already applied by super. Any drawable that is not a plain
		// colour falls back to gray.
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
			// All three dots share this drawable, so a colour change affects them together.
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
				// Listeners are removed before end() because end() fires onAnimationEnd, which
				// would otherwise start a new round while the view is detached.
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
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidth()/6, getWidth()/6);
			
			//start all dots growing
			for(int i=0;i<3;i++)
			{
				dots[i].setLayoutParams(params);
			}
			startAnimations();
		}
	}
}
