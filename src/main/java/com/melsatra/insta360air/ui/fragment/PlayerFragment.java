package com.melsatra.insta360air.ui.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;

import org.rajawali3d.math.Quaternion;

/**
 * Full player preview: the user drags the panorama freely, a single tap is reported to an
 * IPlayerFragmentListener, and the double screen lets VR mode split the view.
 */
public class PlayerFragment extends BasicPreviewFragment {

    /**
     * Null until a listener is set; taps are then still consumed but not reported.
     */
    private IPlayerFragmentListener mPlayerFragmentListener;

    @Override
    protected BaseScreen getRenderScreen(String id) {
        // VR mode only works with a DoubleScreen; it starts as a single view.
        return new DoubleScreen(true);
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        // Only single taps are consumed and forwarded; the other callbacks return false so the
        // controller keeps its own drag, zoom and fling handling.
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mPlayerFragmentListener != null) {
                    mPlayerFragmentListener.onTapUp();
                }
                // Returns true even with no listener, so a tap always counts as handled.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        return gestureController;
    }

    /**
     * The orientation the user has dragged the view to as w, x, y, z (it travels in an Intent, and
     * the served Quaternion is not Serializable), or null when the player resources are released.
     */
    public double[] getHolderQuaternion() {
        Quaternion quaternion = mGestureController != null ? mGestureController.getHolderQuaternion() : null;
        // Receivers must read the array in this order to rebuild a Quaternion(w, x, y, z).
        return quaternion != null ? new double[]{quaternion.w, quaternion.x, quaternion.y, quaternion.z} : null;
    }

    public void setPlayerFragmentListener(IPlayerFragmentListener listener) {
        // Passing null stops the tap reports, since onSingleTapUp checks for null.
        mPlayerFragmentListener = listener;
    }

    public interface IPlayerFragmentListener {
        void onTapUp();
    }
}
