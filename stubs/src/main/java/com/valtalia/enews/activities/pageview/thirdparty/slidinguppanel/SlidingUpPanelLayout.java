// Stand-in for the sliding-up panel: a vertical layout whose last child is the panel; its first child
// (the drag view) toggles it, its other children show only while the panel is anchored or expanded.
package com.valtalia.enews.activities.pageview.thirdparty.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SlidingUpPanelLayout extends LinearLayout {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
        void onPanelCollapsed(View panel);
        void onPanelExpanded(View panel);
        void onPanelAnchored(View panel);
        void onPanelHidden(View panel);
    }

    private PanelState panelState = PanelState.COLLAPSED;
    private PanelSlideListener listener;
    private boolean dragViewTouchEvents;
    /**
     * Fixed at 0.5 in this stub, while the library's anchor point defaults to 1.0 and can be
     * changed.
     */
    private final float anchorPoint = 0.5f;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewGroup panel = panel();
        if (panel == null) return;
        panel.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.setVisibility(isOpen() ? VISIBLE : GONE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        if (panel.getChildCount() > 0) {
            panel.getChildAt(0).setOnClickListener(v -> {
                if (dragViewTouchEvents) {
                    setPanelState(panelState == PanelState.COLLAPSED ? PanelState.ANCHORED : PanelState.COLLAPSED);
                }
            });
        }
    }

    private ViewGroup panel() {
        View last = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        return last instanceof ViewGroup ? (ViewGroup) last : null;
    }

    private boolean isOpen() {
        return panelState == PanelState.ANCHORED || panelState == PanelState.EXPANDED;
    }

    /**
     * DRAGGING is accepted here without any listener call, where the library throws
     * IllegalArgumentException; other states reach the listener at once with their end offset, not
     * step by step as the panel slides.
     */
    public void setPanelState(PanelState state) {
        panelState = state;
        ViewGroup panel = panel();
        if (panel == null) return;
        boolean open = isOpen();
        panel.setVisibility(state == PanelState.HIDDEN ? GONE : VISIBLE);
        for (int i = 1; i < panel.getChildCount(); i++) {
            panel.getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
        if (listener == null) return;
        switch (state) {
            case EXPANDED:
                listener.onPanelSlide(panel, 1f);
                listener.onPanelExpanded(panel);
                break;
            case ANCHORED:
                listener.onPanelSlide(panel, anchorPoint);
                listener.onPanelAnchored(panel);
                break;
            case COLLAPSED:
                listener.onPanelSlide(panel, 0f);
                listener.onPanelCollapsed(panel);
                break;
            case HIDDEN:
                listener.onPanelHidden(panel);
                break;
            default:
                break;
        }
    }
}
