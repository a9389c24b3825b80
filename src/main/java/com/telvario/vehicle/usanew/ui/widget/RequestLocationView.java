/*
 * A RelativeLayout with a location icon, an expand indicator and a description that animates its
 * own width. The width moves between the value measured at first layout and the screen width minus
 * 75dp. A click on the icon plays a press animation. A click on the indicator hides the indicator
 * and the description and runs RequestLocationViewAnimation toward the target width. When the
 * animation ends, refreshViewState flips the indicator's activated flag, which is the only record
 * of the expanded state. Children are looked up in onFinishInflate, so the setters need an
 * inflated layout that holds those ids.
 */
package com.telvario.vehicle.usanew.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.animation.RequestLocationAnimationListener;
import com.telvario.vehicle.usanew.animation.RequestLocationViewAnimation;

public class RequestLocationView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "RequestLocation";

    private ImageView mRequestLocationView;
    private ImageView mExpandableIndicator;
    private TextView mDescriptionView;
    private int mOriginWidth;
    private int mMaxWidth;

    public RequestLocationView(Context context) {
        this(context, null);
    }

    public RequestLocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The width is recorded once at the first layout, and the listener then removes itself so
        // later width changes from the animation cannot overwrite it; the removal method was
        // renamed in API 16.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                mOriginWidth = getWidth();
            }
        });
    }

    /**
     * Computed lazily and cached, with zero meaning not yet computed. Example: a 1080px-wide
     * screen at density 3 gives padding 225 and a maximum of 855.
     */
    private  int getMaxWidth(){
        if (mMaxWidth == 0) {
            Point point = new Point();
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(point);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
            mMaxWidth = point.x - padding;
        }
        return mMaxWidth;
    }

    public void setRequestLocationViewIcon(int resId) {
        this.mRequestLocationView.setImageResource(resId);
    }

    public void setDescription(String description) {
        this.mDescriptionView.setText(description);
    }

    public void setRequestLocationType(String type) {
        mRequestLocationView.setTag(type);
    }

    /**
     * Replaces this view's own click listener on the icon, so the press animation in onClick no
     * longer runs for it.
     */
    public void setRequestLocationViewClickListener(OnClickListener listener) {
        this.mRequestLocationView.setOnClickListener(listener);
    }

    private void setupView() {
        mRequestLocationView = findViewById(R.id.iv_request_location);
        mExpandableIndicator = findViewById(R.id.iv_request_location_indicator);
        mDescriptionView = findViewById(R.id.request_location_description);
        mRequestLocationView.setOnClickListener(this);
        mExpandableIndicator.setOnClickListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_request_location:
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.image_view_click);
                v.startAnimation(anim);
                break;
            case R.id.iv_request_location_indicator:
                handleExpand();
                break;
        }
    }

    private void handleExpand() {
        mExpandableIndicator.setVisibility(View.GONE);
        mDescriptionView.setVisibility(View.GONE);
        RequestLocationViewAnimation anim;
        // The first expand creates the animation, registers its end listener and attaches it;
        // later calls reuse the attached instance.
        if (getAnimation() == null) {
            anim = new RequestLocationViewAnimation(this);
            anim.setAnimationListener(new RequestLocationAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshViewState();
                }
            });
            setAnimation(anim);
        } else {
            anim = (RequestLocationViewAnimation) getAnimation();
        }
        // Activated means expanded, so this collapses back to mOriginWidth; otherwise it expands
        // to getMaxWidth.
        if (mExpandableIndicator.isActivated()) {
            anim.setWidth(mOriginWidth);
        } else {
            anim.setWidth(getMaxWidth());
        }
        anim.start();
    }

    private void refreshViewState() {
        // The constructor chosen takes a ViewGroup.LayoutParams and copies only width and height,
        // so earlier rules are dropped and each toggle leaves exactly one position rule.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(mExpandableIndicator.getLayoutParams());
        if (mExpandableIndicator.isActivated()) {
            // Collapsing puts the indicator back beside the icon; the description stays hidden as
            // handleExpand left it.
            mExpandableIndicator.setActivated(false);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_request_location);
        } else {
            mExpandableIndicator.setActivated(true);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            mDescriptionView.setVisibility(VISIBLE);
        }
        mExpandableIndicator.setLayoutParams(layoutParams);
        mExpandableIndicator.setVisibility(View.VISIBLE);
    }
}
