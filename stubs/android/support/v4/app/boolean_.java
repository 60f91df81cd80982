package android.support.v4.app;

/**
 * Stand-in for support-v4's FragmentPagerAdapter under its scrambled name: the served class does
 * the work.
 */
public abstract class boolean_ extends FragmentPagerAdapter {

    public boolean_(FragmentManager fm) {
        super(fm);
    }
}
