/*
 * Holds the defaults that SplashBaseActivity reads straight from the package-private fields. The
 * setters only store their value, with no checking, and a subclass calls them in initSplash before
 * any view is built. Durations are in milliseconds.
 */
package unnamed;

/**
 * The splash screen's look: the background colour revealed from a corner, then the logo, then
 * the title, each over its duration (ms). Colours are colour resource ids.
 */
public class SplashScreenConfig {
    /**
     * Values for revealFlagX and revealFlagY: LEFT and RIGHT serve X, TOP and BOTTOM serve Y, and
     * any other value puts the pivot in the middle of that axis.
     */
    public static final int REVEAL_TOP = 1;
    public static final int REVEAL_BOTTOM = 2;
    public static final int REVEAL_LEFT = 3;
    public static final int REVEAL_RIGHT = 4;

    int backgroundColor = android.R.color.white;
    int revealDuration = 1000;
    int revealFlagX = REVEAL_LEFT;
    int revealFlagY = REVEAL_TOP;
    /**
     * 0 means no logo, and the activity then sets no image.
     */
    int logo;
    int logoAnimDuration = 1000;
    String title = "";
    /**
     * The title's text size in sp units.
     */
    int titleSize = 20;
    int titleAnimDuration = 1000;
    int titleColor = android.R.color.black;

    public void setBackgroundColor(int colorRes) {
        backgroundColor = colorRes;
    }

    public void setRevealDuration(int duration) {
        revealDuration = duration;
    }

    public void setRevealFlagX(int flag) {
        revealFlagX = flag;
    }

    public void setRevealFlagY(int flag) {
        revealFlagY = flag;
    }

    public void setLogo(int drawableRes) {
        logo = drawableRes;
    }

    public void setLogoAnimDuration(int duration) {
        logoAnimDuration = duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int sp) {
        titleSize = sp;
    }

    public void setTitleAnimDuration(int duration) {
        titleAnimDuration = duration;
    }

    public void setTitleColor(int colorRes) {
        titleColor = colorRes;
    }
}
