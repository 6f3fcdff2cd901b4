package com.galvenia.pageindicator;

/*
 * posts delayed runnable that reduces alpha value of indicator until its completely transparent
 */
class FadeRunnable implements Runnable{
	UnderlinePageIndicator indicator;
	
	@Override
	public void run(){
		if(indicator.fades){
            final int mAlpha;
            //get current alpha, make sure we dont go negative
            mAlpha = Math.max(indicator.paint.getAlpha() - indicator.fadeStep, 0);

            //set new alpha level
            indicator.paint.setAlpha(mAlpha);
            indicator.invalidate();

            // Keep going if we're not completely transparent
            if (mAlpha > 0) {
            	// Reposts every 30 ms, lowering alpha by fadeStep each time. For example, 255 with
            	// a step of 51 fades in 5 runs. It stops at zero or when fades is cleared.
            	indicator.postDelayed(this, 30L);
            }
        }
	}
}
