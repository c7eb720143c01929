/*
 * Runs a two-step password reset inside one container, R.id.fragment, where an index fragment and
 * a validation fragment are both kept added and toggled by hiding one and showing the other.
 * currentFragment tracks which one is visible, and every switch hides that fragment before showing
 * or adding the target. doValidate receives an email from the first step, stores it for
 * getStoredEmail and moves to validation. Back from validation returns to the index step, and back
 * from the index step ends the activity. initUI first reattaches any fragments the FragmentManager
 * still holds under their tags, so a recreated activity reuses them instead of adding copies.
 */
package com.melsatra.insta360air.ui.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

/**
 * Hosts the two reset-password steps as fragments in R.id.fragment, switching between them by
 * hide/show rather than replace so each keeps its state. It is an AccountResetPasswordActivity, the
 * parent type the two fragments take.
 */
@LayoutId(R.layout.activity_reset_password)
public class ResetPasswordActivity extends AccountResetPasswordActivity {

    /**
     * These tags are used both when adding the fragments and when looking them up in initUI, so
     * the two uses must stay equal or a restored fragment would not be found and a second copy
     * would be added.
     */
    private static final String TAG_INDEX = "reset_password_index";
    private static final String TAG_VALIDATION = "reset_password_validation";

    private FragmentManager fm = getSupportFragmentManager();

    private ResetPasswordIndexFragment resetPasswordIndexFragment;
    private ResetPasswordValidationFragment resetPasswordValidationFragment;

    private Fragment currentFragment;

    private String storedEmail;

    @Override
    public void onBackPressed() {
        // Compares by reference. currentFragment only ever holds one of the two fragment fields.
        if (currentFragment == resetPasswordValidationFragment) {
            // 返回上一页
            showIndex();
            // The validation step saves its input after the switch, so it can be shown again
            // later.
            resetPasswordValidationFragment.saveResetInfo();
        } else {
            // Leaving from the index step discards what was entered before the activity finishes.
            resetPasswordIndexFragment.clearResetInfo();
            finish();
        }
    }

    @Override
    protected void initUI() {
        // Both lookups return null on a fresh start. The fragments are then created lazily by
        // showIndex and doValidate.
        resetPasswordIndexFragment = (ResetPasswordIndexFragment) fm.findFragmentByTag(TAG_INDEX);
        resetPasswordValidationFragment = (ResetPasswordValidationFragment) fm.findFragmentByTag(TAG_VALIDATION);
        if (resetPasswordIndexFragment != null) {
            resetPasswordIndexFragment.setParent(this);
            if (!resetPasswordIndexFragment.isHidden()) {
                currentFragment = resetPasswordIndexFragment;
            }
        }
        // Checked after the index fragment, so if both were visible the validation fragment
        // becomes current.
        if (resetPasswordValidationFragment != null) {
            resetPasswordValidationFragment.setParent(this);
            if (!resetPasswordValidationFragment.isHidden()) {
                currentFragment = resetPasswordValidationFragment;
            }
        }
        // initUI always ends on the index step. For example, after recreation on the validation
        // step, currentFragment is the validation fragment, so showIndex hides it and shows the
        // index.
        showIndex();
    }

    @Override
    protected void initData() {

    }

    private void showIndex() {
        if (resetPasswordIndexFragment == null) {
            resetPasswordIndexFragment = new ResetPasswordIndexFragment();
            resetPasswordIndexFragment.setParent(this);
        }

        // isAdded separates the first display, which adds with a tag, from later ones, which only
        // show.
        if (!resetPasswordIndexFragment.isAdded()) {
            // currentFragment is null only before anything has been shown in this activity
            // instance.
            if (currentFragment == null) {
                fm.beginTransaction().add(R.id.fragment, resetPasswordIndexFragment, TAG_INDEX).commit();
            }else{
                fm.beginTransaction().hide(currentFragment).add(R.id.fragment, resetPasswordIndexFragment, TAG_INDEX).commit();
            }
            fm.beginTransaction().addToBackStack(null);
        }else{
            if (currentFragment == null) {
                fm.beginTransaction().show(resetPasswordIndexFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).show(resetPasswordIndexFragment).commit();
            }
        }
        // Kept last so the hide calls above still target the fragment that was visible.
        currentFragment = resetPasswordIndexFragment;
    }

    /**
     * Stores the email first, so the validation fragment can read it through getStoredEmail once
     * shown.
     */
    public void doValidate(String email) {
        storedEmail = email;

        if (resetPasswordValidationFragment == null) {
            resetPasswordValidationFragment = new ResetPasswordValidationFragment();
            resetPasswordValidationFragment.setParent(this);
        }

        if (!resetPasswordValidationFragment.isAdded()) {
            if (currentFragment == null) {
                fm.beginTransaction().add(R.id.fragment, resetPasswordValidationFragment, TAG_VALIDATION).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).add(R.id.fragment, resetPasswordValidationFragment, TAG_VALIDATION).commit();
            }
            fm.beginTransaction().addToBackStack(null);
        } else {
            if (currentFragment == null) {
                fm.beginTransaction().show(resetPasswordValidationFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).show(resetPasswordValidationFragment).commit();
                // Runs only when returning to an already added validation fragment from another
                // visible one, so its countdown is refreshed rather than reset by a new fragment.
                resetPasswordValidationFragment.refreshCountDown();
            }
        }

        currentFragment = resetPasswordValidationFragment;
    }

    /**
     * Returns null until doValidate has run in this activity instance.
     */
    public String getStoredEmail() {
        return storedEmail;
    }

}
