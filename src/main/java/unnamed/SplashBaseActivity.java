/*
 * Builds every splash view in code and chains three animations through end actions, so each step
 * starts only when the one before has ended. onCreate creates a fresh config, lets the subclass
 * fill it, then builds a full-screen frame: a hidden background view under a centered column with
 * the logo and title, both fully transparent. On a first creation a posted reveal scales the
 * background up from the chosen pivot, then showLogo runs, then showTitle, and last comes
 * onAnimationsFinished. When the activity is recreated with saved state, no step runs, so the logo
 * and title stay transparent.
 */
package unnamed;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A splash screen: the subclass fills in the configuration in initSplash; the background colour
 * is then revealed in a circle from the configured corner, the logo grows in, the title fades in,
 * and onAnimationsFinished is called.
 */
public abstract class SplashBaseActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate by initSplash and read by every later animation step.
     */
    private SplashScreenConfig config;
    private View background;
    private ImageView logo;
    private TextView title;

    /**
     * Called from onCreate before any view exists, on a fresh config that holds the defaults; what
     * it sets decides the colours, texts, durations and reveal corner.
     */
    public abstract void initSplash(SplashScreenConfig config);

    /**
     * Called once the title has faded in, at the end of the chain; it is never reached when
     * onCreate had saved state.
     */
    public abstract void onAnimationsFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new SplashScreenConfig();
        initSplash(config);

        FrameLayout root = new FrameLayout(this);
        background = new View(this);
        // getColor resolves a colour resource id, so backgroundColor must hold a resource id, not
        // an ARGB value.
        background.setBackgroundColor(getResources().getColor(config.backgroundColor));
        // It stays hidden until reveal has set its scale to 0, so it never shows at full size
        // before the animation.
        background.setVisibility(View.INVISIBLE);
        root.addView(background);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        logo = new ImageView(this);
        // A logo of 0 means none was set; the empty image view still fades and scales.
        if (config.logo != 0)
            logo.setImageResource(config.logo);
        logo.setAlpha(0f);
        title = new TextView(this);
        title.setText(config.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.titleSize);
        title.setTextColor(getResources().getColor(config.titleColor));
        title.setAlpha(0f);
        column.addView(logo);
        column.addView(title);
        root.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // Posted so that reveal runs after layout, when the background has its real width and
        // height.
        if (savedInstanceState == null)
            root.post(this::reveal);
    }

    private void reveal() {
        int w = background.getWidth();
        int h = background.getHeight();
        // The pivot comes from the flags: with a width of 1080, REVEAL_LEFT gives 0, REVEAL_RIGHT
        // gives 1080, and any other value gives 540, the middle; y works the same way with the
        // height.
        int x = config.revealFlagX == SplashScreenConfig.REVEAL_LEFT ? 0
                : config.revealFlagX == SplashScreenConfig.REVEAL_RIGHT ? w : w / 2;
        int y = config.revealFlagY == SplashScreenConfig.REVEAL_TOP ? 0
                : config.revealFlagY == SplashScreenConfig.REVEAL_BOTTOM ? h : h / 2;
        // The colour grows out of the configured corner (a view animation, so it also runs where
        // no hardware renderer draws).
        background.setPivotX(x);
        background.setPivotY(y);
        background.setScaleX(0f);
        background.setScaleY(0f);
        background.setVisibility(View.VISIBLE);
        background.animate().scaleX(1f).scaleY(1f).setDuration(config.revealDuration)
                .withEndAction(this::showLogo);
    }

    private void showLogo() {
        // The logo starts at 30% size and grows to full size while it fades in.
        logo.setScaleX(0.3f);
        logo.setScaleY(0.3f);
        logo.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(config.logoAnimDuration)
                .withEndAction(this::showTitle);
    }

    private void showTitle() {
        title.animate().alpha(1f).setDuration(config.titleAnimDuration)
                .withEndAction(this::onAnimationsFinished);
    }
}
