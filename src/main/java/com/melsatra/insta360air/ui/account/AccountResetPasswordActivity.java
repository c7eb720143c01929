/*
 * Runs a two-step password reset in one fragment container, moving between an index fragment and a
 * validation fragment by hiding one and adding or showing the other. initUI looks both fragments
 * up by tag so that instances the fragment manager already holds are reused, and it gives each one
 * setParent(this). doValidate records the email and moves to the validation step. onBackPressed
 * moves back to the index step, or finishes the activity if the index step is showing.
 * currentFragment decides which fragment a transaction hides and where activity results are
 * forwarded.
 */
package com.melsatra.insta360air.ui.account;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.activity_account_reset_password)
public class AccountResetPasswordActivity extends BaseActivity {

    /**
     * Tags are used both when adding the fragments and when finding them in initUI, so changing
     * only one side stops initUI from recovering an existing instance.
     */
    private static final String TAG_INDEX = "reset_password_index";
    private static final String TAG_VALIDATION = "reset_password_validation";

    private ResetPasswordIndexFragment resetPasswordIndexFragment;
    private ResetPasswordValidationFragment resetPasswordValidationFragment;

    /**
     * Set to the fragment last shown by showIndex or doValidate, or to one found visible in
     * initUI. While null, transactions only add or show and hide nothing.
     */
    private Fragment currentFragment;
    private FragmentManager fm;

    private String storedEmail;

    public AccountResetPasswordActivity() {
        fm = getSupportFragmentManager();
    }

    @Override
    public void onBackPressed() {
        // From the validation step, back returns to the index step and asks the validation
        // fragment to save its reset info. From the index step, back clears the index fragment's
        // info and closes the activity.
        if (currentFragment == resetPasswordValidationFragment) {
            showIndex();
            resetPasswordValidationFragment.saveResetInfo();
        } else {
            resetPasswordIndexFragment.clearResetInfo();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the validation fragment is the current one; otherwise
        // only the base handler sees them.
        if (currentFragment != null && currentFragment == resetPasswordValidationFragment) {
            resetPasswordValidationFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initUI() {
        resetPasswordIndexFragment = (ResetPasswordIndexFragment) fm.findFragmentByTag(TAG_INDEX);
        resetPasswordValidationFragment = (ResetPasswordValidationFragment) fm.findFragmentByTag(TAG_VALIDATION);
        if (resetPasswordIndexFragment != null) {
            resetPasswordIndexFragment.setParent(this);
            // A recovered fragment becomes current only if it is not hidden. The validation check
            // runs second, so it wins if both fragments are visible.
            if (!resetPasswordIndexFragment.isHidden()) {
                currentFragment = resetPasswordIndexFragment;
            }
        }
        if (resetPasswordValidationFragment != null) {
            resetPasswordValidationFragment.setParent(this);
            if (!resetPasswordValidationFragment.isHidden()) {
                currentFragment = resetPasswordValidationFragment;
            }
        }
        // Whatever was recovered, initUI always ends on the index step, because showIndex hides
        // the current fragment and adds or shows the index fragment.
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
        // A fragment that is not yet attached is added under TAG_INDEX, with the current fragment
        // hidden in the same transaction. A fragment that is already attached only has its
        // visibility swapped.
        if (resetPasswordIndexFragment.isAdded() == false) {
            if (currentFragment == null) {
                fm.beginTransaction()
                        .add(R.id.reset_password_fragment_container, resetPasswordIndexFragment, TAG_INDEX)
                        .commit();
            } else {
                fm.beginTransaction()
                        .hide(currentFragment)
                        .add(R.id.reset_password_fragment_container, resetPasswordIndexFragment, TAG_INDEX)
                        .commit();
            }
            fm.beginTransaction().addToBackStack(null);
        } else {
            if (currentFragment == null) {
                fm.beginTransaction()
                        .show(resetPasswordIndexFragment)
                        .commit();
            } else {
                fm.beginTransaction()
                        .hide(currentFragment)
                        .show(resetPasswordIndexFragment)
                        .commit();
            }
        }
        currentFragment = resetPasswordIndexFragment;
    }

    public void doValidate(String email) {
        storedEmail = email;
        if (resetPasswordValidationFragment == null) {
            resetPasswordValidationFragment = new ResetPasswordValidationFragment();
            resetPasswordValidationFragment.setParent(this);
        }

        if (resetPasswordValidationFragment.isAdded() == false) {
            if (currentFragment == null) {
                fm.beginTransaction()
                        .add(R.id.reset_password_fragment_container, resetPasswordValidationFragment, TAG_VALIDATION)
                        .commit();
            } else {
                fm.beginTransaction()
                        .hide(currentFragment)
                        .add(R.id.reset_password_fragment_container, resetPasswordValidationFragment, TAG_VALIDATION)
                        .commit();
            }
            fm.beginTransaction().addToBackStack(null);
        } else {
            if (currentFragment == null) {
                fm.beginTransaction()
                        .show(resetPasswordValidationFragment)
                        .commit();
            } else {
                fm.beginTransaction()
                        .hide(currentFragment)
                        .show(resetPasswordValidationFragment)
                        .commit();
                // The countdown is refreshed only when an already-added validation fragment is
                // shown again over another fragment, not when it is first added.
                resetPasswordValidationFragment.refreshCountDown();
            }
        }
        currentFragment = resetPasswordValidationFragment;
    }

    public String getStoredEmail() {
        return storedEmail;
    }
}
