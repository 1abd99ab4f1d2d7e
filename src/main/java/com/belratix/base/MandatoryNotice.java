package com.belratix.base;

/**
 * A login notice from the server: text or HTML (or a page at url) with an optional button;
 * without a button it can't be dismissed. A rate-us notice offers a reward for a rating.
 */
public class MandatoryNotice extends DisplayNotice {
    public String text;
    public String html;
    public String url;
    public boolean hasButton;
    public String buttonText;
    public String buttonImage;
    public boolean newRateUs;
    public int rateUsRewardId;
    public String supportUrl;
}
