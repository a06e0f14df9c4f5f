package com.dorvatix.englishmanga.manga.activity;

/**
 * Receives the curl amount from the page view.
 */
interface PageCurl
{
	/**
	 * Set current curl factor
	 * @param level Current curl factor
	 */
	public void setCurlFactor(float level);
}
