/*
 * A three-position switch that steps through states 0, 1 and 2 on each finger lift, tints its
 * thumb for the state and slides it to the start, middle or end of its track. onMeasure sizes the
 * switch from the thumb and track drawables. onLayout places it on the right (or left in
 * right-to-left layouts) by vertical gravity, draw sets the drawable bounds from those results and
 * thumbPos, and onDraw paints track then thumb. When a state-change listener is set, every state
 * change also stores and applies an app theme through the listener's activity.
 */
package com.peldero.frannyplayer.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.ViewUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.TextViewCompat;
import androidx.preference.PreferenceManager;

import app.ui.AttrIds;
import app.ui.listeners.TripleSwitchListener;
import app.artwork.ThemeUtils;
import app.ui.common.widgets.ThumbPositionTask;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;
import com.peldero.frannyplayer.activities.MainActivity;

@SuppressLint("RestrictedApi")
public class TripleSwitch extends CompoundButton {

    /**
     * It has no methods; setSwitchState only checks whether one is set and casts it to
     * TripleSwitchListener to reach its activity.
     */
    public interface OnStateChangeListener {
    }

    /**
     * Exposes thumbPos as an animatable property. Writes go through setThumbPosition, so each
     * animation frame also invalidates.
     */
    public static final Property<TripleSwitch, Float> thumbPosProperty = new Property<TripleSwitch, Float>(
            Float.class, "thumbPos") {
        @Override
        public Float get(TripleSwitch triSwitch) {
            return triSwitch.thumbPos;
        }

        @Override
        public void set(TripleSwitch triSwitch, Float value) {
            triSwitch.setThumbPosition(value);
        }
    };

    /**
     * Merged into the drawable state by onCreateDrawableState while the button is checked.
     */
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * Set once in the constructor from the style; it is null if the style gives no track.
     */
    public final Drawable trackDrawable;

    /**
     * Replaced by a wrapped, mutated copy each time setThumbTintList runs, so other holders of the
     * original drawable are not tinted.
     */
    public Drawable thumbDrawable;
    public ColorStateList thumbTintList;
    public boolean hasThumbTint;
    /**
     * Built on first use by tintForState and shared by all three cached tint lists.
     */
    public int[][] tintStates;
    /**
     * Not started in this class; it is only cancelled in setSwitchState and ended in
     * jumpDrawablesToCurrentState.
     */
    public ObjectAnimator thumbAnimator;
    public OnStateChangeListener onStateChangeListener;
    public ColorStateList neutralTintList;
    public ColorStateList onTintList;
    public ColorStateList offTintList;

    /**
     * Thumb position from 0 (start) to 1 (end); states 0, 1 and 2 map to 0, 0.5 and 1.
     */
    public float thumbPos;
    /**
     * The sizes come from onMeasure and the thumb edges below from onLayout; draw reads both.
     */
    public int switchWidth;
    public int thumbWidth;
    public int switchHeight;
    public int thumbTop;
    public int thumbLeft;
    public int thumbBottom;

    /**
     * 0, 1 or 2; onTouchEvent advances it cyclically.
     */
    public int switchState = 0;

    /**
     * Scratch rectangle overwritten by each getPadding call here, so its contents hold only within
     * the method that just filled it.
     */
    public final Rect paddingRect = new Rect();


    public TripleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.switchStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleIds, R.attr.switchStyle, 0);
        Drawable thumb;
        // Index 0 of AttrIds.styleIds is the thumb and index 1 the track. A resource id is loaded
        // through AppCompatResources.getDrawable; otherwise getDrawable is used.
        if (a.hasValue(0) && (0 != a.getResourceId(0, 0))) {
            thumb = AppCompatResources.getDrawable(context, a.getResourceId(0, 0));
        } else {
            thumb = a.getDrawable(0);
        }
        thumbDrawable = thumb;
        if (thumbDrawable != null) {
            thumbDrawable.setCallback(this);
        }
        Drawable drawable;
        if (a.hasValue(1) && (0 != a.getResourceId(1, 0))) {
            drawable = AppCompatResources.getDrawable(context, a.getResourceId(1, 0));
        } else {
            drawable = a.getDrawable(1);
        }
        trackDrawable = drawable;
        if (trackDrawable != null) {
            trackDrawable.setCallback(this);
        }
        a.recycle();

        // The track uses one colour for disabled, checked and all other states, so it looks the
        // same in each.
        final int[][] trackStates = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        final int[] trackColors = new int[]{
                0x80FFFFFF,
                0x80FFFFFF,
                0x80FFFFFF
        };

        final ColorStateList trackTint = new ColorStateList(trackStates, trackColors);
        trackDrawable.setTintList(trackTint);
        refreshDrawableState();

        // Starts unchecked, with switchState 0 and the thumb at position 0 until a state is set.
        setChecked(false);
    }

    /**
     * Applies state 0, 1 or 2. The thumb is re-tinted here only when animated is true, so
     * onTouchEvent tints first and passes false. With a listener set, that listener must be a
     * TripleSwitchListener: the state becomes ThemeUtils.cachedTheme, is saved as "app_theme" in
     * the default preferences, and the activity reapplies its theme.
     */
    public void setSwitchState(int state, boolean animated) {
        switchState = state;
        if (animated) setThumbTintList(tintForState(state));

        if (this.onStateChangeListener != null) {
            MainActivity activity = ((TripleSwitchListener) this.onStateChangeListener).activity;
            ThemeUtils.cachedTheme = state;
            PreferenceManager.getDefaultSharedPreferences(MyApp.instance).edit().putInt("app_theme", state).apply();
            activity.applyTheme(true);
        }
        // Once the view is attached and laid out, moving the thumb is left to a ThumbPositionTask
        // posted 150 ms later. Otherwise any animation is cancelled and the thumb jumps to 0, 0.5
        // or 1, with any state other than 0 or 1 going to the end.
        if (getWindowToken() != null && isLaidOut()) {
            this.postDelayed(new ThumbPositionTask(this), 150);
        } else {
            if (thumbAnimator != null) thumbAnimator.cancel();
            setThumbPosition(state == 0 ? 0.f : state == 1 ? 0.5f : 1.f);
        }
    }

    /**
     * Bounds are set here before super.draw, so onDraw finds them in place. The track spans the
     * full view width, and vertically runs from thumbTop to thumbBottom, narrowed wherever the
     * thumb's optical insets exceed the track padding. A thumb inset top of 4 with track padding
     * top 1 moves the track top down by 3.
     */
    @Override
    public void draw(Canvas c) {
        Rect thumbInsets;
        final Rect padding = paddingRect;
        final int track_top = thumbTop;
        final int track_bottom = thumbBottom;
        // The thumb's left edge is the switch's left plus the offset derived from thumbPos; the
        // track's left padding is added below.
        int track_left = thumbLeft + getThumbOffset();

        final Drawable thumbDrawable = this.thumbDrawable;
        if (thumbDrawable != null) {
            thumbInsets = DrawableUtils.getOpticalBounds(thumbDrawable);
        } else {
            thumbInsets = DrawableUtils.INSETS_NONE;
        }

        final Drawable trackDrawable = this.trackDrawable;
        if (trackDrawable != null) {
            trackDrawable.getPadding(padding);
            track_left += padding.left;
            int thumbTop = track_top;
            int thumbBot = track_bottom;
            if (thumbInsets != null) {
                if (thumbInsets.top > padding.top) {
                    thumbTop += thumbInsets.top - padding.top;
                }
                if (thumbInsets.bottom > padding.bottom) {
                    thumbBot -= thumbInsets.bottom - padding.bottom;
                }
            }
            trackDrawable.setBounds(0, thumbTop, getWidth(), thumbBot);
        }

        final Drawable thumb = this.thumbDrawable;
        if (thumb != null) {
            // paddingRect now holds the thumb's own padding, so the thumb bounds extend past its
            // content width by that padding on each side.
            thumb.getPadding(padding);
            final int thumbPos = track_left;
            final int thumbLeft = thumbPos - padding.left;
            final int thumbRight = thumbPos + thumbWidth + padding.right;
            thumb.setBounds(thumbLeft, track_top, thumbRight, track_bottom);

            // Keeps the background's hotspot bounds on the thumb, so its feedback is drawn around
            // the thumb.
            final Drawable background = getBackground();
            if (background != null) {
                background.setHotspotBounds(thumbLeft, track_top, thumbRight, track_bottom);
            }
        }

        super.draw(c);
    }

    /**
     * Forwards the touch hotspot to both drawables so their feedback follows the finger.
     */
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (thumbDrawable != null) {
            thumbDrawable.setHotspot(x, y);
        }
        if (trackDrawable != null) {
            trackDrawable.setHotspot(x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Only the lift is handled here, advancing 0 to 1 to 2 and back to 0; a value outside
            // 0..2 is left unchanged.
            case MotionEvent.ACTION_UP: {
                switch (switchState) {
                    case 0:
                        switchState = 1;
                        break;
                    case 1:
                        switchState = 2;
                        break;
                    case 2:
                        switchState = 0;
                        break;
                }
                setThumbTintList(tintForState(switchState));
                setSwitchState(switchState, false);
                playSoundEffect(SoundEffectConstants.CLICK);
                // A copy of the event goes to the superclass as ACTION_CANCEL first, so it drops
                // its pressed state. The real lift that follows is then not handled as a click
                // that would toggle the checked state. The copy is recycled once used.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                super.onTouchEvent(event);
                // Returns true whatever the superclass returned.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Stores the tint and applies it to a wrapped, mutated thumb. The view's drawable state is
     * then pushed onto the thumb if it is stateful, so the new wrapper shows the current state at
     * once.
     */
    public void setThumbTintList(ColorStateList tint) {
        thumbTintList = tint;
        hasThumbTint = true;

        final Drawable thumbDrawable = this.thumbDrawable;
        if (thumbDrawable != null) {
            final boolean hasThumbTintList = true;
            if (hasThumbTintList || hasThumbTint) {
                this.thumbDrawable = DrawableCompat.wrap(thumbDrawable).mutate();
                if (hasThumbTint) {
                    this.thumbDrawable.setTintList(thumbTintList);
                }
                if (this.thumbDrawable.isStateful()) {
                    this.thumbDrawable.setState(getDrawableState());
                }
            }
        }
    }


    /**
     * Maps thumbPos 0..1 onto the scroll range, mirrored when ViewUtils.isLayoutRtl(this) is true. A range of 40 at
     * 0.5 gives 20; adding 0.5 rounds.
     */
    private int getThumbOffset() {
        final float thumbPosition;
        if (ViewUtils.isLayoutRtl(this)) {
            thumbPosition = 1 - thumbPos;
        } else {
            thumbPosition = thumbPos;
        }
        return (int) (thumbPosition * getThumbScrollRange() + 0.5f);
    }

    /**
     * How far the thumb can travel: switchWidth less the thumb width, track padding and thumb
     * optical insets, or 0 with no track. With a thumb width of 36, padding 2 on each side and no
     * insets, onMeasure gives switchWidth 76, so the range is 76-36-4 = 36.
     */
    private int getThumbScrollRange() {
        if (trackDrawable != null) {
            final Rect padding = paddingRect;
            trackDrawable.getPadding(padding);

            final Rect insets;
            if (thumbDrawable != null) {
                insets = DrawableUtils.getOpticalBounds(thumbDrawable);
            } else {
                insets = DrawableUtils.INSETS_NONE;
            }

            return switchWidth - thumbWidth
                    - padding.left - padding.right
                    - insets.left - insets.right;
        }
        return 0;
    }

    /**
     * Returns one of three lists, each built once and cached, with a single colour for every
     * state, so enabled and checked never change the thumb tint. States 1 and 2 get their own
     * list, while 0 and any other value share the neutral one.
     */
    public final ColorStateList tintForState(int state) {
        if (tintStates == null) {
            tintStates = new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_checked},
                    new int[]{}
            };
        }
        final ColorStateList list;
        switch (state) {
            case 1:
                if (onTintList == null)
                    onTintList = new ColorStateList(tintStates, new int[]{0xFF707070, 0xFF707070, 0xFF707070});
                list = onTintList;
                break;
            case 2:
                if (offTintList == null)
                    offTintList = new ColorStateList(tintStates, new int[]{0xFF444444, 0xFF444444, 0xFF444444});
                list = offTintList;
                break;
            case 0:
            default:
                if (neutralTintList == null)
                    neutralTintList = new ColorStateList(tintStates, new int[]{0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF});
                list = neutralTintList;
                break;
        }

        return list;
    }

    /**
     * Pushes the new drawable state to both drawables and redraws only if either reports a change.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        final int[] state = getDrawableState();
        boolean changed = false;

        final Drawable thumbDrawable = this.thumbDrawable;
        if (thumbDrawable != null && thumbDrawable.isStateful()) {
            changed |= thumbDrawable.setState(state);
        }

        final Drawable trackDrawable = this.trackDrawable;
        if (trackDrawable != null && trackDrawable.isStateful()) {
            changed |= trackDrawable.setState(state);
        }

        if (changed) {
            invalidate();
        }
    }

    @Override
    public int getCompoundPaddingLeft() {
        // switchWidth is reserved on the left when ViewUtils.isLayoutRtl(this) is true and on the right otherwise,
        // keeping the text clear of the switch.
        if (!ViewUtils.isLayoutRtl(this)) {
            return super.getCompoundPaddingLeft();
        }
        int padding = super.getCompoundPaddingLeft() + switchWidth;
        return padding;
    }

    @Override
    public int getCompoundPaddingRight() {
        if (ViewUtils.isLayoutRtl(this)) {
            return super.getCompoundPaddingRight();
        }
        int padding = super.getCompoundPaddingRight() + switchWidth;
        return padding;
    }

    /**
     * Also ends any running thumb animation and drops it, so the thumb stops moving at once.
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();

        if (thumbDrawable != null) {
            thumbDrawable.jumpToCurrentState();
        }

        if (trackDrawable != null) {
            trackDrawable.jumpToCurrentState();
        }

        if (thumbAnimator != null && thumbAnimator.isStarted()) {
            thumbAnimator.end();
            thumbAnimator = null;
        }
    }

    /**
     * One extra slot is requested so mergeDrawableStates has room for the checked state.
     */
    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Draws the track under the thumb, using the bounds already set in draw.
     */
    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        final Rect padding = paddingRect;
        final Drawable trackDrawable = this.trackDrawable;
        if (trackDrawable != null) {
            trackDrawable.getPadding(padding);
        } else {
            padding.setEmpty();
        }

        final Drawable thumbDrawable = this.thumbDrawable;
        // Draw the background.
        if (trackDrawable != null) {
            trackDrawable.draw(c);
        }
        final int saveCount = c.save();
        if (thumbDrawable != null) {
            thumbDrawable.draw(c);
        }
        c.restoreToCount(saveCount);
    }


    /**
     * Accessibility services see the view as the platform Switch class.
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName("android.widget.Switch");
    }

    /**
     * Without right-to-left layout, the switch's right edge sits at the right padding, moved in by
     * any thumb optical inset beyond the track padding. Width 200, paddingRight 10, no insets and
     * switchWidth 76 give right 190 and left 114. Vertical placement follows gravity, with top as
     * the fallback: centred, with padding 0, height 48 and switchHeight 20, top is 14. Only left,
     * top and bottom are kept.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int opticalInsetLeft = 0;
        int opticalInsetRight = 0;
        if (thumbDrawable != null) {
            final Rect trackPadding = this.paddingRect;
            if (trackDrawable != null) {
                trackDrawable.getPadding(trackPadding);
            } else {
                trackPadding.setEmpty();
            }

            final Rect insets = DrawableUtils.getOpticalBounds(thumbDrawable);
            opticalInsetLeft = Math.max(0, insets.left - trackPadding.left);
            opticalInsetRight = Math.max(0, insets.right - trackPadding.right);
        }

        final int switchRight;
        final int switchLeft;
        if (ViewUtils.isLayoutRtl(this)) {
            switchLeft = getPaddingLeft() + opticalInsetLeft;
            switchRight = switchLeft + switchWidth - opticalInsetLeft - opticalInsetRight;
        } else {
            switchRight = getWidth() - getPaddingRight() - opticalInsetRight;
            switchLeft = switchRight - switchWidth + opticalInsetLeft + opticalInsetRight;
        }

        final int switchTop;
        final int switchBottom;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 - switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        thumbLeft = switchLeft;
        thumbTop = switchTop;
        thumbBottom = switchBottom;
    }

    /**
     * thumbWidth is the thumb's intrinsic width less its padding. switchWidth is two thumb widths
     * plus, on each side, the larger of track padding and thumb optical inset, so a net thumb
     * width of 36 with padding 2 and no insets gives 76. switchHeight is the taller of track and
     * thumb. After super measures, the height is raised to switchHeight if it is smaller, and the
     * width is kept.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thumbWidth = 0;
        int thumbHeight = 0;

        final Rect padding = paddingRect;
        final Drawable thumbDrawable = this.thumbDrawable;
        if (thumbDrawable != null) {
            thumbDrawable.getPadding(padding);
            thumbWidth = thumbDrawable.getIntrinsicWidth() - padding.left - padding.right;
            thumbHeight = thumbDrawable.getIntrinsicHeight();
        }

        this.thumbWidth = thumbWidth;

        int trackHeight = 0;
        final Drawable trackDrawable = this.trackDrawable;
        if (trackDrawable != null) {
            trackDrawable.getPadding(padding);
            trackHeight = trackDrawable.getIntrinsicHeight();
        } else {
            padding.setEmpty();
        }

        int w = padding.left;
        int h = padding.right;
        if (thumbDrawable != null) {
            final Rect inset = DrawableUtils.getOpticalBounds(thumbDrawable);
            w = Math.max(w, inset.left);
            h = Math.max(h, inset.right);
        }
        final int switchWidth = (int) (2.f * thumbWidth) + w + h;
        final int switchHeight = Math.max(trackHeight, thumbHeight);

        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int measuredHeight = getMeasuredHeight();
        if (measuredHeight < switchHeight) {
            setMeasuredDimension(getMeasuredWidthAndState(), switchHeight);
        }
    }

    /**
     * The callback is wrapped by TextViewCompat before it is handed on.
     */
    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        super.setCustomSelectionActionModeCallback(
                TextViewCompat.wrapCustomSelectionActionModeCallback(this, actionModeCallback));
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.onStateChangeListener = listener;
    }

    /**
     * Each call, whether direct or from an animation frame, also invalidates so the new position
     * is drawn.
     */
    public void setThumbPosition(float position) {
        thumbPos = position;
        invalidate();
    }

    /**
     * Flips only the checked flag; switchState and the thumb position are left as they are.
     */
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    /**
     * Lets the thumb and track, whose callback is this view, invalidate and schedule through it.
     */
    @Override
    public boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (who == thumbDrawable) || (who == trackDrawable);
    }
}
