package com.galvenia.pageindicator;

/**
 * starts our fade...delayed, of course
 */
class FadeStartRunnable implements Runnable {
   final UnderlinePageIndicator indicator;
    FadeStartRunnable(UnderlinePageIndicator indicator) {
    	this.indicator = indicator;
    }

    @Override
    public void run() {
        // Fades is checked again at run time because fading may have been turned off during the
        // delay.
        if (indicator.fades) {
        	indicator.post(this.indicator.fadeRunnable);	//start the fade....
        }
    }
}
