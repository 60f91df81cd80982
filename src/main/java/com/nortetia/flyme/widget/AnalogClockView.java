/*
 * Draws an analog clock from four drawables: a dial plus hour, minute and second hands, each
 * rotated around the view's centre. updateTime turns the current time into fractional hour, minute
 * and second values and sets needsBoundsUpdate, which onDraw consumes to re-centre each drawable
 * at its intrinsic size. Time broadcasts keep these values current while the view is attached, and
 * so does a self-reposting one-second tick when seconds are shown. Settings from ShareManager
 * arrive through onConfigChanged and switch visibility, seconds, skin, alpha and size.
 * updateVisibility needs setClockView, setNewSize and setOldSize to have been called first, since
 * it swaps this view with clockView and resizes the parent.
 */
package com.nortetia.flyme.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nortetia.flyme.R;
import com.nortetia.flyme.common.utils.ConstUtils;
import com.nortetia.flyme.common.utils.DisplayUtils;
import com.nortetia.flyme.common.utils.FileUtils;
import com.nortetia.flyme.common.utils.StringUtils;
import com.nortetia.flyme.theme.ZipThemeResources;
import com.nortetia.remote.tools.policy.ShareManager;

import java.io.File;
import java.util.Calendar;

public class AnalogClockView extends View implements ShareManager.ConfigListener {
    private static String TAG = "AnalogClockView";
    private Drawable dialDrawable;
    private Drawable hourHand;
    /**
     * Hour of day plus the minute fraction, from 0 to under 24. onDraw divides it by 12, so
     * afternoon values rotate past a full turn and land on the same dial position.
     */
    private float hourAngle;
    private Drawable minuteHand;
    /**
     * Minutes plus the second fraction, from 0 to under 60.
     */
    private float minuteAngle;
    /**
     * Set whenever the time or the size changes. onDraw reads and clears it, and recomputes
     * drawable bounds only on that frame.
     */
    private boolean needsBoundsUpdate;
    private Drawable secondHand;
    private float secondAngle;
    /**
     * Gates both the second hand in onDraw and the one-second tick loop.
     */
    private boolean showSecond = true;
    /**
     * True between attach and detach. The tick runnable stops re-posting once it is false, and
     * detach only unregisters when it is true.
     */
    private boolean attached;
    /**
     * The dial's intrinsic size, recorded by loadDrawables; onMeasure asks for this as the natural
     * size.
     */
    private int dialWidth;
    private int dialHeight;

    private String skinName;
    private Resources resources;

    private View clockView;//事件参与者
    private boolean showClock;
    private int newSize;// view放大的尺寸
    private int oldSize;//view缩小的尺寸

    /**
     * Fires on minute ticks, manual time changes and time zone changes, so the hour and minute
     * hands move even when the second tick loop is off.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AnalogClockView.this.updateTime();
            AnalogClockView.this.invalidate();
        }
    };

    public AnalogClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Drawables are loaded from the app's own resources only when attrs is non-null, as when
     * inflated from XML. Otherwise loadDrawables must be called before the first measure or draw.
     */
    public AnalogClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            loadDrawables(getResources());
        }
    }


    private void updateTime() {
        Log.e(TAG, "onTimeChanged");

        int second = Calendar.getInstance().get(Calendar.SECOND);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Worked example at 14:30:15: secondAngle is 15 and minuteAngle is 30.25. hourAngle is 14
        // + 30.25 / 60 ≈ 14.504, which onDraw turns into about 435.1 degrees, the same position as
        // 75.1.
        this.secondAngle = second;
        this.minuteAngle = (minute + second / 60.0f);
        this.hourAngle = (hour + minuteAngle / 60.0f);

        needsBoundsUpdate = true;
    }

    private void scheduleTick() {
        // Re-posts itself every 1000 ms while the view is attached and showSecond is true.
        // Clearing either one ends the chain at the next run.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (attached && showSecond) {
                    AnalogClockView.this.updateTime();
                    AnalogClockView.this.invalidate();
                    AnalogClockView.this.scheduleTick();
                }
            }
        }, 1000);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // Refreshes the angles now rather than waiting for the first broadcast or tick, since
        // TIME_TICK arrives only once a minute.
        updateTime();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        getContext().registerReceiver(this.timeReceiver, filter);
        // Subscribes to the settings changes that reach onConfigChanged.
        ShareManager.getInstance(getContext()).register(this);
        if (showSecond) {
            scheduleTick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.attached) {
            getContext().unregisterReceiver(this.timeReceiver);
            ShareManager.getInstance(getContext()).unregister(this);
            attached = false;
        }
    }


    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Takes a snapshot of the flag and clears it, so bounds are recomputed at most once per
        // change.
        boolean updateBounds = this.needsBoundsUpdate;
        if (updateBounds) {
            this.needsBoundsUpdate = false;
        }
        int availableWidth = getWidth();
        int availableHeight = getHeight();
        int x = availableWidth / 2;
        int y = availableHeight / 2;
        Drawable dial = this.dialDrawable;
        int width = dial.getIntrinsicWidth();
        int height = dial.getIntrinsicHeight();
        boolean scaled = false;
        // When the view is smaller than the dial, the whole drawing is scaled about the centre by
        // the tighter ratio. For example, a 100x100 view with a 200x150 dial uses min(0.5, 0.67) =
        // 0.5. Bounds stay at intrinsic size and the canvas does the shrinking.
        if (availableWidth < width || availableHeight < height) {
            scaled = true;
            float min = Math.min((float) availableWidth / width, (float) availableHeight / height);
            canvas.save();
            canvas.scale(min, min, x, y);
        }
        if (updateBounds) {
            // Centres the dial on the view at its intrinsic size. Each hand below is centred the
            // same way, so every hand turns about the centre of its own drawable.
            dial.setBounds(x - (width / 2), y - (height / 2), (width / 2) + x, (height / 2) + y);
        }
        dial.draw(canvas);
        canvas.save();
        // Each hand gets its own save, rotate and restore, so rotations don't add up. The pivot is
        // always the view centre.
        canvas.rotate((this.hourAngle / 12.0f) * 360.0f, x, y);
        Drawable hourHand = this.hourHand;
        if (updateBounds) {
            int w = hourHand.getIntrinsicWidth();
            int h = hourHand.getIntrinsicHeight();
            hourHand.setBounds(x - (w / 2), y - (h / 2), (w / 2) + x, (h / 2) + y);
        }
        hourHand.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.rotate((this.minuteAngle / 60.0f) * 360.0f, x, y);
        Drawable minuteHand = this.minuteHand;
        if (updateBounds) {
            int w = minuteHand.getIntrinsicWidth();
            int h = minuteHand.getIntrinsicHeight();
            minuteHand.setBounds(x - (w / 2), y - (h / 2), (w / 2) + x, (h / 2) + y);
        }
        minuteHand.draw(canvas);
        canvas.restore();

        if (showSecond) {
            canvas.save();
            canvas.rotate((this.secondAngle / 60.0f) * 360.0f, x, y);
            Drawable secondHand = this.secondHand;
            if (updateBounds) {
                int w = secondHand.getIntrinsicWidth();
                int h = secondHand.getIntrinsicHeight();
                secondHand.setBounds(x - (w / 2), y - (h / 2), (w / 2) + x, (h / 2) + y);
            }
            secondHand.draw(canvas);
            canvas.restore();
        }
        // Pairs with the save made for scaling, and runs after each hand's own save has been
        // restored.
        if (scaled) {
            canvas.restore();
        }
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 1.0f;
        float h = 1.0f;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Only a bounded spec smaller than the dial shrinks it, keeping the aspect: a 300x200 dial
        // limited to 150 wide measures 150x100.
        if (widthMode != MeasureSpec.UNSPECIFIED && measuredWidth < this.dialWidth) {
            w = (float) measuredWidth / this.dialWidth;
        }
        if (heightMode != MeasureSpec.UNSPECIFIED && measuredHeight < this.dialHeight) {
            h = (float) measuredHeight / this.dialHeight;
        }
        float scale = Math.min(w, h);
        // resolveSize then lets the parent's spec override the desired size; for example, an
        // EXACTLY spec is used as given.
        setMeasuredDimension(resolveSize((int) (this.dialWidth * scale), widthMeasureSpec), resolveSize((int) (this.dialHeight * scale), heightMeasureSpec));
    }


    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Forces bounds to be recomputed around the new centre on the next draw.
        this.needsBoundsUpdate = true;
    }

    /**
     * 根据showClock切换时钟与clockView的显示，并调整父布局的高度
     */
    public void updateVisibility() {
        clockView.setVisibility(showClock ? View.GONE : View.VISIBLE);
        setVisibility(!showClock ? View.GONE : View.VISIBLE);
        // The parent's height switches between newSize when the clock is shown and oldSize when
        // clockView is shown. Nothing is resized when this view has no parent.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            ViewGroup.LayoutParams lp = parent.getLayoutParams();
            lp.height = showClock ? this.newSize : oldSize;
            parent.setLayoutParams(lp);
        }
    }

    @Override
    public void onConfigChanged(Context context, String key, String newValue) {
        // Flag values are compared against "1"; any other value, including null, turns the option
        // off.
        if (key.equals(ConstUtils.KEYGUARD_ANALOG_CLOCK)) {
            setShowClock("1".equals(newValue));
            updateVisibility();
        } else if (key.equals(ConstUtils.KEYGUARD_CLOCK_SHOW_SECOND)) {
            setShowSecond("1".equals(newValue));
            updateVisibility();
        } else if (key.equals(ConstUtils.KEYGUARD_CLOCK_ICON)) {
            setSkinName(newValue);
        } else if (key.equals(ConstUtils.KEYGUARD_CLOCK_TRANSPARENCY)) {
            // The percentage is clamped to 10..100, so alpha runs from 0.1 to 1.0: "5" gives 0.1
            // and "60" gives 0.6. The fallback passed to parseInt is 100, which means full
            // opacity.
            int value = StringUtils.parseInt(newValue, 100);
            if (value < 10) {
                value = 10;
            } else if (value > 100) {
                value = 100;
            }
            setAlpha(value * 1.0f / 100f);
        }
        if (key.equals(ConstUtils.KEYGUARD_CLOCK_SIZE)) {
            // Size is in dp with a fallback of 150. The view becomes size x size and the parent's
            // expanded height is size plus 40 dp, so a 150 dp clock sits in a 190 dp parent once
            // updateVisibility applies it.
            int size = StringUtils.parseInt(newValue, 150);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = DisplayUtils.dpToPx(getContext(), size);
            params.height = DisplayUtils.dpToPx(getContext(), size);
            setLayoutParams(params);
            setNewSize(DisplayUtils.dpToPx(getContext(), size + 40));
            updateVisibility();
        }
    }

    /**
     * Keeps localRes for setSkinName to fall back on, and records the dial's intrinsic size for
     * onMeasure.
     */
    public void loadDrawables(Resources localRes) {
        this.resources = localRes;
        this.dialDrawable = localRes.getDrawable(R.drawable.clock_dial, null);
        this.hourHand = localRes.getDrawable(R.drawable.clock_hour, null);
        this.minuteHand = localRes.getDrawable(R.drawable.clock_minute, null);
        this.secondHand = localRes.getDrawable(R.drawable.clock_second, null);
        this.dialWidth = this.dialDrawable.getIntrinsicWidth();
        this.dialHeight = this.dialDrawable.getIntrinsicHeight();
    }


    public void setClockView(View clockView) {
        this.clockView = clockView;
    }

    public void setNewSize(int newSize) {
        this.newSize = newSize;
    }

    public void setOldSize(int oldSize) {
        this.oldSize = oldSize;
    }

    public void setShowClock(boolean showClock) {
        this.showClock = showClock;
    }

    public void setShowSecond(boolean showSecond) {
        this.showSecond = showSecond;
        // Turning seconds on starts a tick loop. Turning them off ends a running loop at its next
        // run.
        if (this.showSecond) {
            scheduleTick();
        }
    }

    /**
     * 动态载入皮肤资源，找不到皮肤文件时使用默认资源
     */
    public void setSkinName(String skinName) {
        // An unchanged name does nothing, so repeated deliveries of the same setting don't reload
        // drawables.
        if (!StringUtils.isEqual(this.skinName, skinName)) {
            this.skinName = skinName;
            // Skins are zip files named after skinName under the external "notification/clock" app
            // directory. The four drawables are loaded by the same names as the default resources.
            File root = FileUtils.getExternalAppDir("notification" + "/" + "clock", false);
            File themeFile = new File(root, this.skinName + ".zip");
            if (themeFile.exists()) {
                // If loading throws, the error is logged, and any drawables already replaced
                // before the failure are kept.
                try {
                    ZipThemeResources themeResources = new ZipThemeResources(ConstUtils.SYSTEM_UI_PACKAGE_NAME, this.getResources(), themeFile);
                    this.dialDrawable = themeResources.loadDrawable("clock_dial");
                    this.hourHand = themeResources.loadDrawable("clock_hour");
                    this.minuteHand = themeResources.loadDrawable("clock_minute");
                    this.secondHand = themeResources.loadDrawable("clock_second");
                } catch (Throwable throwable) {
                    Log.d(TAG, String.valueOf(throwable.getMessage()));
                    throwable.fillInStackTrace();
                }
            } else {
                // Restores the defaults from the Resources saved by loadDrawables.
                loadDrawables(this.resources);
            }
            // The new drawables may differ in size, so updateTime sets needsBoundsUpdate.
            // postInvalidate can be called from any thread.
            updateTime();
            postInvalidate();
        }
    }

}
