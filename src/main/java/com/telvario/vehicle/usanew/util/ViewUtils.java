/*
 * Collects view helpers for hiding or showing the soft keyboard, dp-to-pixel conversion, a fade
 * activity transition, and toasts that reuse one static Toast. The toast helpers share mToast, and
 * shortToastByPosition marks it with NO_GRAVITY so the plain helpers know to build a fresh one.
 */
package com.telvario.vehicle.usanew.util;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telvario.vehicle.usanew.R;

public class ViewUtils {

    private static Toast mToast;

    public static void hideKeyboardIfShown(View view, Context context) {
        if (view == null) {
            return;
        }

        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // How much of the view's height the visible window frame lacks; for example, a height of
        // 1920 with a frame bottom of 1100 gives 820, which is over 150, so the keyboard is
        // hidden.
        int heightDiff = view.getHeight() - r.bottom;

        if (heightDiff > 150) { // if more than 150 pixels, its probably a keyboard...
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Bundle getActivityCustomAnimation(Context context) {
        return ActivityOptions.makeCustomAnimation(context,
                R.anim.fade_in, R.anim.fade_out).toBundle();
    }

    public static void showKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static int dp2Px(float value, Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The float result is truncated; 10.5 dp at density 3.0 is 31.5 and becomes 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
    }

    public static void shortToast(Context context, String text){
        showCustomToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void longToast(Context context, String text){
        showCustomToast(context, text, Toast.LENGTH_LONG);
    }

    private static void showCustomToast(Context context, String text, int duration){
        // A toast left with NO_GRAVITY by shortToastByPosition is replaced, so this one uses the
        // default position.
        if (mToast == null || mToast.getGravity() == Gravity.NO_GRAVITY) {
            mToast = Toast.makeText(context, text, duration);
        }else{
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void shortToastByPosition(Context context,String text){
        if (mToast == null) {
            mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        // Marks the shared toast so the next shortToast or longToast builds a new one instead of
        // reusing this position.
        mToast.setGravity(Gravity.NO_GRAVITY, 0, 0);
        mToast.show();
    }

}
