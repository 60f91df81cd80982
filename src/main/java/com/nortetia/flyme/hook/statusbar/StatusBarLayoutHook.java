/*
 * Rebuilds the status bar layout for one arrangement on top of StatusBarController. A forced
 * ensureContainers moves every child of left_icons into a RightLinearLayout bound to the battery's
 * parent and puts that wrapper back into left_icons. It then creates the center, left and system
 * areas inside the wrapper from currentState. The notification icon area, the date and the system
 * icons are then moved into these areas.
 */
package com.nortetia.flyme.hook.statusbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nortetia.flyme.widget.RightLinearLayout;

public class StatusBarLayoutHook extends StatusBarController
{
    private LinearLayout leftIcons;
    private LinearLayout systemIconArea;
    private RightLinearLayout rightIconsLayout;
    /**
     * The first non-zero right margin seen on the notification area, restored when the icons move
     * back to the left.
     */
    private int savedRightMargin = 0;

    public StatusBarLayoutHook(ViewGroup statusBarView)
    {
        super(statusBarView);
        leftIcons = (LinearLayout) findStatusView("left_icons");
    }

    @Override
    protected void updateNotificationIcons(boolean right)
    {
        // Notifications moved to the right go to index 0 of the system area; otherwise they go to
        // the center area.
        int position = right ? 0 : -1;
        // update notification icon area
        // for Left-Right Style Notification
        ViewGroup notificationArea = (ViewGroup) moveViewToGroupAt(
                right ? systemIconArea : centerArea,
                "notification_icon_area", position);
        // try keep the original layout_margin of notification_icon_area
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) notificationArea.getLayoutParams();
        // Captured only once, so a margin that was later zeroed does not overwrite the saved
        // value.
        if (savedRightMargin == 0 && lp.rightMargin != 0)
        {
            savedRightMargin = lp.rightMargin;
        }
        // Example: with 8 saved and a current margin of 0, left placement gives 8 and right
        // placement gives 0.
        lp.rightMargin = right ? 0 : Math.max(lp.rightMargin, savedRightMargin);
        notificationArea.setLayoutParams(lp);
        // change gravity for notification icons
        LinearLayout inner = (LinearLayout) notificationArea.findViewById(getResourceId("notification_icon_area_inner"));
        inner.setGravity(right ? Gravity.RIGHT : Gravity.LEFT);
    }

    @Override
    protected void ensureContainers(boolean force)
    {
        /**
         * step 0 : move the left icons into a RightLinearLayout
         * bound to the parent of the battery view
         */
        if (force)
        {
            View battery = findStatusView("battery");
            rightArea = (LinearLayout) battery.getParent();

            rightIconsLayout = new RightLinearLayout(statusBarView.getContext(), rightArea);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            rightIconsLayout.setLayoutParams(lp);
            // move all child

            while (leftIcons.getChildCount() > 0)
            {
                // Always index 0, because each removal shifts the remaining children down.
                View child = leftIcons.getChildAt(0);
                leftIcons.removeViewAt(0);
                rightIconsLayout.addView(child);
            }

            // The wrapper goes back into left_icons, so that group still holds all of its former
            // children, now nested one level deeper.
            leftIcons.addView(rightIconsLayout);
        }

        /**
         * step 1 : ensure the center/left layouts
         */
        boolean spacer = currentState[0] == 1;
        centerArea = ensureLayout(centerArea, 0, 1, rightIconsLayout);
        leftArea = ensureLayout(leftArea, ViewGroup.LayoutParams.WRAP_CONTENT, 0, rightIconsLayout);
        // When currentState[0] is 1, the system area gets the same 0 and 1 arguments as the center
        // area and takes a spacer only if notifications are not on the right; otherwise it gets
        // WRAP_CONTENT and 0.
        boolean notificationsRight = currentState[2] == 1;
        /**
         * step 2 : add systemIconArea
         */
        systemIconArea = ensureLayoutWithSpacer(systemIconArea,
                spacer ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, spacer ? 1 : 0,
                spacer && !notificationsRight, rightIconsLayout);
    }

    @Override
    protected void setupDateAndSystemArea()
    {
        // date_stub should be put in center_area
        moveViewWithFallback(centerArea, "date_stub", -1, "date");
        // Runs after ensureContainers so systemIconArea already exists when the view is moved into
        // it.
        moveViewToGroup(systemIconArea, "system_icon_area");
    }

}
